/*
 * Checks the provider settings screen, where one row per WeatherApiEnum value previews that
 * provider's temperature, and that choosing a provider makes the weather screen show its data. Its
 * static helpers, used by the other fragment tests too, launch the app past the first-run units
 * screen, wait for saved weather, open drawer rows and wait for a reload to end. tearDown resets
 * StandInServer.failNext so failures set by a test do not reach the next.
 */
package qualelix.weather.forecast.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import qualelix.weather.forecast.AppHost;
import qualelix.weather.forecast.GeocoderShadow;
import qualelix.weather.forecast.R;
import qualelix.weather.forecast.activities.MainActivity;
import qualelix.weather.forecast.enums.WeatherApiEnum;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import standin.StandInServer;

/** The four weather providers: each one's preview in provider settings, and each chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class ProviderSettingsTest {

    // To 0.01 degree, as AccuWeather's location key holds it.
    static final double LAT = 52.52, LON = 13.41;

    @After
    public void tearDown() {
        StandInServer.failNext(0);
    }

    /** Launches the app, picks Celsius on the first launch's units screen, and waits for the weather. */
    static MainActivity launch() throws Exception {
        return launch(LAT, LON, "Berlin", "Germany", "DE");
    }

    static MainActivity launch(double lat, double lon, String city, String country, String countryCode) throws Exception {
        AppHost.prepare(lat, lon, city, country, countryCode);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The units screen only comes after startup work, so its radio group is waited for, up to
        // 10000 ms.
        assertTrue(AppHost.runUntil(() -> activity.findViewById(R.id.units_radiogroup) != null, 10000));
        AppHost.chooseUnits(activity, false);
        return activity;
    }

    static MainActivity start() throws Exception {
        MainActivity activity = launch();
        // Saved data existing means the first weather load finished.
        assertTrue(AppHost.runUntil(activity::isSavedDataExists, 30000));
        return activity;
    }

    /** Taps a drawer row counted from its end: 2 the map, 1 the settings. */
    static void drawer(MainActivity activity, int fromEnd) {
        ListView list = activity.findViewById(R.id.navigation_list_view);
        // Counting from the end: with eight rows, fromEnd 2 gives position 6, the second to last.
        int position = list.getAdapter().getCount() - fromEnd;
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        AppHost.run(200);
    }

    /** Presses back the given times, ending on the weather screen, and waits for its reload. */
    static void backToWeather(MainActivity activity, int steps) {
        for (int i = 0; i < steps; i++) {
            activity.onBackPressed();
            AppHost.run(200);
        }
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout);
        // A refresh still spinning means the reload has not landed, so the wait runs up to 30000
        // ms.
        assertTrue(AppHost.runUntil(() -> !refresh.isRefreshing(), 30000));
    }

    private static ViewGroup openProviders(MainActivity activity) {
        drawer(activity, 1);
        activity.findViewById(R.id.provider_layout).performClick();
        AppHost.run(200);
        // One child per provider, in enum ordinal order, as the test indexes them with
        // api.ordinal().
        return activity.findViewById(R.id.weather_icon_radio_group_layout);
    }

    @Test
    public void eachProviderPreviewsAndFeedsTheWeatherScreen() throws Exception {
        MainActivity activity = start();
        for (WeatherApiEnum api : WeatherApiEnum.values()) {
            String preview;
            long hour;
            do {
                // Preview and reload must fall in one hour to show the same forecast hour.
                hour = System.currentTimeMillis() / 3600000;
                View row = openProviders(activity).getChildAt(api.ordinal());
                TextView temp = row.findViewById(R.id.temp_text_view);
                assertTrue(AppHost.runUntil(() -> temp.getVisibility() == View.VISIBLE, 20000));
                preview = temp.getText().toString();
                row.performClick();
                assertTrue(((CompoundButton) row.findViewById(R.id.selection_radio_button)).isChecked());
                // Two backs: from the providers to settings, then from settings to the weather
                // screen.
                backToWeather(activity, 2);
            } while (hour != System.currentTimeMillis() / 3600000);
            assertEquals(activity.getString(api.getApiNameRes()), ((TextView) activity.findViewById(R.id.provider_text_view)).getText().toString());
            // The provider's own figure, to its decimals, shown rounded on both screens.
            CurrentBaseWeatherModel first = activity.getCurrentBaseWeatherModelList().get(0);
            // StandInServer.tempC takes seconds, hence the division; a 0.05 tolerance means the
            // provider's decimals were kept, not rounded before storage.
            assertEquals(StandInServer.tempC(LAT, LON, first.getDateMillis() / 1000), first.getTemp(), 0.05);
            String expected = String.valueOf(Math.round(first.getTemp()));
            assertEquals(api.name(), expected, ((TextView) activity.findViewById(R.id.current_temp_text_view)).getText().toString());
            // The preview shows the same rounded number as the weather screen, with a degree sign.
            assertEquals(api.name(), expected + "°", preview);
        }
    }

    /** South and west of zero (Buenos Aires) each provider previews its temperature too. */
    @Test
    public void previewsSouthAndWestOfZero() throws Exception {
        // Negative latitude and longitude.
        MainActivity activity = launch(-34.60, -58.38, "Buenos Aires", "Argentina", "AR");
        assertTrue(AppHost.runUntil(activity::isSavedDataExists, 30000));
        ViewGroup rows = openProviders(activity);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView temp = rows.getChildAt(i).findViewById(R.id.temp_text_view);
            assertTrue(AppHost.runUntil(() -> temp.getVisibility() == View.VISIBLE, 20000));
            // An optional minus sign, digits, then the degree sign.
            assertTrue(temp.getText().toString(), temp.getText().toString().matches("-?\\d+°"));
        }
    }

    @Test
    public void previewsAnsweringAfterTheScreenWasLeftAreDropped() throws Exception {
        MainActivity activity = start();
        drawer(activity, 1);
        activity.findViewById(R.id.provider_layout).performClick();
        // Commits the provider screen at once without running the looper, so no preview has
        // answered yet.
        activity.getSupportFragmentManager().executePendingTransactions();
        ViewGroup rows = activity.findViewById(R.id.weather_icon_radio_group_layout);
        // Left for the settings from the drawer, not by back, before the previews answer.
        ListView list = activity.findViewById(R.id.navigation_list_view);
        // The last drawer row is settings; leaving this way replaces the provider screen.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        // Five seconds gives late previews time to answer; spinners still showing mean those
        // answers were not applied to the left screen.
        AppHost.run(5000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(View.VISIBLE, rows.getChildAt(i).findViewById(R.id.loading_indicator).getVisibility());
        }
    }

    @Test
    public void failedPreviewsKeepTheirSpinners() throws Exception {
        MainActivity activity = start();
        // Failures set after start, so only the preview requests fail.
        StandInServer.failNext(1000);
        ViewGroup rows = openProviders(activity);
        // Three seconds for failed previews to come back before the rows are checked.
        AppHost.run(3000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(View.VISIBLE, rows.getChildAt(i).findViewById(R.id.loading_indicator).getVisibility());
            assertEquals(View.GONE, rows.getChildAt(i).findViewById(R.id.temp_text_view).getVisibility());
        }
    }
}
