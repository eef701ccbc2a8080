package qualelix.weather.forecast.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;

public class NotificationUtils {

    public static RemoteViews getServiceNotificationRemoteView(String packageName) {
        // The argument is passed to RemoteViews as its package name.
        return new RemoteViews(packageName, R.layout.service_notification);
    }

    public static Notification getNotification(Context mContext, String title, String text,
                                               int smallIconId, PendingIntent contentIntent,
                                               boolean canSound, boolean canVibrate, String channelId) {

        SharedPreferences.sharedPreferencesInit(mContext);
        // Uses the system default notification sound.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        long vibrateTime = 1000;
        // The pattern means wait 1 s, vibrate 1 s, then pause 1 s, played once.
        long[] pattern = new long[]{vibrateTime, vibrateTime, vibrateTime};

        // channelId selects the notification channel on Android 8 and later; older versions ignore
        // it. There the channel, not the builder, decides sound and vibration, and a channel's
        // sound can't change once made: a notification that asks for them goes on a channel of
        // its own, made with them, one per combination.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (canSound || canVibrate)) {
            channelId += (canSound ? "_sound" : "") + (canVibrate ? "_vibrate" : "");
            NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(canSound ? uri : null, canSound ? Notification.AUDIO_ATTRIBUTES_DEFAULT : null);
            channel.enableVibration(canVibrate);
            if (canVibrate) channel.setVibrationPattern(pattern);
            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId);

        builder
                .setSmallIcon(smallIconId)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent);

        if (canSound) {
            builder.setSound(uri);
        }
        if (canVibrate) {
            builder.setVibrate(pattern);
        }

        return builder.build();
    }
}
