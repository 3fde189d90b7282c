// Stand-in for the Smaato SDK: no ad network is reachable here.
package com.smaato.soma.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;

/**
 * Every load is answered with onFailedToLoadAd on the main thread, so it is never ready.
 */
public class Interstitial
{
    private final AdSettings adSettings = new AdSettings();
    private InterstitialAdListener listener;

    public Interstitial(Activity activity)
    {
    }

    public AdSettings getAdSettings()
    {
        return adSettings;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener)
    {
        this.listener = listener;
    }

    public void asyncLoadNewBanner()
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (listener != null)
            {
                listener.onFailedToLoadAd();
            }
        });
    }

    public void show()
    {
    }
}
