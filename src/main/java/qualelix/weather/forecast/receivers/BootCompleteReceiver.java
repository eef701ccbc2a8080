/*
 * Restarts the weather notification service when this receiver fires, but only if the stored
 * notification setting is on. On Android O and later the service is started as a foreground
 * service; on earlier versions it is started as a plain service.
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

public class BootCompleteReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The static preferences are set up with this context before any setting is read from
        // them.
        SharedPreferences.sharedPreferencesInit(context);
        if(SharedPreferences.isNotificationOn())
        {
            Intent notificationService = new Intent(context, WeatherNotificationService.class);
            Log.d("SERVICE_INTENT", notificationService + " BootCompleteReceiver");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
            Log.d("PENDING_INTENT", pendingIntent + " BootCompleteReceiver");
            // Starting with Android O, a service started from a receiver goes through
            // startForegroundService; older versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                context.startForegroundService(notificationService);
            }
            else
            {
                context.startService(notificationService);
            }
        }
    }
}
