// Stand-in for the MoPub SDK: no ad network is reachable here.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * An empty banner view; every load is answered with onBannerFailed(NO_FILL) on the main thread.
 */
public class MoPubView extends FrameLayout
{
    public interface BannerAdListener
    {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private boolean autorefreshEnabled = true;
    private BannerAdListener listener;

    public MoPubView(Activity activity)
    {
        super(activity);
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener)
    {
        this.listener = listener;
    }

    /**
     * The flag is only stored in this stub, while in MoPub it switches automatic banner refresh on
     * or off.
     */
    public void setAutorefreshEnabled(boolean enabled)
    {
        autorefreshEnabled = enabled;
    }

    public void loadAd()
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (listener != null)
            {
                listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public void destroy()
    {
        listener = null;
    }
}
