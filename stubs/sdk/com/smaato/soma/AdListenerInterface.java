// Stand-in for the Smaato SDK: no ad network is reachable here.
package com.smaato.soma;

public interface AdListenerInterface
{
    void onReceiveAd(AdDownloaderInterface downloader, ReceivedBannerInterface banner);
}
