/*
 * Connects MoPub banners and interstitials to the mediation controller. Automatic refresh is
 * turned off after each load and in both banner callbacks, so new banners come only from refresh.
 * A banner that loads goes to showNetwork, and one that fails moves the controller to the next
 * network. A click destroys and drops the view so a new one is built. Interstitials show as soon
 * as they are ready, and their events are forwarded to the controller's listener.
 */
package ads.mediation;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubView.BannerAdListener;

public class MoPubAdapter extends BannerAdapter implements InterstitialAdListener, BannerAdListener
{
    final AdManager2 controller;
    private MoPubInterstitial interstitial;
    private String interstitialAdUnitId;

    public MoPubAdapter(AdManager2 controller, String adId, String interstitialAdId)
    {
        super(controller, adId);
        this.controller = controller;
        interstitialAdUnitId = interstitialAdId;
    }

    @Override
    public void refresh()
    {
        // The first refresh builds and loads the view; later refreshes reuse it and reload.
        if (adView == null)
        {
            MoPubView bv = new MoPubView(controller.activity);
            bv.setAdUnitId(adId);

            applyAdSize(bv); // shrinks the view
            bv.setBannerAdListener(this);
            bv.loadAd();
            // Called after loadAd and again on every reload and callback, so auto-refresh stays
            // off for each request.
            bv.setAutorefreshEnabled(false);
            adView = bv;
        }
        else
        {
            MoPubView bv = (MoPubView) adView;
            bv.loadAd();
            bv.setAutorefreshEnabled(false);
        }
    }

    @Override
    public void pause()
    {

    }

    @Override
    public void destroy()
    {
        // Both the banner and the interstitial are destroyed if they exist; neither reference is
        // reset to null here.
        if (adView != null)
            ((MoPubView) adView).destroy();

        if (interstitial != null)
            interstitial.destroy();
    }

    @Override
    public void resume()
    {

    }

    @Override
    public boolean loadInterstitial()
    {
        try
        {
            // The listener is attached only when the interstitial is created; later calls only
            // reload it.
            if (interstitial == null)
            {
                interstitial = new MoPubInterstitial(controller.activity, interstitialAdUnitId);
                interstitial.setInterstitialAdListener(this);
                interstitial.load();
            }
            else
                interstitial.load();
            // True means a load was requested, not that an ad is ready.
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    @Override
    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode)
    {
        controller.startNextNetwork(AdNetwork.mopub);
        moPubView.setAutorefreshEnabled(false);
    }

    @Override
    public void onBannerLoaded(MoPubView moPubView)
    {
        controller.showNetwork(AdNetwork.mopub);
        moPubView.setAutorefreshEnabled(false);
    }

    @Override
    public void onBannerClicked(MoPubView moPubView)
    {
        controller.clearView();
        // The clicked view is destroyed before the reference is dropped, so the next refresh
        // builds a new MoPubView.
        moPubView.destroy();
        adView = null;
    }

    @Override
    public void onBannerExpanded(MoPubView moPubView)
    {

    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView)
    {

    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial)
    {
        // Shows right away, but only if the SDK reports the interstitial as ready.
        if (moPubInterstitial.isReady())
            interstitial.show();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode)
    {
        controller.onNetworkFailed(AdNetwork.mopub);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial moPubInterstitial)
    {
        if (controller.listener != null)
        {
            controller.listener.onAdShown();
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial)
    {
        if (controller.listener != null)
        {
            controller.listener.onAdLeftApplication();
        }
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial)
    {
        if (controller.listener != null)
        {
            controller.listener.onAdDismissed();
        }
    }
}
