// Stand-in for the InMobi SDK: no ad network is reachable here.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * An empty banner view; every load is answered with NO_FILL on the main thread.
 */
public class IMBanner extends FrameLayout
{
    private String appId;
    private int refreshInterval;
    private IMBannerListener listener;

    public IMBanner(Activity activity, String appId, int adSize)
    {
        super(activity);
        this.appId = appId;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public void setRefreshInterval(int seconds)
    {
        refreshInterval = seconds;
    }

    public void setIMBannerListener(IMBannerListener listener)
    {
        this.listener = listener;
    }

    public void loadBanner()
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (listener != null)
            {
                listener.onBannerRequestFailed(this, IMErrorCode.NO_FILL);
            }
        });
    }
}
