// Stand-in for the inappertising ad SDK's ModernTracker: events are written to the log.
package com.inappertising.ads.tracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class ModernTracker {

    public enum TrackEvent {
        CONVERSION, IMPRESSION
    }

    public static void sendEvent(Context context, TrackEvent event, Map<String, String> params) {
        Log.d("ModernTracker", event + " " + params);
    }
}
