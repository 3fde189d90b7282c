// Stand-in for the InMobi SDK: no ad network is reachable here.
package com.inmobi.commons;

import android.app.Activity;

public final class InMobi
{
    private InMobi()
    {
    }

    public static void initialize(Activity activity, String appId)
    {
    }
}
