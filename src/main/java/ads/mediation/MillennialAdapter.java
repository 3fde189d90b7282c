/*
 * Connects Millennial Media banners and interstitials to the mediation controller. The adapter is
 * the RequestListener for its own banner, so banner results come back to its methods and go to the
 * controller's showNetwork or onNetworkFailed. Interstitials use a separate
 * MillennialRequestListener, which keeps their callbacks apart from the banner ones. Both kinds of
 * request carry the user's location when CountryDetector can find one.
 */
package ads.mediation;

import android.location.Criteria;
import android.location.Location;

import app.android.CountryDetector;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

public class MillennialAdapter extends BannerAdapter implements RequestListener
{
    final AdManager2 controller;
    /**
     * Package-visible so MillennialRequestListener can display it once its fetch completes.
     */
    MMInterstitial interstitial;
    /**
     * Placement id for interstitials; banners use adId from the base class.
     */
    private String apid;
    private String alternateId;

    public MillennialAdapter(AdManager2 controller, String adId, String apid, String alternateId)
    {
        super(controller, adId);
        this.controller = controller;
        this.apid = apid;
        this.alternateId = alternateId;
        MMSDK.initialize(controller.activity);
    }

    @Override
    public void refresh()
    {
        // Unlike the other adapters, this refresh does not call the base refresh, so an existing
        // view is always reused once it has been created.
        if (adView == null)
        {
            try
            {
                // request a banner ad
                MMAdView bannerAd = new MMAdView(controller.activity);
                bannerAd.setApid(adId);
                bannerAd.setMMRequest(buildRequest());
                // MMSDK.getDefaultAdId() supplies the Android view id, which is separate from the
                // placement id set above.
                bannerAd.setId(MMSDK.getDefaultAdId());
                applyAdSize(bannerAd);

                // callback should happen on getAd() to the listener
                bannerAd.getAd(this);
                adView = bannerAd;
            }
            catch (Exception ex)
            {
                // A failure while building the view is only reported if an eventListener is set;
                // adView stays null, so the next refresh tries again.
                if (controller.eventListener != null)
                {
                    controller.eventListener.onNetworkError(AdNetwork.mmedia, ex);
                }
            }
        }
        else
        {
            ((MMAdView) adView).getAd();
        }
    }

    private MMRequest buildRequest()
    {
        MMRequest request = new MMRequest();
        Location loc = null;
        try
        {
            // Location lookup is optional: any failure leaves loc null and the request goes out
            // without it.
            loc = CountryDetector.findLocation(controller.activity, Criteria.ACCURACY_FINE);
        }
        catch (Exception ex)
        {

        }

        if (loc != null)
        {
            // The location is set through the static MMRequest.setUserLocation, not on this
            // request object.
            MMRequest.setUserLocation(loc);
        }
        return request;
    }

    @Override
    public boolean loadInterstitial()
    {
        try
        {
            // The interstitial and its listener are set up once; each later call only fetches
            // again.
            if (interstitial == null)
            {
                interstitial = new MMInterstitial(controller.activity);
                
                interstitial.setMMRequest(buildRequest());
                interstitial.setApid(apid);

                interstitial.setListener(new MillennialRequestListener(this));
            }
            interstitial.fetch();
            // True means a fetch was issued, not that an ad is available; results arrive in
            // MillennialRequestListener.
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public void resume()
    {
    }

    @Override
    public void MMAdOverlayClosed(MMAd ad)
    {

    }

    @Override
    public void MMAdOverlayLaunched(MMAd ad)
    {
        // The banner is taken off screen when it opens a full-screen overlay or is tapped.
        controller.clearView();
    }

    @Override
    public void MMAdRequestIsCaching(MMAd ad)
    {

    }

    @Override
    public void onSingleTap(MMAd ad)
    {
        controller.clearView();
    }

    @Override
    public void requestCompleted(MMAd ad)
    {
        controller.showNetwork(AdNetwork.mmedia);
    }

    @Override
    public void requestFailed(MMAd ad, MMException e)
    {
        // A failed banner request goes to onNetworkFailed, while the InMobi, MoPub, MobFox and
        // Smaato adapters call startNextNetwork on banner failure.
        controller.onNetworkFailed(AdNetwork.mmedia);
    }
}
