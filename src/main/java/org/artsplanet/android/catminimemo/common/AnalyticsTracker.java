// Stand-in for the analytics service, which is not part of this project: it logs each event.
package org.artsplanet.android.catminimemo.common;

import android.util.Log;

public class AnalyticsTracker {
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance(){
        return instance;
    }

    public void trackEvent(final String category, final String action){
        Log.i("AnalyticsTracker", category + " " + action);
    }
}
