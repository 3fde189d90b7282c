// Stand-in for the Smaato SDK: no ad network is reachable here.
package com.smaato.soma;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * An empty banner view; every load is answered on the main thread with a banner whose error code
 * is NO_AD_AVAILABLE.
 */
public class BannerView extends BaseView
{
    private final AdSettings adSettings = new AdSettings();
    private boolean autoReloadEnabled = true;
    private AdListenerInterface adListener;
    private BannerStateListener stateListener;

    public BannerView(Activity activity)
    {
        super(activity);
    }

    public AdSettings getAdSettings()
    {
        return adSettings;
    }

    public void setAutoReloadEnabled(boolean enabled)
    {
        autoReloadEnabled = enabled;
    }

    public void addAdListener(AdListenerInterface listener)
    {
        adListener = listener;
    }

    public void setBannerStateListener(BannerStateListener listener)
    {
        stateListener = listener;
    }

    public void asyncLoadNewBanner()
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (adListener != null)
            {
                adListener.onReceiveAd(this, () -> ErrorCode.NO_AD_AVAILABLE);
            }
        });
    }
}
