// Stand-in for the MoPub SDK: no ad network is reachable here.
package com.mopub.mraid;

import android.util.Log;

/**
 * Keeps the last error event fired for the page, as there is no page here to receive it.
 */
public class MraidBridge
{
    MraidJavascriptCommand lastErrorCommand;
    String lastErrorMessage;

    void fireErrorEvent(MraidJavascriptCommand command, String message)
    {
        lastErrorCommand = command;
        lastErrorMessage = message;
        Log.w("MraidBridge", "error event for " + command + ": " + message);
    }
}
