// Stand-in for the MoPub SDK: no ad network is reachable here.
package com.mopub.mraid;

/**
 * Told when an MRAID command could not be carried out.
 */
interface ag
{
    void onFailure(i exception);
}
