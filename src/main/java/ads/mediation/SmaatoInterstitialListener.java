/*
 * Handles Smaato interstitial events for SmaatoAdapter. A ready ad is shown at once, a failed load
 * goes to onNetworkFailed, and show and close are forwarded to the controller's listener when one
 * is set.
 */
package ads.mediation;

import com.smaato.soma.interstitial.InterstitialAdListener;

class SmaatoInterstitialListener implements InterstitialAdListener {

    final SmaatoAdapter adapter;

    SmaatoInterstitialListener(SmaatoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onReadyToShow() {
        // The adapter assigns interstitial before it registers this listener, so it exists when
        // this callback runs.
        adapter.interstitial.show();
    }

    @Override
    public void onWillOpenLandingPage() {

    }

    @Override
    public void onWillClose() {
        if (adapter.controller.listener != null) {
            adapter.controller.listener.onAdDismissed();
        }
    }

    @Override
    public void onWillShow() {
        if (adapter.controller.listener != null) {
            adapter.controller.listener.onAdShown();
        }
    }

    @Override
    public void onFailedToLoadAd() {
        adapter.controller.onNetworkFailed(AdNetwork.smaato);
    }
}
