/*
 * Sends the broadcasts the manifest's receivers handle, through Robolectric, and checks what each
 * changes: starting the notification service at boot, updating widgets when the network returns,
 * and updating the icon sets, saved selections, widgets and notification when the icon-pack app is
 * installed or removed. setUp and tearDown both call AppHost.newInstall, so each test starts from
 * and leaves a fresh install; setUp also initialises preferences and the database helper.
 * broadcast idles the main looper after sending, so receivers have run before any assertion.
 */
package qualelix.weather.forecast.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import qualelix.weather.forecast.AppHost;
import qualelix.weather.forecast.GeocoderShadow;
import qualelix.weather.forecast.R;
import qualelix.weather.forecast.WeatherApplication;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.models.WidgetSettingModel;
import qualelix.weather.forecast.services.WeatherNotificationService;
import qualelix.weather.forecast.services.WeatherNotificationServiceTest;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.ResourcesUtils;
import qualelix.weather.forecast.utils.WidgetUtils;
import qualelix.weather.forecast.widgets.WeatherWidget;
import standin.StandInServer;

/**
 * The system's broadcasts reaching the manifest's receivers: boot, network change and the
 * icon-pack app installed or removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class ReceiversTest {

    /**
     * The first package name the app recognises as an icon-pack app, so broadcasts naming it are
     * acted on.
     */
    private static final String PACK = ResourcesUtils.APP_PACKAGE_NAMES[0];

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        AppHost.newInstall();
        mApp = RuntimeEnvironment.getApplication();
        SharedPreferences.sharedPreferencesInit(mApp);
        HelperFactory.setHelper(mApp);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.newInstall();
    }

    /**
     * A package broadcast as Android delivers it to PackageReceiver (Robolectric registers the
     * manifest's receivers without their data scheme, so it is addressed to the receiver).
     */
    private void packageBroadcast(String action, String packageName) {
        // Setting the class makes the intent explicit, so it reaches PackageReceiver without
        // matching an intent filter.
        broadcast(new Intent(action, Uri.parse("package:" + packageName)).setClass(mApp, PackageReceiver.class));
    }

    private void broadcast(Intent intent) {
        mApp.sendBroadcast(intent);
        // Idling runs the receivers queued by sendBroadcast on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsTheNotification() {
        SharedPreferences.setIsNotificationOn(false);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With the notification off, boot starts no service.
        assertNull(shadowOf(mApp).getNextStartedService());

        AppHost.prepare(41.39, 2.17, "Barcelona", "Spain", "ES");
        SharedPreferences.setIsNotificationOn(true);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent start = shadowOf(mApp).getNextStartedService();
        assertEquals(WeatherNotificationService.class.getName(), start.getComponent().getClassName());
        // Hands the start intent to WeatherNotificationServiceTest.started, since Robolectric
        // records the start without running the service.
        WeatherNotificationServiceTest.started(start);
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // 203 is the notification id read below; up to 30 s are allowed for it to be posted.
        assertTrue(AppHost.runUntil(() -> shadowOf(notifications).getNotification(203) != null, 30000));
        // The RemoteViews are inflated to read the place name the notification shows.
        TextView place = shadowOf(notifications).getNotification(203).contentView.apply(mApp, null)
                .findViewById(R.id.current_location_text_view);
        assertEquals("Barcelona", place.getText().toString());
    }

    /** Offline, the widgets are not told; back online, they load the weather of their place. */
    @Test
    public void networkChangeUpdatesWidgets() throws Exception {
        // Starts StandInServer as a proxy for the widget's weather requests.
        StandInServer.startAsProxy();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mApp));
        int id = widgets.createWidget(WeatherWidget.class, R.layout.weather_widget);
        // The widget's first update finds no setting yet.
        shadowOf(Looper.getMainLooper()).idle();
        WidgetSettingModel setting = new WidgetSettingModel(0, 255, true, "Lisbon", 38.72, -9.14, Integer.MIN_VALUE, 0, Integer.MIN_VALUE);
        // Ties the setting to the widget just created, so the widget's update finds Lisbon.
        setting.setIdWidget(id);
        HelperFactory.getHelper().getWidgetSettingDAO().create(setting);
        network(false);
        // While disconnected, no internet-connection broadcast is sent to the widgets.
        assertFalse(shadowOf(mApp).getBroadcastIntents().stream().anyMatch(i -> WidgetUtils.ACTION_INTERNET_CONNECTION.equals(i.getAction())));
        network(true);
        // The reconnect update must show Lisbon's server temperature within 30 s.
        assertTrue(AppHost.runUntil(() -> shows(widgets.getViewFor(id)), 30000));
    }

    private void network(boolean connected) {
        // Sets a Wi-Fi network as the active one, connected or disconnected, before the
        // connectivity broadcast, so the receiver reads that state.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The widget shows the place and its temperature in the forecast's first hour. */
    private static boolean shows(View widget) {
        String shown = AppHost.texts(widget).toString();
        // Seconds rounded down to the hour, as the server keys its values.
        long hour = System.currentTimeMillis() / 1000 / 3600 * 3600;
        // The previous hour is accepted too, in case the forecast's first hour is the one just
        // passed.
        return shown.contains("Lisbon " + Math.round(StandInServer.tempC(38.72, -9.14, hour)) + "°")
                || shown.contains("Lisbon " + Math.round(StandInServer.tempC(38.72, -9.14, hour - 3600)) + "°");
    }

    /**
     * Installed, the icon-pack app's set is listed; removed, the selections of its set (app,
     * widgets) are reset and the notification is restarted. Other packages change nothing.
     */
    @Test
    public void iconPackAddedAndRemoved() throws Exception {
        // Builds the app's ResourcesUtils before the install, so the added broadcast updates that
        // instance.
        WeatherApplication.initResourcesUtils(mApp);
        ShadowPackageManager packages = shadowOf(mApp.getPackageManager());
        install(packages);
        assertEquals(1, WeatherApplication.getResourcesUtils().getIconSets().size());
        assertEquals("Pack", WeatherApplication.getResourcesUtils().getIconSets().get(0).getTitle());

        SharedPreferences.setIndexAnotherAppIcons(0);
        SharedPreferences.setIndexAnotherAppAnims(0);
        // Makes ResourcesUtils reread the saved indexes, so index 0 now picks the pack's set.
        WeatherApplication.getResourcesUtils().resetCurrentAppIndex();
        assertEquals("Pack", WeatherApplication.getResourcesUtils().getCurrentIconsAppIconSet().getTitle());
        // A widget setting that uses the pack's icons, looked up below by 7.
        WidgetSettingModel setting = new WidgetSettingModel(7, 0, 255, true, 0, 0);
        HelperFactory.getHelper().getWidgetSettingDAO().create(setting);
        // The package is removed before either broadcast, as it would already be gone when Android
        // sends them.
        packages.removePackage(PACK);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "other.app");
        // Removing a package that is not an icon-pack app leaves the selection and the listed set
        // in place.
        assertEquals(0, SharedPreferences.getIndexAnotherAppIcons());
        assertEquals(1, WeatherApplication.getResourcesUtils().getIconSets().size());

        // Clears earlier starts, so the next started service is one caused by the pack's removal.
        shadowOf(mApp).clearStartedServices();
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, PACK);
        assertTrue(WeatherApplication.getResourcesUtils().getIconSets().isEmpty());
        // Integer.MIN_VALUE is the value the removal leaves in place of the pack's index, both in
        // preferences and in the widget setting.
        assertEquals(Integer.MIN_VALUE, SharedPreferences.getIndexAnotherAppIcons());
        assertEquals(Integer.MIN_VALUE, SharedPreferences.getIndexAnotherAppAnims());
        assertEquals(Integer.MIN_VALUE, HelperFactory.getHelper().getWidgetSettingDAO().getWidgetSetting(7).getIndexIconsAnotherApp());
        assertEquals(WeatherNotificationService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        // Removal also sends a widget update broadcast, so widgets drop the pack's icons.
        assertTrue(shadowOf(mApp).getBroadcastIntents().stream().anyMatch(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())));

        // Installed again, its set is listed but no longer chosen.
        install(packages);
        assertEquals(1, WeatherApplication.getResourcesUtils().getIconSets().size());
        // Reinstalling lists the set but does not restore the reset selections.
        assertNull(WeatherApplication.getResourcesUtils().getCurrentIconsAppIconSet());
        assertNull(WeatherApplication.getResourcesUtils().getCurrentAnimationAppIconSet());
    }

    private void install(ShadowPackageManager packages) {
        // Only the package name is set; IconPack supplies the resources the app reads.
        PackageInfo info = new PackageInfo();
        info.packageName = PACK;
        packages.installPackage(info);
        // Lookups of PACK's resources now return this IconPack.
        ShadowPackageManager.resources.put(PACK, new IconPack());
        // The added broadcast makes the receiver reload the icon sets.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, PACK);
    }

    /** The icon-pack app's resources: an icon set named "Pack" (its icons are not needed here). */
    @SuppressWarnings("deprecation")
    private static class IconPack extends Resources {
        IconPack() {
            // The deprecated constructor takes an empty AssetManager, with null display metrics
            // and configuration.
            super(new AssetManager(), null, null);
        }

        @Override
        public int getIdentifier(String name, String defType, String defPackage) {
            // Returning 1 for every name makes every resource the app asks for appear to exist.
            return 1;
        }

        @Override
        public String getString(int id) {
            // Every string, title and description included, reads as "Pack".
            return "Pack";
        }

        @Override
        public String[] getStringArray(int id) {
            // The icon and animation name arrays are empty.
            return new String[0];
        }

        @Override
        public boolean getBoolean(int id) {
            // Every boolean reads as false, animated_json included.
            return false;
        }
    }
}
