// Stand-in for the MobFox SDK: no ad network is reachable here.
package com.adsdk.sdk.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.adsdk.sdk.AdListener;

/**
 * A banner view holding one empty child and the publisher id that it asks for. The first load
 * starts when the view is built, and every load is answered with noAdFound on the main thread.
 */
public class AdView extends FrameLayout
{
    private int adspaceWidth;
    private int adspaceHeight;
    private boolean paused;
    private AdListener listener;
    private final String publisherId;

    public AdView(Activity activity, String requestUrl, String publisherId, boolean includeLocation,
            boolean animation)
    {
        super(activity);
        this.publisherId = publisherId;
        addView(new View(activity), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        loadNextAd();
    }

    public void setAdspaceWidth(int width)
    {
        adspaceWidth = width;
    }

    public void setAdspaceHeight(int height)
    {
        adspaceHeight = height;
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void loadNextAd()
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (listener != null)
            {
                listener.noAdFound();
            }
        });
    }

    public void pause()
    {
        paused = true;
    }
}
