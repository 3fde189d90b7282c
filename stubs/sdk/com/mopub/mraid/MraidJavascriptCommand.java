// Stand-in for the MoPub SDK: no ad network is reachable here.
package com.mopub.mraid;

/**
 * Commands a page can send through the MRAID bridge.
 */
public enum MraidJavascriptCommand
{
    CLOSE,
    EXPAND,
    RESIZE,
    OPEN
}
