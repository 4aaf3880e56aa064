// Stand-in for the old Google Analytics tracker: it logs each hit.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
    private static final String TAG = "GoogleAnalyticsTracker";
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs; the real tracker opens a session dispatching queued hits every dispatchPeriod
     * seconds.
     */
    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        Log.d(TAG, "startNewSession " + accountId + " " + dispatchPeriod);
    }

    public void trackPageView(String page) {
        Log.d(TAG, "trackPageView " + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.d(TAG, "trackEvent " + category + " " + action + " " + label + " " + value);
    }

    public void stopSession() {
        Log.d(TAG, "stopSession");
    }
}
