/*
 * Sends broadcasts to widget providers and manages their alarms and PendingIntents. The
 * sendMessageToWidget variants broadcast an update, a location change for one widget id, or a
 * connectivity notice. onEnabled, refreshAlarm and setTimerTimeUpdate schedule wake-up alarms that
 * broadcast to a given provider class, and onDisabled and cancelAlarm cancel them. Alarms are
 * identified by provider class, action and request code 0, so scheduling again with the same class
 * and action replaces the earlier alarm, and refreshAlarm and onDisabled address the same one.
 */
package qualelix.weather.forecast.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.Calendar;

public class WidgetUtils {

    public static final String WIDGET_ID_KEY = "id";

    public static final String ACTION_LOCATION_CHANGED = "action_location_changed";

    public static final String ACTION_INTERNET_CONNECTION = "android.appwidget.action.INTERNET_CONNECTION";

    public static void sendMessageToWidget(final Context context) {
        // The intent names no component and carries no widget ids, so it reaches receivers by its
        // action alone.
        final Intent intent = new Intent();
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        context.sendBroadcast(intent);
    }

    public static void sendMessageToWidget(final Context context, final int idWidget) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_LOCATION_CHANGED);
        // The id is stored under WIDGET_ID_KEY, the same key getPendingIntentToWidget uses.
        intent.putExtra(WIDGET_ID_KEY, idWidget);
        context.sendBroadcast(intent);
    }

    public static void sendMessageToWidgetInternetConnection(final Context context) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_INTERNET_CONNECTION);
        context.sendBroadcast(intent);
    }

    /**
     * Extras do not take part in PendingIntent matching, so the widget id is also the request
     * code: each widget gets its own PendingIntent carrying its id.
     */
    public static PendingIntent getPendingIntentToWidget(final Context context,
                                                         final Class<?> widgetClass,
                                                         final String action,
                                                         final int id) {
        final Intent intent = new Intent(context, widgetClass);
        intent.setAction(action);
        intent.putExtra(WIDGET_ID_KEY, id);
        // Flag 0 returns an existing matching PendingIntent unchanged. Its extras still carry the
        // right id, because the request code already ties the match to the same widget id.
        return PendingIntent.getBroadcast(context, id, intent, 0);
    }

    public static void onEnabled(final Context context, final Class<?> widgetClass) {
        // The update broadcast refreshes widgets at once, and the alarm then takes over the
        // per-minute refresh.
        WidgetUtils.sendMessageToWidget(context);
        WidgetUtils.refreshAlarm(context, widgetClass);
    }

    public static void setTimerTimeUpdate(final Context context,
                                          final Class<?> widgetClass,
                                          final long timeUpdate,
                                          final String action) {
        final Intent i = new Intent(context, widgetClass);
        i.setAction(action);
        // Request code 0 with this class and action identifies the alarm. Because of that, the
        // cancel below removes any alarm set earlier for the same action before the new one is
        // scheduled.
        PendingIntent pIntent = PendingIntent.getBroadcast(context,
                0,
                i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
        final Calendar calendar = Calendar.getInstance();
        // From KitKat on, an exact one-shot alarm fires once after timeUpdate ms (900,000 gives 15
        // minutes from now), so the receiver must call this again to keep updating. Older versions
        // get a repeating alarm that first fires now and then every timeUpdate ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            calendar.setTimeInMillis(calendar.getTimeInMillis() + timeUpdate);
            alarm.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        } else {
            alarm.setRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(),
                    timeUpdate,
                    pIntent);
        }
    }

    public static void refreshAlarm(final Context context, final Class<?> widgetClass) {
        final Intent i = new Intent(context, widgetClass);
        i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        PendingIntent pIntent = PendingIntent.getBroadcast(context,
                0,
                i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
        Calendar calendar = Calendar.getInstance();
        // Rounds up to the start of the next minute: at 10:42:37.250 the alarm is set for
        // 10:43:00.000, so updates line up with clock minutes.
        calendar.add(Calendar.MINUTE, 1);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The exact alarm fires once and must be re-armed on each update. Below KitKat the alarm
        // repeats every 60,000 ms from that minute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarm.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        } else {
            alarm.setRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(),
                    1000 * 60L,
                    pIntent);
        }
    }

    public static void cancelAlarm(final Context context, final String action, final Class<?> widgetClass) {
        final Intent i = new Intent(context, widgetClass);
        // With a null action, the intent only matches an alarm that was also set without an
        // action, because the action takes part in PendingIntent matching.
        if (action != null) {
            i.setAction(action);
        }
        PendingIntent pIntent = PendingIntent.getBroadcast(context,
                0,
                i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }

    public static void onDisabled(final Context context, final Class<?> widgetClass) {
        final Intent i = new Intent(context, widgetClass);
        i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // This intent is built exactly like refreshAlarm's, so it cancels the per-minute alarm.
        // Alarms set by setTimerTimeUpdate with other actions stay scheduled.
        final PendingIntent pIntent = PendingIntent.getBroadcast(context,
                0,
                i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pIntent);
    }

    public static void onRestored(final Context context,
                                  final Class<?> widgetClass,
                                  final RemoteViews views) {
        final ComponentName componentName = new ComponentName(context, widgetClass);
        // Views are pushed to every instance of the provider class, and null views leave the
        // widgets untouched.
        if (views != null) {
            AppWidgetManager.getInstance(context).updateAppWidget(componentName, views);
        }
    }

    public static PendingIntent getPendingIntentConfigurationActivity(final Context context,
                                                                      final Class<?> configurationActivityClass,
                                                                      final int appWidgetId) {
        final Intent configIntent = new Intent(context, configurationActivityClass);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        final Uri data = Uri.withAppendedPath(
                Uri.parse("abc://widget/id/"), String.valueOf(appWidgetId));
        configIntent.setData(data);

        return PendingIntent.getActivity(context,
                0,
                configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
