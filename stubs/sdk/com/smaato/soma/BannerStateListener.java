// Stand-in for the Smaato SDK: no ad network is reachable here.
package com.smaato.soma;

public interface BannerStateListener
{
    void onWillOpenLandingPage(BaseView view);

    void onWillCloseLandingPage(BaseView view);
}
