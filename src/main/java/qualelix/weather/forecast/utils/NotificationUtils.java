package qualelix.weather.forecast.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;

public class NotificationUtils {

    public static RemoteViews getServiceNotificationRemoteView(String dayTemp) {
        // The argument is passed to RemoteViews as its package name.
        RemoteViews temp = new RemoteViews(dayTemp, R.layout.service_notification);

        return temp;
    }

    public static Notification getNotification(Context mContext, String title, String text,
                                               int smallIconId, PendingIntent contentIntent,
                                               boolean canSound, boolean canVibrate, String channelId) {

        SharedPreferences.sharedPreferencesInit(mContext);

        // channelId selects the notification channel on Android 8 and later; older versions ignore
        // it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId);

        builder
                .setSmallIcon(smallIconId)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent);

        if (canSound) {
            // Uses the system default notification sound.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(uri);
        }
        if (canVibrate) {
            long vibrateTime = 1000;
            // The pattern means wait 1 s, vibrate 1 s, then pause 1 s, played once.
            builder.setVibrate(new long[]{vibrateTime, vibrateTime, vibrateTime});
        }

        return builder.build();
    }
}
