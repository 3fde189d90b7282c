/*
 * Receives Millennial interstitial events and turns them into controller actions: a completed
 * fetch is displayed at once, a failure goes to onNetworkFailed, and overlay open, close and tap
 * are forwarded as shown, dismissed and left-application events to the controller's listener when
 * one is set.
 */
package ads.mediation;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.RequestListener;

class MillennialRequestListener implements RequestListener
{
    final MillennialAdapter adapter;

    MillennialRequestListener(MillennialAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void MMAdOverlayClosed(MMAd ad)
    {
        if (adapter.controller.listener != null)
        {
            adapter.controller.listener.onAdDismissed();
        }
    }

    @Override
    public void MMAdOverlayLaunched(MMAd ad)
    {
        if (adapter.controller.listener != null)
        {
            adapter.controller.listener.onAdShown();
        }
    }

    @Override
    public void MMAdRequestIsCaching(MMAd ad)
    {

    }

    @Override
    public void onSingleTap(MMAd ad)
    {
        if (adapter.controller.listener != null)
        {
            adapter.controller.listener.onAdLeftApplication();
        }
    }

    @Override
    public void requestCompleted(MMAd ad)
    {
        // adapter.interstitial is assigned before this listener is registered, so it exists when a
        // fetch completes.
        adapter.interstitial.display();
    }

    @Override
    public void requestFailed(MMAd ad, MMException exception)
    {
        adapter.controller.onNetworkFailed(AdNetwork.mmedia);
    }
}
