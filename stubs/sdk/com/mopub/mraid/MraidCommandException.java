// Stand-in for the MoPub SDK: no ad network is reachable here.
package com.mopub.mraid;

/**
 * The failure of an MRAID command; its message is passed on to the page.
 */
class MraidCommandException extends Exception
{
    MraidCommandException(String message)
    {
        super(message);
    }
}
