// Stand-in for the InMobi SDK: no ad network is reachable here.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Every load is answered with NO_FILL on the main thread, so there is never anything to show.
 */
public class IMInterstitial
{
    private IMInterstitialListener listener;

    public IMInterstitial(Activity activity, String slotId)
    {
    }

    public void setIMInterstitialListener(IMInterstitialListener listener)
    {
        this.listener = listener;
    }

    public void loadInterstitial()
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (listener != null)
            {
                listener.onInterstitialFailed(this, IMErrorCode.NO_FILL);
            }
        });
    }

    public void show()
    {
    }
}
