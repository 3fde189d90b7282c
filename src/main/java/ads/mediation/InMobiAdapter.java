/*
 * Connects the InMobi SDK to the mediation controller. Banners are requested through refresh, and
 * their success or failure is passed to the controller so it can show this network or try the
 * next. Interstitials are built on demand, shown as soon as they load, and their screen events are
 * forwarded to the controller's AdEventListener2. The constructor initializes the SDK with the
 * banner id, so InMobi is ready before the first refresh.
 */
package ads.mediation;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.util.Map;

public class InMobiAdapter extends BannerAdapter implements IMBannerListener, IMInterstitialListener
{
    /**
     * Created on the first load, and only when the controller's interstitial interval is positive;
     * reused for later loads.
     */
    private IMInterstitial interstitial;
    final AdManager2 controller;
    public String interstitialId;

    public InMobiAdapter(AdManager2 controller, String adId, String interstitialAdId)
    {
        super(controller, adId);
        this.controller = controller;
        interstitialId = interstitialAdId;
        InMobi.initialize(controller.activity, this.adId);
    }

    @Override
    public void refresh()
    {
        // Runs first so that a banner whose request is still outstanding is discarded and rebuilt
        // below.
        super.refresh();
        if (adView == null)
        {
            // new IMBanner
            int size;
            // The InMobi unit constant follows the same mapping as applyAdSize: 50 gives 320x50,
            // 60 gives 468x60, and anything else gives 728x90.
            switch (controller.adSizeType)
            {
                case 50:
                    size = IMBanner.INMOBI_AD_UNIT_320X50;
                    break;
                case 60:
                    size = IMBanner.INMOBI_AD_UNIT_468X60;
                    break;
                default:
                    size = IMBanner.INMOBI_AD_UNIT_728X90;
                    break;
            }
            IMBanner bi = new IMBanner(controller.activity, adId, size);
            applyAdSize(bi); // shrinks the view
            bi.setAppId(adId);
            // Automatic refresh is off, so a new banner is fetched only when the controller calls
            // refresh.
            bi.setRefreshInterval(IMBanner.REFRESH_INTERVAL_OFF);
            bi.setIMBannerListener(this);
            adView = bi;
        }
        ((IMBanner) adView).loadBanner();
        // Cleared again by either banner callback; if neither has arrived by the next refresh, the
        // view is thrown away.
        loaded = true;
    }

    @Override
    public boolean loadInterstitial()
    {
        if (interstitial == null)
        {
            // The first call builds the interstitial; it returns true without loading anything
            // when the interval is not positive.
            return initInterstitial();
        }
        else
        {
            interstitial.loadInterstitial();
            return true;
        }
    }

    public boolean initInterstitial()
    {
        boolean success = true;
        try
        {
            // An interval of zero or less turns interstitials off, so nothing is created.
            if (controller.interstitialInterval > 0)
            {
                if (interstitial == null)
                {
                    interstitial = new IMInterstitial(controller.activity, interstitialId);
                }
                interstitial.setIMInterstitialListener(this);
                interstitial.loadInterstitial();
            }
        }
        catch (Exception ex)
        {
            // Resetting to null makes the next loadInterstitial try a full rebuild.
            interstitial = null;
            success = false;
        }
        return success;
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public void resume()
    {
    }

    @Override
    public void onBannerInteraction(IMBanner banner, Map map)
    {

    }

    @Override
    public void onBannerRequestFailed(IMBanner adView, IMErrorCode errorCode)
    {
        // Only INTERNAL_ERROR moves the controller to the next network; other error codes just
        // clear the loading state.
        if (errorCode == IMErrorCode.INTERNAL_ERROR)
        {
            controller.startNextNetwork(AdNetwork.inmobi);
        }
        loaded = false;
    }

    @Override
    public void onBannerRequestSucceeded(IMBanner banner)
    {
        // Clearing loaded keeps this banner view, so the next refresh reloads it instead of
        // building a new one.
        loaded = false;
        controller.showNetwork(AdNetwork.inmobi);
    }

    @Override
    public void onDismissBannerScreen(IMBanner banner)
    {
    }

    @Override
    public void onLeaveApplication(IMBanner banner)
    {
        // The banner is dropped after it sends the user out of the app, so the next refresh builds
        // a new one.
        controller.clearView();
        adView = null;
    }

    @Override
    public void onShowBannerScreen(IMBanner banner)
    {
    }

    @Override
    public void onInterstitialFailed(IMInterstitial inter, IMErrorCode code)
    {
        controller.onNetworkFailed(AdNetwork.inmobi);
    }

    @Override
    public void onInterstitialLoaded(IMInterstitial inter)
    {
        // The interstitial is displayed as soon as it loads, with no separate show step.
        inter.show();
    }

    @Override
    public void onDismissInterstitialScreen(IMInterstitial inter)
    {
        if (controller.listener != null)
        {
            controller.listener.onAdDismissed();
        }
    }

    @Override
    public void onLeaveApplication(IMInterstitial inter)
    {
        if (controller.listener != null)
        {
            controller.listener.onAdLeftApplication();
        }
    }

    @Override
    public void onShowInterstitialScreen(IMInterstitial inter)
    {
        if (controller.listener != null)
        {
            controller.listener.onAdShown();
        }
    }

    @Override
    public void onInterstitialInteraction(IMInterstitial inter, Map infos)
    {

    }
}
