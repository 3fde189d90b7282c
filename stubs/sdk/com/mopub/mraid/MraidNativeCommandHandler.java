// Stand-in for the MoPub SDK: no ad network is reachable here.
package com.mopub.mraid;

/**
 * Only the listener that MRAID native commands report their failures to.
 */
public class MraidNativeCommandHandler
{
    /**
     * Told when an MRAID command could not be carried out.
     */
    interface MraidCommandFailureListener
    {
        void onFailure(MraidCommandException exception);
    }
}
