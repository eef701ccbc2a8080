/*
 * Runs MainActivity in Robolectric on a fresh install at LAT/LON, which AppHost.prepare sets up
 * before each test, and drives the main looper through AppHost.runUntil until the awaited views
 * appear. startOnWeather passes a first launch's units screen and waits for the weather. launch
 * rebuilds the activity for each later launch. isServerTemp checks a shown temperature against
 * what StandInServer gives. Choreographer frames are paused, so animations move only with the
 * looper's clock.
 */
package qualelix.weather.forecast.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import qualelix.weather.forecast.AppHost;
import qualelix.weather.forecast.GeocoderShadow;
import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.FragmentEnum;
import standin.StandInServer;

/**
 * The start (splash, the first launch's units choice, current-location weather, the rate-us offer
 * on every fifth launch) and every main screen opened through MainActivity.switchFragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class MainActivityTest {

    /**
     * The device's location in every test; the geocoder names it Berlin, which the first test
     * expects as the action bar title.
     */
    public static final double LAT = 52.52, LON = 13.40;

    /**
     * The activity under test; launch replaces it and tearDown destroys it, so each test must set
     * it.
     */
    private ActivityController<MainActivity> mController;

    /** The temperatures the server gives for the current hour (or the one before, at a boundary). */
    public static boolean isServerTemp(String shown, double lat, double lon, long sinceSec, boolean fahrenheit) {
        // Walks each whole hour from the one holding sinceSec up to now, e.g. sinceSec 7250 starts
        // at 7200, so a run that crosses an hour boundary accepts either hour.
        for (long t = sinceSec - sinceSec % 3600; t <= System.currentTimeMillis() / 1000; t += 3600) {
            double c = StandInServer.tempC(lat, lon, t);
            // Compares with the rounded value, converted by C × 1.8 + 32 for Fahrenheit: 20 °C
            // gives "68".
            if (shown.equals(String.valueOf(Math.round(fahrenheit ? c * 1.8 + 32 : c)))) {
                return true;
            }
        }
        return false;
    }

    /** A first launch: taps the units choice (Celsius or Fahrenheit) and Next, waits for the weather. */
    public static ActivityController<MainActivity> startOnWeather(boolean fahrenheit) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // On a fresh install the units screen must appear within 10 s of looper time.
        assertTrue(AppHost.runUntil(() -> activity.findViewById(R.id.units_radiogroup) != null, 10000));
        AppHost.chooseUnits(activity, fahrenheit);
        // Allows up to 30 s for isSavedDataExists to turn true while the app's network threads
        // answer from StandInServer.
        assertTrue(AppHost.runUntil(activity::isSavedDataExists, 30000));
        return controller;
    }

    /** Launches the app as Android does and, unless told otherwise, waits out the splash. */
    MainActivity launch(boolean waitSplash) {
        // The previous activity goes through pause, stop and destroy first, so only one instance
        // is alive at a time.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = mController.get();
        if (waitSplash) {
            // The splash counts as gone once its title view can no longer be found.
            assertTrue(AppHost.runUntil(() -> activity.findViewById(R.id.splash_title_text_view) == null, 10000));
        }
        return activity;
    }

    @Before
    public void setUp() {
        // A fresh install at LAT/LON named Berlin, Germany, with StandInServer as the network.
        AppHost.prepare(LAT, LON, "Berlin", "Germany", "DE");
        // Frames follow the looper's clock, so it doesn't run ahead during animations.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    @Test
    public void unitsOnFirstLaunchThenWeatherAndRateUsEveryFifthLaunch() {
        // Seconds; the lower bound of isServerTemp's hour search.
        long since = System.currentTimeMillis() / 1000;
        // true picks Fahrenheit, hence the °F unit checked below.
        mController = startOnWeather(true);
        MainActivity activity = mController.get();
        assertEquals("Berlin", activity.getSupportActionBar().getTitle());
        assertTrue(isServerTemp(((TextView) activity.findViewById(R.id.current_temp_text_view)).getText().toString(), LAT, LON, since, true));
        assertEquals("°F", ((TextView) activity.findViewById(R.id.temp_unit)).getText().toString());

        // Later launches go straight to the stored weather; the fifth offers the rate-us dialog.
        activity = launch(true);
        assertNotNull(activity.findViewById(R.id.current_temp_text_view));
        assertNull(activity.findViewById(R.id.units_radiogroup));
        // No dialog has been shown at all by the second launch.
        assertNull(ShadowDialog.getLatestDialog());
        // The third and fourth launches skip the splash wait; the fifth waits, so its dialog
        // exists.
        launch(false);
        launch(false);
        launch(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tapping No in the rate-us dialog must close it.
        dialog.findViewById(R.id.no_text_view).performClick();
        assertFalse(dialog.isShowing());
        // "No" ends the offer: the tenth launch shows none.
        for (int i = 6; i < 10; i++) {
            launch(false);
        }
        // The tenth launch: the latest dialog is still the one dismissed at the fifth, so no new
        // one was shown.
        launch(true);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void everyMainScreenOpensWithItsViews() {
        mController = startOnWeather(false);
        MainActivity activity = mController.get();
        // Each row holds the screen, a view id that must be in it, and the action bar title's
        // string resource, or null where the title isn't checked.
        Object[][] screens = {
                {FragmentEnum.SPLASH_FRAGMENT, R.id.splash_title_text_view, null},
                {FragmentEnum.INPUT_UNITS_SETTINGS_FRAGMENT, R.id.units_radiogroup, null},
                {FragmentEnum.CURRENT_WEATHER_FRAGMENT, R.id.current_temp_text_view, null},
                {FragmentEnum.WEATHER_FRAGMENT, R.id.current_temp_text_view, null},
                {FragmentEnum.DETAILS_WEATHER_FRAGMENT, R.id.daily_weather_list_view, null},
                {FragmentEnum.MAP_FRAGMENT, R.id.map_view, null},
                {FragmentEnum.SETTING_FRAGMENT, R.id.time_format_switch, R.string.settings_text},
                {FragmentEnum.UNITS_SETTINGS_FRAGMENT, R.id.temp_layout, R.string.units_text},
                {FragmentEnum.NOTIFICATION_SETTINGS_FRAGMENT, R.id.notification_switch, R.string.notifications_text},
                {FragmentEnum.PROVIDER_SETTINGS_FRAGMENT, R.id.weather_icon_radio_group_layout, R.string.provider_text},
                {FragmentEnum.ICONS_SETTINGS_FRAGMENT, R.id.weather_icon_radio_group_layout, R.string.icons_text},
                {FragmentEnum.HEADER_SETS_SETTING_FRAGMENT, R.id.header_recycler_view, R.string.header_icon_sets_text},
                {FragmentEnum.STYLE_FRAGMENT, R.id.app_style_layout, R.string.decor_text},
                {FragmentEnum.INTERNET_GPS_AVAILABLE_FRAGMENT, R.id.info_text_view, null},
                {FragmentEnum.NULL_WEATHER_DATA_FRAGMENT, R.id.info_text_view, null},
                {FragmentEnum.APPWALL_FRAGMENT, R.id.solution_linear_layout, R.string.appwall_text},
                {FragmentEnum.ABOUT_APP_FRAGMENT, R.id.app_name_text_view, R.string.about_app_text},
        };
        // The table must cover every FragmentEnum value, so adding a screen fails here until a row
        // is added.
        assertEquals(FragmentEnum.values().length, screens.length);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so every screen but the offline one gets the online network back.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        for (Object[] screen : screens) {
            // The app shows the offline screen only while offline; online it goes back at once.
            shadowOf(connectivity).setActiveNetworkInfo(screen[0] == FragmentEnum.INTERNET_GPS_AVAILABLE_FRAGMENT ? null : network);
            // The wait below requires a fragment different from this one.
            Fragment before = activity.getSupportFragmentManager().findFragmentById(R.id.frame_fragment);
            activity.switchFragment((FragmentEnum) screen[0]);
            assertTrue(screen[0].toString(), AppHost.runUntil(() -> {
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_fragment);
                View root = shown.getView();
                // A screen counts as shown when it is a new fragment whose view is attached, holds
                // the expected id and shows some text; the header sets screen is exempt from the
                // text check.
                return shown != before && root != null && root.isAttachedToWindow() && root.findViewById((Integer) screen[1]) != null
                        && (!AppHost.texts(root).isEmpty() || screen[0] == FragmentEnum.HEADER_SETS_SETTING_FRAGMENT);
            }, 10000));
            if (screen[2] != null) {
                // The action bar must show the row's title string.
                assertEquals(activity.getString((Integer) screen[2]), activity.getSupportActionBar().getTitle());
            }
        }
    }
}
