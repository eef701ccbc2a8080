/*
 * Stands in for Android's Geocoder in Robolectric. All instances share one static list of places:
 * setPlace adds to it, clear empties it, and getFromLocation answers with the stored place closest
 * to the asked point.
 */
package qualelix.weather.forecast;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder for the tests and the start: every Geocoder the app makes answers with the
 * nearest of the places set here (Robolectric's own shadow holds an answer per instance).
 */
@Implements(Geocoder.class)
public class GeocoderShadow {

    /**
     * Static, so a place set before the app creates its Geocoder still reaches it;
     * AppHost.newInstall clears it between tests.
     */
    private static final List<Address> sPlaces = new ArrayList<>();

    public static void clear() {
        sPlaces.clear();
    }

    public static void setPlace(double latitude, double longitude, String city, String country, String countryCode) {
        Address address = new Address(Locale.getDefault());
        address.setLocality(city);
        address.setCountryName(country);
        address.setCountryCode(countryCode);
        address.setAddressLine(0, city + ", " + country);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        sPlaces.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> result = new ArrayList<>();
        Address nearest = null;
        for (Address place : sPlaces) {
            // Distance is the plain difference in degrees. On a tie the earlier place stays, since
            // only a strictly smaller distance replaces it.
            if (nearest == null || Math.hypot(place.getLatitude() - latitude, place.getLongitude() - longitude)
                    < Math.hypot(nearest.getLatitude() - latitude, nearest.getLongitude() - longitude)) {
                nearest = place;
            }
        }
        // At most one address comes back whatever maxResults is; the list is empty when no place
        // is set or maxResults is 0 or less.
        if (nearest != null && maxResults > 0) {
            result.add(nearest);
        }
        return result;
    }
}
