// Stand-in for the Millennial Media SDK: no ad network is reachable here.
package com.millennialmedia.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Every fetch is answered with requestFailed on the main thread, so there is never anything to
 * display.
 */
public class MMInterstitial implements MMAd
{
    private String apid;
    private MMRequest request;
    private RequestListener listener;

    public MMInterstitial(Activity activity)
    {
    }

    public void setApid(String apid)
    {
        this.apid = apid;
    }

    public void setMMRequest(MMRequest request)
    {
        this.request = request;
    }

    public void setListener(RequestListener listener)
    {
        this.listener = listener;
    }

    public void fetch()
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (listener != null)
            {
                listener.requestFailed(this, new MMException("No ad available"));
            }
        });
    }

    public void display()
    {
    }
}
