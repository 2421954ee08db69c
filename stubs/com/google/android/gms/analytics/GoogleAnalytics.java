// Stand-in for Google Analytics (play-services-analytics is not served here): hands out trackers
// that keep what they were sent instead of reporting it.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /** The tracker configured by the given XML resource. */
    public Tracker newTracker(int configResId) {
        // This stub ignores the resource id and returns a new, unconfigured tracker on every call,
        // unlike Google Analytics, which reads the tracker's settings from that XML.
        return new Tracker();
    }
}
