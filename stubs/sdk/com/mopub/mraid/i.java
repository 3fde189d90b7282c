// Stand-in for the MoPub SDK: no ad network is reachable here.
package com.mopub.mraid;

/**
 * The failure of an MRAID command; its message is passed on to the page.
 */
class i extends Exception
{
    i(String message)
    {
        super(message);
    }
}
