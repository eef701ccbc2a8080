/*
 * Converts between epoch milliseconds, Unix seconds and day/hour/minute parts, and renders times
 * as text. getTimeFromMillis splits a duration, which getTimeToString(long) turns into an HH:mm
 * clock string. The Context overloads take format patterns and month names from app resources,
 * with the pattern chosen by the saved time-format index. The getLocalTime variants format either
 * the device's current time or a value taken from a LocalTimeModel.
 */
package qualelix.weather.forecast.utils;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.TimeFormatEnum;
import qualelix.weather.forecast.models.LocalTimeModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;

public class TimeUtils {
    public static final long UNIX_TIME_FACTOR = 1000L;

    /**
     * Splits a duration into {days, hours, minutes} and drops seconds. Hours wrap at 24 and
     * minutes at 60, so 90,061,000 ms gives 1 day, 1 hour, 1 minute.
     */
    public static int[] getTimeFromMillis(final long timeInMillis) {
        int minutes = (int) (timeInMillis / (60 * 1000)) % 60;
        int hours = (int) (timeInMillis / (60 * 60 * 1000)) % 24;
        int days = (int) (timeInMillis / (24 * 60 * 60 * 1000));
        return new int[]{days, hours, minutes};
    }

    public static long getTimeFromUnixTime(final long unixTime) {
        return unixTime * UNIX_TIME_FACTOR;
    }

    /**
     * Integer division truncates, so 1,999 ms becomes 1 second.
     */
    public static long getUnixTimeFromTime(final long timeInMillis) {
        return timeInMillis / UNIX_TIME_FACTOR;
    }

    /**
     * Formats a duration as a clock time by writing its hour and minute onto today's Calendar.
     * Days are discarded, and zero or negative input gives "00:00". Example: 5,400,000 ms gives
     * "01:30".
     */
    public static String getTimeToString(final long time) {
        final Calendar c = Calendar.getInstance();
        int values[] = {0, 0, 0};
        if (time > 0) {
            values = getTimeFromMillis(time);
        }
        c.set(Calendar.HOUR_OF_DAY, values[1]);
        c.set(Calendar.MINUTE, values[2]);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(c.getTime());
    }

    /**
     * The pattern resource is picked by the stored time-format index and formatted with Locale.US,
     * so digits and any AM/PM marker stay English whatever the device language. The time is epoch
     * milliseconds shown in the device time zone.
     */
    public static String getTimeToString(final Context mContext, final long time) {
        String pattern = mContext.getResources().getString(TimeFormatEnum.getItemFromIndex(SharedPreferences.getTimeFormatIndex()).getResTimeFormatPattern());
        final SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        return sdf.format(time);
    }

    public static String getLocalTime(final Context context,
                                      final LocalTimeModel localTimeModel,
                                      final String format,
                                      final long milliSeconds) {
        // Month names are supplied by overriding getMonths to return the month_names string array.
        SimpleDateFormat formatter = new SimpleDateFormat(format, new DateFormatSymbols() {
            @Override
            public String[] getMonths() {
                return context.getResources().getStringArray(R.array.month_names);
            }
        });
        String currentTime;
        // With no model, milliSeconds is ignored and the device's current time is formatted in the
        // default time zone.
        if (localTimeModel == null) {
            currentTime = formatter.format(System.currentTimeMillis());
        } else {
            // Formatting in UTC adds no further offset, so the string shows the value from
            // getGmtTime exactly as returned.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            currentTime = formatter.format(localTimeModel.getGmtTime(milliSeconds));
        }
        return currentTime;
    }

    public static String getLocalTime(final Context context,
                                      final LocalTimeModel localTimeModel,
                                      final String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, new DateFormatSymbols() {
            @Override
            public String[] getMonths() {
                return context.getResources().getStringArray(R.array.month_names);
            }
        });
        String currentTime;
        // Without a model, the device's current time is formatted in the default time zone.
        if (localTimeModel == null) {
            currentTime = formatter.format(System.currentTimeMillis());
        } else {
            formatter.setTimeZone(TimeZone.getTimeZone("GTM"));
            currentTime = formatter.format(localTimeModel.getCurrentGmtTime());
        }
        return currentTime;
    }

    /**
     * There is no null check here, so localTimeModel must be non-null. Month names come from the
     * default locale rather than from app resources.
     */
    public static String getLocalTime(final LocalTimeModel localTimeModel,
                                      final String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GTM"));
        return formatter.format(localTimeModel.getCurrentGmtTime());
    }
}
