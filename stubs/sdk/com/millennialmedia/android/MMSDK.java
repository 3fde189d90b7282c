// Stand-in for the Millennial Media SDK: no ad network is reachable here.
package com.millennialmedia.android;

import android.app.Activity;
import android.view.View;

public final class MMSDK
{
    private static final int DEFAULT_AD_ID = View.generateViewId();

    private MMSDK()
    {
    }

    public static void initialize(Activity activity)
    {
    }

    /**
     * The view id given to banner views.
     */
    public static int getDefaultAdId()
    {
        return DEFAULT_AD_ID;
    }
}
