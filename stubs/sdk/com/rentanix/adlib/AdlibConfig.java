// Stand-in for the adlib SDK: only the parts its reporter uses.
package com.rentanix.adlib;

public final class AdlibConfig
{
    private AdlibConfig()
    {
    }

    public enum Type
    {
        BANNER,
        INTERSTITIAL
    }
}
