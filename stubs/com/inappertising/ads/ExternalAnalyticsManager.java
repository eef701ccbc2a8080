// Stand-in for the inappertising ad SDK's ExternalAnalyticsManager: events are written to the log.
package com.inappertising.ads;

import android.util.Log;

public class ExternalAnalyticsManager {

    public static void sendOnlyAppMetricsEvent(String eventId, String message) {
        Log.d("ExternalAnalytics", eventId + " " + message);
    }
}
