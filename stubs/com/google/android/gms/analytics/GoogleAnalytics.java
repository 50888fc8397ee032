/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry reached here
 * serves: only the members the app calls. Trackers log their hits instead of sending them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        // Each call makes a new instance here, unlike Google Analytics, which returns one shared
        // instance.
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
