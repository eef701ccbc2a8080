/*
 * Passes screen-on, screen-off and time-tick broadcasts to the weather notification service while
 * notifications are enabled. Screen events copy their action onto the service intent; a tick
 * starts the service with no action. Any other action, a null intent or a null action does
 * nothing. The static startService helper picks a foreground or plain start depending on the
 * Android version.
 */
package qualelix.weather.forecast.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import qualelix.weather.forecast.services.WeatherNotificationService;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;

public class WeatherServiceReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Preferences are loaded before isNotificationOn is checked in the condition below.
        SharedPreferences.sharedPreferencesInit(context);
        if(SharedPreferences.isNotificationOn() && intent != null && intent.getAction() != null)
        {
            Intent notificationService = new Intent(context, WeatherNotificationService.class);
            Log.d("SERVICE_INTENT", notificationService + " WeatherServiceReceiver");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
            Log.d("PENDING_INTENT", pendingIntent + " WeatherServiceReceiver");
            switch (intent.getAction())
            {
                // Both screen events fall through to one branch that copies the broadcast action
                // onto the service intent, so the service receives which of the two occurred.
                case Intent.ACTION_SCREEN_ON:
                case Intent.ACTION_SCREEN_OFF:
                    notificationService.setAction(intent.getAction());
                    startService(context, notificationService);
                    break;
                case Intent.ACTION_TIME_TICK:
                    startService(context, notificationService);
                    break;
            }
        }
    }


    /**
     * Public and static, so it can be called with any Context and an already built service intent;
     * the intent is passed on unchanged.
     */
    public static void startService(Context context, Intent intent)
    {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            context.startForegroundService(intent);
        }
        else
        {
            context.startService(intent);
        }
    }
}
