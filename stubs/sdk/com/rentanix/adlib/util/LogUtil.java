// Stand-in for the adlib SDK: only the parts its reporter uses.
package com.rentanix.adlib.util;

import android.util.Log;

public final class LogUtil
{
    private static final LogUtil INSTANCE = new LogUtil();

    private LogUtil()
    {
    }

    public static LogUtil getInstance()
    {
        return INSTANCE;
    }

    /**
     * Logs the message under the simple name of the class it comes from.
     */
    public void log(Class<?> source, String message)
    {
        Log.d(source.getSimpleName(), message);
    }
}
