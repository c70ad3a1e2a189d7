// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics v4 of Play
// services, not served by any registry). Nothing is collected or sent: its trackers drop their
// hits, so there are none to dispatch.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance = null;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for the configuration resource; the configuration is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public void dispatchLocalHits() {
    }
}
