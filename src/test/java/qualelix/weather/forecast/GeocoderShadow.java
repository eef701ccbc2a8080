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
 * place set here (Robolectric's own shadow holds an answer per instance).
 */
@Implements(Geocoder.class)
public class GeocoderShadow {

    private static String sCity;
    private static String sCountry;
    private static String sCountryCode;

    public static void setPlace(String city, String country, String countryCode) {
        sCity = city;
        sCountry = country;
        sCountryCode = countryCode;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> result = new ArrayList<>();
        if (sCity != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            address.setLocality(sCity);
            address.setCountryName(sCountry);
            address.setCountryCode(sCountryCode);
            address.setAddressLine(0, sCity + ", " + sCountry);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            result.add(address);
        }
        return result;
    }
}
