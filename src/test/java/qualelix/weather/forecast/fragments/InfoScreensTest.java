/*
 * Walks MainActivity through the about page and its store links, the offline screen and the
 * no-data screen, checking each link's ACTION_VIEW intent and that a retry brings the weather
 * back. The activity comes from ProviderSettingsTest's launch and start helpers, the network is
 * switched through the ConnectivityManager shadow, and StandInServer.failNext makes requests fail;
 * tearDown resets it so failures do not carry into the next test.
 */
package qualelix.weather.forecast.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import qualelix.weather.forecast.AppHost;
import qualelix.weather.forecast.GeocoderShadow;
import qualelix.weather.forecast.R;
import qualelix.weather.forecast.activities.MainActivity;
import standin.StandInServer;

/** About, the rate link and the app wall; the offline and no-data screens with their retries. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class InfoScreensTest {

    @After
    public void tearDown() {
        StandInServer.failNext(0);
    }

    private static void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online is an active, connected Wi-Fi network; offline is no active network at all.
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static void assertOpens(MainActivity activity, int view, int url) {
        activity.findViewById(view).performClick();
        // getNextStartedActivity hands out each started intent once, oldest first, so every
        // assertOpens checks the intent its own click started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(url), intent.getDataString());
    }

    private static String temperature(MainActivity activity) {
        TextView temp = activity.findViewById(R.id.current_temp_text_view);
        // An empty string for a missing or hidden view makes the comparison fail rather than throw
        // on a screen without the weather.
        return temp == null || !temp.isShown() ? "" : temp.getText().toString();
    }

    @Test
    public void aboutRateAndAppWall() throws Exception {
        MainActivity activity = ProviderSettingsTest.start();
        // One row from the drawer's end is the settings screen.
        ProviderSettingsTest.drawer(activity, 1);
        activity.findViewById(R.id.about_app_layout).performClick();
        // Lets the fragment transaction and its posted work finish before the text is read.
        AppHost.run(200);
        assertTrue(AppHost.texts(activity).contains("Rate the app"));
        assertOpens(activity, R.id.rate_text_view, R.string.google_market_url);
        activity.findViewById(R.id.appwall_text_view).performClick();
        AppHost.run(200);
        assertOpens(activity, R.id.solution_linear_layout, R.string.solver_google_market_url);
        assertOpens(activity, R.id.timer_linear_layout, R.string.timer_google_market_url);
        assertOpens(activity, R.id.calculator_linear_layout, R.string.calculator_google_market_url);
        assertOpens(activity, R.id.notes_linear_layout, R.string.notes_google_market_url);
        assertOpens(activity, R.id.alarm_linear_layout, R.string.alarm_google_market_url);
        // Back from the app wall returns to the about page, and back again to the settings page.
        activity.onBackPressed();
        AppHost.run(200);
        assertTrue(activity.findViewById(R.id.rate_text_view).isShown());
        activity.onBackPressed();
        AppHost.run(200);
        assertTrue(activity.findViewById(R.id.about_app_layout).isShown());
    }

    @Test
    public void offlineScreenRetriesWhenTheNetworkIsBack() throws Exception {
        MainActivity activity = ProviderSettingsTest.start();
        ProviderSettingsTest.drawer(activity, 1);
        // The network is cut before going back, so the weather screen shows the offline notice
        // instead of loading.
        network(false);
        activity.onBackPressed();
        AppHost.run(200);
        assertTrue(AppHost.texts(activity).contains(activity.getString(R.string.network_info)));
        activity.findViewById(R.id.go_to_settings_button).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // A retry while still offline must leave the notice in place.
        activity.findViewById(R.id.refresh_text_view).performClick();
        AppHost.run(200);
        assertTrue(AppHost.texts(activity).contains(activity.getString(R.string.network_info)));
        network(true);
        activity.findViewById(R.id.refresh_text_view).performClick();
        AppHost.run(200);
        // Zero steps: only waits for the reload started by the retry to end.
        ProviderSettingsTest.backToWeather(activity, 0);
        // The shown temperature is the first weather model's value rounded to a whole number.
        assertEquals(String.valueOf(Math.round(activity.getCurrentBaseWeatherModelList().get(0).getTemp())), temperature(activity));
    }

    @Test
    public void noDataScreenRetries() throws Exception {
        // Requests fail until failNext(0) below, so the first launch can load nothing.
        StandInServer.failNext(100000);
        MainActivity activity = ProviderSettingsTest.launch();
        String noData = activity.getString(R.string.no_weather_data_text);
        assertTrue(AppHost.runUntil(() -> AppHost.texts(activity).contains(noData), 30000));
        // The no-data screen offers no refresh link; its retry is go_to_settings_button.
        assertEquals(View.GONE, activity.findViewById(R.id.refresh_text_view).getVisibility());
        // Failures stop before the retry so it can load.
        StandInServer.failNext(0);
        activity.findViewById(R.id.go_to_settings_button).performClick();
        // Saved data appearing shows the retry loaded the weather.
        assertTrue(AppHost.runUntil(activity::isSavedDataExists, 30000));
        AppHost.run(200);
        assertEquals(String.valueOf(Math.round(activity.getCurrentBaseWeatherModelList().get(0).getTemp())), temperature(activity));
    }
}
