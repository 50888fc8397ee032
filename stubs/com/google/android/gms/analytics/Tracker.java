/*
 * Stand-in for Google Analytics' Tracker: it adds the tracking id and the screen name to each hit
 * and logs it with android.util.Log instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        // These keys lack the "&" prefix that Google Analytics' tracker uses.
        sent.put("tid", trackingId);
        sent.put("cd", screenName);
        Log.i("GoogleAnalytics", sent.toString());
    }
}
