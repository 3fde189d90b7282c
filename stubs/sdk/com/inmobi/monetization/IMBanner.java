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
    public static final int INMOBI_AD_UNIT_320X50 = 15;
    public static final int INMOBI_AD_UNIT_468X60 = 12;
    public static final int INMOBI_AD_UNIT_728X90 = 11;
    public static final int REFRESH_INTERVAL_OFF = -1;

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
