package ads.mediation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Mediates banners and interstitials between the networks that have an adapter. One network at a
 * time is asked for a banner; when it fails, the next one in order is asked, and after the last
 * one nothing more is asked.
 */
public class AdManager2
{
    /**
     * The order networks are tried in, before blocked ones are left out.
     */
    private static final AdNetwork[] ORDER = {
            AdNetwork.inmobi, AdNetwork.mobfox, AdNetwork.mopub, AdNetwork.mmedia, AdNetwork.smaato
    };

    public static String admobUnitId;
    public static String inmobiAppId;
    public static String inmobiSlotId;
    public static String mobfoxKey;
    public static String mobfoxId;
    public static String mopubKey;
    public static String mopubBannerKey;
    public static String mopubLargeKey;
    public static String mopubIdKey;
    public static String mmediaKey;
    public static String mmediaId;
    public static String mmediaVideoId;
    /**
     * "publisherId;bannerSpaceId;leaderboardSpaceId;interstitialSpaceId"; missing parts are null.
     */
    public static String smaatoKey;
    /**
     * When above 0, replaces the interstitial interval given to the constructor.
     */
    public static int intervalSecondsOverride;

    final Activity activity;
    final LinearLayout container;
    final AdEventListener eventListener;
    AdEventListener2 listener;
    /**
     * The preferred banner height in dp for this screen: 50, 60 or 90.
     */
    final int adSizeType;
    /**
     * Minimum seconds between two interstitial requests.
     */
    final int interstitialInterval;

    /** The networks in the order they are tried, blocked ones left out. */
    final AdNetwork[] networks;
    /** The adapters built so far. */
    final Map<AdNetwork, BannerAdapter> adapters = new EnumMap<>(AdNetwork.class);
    /** Index in networks of the network last asked for a banner, -1 before the first. */
    private int current = -1;
    private long lastInterstitialAt = -1;
    /** The network whose interstitial is awaited, null when none is. */
    private AdNetwork interstitialNetwork;
    private boolean destroyed;

    /**
     * @param networkList unused; the only caller passes null
     * @param interstitialInterval seconds between interstitial requests, unless
     *                             intervalSecondsOverride is above 0
     */
    public AdManager2(Activity activity, LinearLayout container, String networkList,
            AdEventListener eventListener, int interstitialInterval)
    {
        this.activity = activity;
        this.container = container;
        this.eventListener = eventListener;
        this.interstitialInterval = intervalSecondsOverride > 0 ? intervalSecondsOverride : interstitialInterval;

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        adSizeType = widthDp >= 728 ? 90 : widthDp >= 468 ? 60 : 50;

        networks = resolveNetworks(PreferenceManager.getDefaultSharedPreferences(activity));
        if (eventListener != null)
        {
            eventListener.onNetworksResolved(networks.clone());
        }
        requestBanner(0);
    }

    /**
     * Leaves out the networks named in "l_bl_ad" (e.g. "mopub;inmobi;") while the time in
     * "l_bl_adt" has not passed.
     */
    private static AdNetwork[] resolveNetworks(SharedPreferences pref)
    {
        List<String> blocked = pref.getLong("l_bl_adt", 0) > System.currentTimeMillis()
                ? Arrays.asList(pref.getString("l_bl_ad", "").split(";"))
                : new ArrayList<String>();
        List<AdNetwork> result = new ArrayList<>();
        for (AdNetwork network : ORDER)
        {
            if (!blocked.contains(network.toString()))
            {
                result.add(network);
            }
        }
        return result.toArray(new AdNetwork[0]);
    }

    public void setListener(AdEventListener2 listener)
    {
        this.listener = listener;
    }

    /**
     * Asks for an interstitial, at most once per interstitialInterval seconds: the current network
     * first, then the ones after it until one accepts the request.
     */
    public void loadInterstitial()
    {
        long now = SystemClock.elapsedRealtime();
        if (lastInterstitialAt >= 0 && now - lastInterstitialAt < interstitialInterval * 1000L)
        {
            return;
        }
        lastInterstitialAt = now;
        requestInterstitial(Math.max(current, 0));
    }

