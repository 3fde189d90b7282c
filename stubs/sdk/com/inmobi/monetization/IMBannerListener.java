// Stand-in for the InMobi SDK: no ad network is reachable here.
package com.inmobi.monetization;

import java.util.Map;

public interface IMBannerListener
{
    void onBannerInteraction(IMBanner banner, Map map);

    void onBannerRequestFailed(IMBanner banner, IMErrorCode errorCode);

    void onBannerRequestSucceeded(IMBanner banner);

    void onDismissBannerScreen(IMBanner banner);

    void onLeaveApplication(IMBanner banner);

    void onShowBannerScreen(IMBanner banner);
}
