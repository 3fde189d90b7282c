// Stand-in for the Smaato SDK: no ad network is reachable here.
package com.smaato.soma;

public enum ErrorCode
{
    NO_ERROR,
    NO_AD_AVAILABLE
}
