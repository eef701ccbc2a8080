package qualelix.weather.forecast;

import android.app.Application;
import android.content.Context;

import qualelix.weather.forecast.services.LocationService;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.ResourcesUtils;

/**
 * Holds what the whole app shares: the icon sets of installed icon-pack apps and one location
 * service.
 */
public class WeatherApplication extends Application {

    private static ResourcesUtils sResourcesUtils;
    private static LocationService sLocationService;

    @Override
    public void onCreate() {
        super.onCreate();
        initResourcesUtils(this);
    }

    /**
     * Null until initResourcesUtils has run.
     */
    public static ResourcesUtils getResourcesUtils() {
        return sResourcesUtils;
    }

    /**
     * Builds the icon sets once; later calls keep them (ResourcesUtils.reinit reloads them).
     * The preferences are opened first, because ResourcesUtils reads the saved icon choices.
     */
    public static synchronized void initResourcesUtils(Context context) {
        if (sResourcesUtils == null) {
            SharedPreferences.sharedPreferencesInit(context);
            sResourcesUtils = new ResourcesUtils(context.getApplicationContext());
        }
    }

    /**
     * The first call creates the service, which starts locating at once.
     */
    public static synchronized LocationService getLocationService(Context context) {
        if (sLocationService == null) {
            sLocationService = new LocationService(context.getApplicationContext());
        }
        return sLocationService;
    }
}
