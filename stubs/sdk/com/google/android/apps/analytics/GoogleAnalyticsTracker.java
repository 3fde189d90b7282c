// Stand-in for the Google Analytics for Android SDK: nothing is sent anywhere.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Logs what it is given; the page views are kept in pageViews.
 */
public class GoogleAnalyticsTracker
{
    private static final String TAG = "Analytics";
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    /** Every page view given to trackPageView, oldest first. */
    public final List<String> pageViews = Collections.synchronizedList(new ArrayList<>());

    private int sampleRate = 100;

    private GoogleAnalyticsTracker()
    {
    }

    public static GoogleAnalyticsTracker getInstance()
    {
        return INSTANCE;
    }

    public void setSampleRate(int sampleRate)
    {
        this.sampleRate = sampleRate;
    }

    public void startNewSession(String accountId, Context context)
    {
        Log.d(TAG, "session " + accountId);
    }

    public void setCustomVar(int index, String name, String value)
    {
        Log.d(TAG, "custom var " + index + ": " + name + "=" + value);
    }

    public void trackPageView(String page)
    {
        pageViews.add(page);
        Log.d(TAG, "page view " + page);
    }

    public void dispatch()
    {
    }

    public void stopSession()
    {
    }
}
