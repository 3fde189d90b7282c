/*
 * Connects Smaato banners and interstitials to the mediation controller. Automatic banner reload
 * is turned off, so a new banner loads only when refresh calls asyncLoadNewBanner. The result of
 * each banner load goes to showNetwork or startNextNetwork. Interstitial events are handled by a
 * separate SmaatoInterstitialListener. The publisher and adspace ids are kept as strings and
 * parsed to integers whenever a view is set up.
 */
package ads.mediation;

import android.graphics.Color;

import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.AdSettings;
import com.smaato.soma.AdType;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.interstitial.Interstitial;

public class SmaatoAdapter extends BannerAdapter implements AdListenerInterface, BannerStateListener {
    /**
     * Package-visible so SmaatoInterstitialListener can show it once it is ready.
     */
    Interstitial interstitial;
    final AdManager2 controller;
    private String publisherId;
    private String leaderboardSpaceId;
    private String interstitialSpaceId;

    public SmaatoAdapter(AdManager2 controller,
                         String publisherId, String bannerSpaceId, String leaderboardSpaceId, String interstitialSpaceId) {
        // The standard banner space id becomes the base adId; the leaderboard id is used only for
        // size type 90.
        super(controller, bannerSpaceId);
        this.controller = controller;
        this.leaderboardSpaceId = leaderboardSpaceId;
        this.interstitialSpaceId = interstitialSpaceId;
        this.publisherId = publisherId;
    }

    @Override
    public void refresh() {
        // Runs first so that a view whose load was started but not answered is discarded and
        // rebuilt.
        super.refresh();
        if (adView == null) {
            BannerView bv = new BannerView(controller.activity);
            AdSettings adSettings = bv.getAdSettings();

            // A non-numeric id makes Integer.parseInt throw NumberFormatException, which is not
            // caught in refresh.
            adSettings.setAdspaceId(Integer.parseInt(
                    controller.adSizeType == 90 ? leaderboardSpaceId : adId
            ));

            adSettings.setPublisherId(Integer.parseInt(publisherId));

            // Ensures no autoload. We'll update manually.
            bv.setAutoReloadEnabled(false);

            // transparent background
            bv.setBackgroundColor(Color.TRANSPARENT);

            bv.addAdListener(this);
            bv.setBannerStateListener(this);
            applyAdSize(bv); // shrinks the view
            adView = bv;
        }
        ((BannerView) adView).asyncLoadNewBanner();
        // onReceiveAd clears this flag, so a banner that has answered is reused on the next
        // refresh.
        loaded = true;
    }

    @Override
    public boolean loadInterstitial() {
        try {
            // The interstitial is built and configured once, and each call then starts a new
            // asynchronous load.
            if (interstitial == null) {
                interstitial = new Interstitial(controller.activity);
                AdSettings adSettings = interstitial.getAdSettings();
                adSettings.setAdType(AdType.ALL);
                adSettings.setAdspaceId(Integer.parseInt(interstitialSpaceId));
                adSettings.setPublisherId(Integer.parseInt(publisherId));
                interstitial.setInterstitialAdListener(new SmaatoInterstitialListener(this));
            }
            interstitial.asyncLoadNewBanner();
            return true;
        } catch (Exception ex) {
            // Any failure, including an id that does not parse as a number, is reported as false.
            return false;
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface receivedBannerInterface) {
        // Both outcomes clear loaded, so the next refresh reuses this view whether the load worked
        // or not.
        loaded = false;
        if (receivedBannerInterface.getErrorCode() == ErrorCode.NO_ERROR) {
            controller.showNetwork(AdNetwork.smaato);
        } else {
            controller.startNextNetwork(AdNetwork.smaato);
        }
    }

    @Override
    public void onWillOpenLandingPage(BaseView bannerView) {
        controller.clearView();
        // The view is dropped when a landing page opens, so the next refresh builds a new one.
        adView = null;
    }

    @Override
    public void onWillCloseLandingPage(BaseView baseView) {

    }
}