    public void pause()
    {
        for (BannerAdapter adapter : adapters.values())
        {
            adapter.pause();
        }
    }

    public void resume()
    {
        for (BannerAdapter adapter : adapters.values())
        {
            adapter.resume();
        }
    }

    /**
     * Destroys the adapters; banner requests stop, so late callbacks start nothing.
     */
    public void destroy()
    {
        destroyed = true;
        for (BannerAdapter adapter : adapters.values())
        {
            adapter.destroy();
        }
        clearView();
    }

    void clearView()
    {
        container.removeAllViews();
    }

    /**
     * Puts the network's banner in the container, unless it is there already, and shows it.
     */
    void showNetwork(AdNetwork network)
    {
        BannerAdapter adapter = adapters.get(network);
        if (adapter == null || adapter.adView == null)
        {
            return;
        }
        View view = adapter.adView;
        if (view.getParent() != container)
        {
            clearView();
            container.addView(view);
        }
        view.setVisibility(View.VISIBLE);
        event(2, network);
    }

    /**
     * A banner request failed: the network after the failed one is asked.
     */
    void startNextNetwork(AdNetwork failed)
    {
        int index = Arrays.asList(networks).indexOf(failed);
        if (index >= 0)
        {
            requestBanner(index + 1);
        }
    }

    /**
     * A network failed: for an awaited interstitial the network after it is asked for one,
     * otherwise (a banner) the next network is asked for a banner.
     */
    void onNetworkFailed(AdNetwork failed)
    {
        if (failed != interstitialNetwork)
        {
            startNextNetwork(failed);
            return;
        }
        interstitialNetwork = null;
        int index = Arrays.asList(networks).indexOf(failed);
        if (index >= 0)
        {
            requestInterstitial(index + 1);
        }
    }

    /**
     * Asks networks[index] for a banner; one that throws is reported and the next one is asked.
     */
    private void requestBanner(int index)
    {
        for (; index < networks.length && !destroyed; index++)
        {
            AdNetwork network = networks[index];
            try
            {
                BannerAdapter adapter = adapter(network);
                current = index;
                event(1, network);
                adapter.refresh();
                return;
            }
            catch (Exception ex)
            {
                error(network, ex);
            }
        }
    }

    /**
     * Asks networks[index] for an interstitial, then the next ones until one accepts.
     */
    private void requestInterstitial(int index)
    {
        for (; index < networks.length && !destroyed; index++)
        {
            AdNetwork network = networks[index];
            try
            {
                if (adapter(network).loadInterstitial())
                {
                    interstitialNetwork = network;
                    return;
                }
            }
            catch (Exception ex)
            {
                error(network, ex);
            }
        }
    }

    /**
     * Returns the network's adapter, building it on first use.
     */
    private BannerAdapter adapter(AdNetwork network)
    {
        BannerAdapter adapter = adapters.get(network);
        if (adapter == null)
        {
            adapter = createAdapter(network);
            adapters.put(network, adapter);
            event(0, network);
        }
        return adapter;
    }

    private BannerAdapter createAdapter(AdNetwork network)
    {
        switch (network)
        {
            case inmobi:
                return new InMobiAdapter(this, inmobiAppId, inmobiSlotId);
            case mobfox:
                return new MobFoxAdapter(this, mobfoxKey, mobfoxId);
            case mopub:
                return new MoPubAdapter(this, adSizeType == 90 ? mopubLargeKey : mopubBannerKey, mopubKey);
            case mmedia:
                return new MillennialAdapter(this, mmediaKey, mmediaId, mmediaVideoId);
            case smaato:
                String[] ids = Arrays.copyOf(smaatoKey.split(";"), 4);
                return new SmaatoAdapter(this, ids[0], ids[1], ids[2], ids[3]);
            default:
                throw new IllegalArgumentException("No adapter for " + network);
        }
    }

    private void event(int code, AdNetwork network)
    {
        if (eventListener != null)
        {
            eventListener.onNetworkEvent(code, network, null);
        }
    }

    private void error(AdNetwork network, Throwable err)
    {
        if (eventListener != null)
        {
            eventListener.onNetworkError(network, err);
        }
    }
}
