// Stand-in for the Millennial Media SDK: no ad network is reachable here.
package com.millennialmedia.android;

import android.location.Location;

public class MMRequest
{
    private static Location userLocation;

    public static void setUserLocation(Location location)
    {
        userLocation = location;
    }
}
