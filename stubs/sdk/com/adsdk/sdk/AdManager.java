// Stand-in for the MobFox SDK: no ad network is reachable here.
package com.adsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Interstitial requests; every request is answered with noAdFound on the main thread.
 */
public class AdManager
{
    private AdListener listener;

    public AdManager(Activity activity, String requestUrl, String publisherId, boolean includeLocation)
    {
    }

    public void setListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void requestAd()
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (listener != null)
            {
                listener.noAdFound();
            }
        });
    }

    public void showAd()
    {
    }
}
