package qualelix.weather.forecast.utils;

import android.content.Context;

import com.inappertising.ads.ExternalAnalyticsManager;
import com.inappertising.ads.SDKManager;
import com.inappertising.ads.tracking.ModernTracker;

import java.util.HashMap;
import java.util.Map;

import qualelix.weather.forecast.R;

/**
 * Static helpers that report screen, push and UI events, and remember the last screen transition
 * in two static fields.
 */
public class EventSenderUtils {

    /**
     * Set by sendEventOpenTo and sendEventOpenFrom. A null id is stored as the text "null".
     */
    public static String currentFragment;
    public static String prevFragment;

    /**
     * Sends a conversion event to the tracker.
     *
     * @param context Context
     */
    public static void sendConversion(Context context) {
        ModernTracker.sendEvent(context.getApplicationContext(), ModernTracker.TrackEvent.CONVERSION, getAnalyticsParams(context));
    }

    /**
     * Send an event "opened screen A from B", keyed by the opened screen.
     * @param from - id of the B screen,
     * @param to - id of the A screen
     */
    public static void sendEventOpenTo(String from, String to) {
        // Null ids become the literal text "null", so the hand-built JSON still has a key at each
        // level.
        from = from != null ? from : "null";
        to = to != null ? to : "null";

        String messageId = "UI.open.to";
        // Ids are inserted without escaping, so they must not contain quotes or backslashes. With
        // to="Map" and from="Home" the message is {"Map":{"Home":"button"}}.
        String message = "{\"" + to + "\":{\"" + from + "\":\"button\"}}";
        ExternalAnalyticsManager.sendOnlyAppMetricsEvent(messageId, message);
        currentFragment = to;
        prevFragment = from;
    }

    /**
     * Send an event "opened screen A from B", keyed by the source screen.
     * @param from - id of the B screen,
     * @param to - id of the A screen
     */
    public static void sendEventOpenFrom(String from, String to) {
        from = from != null ? from : "null";
        to = to != null ? to : "null";

        String messageId = "UI.open.from";
        // This is the mirror of sendEventOpenTo, keyed by the source screen. With from="Home" and
        // to="Map" the message is {"Home":{"Map":"button"}}.
        String message = "{\"" + from + "\":{\"" + to + "\":\"button\"}}";
        ExternalAnalyticsManager.sendOnlyAppMetricsEvent(messageId, message);
        currentFragment = to;
        prevFragment = from;
    }

    /**
     * Send an event "push showed".
     * @param pushId - id of the push
     * @param number - test group of the push
     * @param count - push counter
     */
    public static void sendEventLocalPushShow(int pushId, int number, int count) {
        String messageId = "push.impression";
        // With pushId=3, number=1 and count=5 the message is {"3":{"1":"5"}}.
        String message = "{\"" + pushId + "\":{\"" + number + "\":\"" + count + "\"}}";
        ExternalAnalyticsManager.sendOnlyAppMetricsEvent(messageId, message);
    }

    /**
     * Send an event "push clicked".
     * @param pushId - id of the push
     * @param number - test group of the push
     */
    public static void sendEventLocalPushClick(int pushId, int number) {
        String messageId = "push.click";
        // With pushId=3 and number=1 the message is {"3":"1"}.
        String message = "{\"" + pushId + "\":\"" + number + "\"}";
        ExternalAnalyticsManager.sendOnlyAppMetricsEvent(messageId, message);
    }

    /**
     * Send event "button clicked".
     * @param fragmentClass - is the fragment where this button is
     * @param buttonId - is an id of this button.
     */
    public static void sendEventButton(String fragmentClass, String buttonId) {
        String message_id = "UI.button";
        String message = "{\"" + fragmentClass + "\":\"" + buttonId + "\"}";
        ExternalAnalyticsManager.sendOnlyAppMetricsEvent(message_id, message);
    }

    /**
     * Send event "selector changed"; nothing is sent if the value did not change.
     * @param fragmentClass - is the fragment where this selector is
     * @param selectorId - is an id of this selector.
     * @param val - is a new(current) value string.
     * @param pervious_val - is an old value string.
     */
    public static void sendEventSelector(String fragmentClass, String selectorId, String val, String pervious_val) {
        // val must not be null or this throws. pervious_val may be null and is then sent as the
        // text "null".
        if (!val.equals(pervious_val)) {
            String message_id = "UI.selector";
            String message = "{\"" + fragmentClass + "\":{\"" + selectorId + "\":{\"" + val + "\":\"" + pervious_val + "\"}}}";
            ExternalAnalyticsManager.sendOnlyAppMetricsEvent(message_id, message);
        }
    }

    /**
     * Shows the app wall and sends an impression event for it.
     */
    public static void loadAppwal(Context context) {
        // The impression is sent right after the request, whether or not the wall actually
        // appears.
        SDKManager.showAppWall(context, true, null, false, false);
        sendEvent(context, "request_type", "appwall");
    }

    /**
     * Sends an impression event with the common parameters plus one extra key. A requestType of
     * "aff", "pub" or "app" overwrites that common entry.
     */
    public static void sendEvent(Context context, String requestType, String value)
    {

        Map<String, String> result = getAnalyticsParams(context);

        result.put(requestType, value);

        ModernTracker.sendEvent(context.getApplicationContext(), ModernTracker.TrackEvent.IMPRESSION, result);
    }

    /**
     * Returns a new mutable map on each call, so callers may add keys to it. All three keys carry
     * the same sdk_key string.
     */
    public static Map<String, String> getAnalyticsParams(Context context)
    {
        HashMap<String, String> result = new HashMap<>();
        result.put("aff", context.getResources().getString(R.string.sdk_key));
        result.put("pub", context.getResources().getString(R.string.sdk_key));
        result.put("app", context.getResources().getString(R.string.sdk_key));

        return result;
    }
}
