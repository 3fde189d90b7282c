// Stand-in for the InMobi SDK: no ad network is reachable here.
package com.inmobi.monetization;

public enum IMErrorCode
{
    INTERNAL_ERROR,
    DO_NOTHING,
    NO_FILL
}
