package ads.mediation;

/**
 * The ad networks; the names are stored in the block list ("l_bl_ad") and reported to
 * AdEventListener.
 */
public enum AdNetwork
{
    admob,
    inmobi,
    mobfox,
    mopub,
    mmedia,
    smaato,
    adlib,
    tapit
}
