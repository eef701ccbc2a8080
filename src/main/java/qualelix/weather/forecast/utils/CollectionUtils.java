package qualelix.weather.forecast.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;

/**
 * Picks entries out of the weather lists by their date (milliseconds, device time zone). The
 * picks keep the list's order. A null list gives an empty list.
 */
public class CollectionUtils {

    /**
     * The hour of the next day at which getListFromDayToSixHour stops, the same as the end of the
     * night window in WeatherFragment.
     */
    private static final int HOUR_NIGHT_END = 6;

    /**
     * Entries on the same calendar day as dayMillis, from 00:00 to the next 00:00.
     */
    public static List<CurrentBaseWeatherModel> getListFromDay(List<CurrentBaseWeatherModel> list, long dayMillis) {
        long start = getStartOfDay(dayMillis);
        return getListFromDeltaTime(list, start, getStartOfNextDay(start));
    }

    /**
     * Entries with startMillis <= date < endMillis.
     */
    public static List<CurrentBaseWeatherModel> getListFromDeltaTime(List<CurrentBaseWeatherModel> list, long startMillis, long endMillis) {
        List<CurrentBaseWeatherModel> result = new ArrayList<>();
        if (list != null) {
            for (CurrentBaseWeatherModel item : list) {
                if (item != null && item.getDateMillis() >= startMillis && item.getDateMillis() < endMillis) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Entries from startMillis up to 06:00 of the next day, 06:00 included: e.g. from 14 March
     * 15:00 the entries until 15 March 06:00.
     */
    public static List<CurrentBaseWeatherModel> getListFromDayToSixHour(List<CurrentBaseWeatherModel> list, long startMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getStartOfNextDay(getStartOfDay(startMillis)));
        calendar.set(Calendar.HOUR_OF_DAY, HOUR_NIGHT_END);
        return getListFromDeltaTime(list, startMillis, calendar.getTimeInMillis() + 1);
    }

    /**
     * The sum of the rain volumes of today's entries; 0 for a null list.
     */
    public static double getDailyRain(List<CurrentBaseWeatherModel> list) {
        double result = 0;
        for (CurrentBaseWeatherModel item : getListFromDay(list, System.currentTimeMillis())) {
            result += item.getRainVolume();
        }
        return result;
    }

    /**
     * Entries from today's 00:00 on; earlier days are dropped.
     */
    public static List<CurrentBaseWeatherModel> getForecastListFromStartDay(List<CurrentBaseWeatherModel> list) {
        return getListFromDeltaTime(list, getStartOfDay(System.currentTimeMillis()), Long.MAX_VALUE);
    }

    /**
     * Days from today on; earlier days are dropped.
     */
    public static List<DailyWeatherModel> getDailyListFromStartDay(List<DailyWeatherModel> list) {
        List<DailyWeatherModel> result = new ArrayList<>();
        if (list != null) {
            long start = getStartOfDay(System.currentTimeMillis());
            for (DailyWeatherModel item : list) {
                if (item != null && item.getDateMillis() >= start) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * The strings of the given resource ids, in the same order.
     */
    public static String[] getStringArrayFromRes(Context context, List<Integer> resIds) {
        String[] result = new String[resIds.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = context.getResources().getString(resIds.get(i));
        }
        return result;
    }

    private static long getStartOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static long getStartOfNextDay(long startOfDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfDay);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis();
    }
}
