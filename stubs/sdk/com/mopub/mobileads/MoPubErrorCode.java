// Stand-in for the MoPub SDK: no ad network is reachable here.
package com.mopub.mobileads;

public enum MoPubErrorCode
{
    NO_FILL
}
