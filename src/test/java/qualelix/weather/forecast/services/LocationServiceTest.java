/*
 * Checks that LocationService hands one result to every registered listener: the located
 * LocationModel with its geocoded title and address, or a failure when the device has no location.
 * Each listener unregisters itself inside its callback and appends what it heard to mHeard. The
 * tests run the main looper through AppHost.runUntil until both listeners have answered. A later
 * loadLocation call after a fix is expected to answer without any looper run.
 */
package qualelix.weather.forecast.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.AppHost;
import qualelix.weather.forecast.GeocoderShadow;
import qualelix.weather.forecast.WeatherApplication;
import qualelix.weather.forecast.interfaces.IInternetLocationCallback;
import qualelix.weather.forecast.models.LocationModel;

/**
 * LocationService, as MainActivity uses it, over the Baidu stand-in: the device's location and the
 * geocoder's address reach its listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class LocationServiceTest {

    /**
     * Results in the order the callbacks ran: the LocationModel on success, the string "failed" on
     * failure. JUnit makes a new instance per test, so the list starts empty each time.
     */
    private final List<Object> mHeard = new ArrayList<>();

    /** A listener like MainActivity's: it removes itself from the service inside the call. */
    private IInternetLocationCallback listener(LocationService service) {
        return new IInternetLocationCallback() {
            @Override
            public void updateLocationDone(LocationModel location) {
                // The service must still reach the second listener although the first removes
                // itself during the call; the tests' wait for two results fails otherwise.
                service.removeListener(this);
                mHeard.add(location);
            }

            @Override
            public void updateLocationFaild() {
                service.removeListener(this);
                mHeard.add("failed");
            }
        };
    }

    @Test
    public void handsTheDeviceLocationWithItsAddressToEachListener() {
        AppHost.prepare(48.14, 11.58, "Munich", "Germany", "DE");
        LocationService service = WeatherApplication.getLocationService(RuntimeEnvironment.getApplication());
        service.addListener(listener(service));
        service.addListener(listener(service));
        service.loadLocation();
        // runUntil returns false if the condition is not met within 10000 ms, which fails the
        // assertion instead of hanging.
        assertTrue(AppHost.runUntil(() -> mHeard.size() == 2, 10000));
        LocationModel location = (LocationModel) mHeard.get(0);
        assertEquals(48.14, location.getLatitude(), 1e-9);
        assertEquals(11.58, location.getLongitude(), 1e-9);
        assertEquals("Munich", location.getTitle());
        // The address is the city and the country joined by ", ", while the title holds the city
        // alone.
        assertEquals("Munich, Germany", location.getAddress());
        // Both listeners receive an equal location, not separate lookups with different results.
        assertEquals(location, mHeard.get(1));

        // Once located, a later caller is answered at once.
        service.addListener(listener(service));
        service.loadLocation();
        // No looper run comes between the call and this check, so the cached location must reach
        // the new listener within loadLocation itself.
        assertEquals(location, mHeard.get(2));
    }

    @Test
    public void withoutADeviceLocationTheListenersHearOfTheFailure() {
        // A fresh install with no prepared coordinates, so no device location is available.
        AppHost.newInstall();
        LocationService service = WeatherApplication.getLocationService(RuntimeEnvironment.getApplication());
        service.addListener(listener(service));
        service.addListener(listener(service));
        service.loadLocation();
        assertTrue(AppHost.runUntil(() -> mHeard.size() == 2, 10000));
        assertEquals("failed", mHeard.get(0));
        assertEquals("failed", mHeard.get(1));
    }
}
