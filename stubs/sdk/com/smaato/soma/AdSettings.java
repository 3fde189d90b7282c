// Stand-in for the Smaato SDK: no ad network is reachable here.
package com.smaato.soma;

public class AdSettings
{
    private AdDimension adDimension = AdDimension.DEFAULT;
    private AdType adType = AdType.ALL;
    /**
     * This stub only stores these ids, while Smaato sends them with its ad requests.
     */
    private int adspaceId;
    private int publisherId;

    public void setAdDimension(AdDimension adDimension)
    {
        this.adDimension = adDimension;
    }

    public void setAdType(AdType adType)
    {
        this.adType = adType;
    }

    public void setAdspaceId(int adspaceId)
    {
        this.adspaceId = adspaceId;
    }

    public void setPublisherId(int publisherId)
    {
        this.publisherId = publisherId;
    }
}
