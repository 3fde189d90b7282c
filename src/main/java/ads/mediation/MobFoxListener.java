/*
 * Handles MobFox interstitial events for MobFoxAdapter. A loaded ad is shown at once through the
 * adapter's AdManager, a missing ad goes to onNetworkFailed, and shown and closed events are
 * forwarded to the controller's listener when one is set.
 */
package ads.mediation;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;

class MobFoxListener implements AdListener {

    final MobFoxAdapter adapter;

    MobFoxListener(MobFoxAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Callback.
     */
    @Override
    public void adLoadSucceeded(Ad ad)
    {
        // The adapter assigns adManager before it registers this listener, so the manager exists
        // when a load succeeds.
        adapter.adManager.showAd();
    }

    /**
     * Failed.
     */
    @Override
    public void noAdFound()
    {
        adapter.controller.onNetworkFailed(AdNetwork.mobfox);
    }

    /**
     * Clicked.
     */
    @Override
    public void adClicked()
    {

    }

    @Override
    public void adShown(Ad ad, boolean b)
    {
        if (adapter.controller.listener != null)
        {
            adapter.controller.listener.onAdShown();
        }
    }

    @Override
    public void adClosed(Ad ad, boolean b)
    {
        if (adapter.controller.listener != null)
        {
            adapter.controller.listener.onAdDismissed();
        }
    }
}
