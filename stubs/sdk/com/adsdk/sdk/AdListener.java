// Stand-in for the MobFox SDK: no ad network is reachable here.
package com.adsdk.sdk;

public interface AdListener
{
    void adLoadSucceeded(Ad ad);

    void noAdFound();

    void adClicked();

    void adClosed(Ad ad, boolean completed);

    void adShown(Ad ad, boolean succeeded);
}
