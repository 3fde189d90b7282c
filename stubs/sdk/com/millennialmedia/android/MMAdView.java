// Stand-in for the Millennial Media SDK: no ad network is reachable here.
package com.millennialmedia.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * An empty banner view; every getAd is answered with requestFailed on the main thread.
 */
public class MMAdView extends FrameLayout implements MMAd
{
    private String apid;
    private MMRequest request;
    private int adWidth;
    private int adHeight;
    private RequestListener listener;

    public MMAdView(Activity activity)
    {
        super(activity);
    }

    public void setApid(String apid)
    {
        this.apid = apid;
    }

    public void setMMRequest(MMRequest request)
    {
        this.request = request;
    }

    public void setWidth(int width)
    {
        adWidth = width;
    }

    public void setHeight(int height)
    {
        adHeight = height;
    }

    /**
     * Requests an ad and keeps the listener for later calls of getAd().
     */
    public void getAd(RequestListener listener)
    {
        this.listener = listener;
        getAd();
    }

    public void getAd()
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (listener != null)
            {
                listener.requestFailed(this, new MMException("No ad available"));
            }
        });
    }
}
