// Stand-in for Google Analytics' Tracker (play-services-analytics is not served here): keeps each
// hit it is sent, with the screen name set at that time.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> sent = new ArrayList<>();
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null)
            hit.put("&cd", screenName);
        // In this stub, hits only accumulate in this list, unlike Google Analytics, which
        // dispatches them for reporting.
        sent.add(hit);
    }
}
