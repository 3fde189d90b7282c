// Stand-in for the adlib SDK: only the parts its reporter uses.
package com.rentanix.adlib.platform;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

/**
 * Starts request parameters with a description of the app and the platform.
 */
public final class PlatformUrlProvider
{
    private static final PlatformUrlProvider INSTANCE = new PlatformUrlProvider();

    private PlatformUrlProvider()
    {
    }

    public static PlatformUrlProvider getInstance()
    {
        return INSTANCE;
    }

    public Uri.Builder createUrlBuilder(Context context)
    {
        return new Uri.Builder()
                .appendQueryParameter("pkg", context.getPackageName())
                .appendQueryParameter("sdk", String.valueOf(Build.VERSION.SDK_INT));
    }
}
