/*
 * Callback interface through which the mediation adapters report interstitial shown, dismissed and
 * left-application events.
 */
package ads.mediation;

public interface AdEventListener2
{
    void onAdShown();

    void onAdDismissed();

    void onAdCompleted();

    void onAdLeftApplication();
}
