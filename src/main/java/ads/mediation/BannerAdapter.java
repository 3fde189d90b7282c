/*
 * Base class for one ad network's banner and interstitial handling under a shared AdManager2
 * owner. Subclasses create their network's view in refresh and store it in adView, and this class
 * sizes that view from owner.adSizeType and can show or hide it from any thread. The loaded flag
 * links refresh calls: a subclass sets it when it starts a request, and the next base refresh then
 * discards the old view so a new one is built.
 */
package ads.mediation;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.adsdk.sdk.banner.AdView;
import com.millennialmedia.android.MMAdView;
import com.smaato.soma.AdDimension;
import com.smaato.soma.BannerView;

/**
 * Like an interface but with some protected attributes and implementations.
 */
public abstract class BannerAdapter
{
    /**
     * Set by subclasses when a banner request is issued; while true, the base refresh discards
     * adView.
     */
    protected boolean loaded;

    /**
     * The network's banner view; null until the first refresh and after a click or landing page
     * drops it, which makes the next refresh build a new view.
     */
    protected View adView;
    protected int loadState;
    final AdManager2 owner;
    protected String adId;

    public BannerAdapter(final AdManager2 owner, String adId)
    {
        this.owner = owner;
        // Starts at -2; no shown code reads or changes this value afterwards.
        loadState = -2;
        loaded = false;
        this.adId = adId;
    }

    /**
     * Posts to the view's own queue so the visibility change runs on the UI thread; does nothing
     * while no view exists.
     */
    public void postVisibility(int visibility)
    {
        if (adView != null)
        {
            adView.post(new VisibilitySetter(this, visibility));
        }
    }

    public abstract void pause();

    public abstract void destroy();

    public abstract void resume();

    /**
     * Modifies the adView with the correct size according to ad size type preferred by AdManager2.
     *
     * @param adView the banner view to resize
     */
    protected void applyAdSize(ViewGroup adView)
    {
        int width;
        int height;
        // The size type picks a standard slot in dp: 50 gives 320x50, 60 gives 468x60, and any
        // other value gives 728x90.
        switch (owner.adSizeType)
        {
            case 50:
                width = 320;
                height = 50;
                break;
            case 60:
                width = 468;
                height = 60;
                break;
            default:
                width = 728;
                height = 90;
                break;
        }
        // Converts dp to pixels using the screen density and truncates; for example, 320x50 dp at
        // density 2.0 becomes 640x100 px.
        int widthPx = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, owner.activity.getResources().getDisplayMetrics());

        int heightPx = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, owner.activity.getResources().getDisplayMetrics());

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(widthPx, heightPx);

        // Each network's view also needs the size in its own settings, in dp, beside the layout
        // params.
        if (adView instanceof MMAdView)
        {
            ((MMAdView) adView).setHeight(height);
            ((MMAdView) adView).setWidth(width);
        }
        else if (adView instanceof AdView)
        {
            ((AdView) adView).setAdspaceWidth(width);
            ((AdView) adView).setAdspaceHeight(height);
            // MobFox views leave here, so they get the adspace size but not the pixel layout
            // params.
            return;
        }
        else if (adView instanceof BannerView)
        {
            AdDimension adSize;
            // Smaato has only two dimensions here: 320x50 and 468x60 both map to DEFAULT, and
            // everything else maps to LEADERBOARD.
            switch (owner.adSizeType)
            {
                case 50:
                case 60:
                    adSize = AdDimension.DEFAULT;
                    break;
                default:
                    adSize = AdDimension.LEADERBOARD;
            }
            BannerView bv = (BannerView) adView;
            bv.getAdSettings().setAdDimension(adSize);
        }

        adView.setLayoutParams(params);
    }

    /**
     * Drops a view whose load was started, so a subclass refresh that runs next builds a fresh
     * one; unloaded views are kept for reuse.
     */
    public void refresh()
    {
       if (loaded)
       {
           // The container is cleared only when this adapter's view is its sole child, which
           // leaves another network's view alone.
           if (owner.container.getChildCount() == 1 && owner.container.getChildAt(0) == adView)
           {
               owner.clearView();
           }
           adView = null;
       }
    }

    public abstract boolean loadInterstitial();
}
