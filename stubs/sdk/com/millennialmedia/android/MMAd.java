// Stand-in for the Millennial Media SDK: no ad network is reachable here.
package com.millennialmedia.android;

/**
 * What the request callbacks report on: a banner view or an interstitial.
 */
public interface MMAd
{
}
