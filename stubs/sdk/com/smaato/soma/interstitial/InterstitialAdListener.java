// Stand-in for the Smaato SDK: no ad network is reachable here.
package com.smaato.soma.interstitial;

public interface InterstitialAdListener
{
    void onReadyToShow();

    void onWillOpenLandingPage();

    void onWillClose();

    void onWillShow();

    void onFailedToLoadAd();
}
