/*
 * Connects MobFox banners and interstitials to the mediation controller. Unlike the other
 * adapters, refresh adds the banner view to the controller's container itself. When a banner
 * loads, the view is paused and centred before the controller shows it, and when none is found the
 * controller moves to the next network. Interstitials go through a MobFox AdManager whose own
 * MobFoxListener handles their events.
 */
package ads.mediation;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;

public class MobFoxAdapter extends BannerAdapter implements AdListener {
    final AdManager2 controller;

    private String bannerId;
    private String interstitialId;
    /**
     * Package-visible so MobFoxListener can call showAd once an interstitial has loaded.
     */
    AdManager adManager;

    public MobFoxAdapter(AdManager2 controller,
                         String bannerId, String interstitialId) {
        super(controller, bannerId);
        this.controller = controller;
        this.bannerId = bannerId;
        this.interstitialId = interstitialId;
    }

    @Override
    public void refresh() {
        if (adView == null) {
            // The request endpoint is fixed, and the zone id is chosen from the size type.
            AdView bv = new AdView(controller.activity, "http://my.mobfox.com/request.php",
                    controller.adSizeType == 50 ? adId : bannerId,
                    true, false);
            applyAdSize(bv); // shrinks the view

            bv.setAdListener(this);
            // The view is added to the container here, before any ad has loaded.
            controller.container.addView(bv);
            adView = bv;
        } else {
            AdView bv = (AdView) adView;
            // Later refreshes ask the existing view for its next ad instead of rebuilding it.
            bv.loadNextAd();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void resume() {

    }

    /**
     * Callback.
     */
    @Override
    public void adLoadSucceeded(Ad ad) {
        try {
            ((AdView) adView).pause();
            try {
                // The first child is the rendered banner; it is centred when its params are
                // FrameLayout params, and any other layout is left as it is because the exception
                // is swallowed.
                ViewGroup view = (ViewGroup) adView;
                View banner = view.getChildAt(0);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) banner.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER;
                banner.setLayoutParams(layoutParams);
            } catch (Exception ex) {
            }
            // If adView is null, the pause above throws, and this call is skipped by the outer
            // catch.
            controller.showNetwork(AdNetwork.mobfox);
        } catch (Exception ex) {

        }
    }

    /**
     * Failed.
     */
    @Override
    public void noAdFound() {
        try {
            ((AdView) adView).pause();
        } catch (Exception ex) {

        }
        // The controller moves to the next network even if pausing failed.
        controller.startNextNetwork(AdNetwork.mobfox);
    }

    /**
     * Clicked.
     */
    @Override
    public void adClicked() {
        controller.clearView();
        // After a click the view is dropped, so the next refresh builds and adds a new one.
        adView = null;
    }

    @Override
    public boolean loadInterstitial() {
        try {
            // The interstitial manager is built once with its own listener, so interstitial
            // results do not reach this adapter's banner callbacks.
            if (adManager == null) {
                adManager = new AdManager(controller.activity, "http://my.mobfox.com/request.php", interstitialId, true);
                adManager.setListener(new MobFoxListener(this));
            }
            adManager.requestAd();
            // True means a request was issued; the result arrives in MobFoxListener.
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void adClosed(Ad ad, boolean b) {
        // no-op
    }

    @Override
    public void adShown(Ad ad, boolean b) {
        // no-op
    }
}
