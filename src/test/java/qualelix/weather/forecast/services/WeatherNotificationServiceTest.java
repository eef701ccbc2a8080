package qualelix.weather.forecast.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.TimeZone;

import qualelix.weather.forecast.AppHost;
import qualelix.weather.forecast.GeocoderShadow;
import qualelix.weather.forecast.R;
import qualelix.weather.forecast.WeatherApplication;
import qualelix.weather.forecast.activities.MainActivity;
import qualelix.weather.forecast.adapters.NavigationViewAdapter;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.enums.NotificationTextColorEnum;
import qualelix.weather.forecast.enums.RainNotificationEnum;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.enums.WidgetStyleIconEnum;
import qualelix.weather.forecast.fragments.StyleTest;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.models.LocationServiceModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import standin.StandInServer;

/**
 * The weather notification switched on in the settings, and the rain alert's windows, checked
 * against the stand-in server's weather.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class WeatherNotificationServiceTest {

    private static final int PLACE = 203, RAIN = 202;

    private final TimeZone mZone = TimeZone.getDefault();
    private NotificationManager mNotifications;

    @Before
    public void setUp() throws Exception {
        AppHost.newInstall();
        mNotifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.newInstall();
        TimeZone.setDefault(mZone);
    }

    /**
     * The service created and started back to back, as Android does (ServiceController.create()
     * runs the main looper in between, where a network answer would meet a service not started).
     */
    public static ServiceController<WeatherNotificationService> started(Intent intent) {
        ServiceController<WeatherNotificationService> service = Robolectric.buildService(WeatherNotificationService.class, intent);
        service.get().onCreate();
        service.get().onStartCommand(intent, 0, 1);
        return service;
    }

    /**
     * Notifications switched off and on, a saved place chosen for them: the service posts the
     * current place's (its temperature the status bar icon) and the chosen place's. A text colour
     * picked recolours them; a rain window picked is sent on.
     */
    @Test
    public void notificationOnFromSettings() throws Exception {
        AppHost.prepare(48.21, 16.37, "Vienna", "Austria", "AT");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHost.runUntil(() -> activity.findViewById(R.id.units_radiogroup) != null, 30000));
        AppHost.chooseUnits(activity, false);
        LocationModel paris = new LocationModel(2.35, 48.86);
        paris.setCityName("Paris");
        HelperFactory.setHelper(activity);
        HelperFactory.getHelper().getLocationDAO().create(paris);

        openNotificationSettings(activity);
        activity.findViewById(R.id.service_locations_layout).performClick();
        Dialog places = ShadowDialog.getLatestDialog();
        ((ViewGroup) places.findViewById(R.id.container)).getChildAt(1).performClick();
        ((AlertDialog) places).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(200);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearStartedServices();
        activity.findViewById(R.id.notification_switch).performClick();
        assertNull(app.getNextStartedService());
        activity.findViewById(R.id.notification_switch).performClick();
        ServiceController<WeatherNotificationService> service = started(app.getNextStartedService());

        assertTrue(AppHost.runUntil(() -> shadowOf(mNotifications).getNotification(PLACE + 1) != null
                && shadowOf(mNotifications).getNotification(PLACE) != null, 30000));
        Notification notification = shadowOf(mNotifications).getNotification(PLACE);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        shows(PLACE, "Vienna", 48.21, 16.37);
        shows(PLACE + 1, "Paris", 48.86, 2.35);

        activity.findViewById(R.id.notification_text_color_layout).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.units_radio_group)).getChildAt(1).performClick();
        service.withIntent(app.getNextStartedService()).startCommand(0, 2);
        assertEquals(activity.getColor(NotificationTextColorEnum.DARK.getTextResColor()),
                shows(PLACE + 1, "Paris", 48.86, 2.35).getCurrentTextColor());

        app.clearStartedServices();
        activity.findViewById(R.id.service_rain_layout).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.units_radio_group)).getChildAt(1).performClick();
        assertEquals(RainNotificationEnum.THREE_HOUR_RAIN.ordinal(), SharedPreferences.getRainServiceNotificationIndex());
        assertEquals(WeatherNotificationService.NOTIFICATION_RAIN_UPDATE, app.getNextStartedService().getAction());

        // Switched off: the service is stopped, and as Android then destroys it, its notifications go.
        activity.findViewById(R.id.notification_switch).performClick();
        assertEquals(WeatherNotificationService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(shadowOf(mNotifications).getNotification(PLACE));
        assertNull(shadowOf(mNotifications).getNotification(PLACE + 1));
    }

    /**
     * The icon-pack app's set for the notification, in the blue theme: a choice left by a removed
     * pack shows the built-in set; the pack's set chosen stays chosen when the dialog is cancelled.
     */
    @Test
    public void notificationIconsOfTheIconPack() throws Exception {
        AppHost.prepare(48.21, 16.37, "Vienna", "Austria", "AT");
        SharedPreferences.sharedPreferencesInit(RuntimeEnvironment.getApplication());
        SharedPreferences.setTheme(ThemesEnum.BLUE);
        SharedPreferences.setIndexAnotherAppIcons(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHost.runUntil(() -> activity.findViewById(R.id.units_radiogroup) != null, 30000));
        AppHost.chooseUnits(activity, false);
        openNotificationSettings(activity);
        TextView icons = activity.findViewById(R.id.notification_icons_text_view);
        assertEquals(activity.getString(WidgetStyleIconEnum.getIconsConstant(SharedPreferences.getIndexNotificationIcons()).getTitleResId()),
                icons.getText().toString());

        StyleTest.installIconPack();
        activity.findViewById(R.id.notification_icons_layout).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.weather_icon_radio_group_layout)).getChildAt(3).performClick();
        assertEquals("Pack", icons.getText().toString());
        activity.findViewById(R.id.notification_icons_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(0, SharedPreferences.getIndexAnotherAppIcons());
    }

    /**
     * With the temperature in the status bar on, the current place's small icon is the drawable
     * named for its temperature: at the equator above zero, at the pole in winter below.
     */
    @Test
    public void statusBarTemperature() throws Exception {
        long hour = System.currentTimeMillis() / 1000 / 3600 * 3600;
        double pole = StandInServer.tempC(89, 10, hour) < StandInServer.tempC(-89, 10, hour) ? 89 : -89;
        for (double lat : new double[]{0, pole}) {
            AppHost.prepare(lat, 10, "Place", "Country", "CC");
            ServiceController<WeatherNotificationService> service = started(new Intent(RuntimeEnvironment.getApplication(), WeatherNotificationService.class));
            assertTrue(AppHost.runUntil(() -> shadowOf(mNotifications).getNotification(PLACE) != null, 30000));
            Notification notification = shadowOf(mNotifications).getNotification(PLACE);
            View shown = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
            String text = ((TextView) shown.findViewById(R.id.current_temp_text_view)).getText().toString();
            int temp = Integer.parseInt(text.replace("°", ""));
            assertTrue(text, lat == 0 ? temp > 0 : temp < 0);
            assertEquals(RuntimeEnvironment.getApplication().getResources().getIdentifier(
                    "ic_temp_notif_" + (temp < 0 ? "m_" : "") + Math.abs(temp), "drawable", RuntimeEnvironment.getApplication().getPackageName()),
                    notification.getSmallIcon().getResId());
            service.destroy();
        }
    }

    /**
     * The current place taken off the notification places while the forecasts are on their way:
     * each answer goes to its own place, so only Paris' notification shows, with Paris' weather.
     */
    @Test
    public void placesChangedWhileLoading() throws Exception {
        AppHost.prepare(48.21, 16.37, "Vienna", "Austria", "AT");
        LocationService location = WeatherApplication.getLocationService(RuntimeEnvironment.getApplication());
        assertTrue(AppHost.runUntil(() -> location.getCurrentLocation() != null, 30000));
        LocationModel paris = new LocationModel(2.35, 48.86);
        paris.setCityName("Paris");
        HelperFactory.setHelper(RuntimeEnvironment.getApplication());
        HelperFactory.getHelper().getLocationDAO().create(paris);
        HelperFactory.getHelper().getLocationServiceDAO().create(new LocationServiceModel(paris.getId()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherNotificationService.class);
        ServiceController<WeatherNotificationService> service = started(intent);

        HelperFactory.getHelper().getLocationServiceDAO().clearTable();
        HelperFactory.getHelper().getLocationServiceDAO().create(new LocationServiceModel(paris.getId()));
        service.get().onStartCommand(intent.setAction("location_update"), 0, 2);
        assertTrue(AppHost.runUntil(() -> shadowOf(mNotifications).getNotification(PLACE) != null, 30000));
        AppHost.run(2000);
        shows(PLACE, "Paris", 48.86, 2.35);
        assertNull(shadowOf(mNotifications).getNotification(PLACE + 1));
    }

    /** A database with no place (as one kept from an older version) and a location fix: the service stops. */
    @Test
    public void noPlaceSaved() throws Exception {
        AppHost.prepare(48.21, 16.37, "Vienna", "Austria", "AT");
        LocationService location = WeatherApplication.getLocationService(RuntimeEnvironment.getApplication());
        assertTrue(AppHost.runUntil(() -> location.getCurrentLocation() != null, 30000));
        HelperFactory.setHelper(RuntimeEnvironment.getApplication());
        HelperFactory.getHelper().getLocationDAO().deleteBuilder().delete();
        ServiceController<WeatherNotificationService> service = started(new Intent(RuntimeEnvironment.getApplication(), WeatherNotificationService.class));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** Drawer → settings → notification settings, as a user taps them. */
    private static void openNotificationSettings(MainActivity activity) {
        ListView drawer = activity.findViewById(R.id.navigation_list_view);
        int settings = ((NavigationViewAdapter) drawer.getAdapter()).getPositionAfterList() + 1;
        drawer.performItemClick(null, settings, settings);
        AppHost.run(200);
        activity.findViewById(R.id.notification_layout).performClick();
        AppHost.run(200);
    }

    /**
     * The notification shows the place and its temperature in the forecast's first hour (which
     * may have turned since the request); returns the temperature's view.
     */
    private TextView shows(int id, String place, double lat, double lon) {
        View shown = shadowOf(mNotifications).getNotification(id).contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals(place, ((TextView) shown.findViewById(R.id.current_location_text_view)).getText().toString());
        TextView temp = shown.findViewById(R.id.current_temp_text_view);
        long hour = System.currentTimeMillis() / 1000 / 3600 * 3600;
        String text = temp.getText().toString();
        assertTrue(text, text.equals(Math.round(StandInServer.tempC(lat, lon, hour)) + "°")
                || text.equals(Math.round(StandInServer.tempC(lat, lon, hour - 3600)) + "°"));
        return temp;
    }

    /**
     * Rain within 3 h and none tomorrow: the 3 h window posts the alert, daily and never none. The
     * alert asked to sound and vibrate comes on a channel that does.
     */
    @Test
    public void rainWithinThreeHours() throws Exception {
        ServiceController<WeatherNotificationService> service = start(true, false, RainNotificationEnum.THREE_HOUR_RAIN, true);
        assertNull(choose(service, RainNotificationEnum.DAILY_RAIN));
        assertEquals(alert(RainNotificationEnum.THREE_HOUR_RAIN), choose(service, RainNotificationEnum.THREE_HOUR_RAIN));
        assertNull(choose(service, RainNotificationEnum.NEVER));
    }

    /** Rain tomorrow and none in the next hours: only the daily window posts the alert, on a silent channel. */
    @Test
    public void rainTomorrow() throws Exception {
        assertNull(choose(start(false, true, RainNotificationEnum.DAILY_RAIN, false), RainNotificationEnum.THREE_HOUR_RAIN));
    }

    /**
     * Starts the service at a place where the stand-in server has rain within 3 h (or none in the
     * next 5 hours, as the hour may turn) and tomorrow (or none all day), the device zone's clock
     * at 18:00 so that tomorrow lies within the forecast's 24 hours, the alert's sound and vibration
     * switched as alarm; the alert is posted on a channel that sounds and vibrates as switched.
     */
    private ServiceController<WeatherNotificationService> start(boolean soon, boolean tomorrow, RainNotificationEnum window, boolean alarm)
            throws Exception {
        long hour = System.currentTimeMillis() / 1000 / 3600 * 3600;
        ZoneOffset zone = ZoneOffset.ofHours(Math.floorMod(18 - (int) (hour / 3600 % 24) + 11, 24) - 11);
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        long day = LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toEpochSecond();
        int i = 0;
        while ((soon ? !rains(i, hour + 7200, 2) : rains(i, hour, 5)) || (tomorrow ? !rains(i, day + 6 * 3600, 1) : rains(i, day, 24))) {
            i++;
        }
        AppHost.prepare(30 + i % 60, -170 + i / 60 * 2, "Place", "Country", "CC");
        SharedPreferences.sharedPreferencesInit(RuntimeEnvironment.getApplication());
        SharedPreferences.setRainServiceNotificationIndex(window.ordinal());
        SharedPreferences.setIsRainNotificationSoundEnabled(alarm);
        SharedPreferences.setIsRainNotificationVibrateEnabled(alarm);
        ServiceController<WeatherNotificationService> service = started(new Intent(RuntimeEnvironment.getApplication(), WeatherNotificationService.class));
        assertTrue(AppHost.runUntil(() -> shadowOf(mNotifications).getNotification(PLACE) != null, 30000));
        assertEquals(alert(window), shadowOf(mNotifications).getNotification(RAIN).extras.getString(Notification.EXTRA_TITLE));
        NotificationChannel channel = mNotifications.getNotificationChannel(shadowOf(mNotifications).getNotification(RAIN).getChannelId());
        assertEquals(alarm, channel.getSound() != null);
        assertEquals(alarm, channel.shouldVibrate());
        return service;
    }

    /** Whether the stand-in server's weather has showers or rain at place i in any of the hours from t. */
    private static boolean rains(int i, long t, int hours) {
        boolean result = false;
        for (int h = 0; h < hours; h++) {
            result |= StandInServer.rains(30 + i % 60, -170 + i / 60 * 2, t + h * 3600L);
        }
        return result;
    }

    /** The window chosen as the settings' rain dialog does (stored, "rain_update" sent); the alert's text. */
    private String choose(ServiceController<WeatherNotificationService> service, RainNotificationEnum window) {
        SharedPreferences.setRainServiceNotificationIndex(window.ordinal());
        service.withIntent(new Intent(RuntimeEnvironment.getApplication(), WeatherNotificationService.class)
                .setAction(WeatherNotificationService.NOTIFICATION_RAIN_UPDATE)).startCommand(0, 2);
        Notification alert = shadowOf(mNotifications).getNotification(RAIN);
        return alert == null ? null : alert.extras.getString(Notification.EXTRA_TITLE);
    }

    private static String alert(RainNotificationEnum window) {
        return RuntimeEnvironment.getApplication().getString(window.getNotificationMessageRes());
    }
}
