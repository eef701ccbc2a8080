package qualelix.weather.forecast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.services.LocationService;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.widgets.AbstractBaseWidget;
import standin.StandInServer;

/**
 * The host's part for the start and the tests: the stand-in server as the network, the device's
 * location and geocoder, and the main looper run while the app's network threads work.
 */
public class AppHost {

    public static void prepare(double latitude, double longitude, String city, String country, String countryCode) {
        newInstall();
        StandInServer.startAsProxy();
        // Android creates the manifest's providers at start; Robolectric only when asked.
        Robolectric.setupContentProvider(PicassoProvider.class, "qualelix.weather.forecast.com.squareup.picasso");
        place(latitude, longitude, city, country, countryCode);
    }

    /**
     * Robolectric gives each test a new application but keeps the app's static fields: drops those
     * a new process would not have.
     */
    public static void newInstall() {
        try {
            Field field = SharedPreferences.class.getDeclaredField("SHARED_PREFERENCES");
            field.setAccessible(true);
            field.set(null, null);
            field = WeatherApplication.class.getDeclaredField("sLocationService");
            field.setAccessible(true);
            if (field.get(null) != null) {
                ((LocationService) field.get(null)).destroy();
                field.set(null, null);
            }
            field = WeatherApplication.class.getDeclaredField("sResourcesUtils");
            field.setAccessible(true);
            field.set(null, null);
            // The widget providers' caches start empty.
            for (String name : new String[]{"mapView", "mHourlyForecastMap", "mDailyForecastMap", "mLocalTimeMap"}) {
                field = AbstractBaseWidget.class.getDeclaredField(name);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        WeatherApplication.initResourcesUtils(RuntimeEnvironment.getApplication());
        if (HelperFactory.getHelper() != null) {
            HelperFactory.releaseHelper();
        }
        GeocoderShadow.clear();
    }

    /** The device's location, and the place its geocoder gives for it. */
    public static void place(double latitude, double longitude, String city, String country, String countryCode) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        GeocoderShadow.setPlace(latitude, longitude, city, country, countryCode);
    }

    /**
     * Runs the main looper, its clock moving on with the real one, until the condition holds or
     * the time limit passes; tells which.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    public static void run(long millis) {
        runUntil(() -> false, millis);
    }

    /** A first launch's units screen passed as a user does: Celsius or Fahrenheit tapped, then Next. */
    public static void chooseUnits(Activity activity, boolean fahrenheit) {
        ((ViewGroup) activity.findViewById(R.id.units_radiogroup)).getChildAt(fahrenheit ? 1 : 0).performClick();
        activity.findViewById(R.id.next_button).performClick();
    }

    /** The texts of the shown text views, in screen order. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return result;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
