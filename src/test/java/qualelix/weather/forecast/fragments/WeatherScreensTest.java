/*
 * Runs MainActivity on the weather screen with the device placed in Berlin, and compares the shown
 * values with what StandInServer computes for the same place and hour. Tests cover the current
 * weather and a pull to refresh after the device moves, a refresh that fails and its retry, the
 * detailed forecast's expanding days, a refresh left running while the app is away, and unit and
 * time-format settings. Each test calls start() to create the activity through MainActivityTest.
 * tearDown resets the server's failure count, restores the default time zone and destroys the
 * activity. Because server values depend on the hour, checks accept any hour between setUp and
 * now.
 */
package qualelix.weather.forecast.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import qualelix.weather.forecast.AppHost;
import qualelix.weather.forecast.GeocoderShadow;
import qualelix.weather.forecast.R;
import qualelix.weather.forecast.WeatherApplication;
import qualelix.weather.forecast.activities.MainActivity;
import qualelix.weather.forecast.activities.MainActivityTest;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.enums.WeatherApiEnum;
import qualelix.weather.forecast.enums.WindSpeedEnum;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.TimeUtils;
import standin.StandInServer;

/**
 * The current-location weather screen against the server's values, pull to refresh, the detailed
 * forecast's days, and the units and time format chosen in settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class WeatherScreensTest {

    /**
     * Berlin's coordinates as MainActivityTest defines them, shared so both test classes ask the
     * server for the same place.
     */
    private static final double LAT = MainActivityTest.LAT, LON = MainActivityTest.LON;

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    /**
     * Time of setUp in Unix seconds; the earliest hour whose server values the screen may show.
     */
    private long mSince;
    /**
     * The default time zone captured when the instance is created, so tearDown can undo
     * detailedForecastDaysExpandAndCollapse's change.
     */
    private final TimeZone mTimeZone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // Places the device in Berlin before the activity is created, so the first location lookup
        // finds it.
        AppHost.prepare(LAT, LON, "Berlin", "Germany", "DE");
        // Frames follow the looper's clock, so it doesn't run ahead during animations.
        ShadowChoreographer.setPaused(true);
        mSince = System.currentTimeMillis() / 1000;
    }

    @After
    public void tearDown() {
        StandInServer.failNext(0);
        TimeZone.setDefault(mTimeZone);
        // Runs the activity through pause, stop and destroy, so no activity outlives its test.
        mController.pause().stop().destroy();
    }

    private void start() {
        // The false argument is passed through to MainActivityTest.startOnWeather.
        mController = MainActivityTest.startOnWeather(false);
        mActivity = mController.get();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** True when t is within the test's hours and f(t) gives the shown value. */
    private boolean inTestHours(String shown, java.util.function.LongFunction<String> f) {
        for (long t = mSince - mSince % 3600; t <= System.currentTimeMillis() / 1000; t += 3600) {
            if (shown.equals(f.apply(t))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void currentWeatherShowsServerValuesAndPullRefreshesTheMovedDevice() throws Exception {
        start();
        View screen = mActivity.findViewById(R.id.swipe_refresh_layout);
        assertEquals("Berlin", mActivity.getSupportActionBar().getTitle());
        assertTrue(MainActivityTest.isServerTemp(text(screen, R.id.current_temp_text_view), LAT, LON, mSince, false));
        // The air-quality index shown has to equal the server's value for some hour of the test.
        assertTrue(inTestHours(text(screen, R.id.air_pollution_text_view), t -> String.valueOf(StandInServer.aqi(LAT, LON, t))));
        String moon = text(screen, R.id.moon_phase_description);
        // Compares only the text before the first " in ". A description without " in " makes
        // indexOf return -1, and substring then throws.
        assertTrue(moon, inTestHours(moon.substring(0, moon.indexOf(" in ")), StandInServer::moonPhase));

        // The device moves to Sydney; a pull to refresh shows it in place of Berlin.
        AppHost.place(-33.87, 151.21, "Sydney", "Australia", "AU");
        // Refreshing before the location service has the new latitude would load Berlin again.
        assertTrue(AppHost.runUntil(() -> WeatherApplication.getLocationService(mActivity).getCurrentLocation().getLatitude() == -33.87, 10000));
        Object fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.frame_fragment);
        // As if the screen had been open for 12 hours.
        Field created = WeatherFragment.class.getDeclaredField("mCurrentCalendar");
        created.setAccessible(true);
        ((Calendar) created.get(fragment)).add(Calendar.HOUR_OF_DAY, -12);
        ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
        // Both the title and a temperature matching Sydney's server values must appear within 20
        // s.
        assertTrue(AppHost.runUntil(() -> "Sydney".equals(mActivity.getSupportActionBar().getTitle())
                && MainActivityTest.isServerTemp(text(screen, R.id.current_temp_text_view), -33.87, 151.21, mSince, false), 20000));
        // The time left before sunset counts from now.
        String untilSunset = text(screen, R.id.time_before_sunset_text_view).trim();
        long sunset = mActivity.getSunsetModel().getSunset();
        // Accepts the value for now or for 60000 ms more, so a minute boundary passed between the
        // screen's computation and this check still matches.
        assertTrue(untilSunset, untilSunset.equals(TimeUtils.getTimeToString(sunset - System.currentTimeMillis()))
                || untilSunset.equals(TimeUtils.getTimeToString(sunset - System.currentTimeMillis() + 60000)));
        // The moved device updates the single saved current location instead of adding a second
        // one.
        assertEquals(1, HelperFactory.getHelper().getLocationDAO().getLocationList().size());
        assertEquals(-33.87, HelperFactory.getHelper().getLocationDAO().getCurrentLocation().getLatitude(), 1e-9);
    }

    @Test
    public void failedRefreshKeepsTheWeatherShownAndItsRetryLoads() {
        start();
        // The first load's snackbar is waited for but not asserted, since it may not appear.
        AppHost.runUntil(() -> mActivity.findViewById(R.id.snackbar_text) != null, 10000);
        // Waiting for it to go means the check below sees only the refresh's own snackbar.
        assertTrue(AppHost.runUntil(() -> mActivity.findViewById(R.id.snackbar_text) == null, 10000));
        String temp = text(mActivity.getWindow().getDecorView(), R.id.current_temp_text_view);
        // A failure count of 100 covers the refresh and any requests it repeats.
        StandInServer.failNext(100);
        ((SwipeRefreshLayout.OnRefreshListener) mActivity.getSupportFragmentManager().findFragmentById(R.id.frame_fragment)).onRefresh();
        assertTrue(AppHost.runUntil(() -> snackbar(R.string.refresh_error_text), 20000));
        // After the failure the screen still shows the temperature loaded before it.
        assertEquals(temp, text(mActivity.getWindow().getDecorView(), R.id.current_temp_text_view));
        StandInServer.failNext(0);
        // The snackbar's action retries, and with failures off it ends with the success message.
        mActivity.findViewById(R.id.snackbar_action).performClick();
        assertTrue(AppHost.runUntil(() -> snackbar(R.string.refresh_done_text), 20000));
    }

    /**
     * False while no snackbar is shown or while it shows another message.
     */
    private boolean snackbar(int message) {
        View shown = mActivity.findViewById(R.id.snackbar_text);
        return shown != null && mActivity.getString(message).equals(((TextView) shown).getText().toString());
    }

    @Test
    public void detailedForecastDaysExpandAndCollapse() {
        // The device keeps the place's time, so its today is the place's.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        start();
        mActivity.findViewById(R.id.forecast_weather_button).performClick();
        assertTrue(AppHost.runUntil(() -> mActivity.findViewById(R.id.daily_weather_list_view) != null
                && ((ListView) mActivity.findViewById(R.id.daily_weather_list_view)).getChildCount() > 1, 10000));
        View today = ((ListView) mActivity.findViewById(R.id.daily_weather_list_view)).getChildAt(0);
        // The first row of the daily list is labelled as today.
        assertEquals(mActivity.getString(R.string.today_text), text(today, R.id.date_text_view));
        // AccuWeather's day: the highest and lowest of its 24 local hours.
        long start = Math.floorDiv(mActivity.getDailyWeatherModelList().get(0).getDateMillis(), 86400000L) * 86400 - Math.round(LON / 15) * 3600;
        // max starts at -Double.MAX_VALUE, because Double.MIN_VALUE is the smallest positive
        // value, not the lowest.
        double max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
        for (int h = 0; h < 24; h++) {
            max = Math.max(max, StandInServer.tempC(LAT, LON, start + h * 3600L));
            min = Math.min(min, StandInServer.tempC(LAT, LON, start + h * 3600L));
        }
        assertEquals(Math.round(max) + "°", text(today, R.id.day_temp_text_view));
        assertEquals(Math.round(min) + "°", text(today, R.id.night_temp_text_view));

        View details = today.findViewById(R.id.animation_layout);
        // A day's details stay hidden until its row is tapped.
        assertEquals(View.GONE, details.getVisibility());
        today.performClick();
        // Being visible is not enough: the height must also be laid out above 0.
        assertTrue(AppHost.runUntil(() -> details.getVisibility() == View.VISIBLE && details.getHeight() > 0, 10000));
        // The wind text shown on the row is repeated inside the expanded details.
        assertTrue(AppHost.texts(details).contains(text(today, R.id.wind_text_view)));
        ViewGroup hours = today.findViewById(R.id.forecast_weather_recycler_view);
        // The day's hours strip at its items' full height, after closing and reopening too.
        for (int open = 0; open < 2; open++) {
            // Gives the expand animation time to finish before the strip's height is measured.
            AppHost.run(1000);
            assertTrue(hours.getChildCount() > 0);
            // The strip must be at least as tall as its first item, and that item must have a
            // height of its own.
            assertTrue(hours.getHeight() > 0 && hours.getHeight() >= hours.getChildAt(0).getHeight()
                    && hours.getChildAt(0).getHeight() > 0);
            today.performClick();
            assertTrue(AppHost.runUntil(() -> details.getVisibility() == View.GONE, 10000));
            if (open == 0) {
                // Only the first pass reopens the day, so the second pass measures after a close
                // and reopen and ends closed.
                today.performClick();
            }
        }
    }

    @Test
    public void detailedForecastRefreshFailingWhileAwayEndsOnReturn() {
        start();
        mActivity.findViewById(R.id.forecast_weather_button).performClick();
        assertTrue(AppHost.runUntil(() -> mActivity.findViewById(R.id.daily_weather_list_view) != null, 10000));
        SwipeRefreshLayout refresh = mActivity.findViewById(R.id.swipe_refresh_layout);
        // Pulled to refresh; the app left before the download fails, then come back to.
        StandInServer.failNext(1000);
        // Shows the spinner as a real pull would before the listener is called directly.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) mActivity.getSupportFragmentManager().findFragmentById(R.id.frame_fragment)).onRefresh();
        mController.pause().stop();
        // The download fails during these 2000 ms while the activity is stopped.
        AppHost.run(2000);
        mController.restart().resume();
        // On return the spinner must stop even though the failure happened while away.
        assertTrue(AppHost.runUntil(() -> !refresh.isRefreshing(), 20000));
    }

    @Test
    public void settingsUnitsAndTimeFormatConvertTheShownValues() {
        SharedPreferences.sharedPreferencesInit(RuntimeEnvironment.getApplication());
        // Chooses the Dark Sky API before the activity starts, so the first load already uses it.
        SharedPreferences.setIndexWeatherApi(WeatherApiEnum.DARK_SKY.ordinal());
        start();
        View screen = mActivity.findViewById(R.id.swipe_refresh_layout);
        assertTrue(MainActivityTest.isServerTemp(text(screen, R.id.current_temp_text_view), LAT, LON, mSince, false));
        assertTrue(AppHost.runUntil(() -> hours().size() > 0, 10000));
        // With the default settings the hour labels are in 24-hour HH:mm form.
        assertTrue(hours().get(0), hours().get(0).matches("\\d\\d:\\d\\d"));

        ListView drawer = mActivity.findViewById(R.id.navigation_list_view);
        // The drawer's last item opens the settings that hold the time-format switch.
        drawer.performItemClick(null, drawer.getCount() - 1, 0);
        assertTrue(AppHost.runUntil(() -> mActivity.findViewById(R.id.time_format_switch) != null, 10000));
        mActivity.findViewById(R.id.time_format_switch).performClick();
        mActivity.findViewById(R.id.units_layout).performClick();
        assertTrue(AppHost.runUntil(() -> mActivity.findViewById(R.id.temp_layout) != null, 10000));
        // For temperature, wind, distance and pressure, the second option in each dialog is
        // picked, and the pick closes the dialog.
        for (int row : new int[]{R.id.temp_layout, R.id.wind_layout, R.id.distance_layout, R.id.pressure_layout}) {
            mActivity.findViewById(row).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((ViewGroup) dialog.findViewById(R.id.units_radio_group)).getChildAt(1).performClick();
            assertFalse(dialog.isShowing());
        }
        // The first back leaves the units screen. After the 200 ms run, the second back returns to
        // the weather screen, which reloads with the new settings.
        mActivity.onBackPressed();
        AppHost.run(200);
        mActivity.onBackPressed();
        assertTrue(AppHost.runUntil(() -> mActivity.findViewById(R.id.swipe_refresh_layout) != null
                && !((SwipeRefreshLayout) mActivity.findViewById(R.id.swipe_refresh_layout)).isRefreshing() && hours().size() > 0, 20000));

        screen = mActivity.findViewById(R.id.swipe_refresh_layout);
        CurrentBaseWeatherModel now = mActivity.getCurrentBaseWeatherModelList().get(0);
        DailyWeatherModel today = mActivity.getDailyWeatherModelList().get(0);
        assertTrue(MainActivityTest.isServerTemp(text(screen, R.id.current_temp_text_view), LAT, LON, mSince, true));
        assertEquals(mActivity.getString(R.string.unit_fahrenheit), text(screen, R.id.temp_unit));
        // m/s times 3.6 gives km/h, compared with the first daily model's speed; for example, 5
        // m/s is shown as 18.
        assertEquals(String.valueOf(Math.round(today.getWindSpeed() * 3.6)), text(screen, R.id.wind_speed_text_view));
        assertEquals(mActivity.getString(R.string.unit_km_h), text(screen, R.id.wind_unit_text_view));
        // Beaufort: the first band whose upper bound (m/s) the speed stays within.
        double[] beaufort = {0.2, 1.5, 3.3, 5.4, 7.9, 10.7, 13.8, 17.1, 20.7, 24.4, 28.4, 32.6};
        int band = 0;
        // The loop stops at the first bound that is not below the speed. For example, 4.0 m/s
        // passes 0.2, 1.5 and 3.3 and stops at 5.4, giving band 3. Speeds above 32.6 give band 12.
        while (band < beaufort.length && today.getWindSpeed() > beaufort[band]) {
            band++;
        }
        assertEquals(mActivity.getString(WindSpeedEnum.values()[band].getDescriptionRes()), text(screen, R.id.state_wind_text_view));
        // hPa times 0.750062 gives mmHg, rounded; for example, 1013 becomes 759.81 and is shown as
        // 760.
        assertEquals(Math.round(now.getPressure() * 0.750062) + " " + mActivity.getString(R.string.unit_mm), text(screen, R.id.pressure_text_view));
        // Km times 0.621371 gives miles, truncated by the int cast rather than rounded; for
        // example, 10 km becomes 6.21 and is shown as 6.
        assertEquals(String.valueOf((int) (now.getVisibility() * 0.621371)), text(screen, R.id.visibility_distance_text_view));
        assertEquals(mActivity.getString(R.string.unit_mile), text(screen, R.id.visibility_units_text_view));
        // The time-format switch turned the labels into 12-hour form with AM or PM.
        assertTrue(hours().get(0), hours().get(0).matches("\\d{1,2}:\\d\\d [AP]M"));
    }

    /** The times of the hourly list at the top of the weather screen. */
    private List<String> hours() {
        List<String> texts = AppHost.texts(mActivity.findViewById(R.id.header_recycler_view));
        // Drops every text that does not start with an h:mm time, such as temperatures.
        texts.removeIf(s -> !s.matches("\\d{1,2}:\\d\\d.*"));
        return texts;
    }
}
