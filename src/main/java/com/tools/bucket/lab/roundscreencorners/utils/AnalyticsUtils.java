/*
 * Lazily created singleton that only writes events and screen names to the log under the
 * AnalyticsUtils tag.
 */
package com.tools.bucket.lab.roundscreencorners.utils;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: events and screens are only written to the log.
 */
public class AnalyticsUtils {

    private static final String TAG = "AnalyticsUtils";

    private static AnalyticsUtils instance;

    private Context context;

    private AnalyticsUtils() {
    }

    /**
     * Created on the first call and shared by every later caller.
     */
    public static AnalyticsUtils getInstance() {
        if (instance == null) {
            instance = new AnalyticsUtils();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void sendEvent(String category, String action, String label) {
        // The parts are joined with spaces, e.g. "event menu click share". A null part prints as
        // null.
        Log.i(TAG, "event " + category + " " + action + " " + label);
    }

    public void sendScreen(String screenName) {
        Log.i(TAG, "screen " + screenName);
    }
}
