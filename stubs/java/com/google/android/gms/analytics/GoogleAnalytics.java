// Stand-in for Google Analytics' GoogleAnalytics: makes trackers that log their hits and records the screens sent.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();
    private static final List<String> SENT_SCREENS = Collections.synchronizedList(new ArrayList<>());

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** The configuration resource is not read: a stand-in tracker sends nowhere. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    /** The screen name of every hit sent (null for a hit without one), oldest first. */
    public static List<String> getSentScreens() {
        return SENT_SCREENS;
    }
}
