package ads.mediation;

/**
 * Mediation events of AdManager2, for logging and crash attribution.
 */
public interface AdEventListener
{
    void logEvent(String dataStr, String mediaUrl);

    /**
     * @param eventCode 0 when an adapter is created, 1 when a banner is requested, 2 when a banner
     *                  is shown
     */
    void onNetworkEvent(int eventCode, AdNetwork adNetwork, AdNetwork adNetwork2);

    /**
     * The networks that will be tried, in order, after blocked ones are left out.
     */
    void onNetworksResolved(AdNetwork[] networks);

    /**
     * An adapter threw while it was built or asked for an ad.
     */
    void onNetworkError(AdNetwork adNetwork, Throwable err);
}
