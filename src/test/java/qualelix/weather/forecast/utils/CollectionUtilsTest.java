/*
 * Checks CollectionUtils' time-window selections and daily rain sum on built hourly and daily
 * lists, and checks the decimal format of TextUtils.getDouble. setUp sets the default zone to
 * Europe/Berlin and takes today's local midnight as mToday; every expected value is an hour offset
 * from that midnight. tearDown restores the zone and also the locale, which the last test changes.
 */
package qualelix.weather.forecast.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;

/**
 * The list rules the weather screens, the details and the rain alert rest on, and the coordinates
 * in the request URLs.
 */
public class CollectionUtilsTest {

    /**
     * One hour in milliseconds; the expectations are given as whole hours after mToday.
     */
    private static final long HOUR = 3600000L;

    private final TimeZone mTimeZone = TimeZone.getDefault();
    private final Locale mLocale = Locale.getDefault();
    private long mToday;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // Calendar.getInstance reads the default zone, so it must come after setDefault for mToday
        // to be Berlin's midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        mToday = calendar.getTimeInMillis();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mTimeZone);
        Locale.setDefault(mLocale);
    }

    /** Entries every three hours from yesterday 21:00 to the day after tomorrow 03:00, rain 1 mm each. */
    private List<CurrentBaseWeatherModel> hourly() {
        List<CurrentBaseWeatherModel> list = new ArrayList<>();
        // From -3 to +51 hours in steps of 3 gives 19 entries: one yesterday, eight today (0 to
        // 21), eight tomorrow (24 to 45) and two the day after (48 and 51).
        for (long t = mToday - 3 * HOUR; t <= mToday + 51 * HOUR; t += 3 * HOUR) {
            CurrentBaseWeatherModel model = new CurrentBaseWeatherModel();
            model.setDateMillis(t);
            model.setRainVolume(1);
            list.add(model);
        }
        return list;
    }

    private static List<Long> hours(List<CurrentBaseWeatherModel> list, long from) {
        List<Long> result = new ArrayList<>();
        for (CurrentBaseWeatherModel model : list) {
            // Integer division turns each time into whole hours after from, e.g. mToday plus 15
            // hours gives 15.
            result.add((model.getDateMillis() - from) / HOUR);
        }
        return result;
    }

    @Test
    public void picksByTime() {
        List<CurrentBaseWeatherModel> list = hourly();
        // Any time within a day selects all entries of that day: 13:00 today yields the eight at 0
        // to 21.
        assertEquals(Arrays.asList(0L, 3L, 6L, 9L, 12L, 15L, 18L, 21L),
                hours(CollectionUtils.getListFromDay(list, mToday + 13 * HOUR), mToday));
        // The window holds its start and leaves out its end.
        assertEquals(Arrays.asList(6L, 9L), hours(CollectionUtils.getListFromDeltaTime(list, mToday + 6 * HOUR, mToday + 12 * HOUR), mToday));
        // From the first entry's time up to 06:00 of the next day, 06:00 included.
        assertEquals(Arrays.asList(15L, 18L, 21L, 24L, 27L, 30L),
                hours(CollectionUtils.getListFromDayToSixHour(list, mToday + 15 * HOUR), mToday));
        // The forecast list must begin at today's 00:00 entry, so yesterday's 21:00 entry is left
        // out.
        assertEquals(0L, (long) hours(CollectionUtils.getForecastListFromStartDay(list), mToday).get(0));
        // A null list gives an empty list rather than an exception.
        assertEquals(0, CollectionUtils.getListFromDay(null, mToday).size());
    }

    @Test
    public void dailyRainCountsTodayOnly() {
        // Eight of the 19 entries fall today, each with 1 mm of rain, so the sum is 8. Entries
        // from yesterday and from later days must not count.
        assertEquals(8.0, CollectionUtils.getDailyRain(hourly()), 0.001);
    }

    @Test
    public void dailyListStartsToday() {
        List<DailyWeatherModel> days = new ArrayList<>();
        // One day each from yesterday to the day after tomorrow, each set at noon so its date is
        // well clear of midnight.
        for (int i = -1; i < 3; i++) {
            DailyWeatherModel day = new DailyWeatherModel();
            day.setDateMillis(mToday + i * 24 * HOUR + 12 * HOUR);
            days.add(day);
        }
        List<DailyWeatherModel> fromToday = CollectionUtils.getDailyListFromStartDay(days);
        // Yesterday is dropped, leaving three, and the first one kept is today's.
        assertEquals(3, fromToday.size());
        assertEquals(days.get(1), fromToday.get(0));
        assertEquals(0, CollectionUtils.getDailyListFromStartDay(null).size());
    }

    @Test
    public void coordinatesUseADotInEveryLocale() {
        // The German locale writes decimals with a comma, so a dot here shows that getDouble does
        // not follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("52.52", TextUtils.getDouble(52.52));
        assertEquals("-0.1278", TextUtils.getDouble(-0.1278));
    }
}
