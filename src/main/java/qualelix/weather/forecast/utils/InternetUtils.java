/*
 * Network and location helpers: checking connectivity, turning coordinates into a LocationModel
 * through the Android Geocoder, and building a static map request URL. Both geocoder methods need
 * a connected active network and return null without one. The Geocoder is called synchronously
 * inside them, and its failures are caught and printed rather than thrown.
 */
package qualelix.weather.forecast.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.location.places.Place;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import qualelix.weather.forecast.models.LocationModel;

@SuppressWarnings("unused")
public class InternetUtils {

    /**
     * True only when an active network exists and reports that it is connected; with no active
     * network the info is null and the result is false.
     */
    public static boolean isNetworkEnable(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetInfo != null
                && activeNetInfo.isConnected();
    }

    /**
     * Reports only whether the GPS provider is switched on in settings, not whether a position fix
     * is available.
     */
    @Deprecated
    public static boolean isGPSEnabled(Context mContext) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks for a single geocoder result. Coordinates and address text come from the Place itself,
     * while city and country come from the geocoder. Returns null when offline, when nothing is
     * found, or on an IOException.
     */
    public static LocationModel getLocationDataFromGeocoder(Context mContext, Place place) {

        LocationModel result = null;
        if (isNetworkEnable(mContext)) {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(
                        place.getLatLng().latitude,
                        place.getLatLng().longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    result = new LocationModel();
                    String cityName = addresses.get(0).getLocality();
                    String countryCode = addresses.get(0).getCountryCode();
                    String countryName = addresses.get(0).getCountryName();

                    result.setCityName(cityName);
                    result.setAddress(place.getAddress().toString());
                    result.setLatitude(place.getLatLng().latitude);
                    result.setLongitude(place.getLatLng().longitude);
                    result.setCountryCode(countryCode);
                    result.setCountryName(countryName);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static LocationModel getLocationDataFromGeocoder(Context mContext, LocationModel locationModel) {

        LocationModel result = null;
        if (isNetworkEnable(mContext)) {
            // A latitude or longitude of -1 marks an unset location, so no lookup is made and null
            // is returned.
            if (locationModel != null && locationModel.getLatitude() != -1 && locationModel.getLongitude() != -1) {
                Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
                try {
                    // Up to 5 candidates are requested, so the passes below can fall back to less
                    // precise addresses.
                    List<Address> addresses = geocoder.getFromLocation(
                            locationModel.getLatitude(),
                            locationModel.getLongitude(), 5);

                    geocoder.getFromLocation(
                            locationModel.getLatitude(),
                            locationModel.getLongitude(), 0);

                    // Once set, this flag stops any later address from replacing the chosen one in
                    // either pass.
                    boolean isAddressSetted = false;
                    if (addresses != null && addresses.size() > 0) {

                        result = new LocationModel();

                        // The first address with a locality fills the model; sub-localities update the custom name
                        for (Address address : addresses) {
                            if (address.getLocality() != null && !address.getLocality().isEmpty()) {
                                if (!isAddressSetted) {
                                    // A fresh model is made here, so a custom name set from an
                                    // earlier address that had no locality is lost; sub-localities
                                    // from this address onward still overwrite the custom name,
                                    // and the last non-null one wins.
                                    result = new LocationModel();
                                    result.setCityName(address.getLocality());
                                    result.setAddress(address.getAddressLine(0));
                                    result.setLatitude(locationModel.getLatitude());
                                    result.setLongitude(locationModel.getLongitude());
                                    result.setCountryCode(address.getCountryCode());
                                    result.setCountryName(address.getCountryName());
                                    isAddressSetted = true;
                                }
                            }
                            if (address.getSubLocality() != null) {
                                result.setCustomLocationName(address.getSubLocality());
                            }
                        }
                        if (isAddressSetted) {
                            return result;
                        }
                        // No locality found: fall back to the street or the administrative area
                        for (Address address : addresses) {
                            String thoroughfareName = address.getThoroughfare();
                            String adminAreaName = address.getAdminArea();

                            // A street counts only if it is non-empty and does not contain
                            // "unnamed road" in any letter case.
                            boolean isThoroughfareExists = thoroughfareName != null
                                    && !thoroughfareName.isEmpty()
                                    && !thoroughfareName.toLowerCase().contains("Unnamed Road".toLowerCase());
                            // The admin area is considered only when there is no usable street, so
                            // at most one of the two flags is true.
                            boolean isAdminAreaExists = !isThoroughfareExists
                                    && adminAreaName != null
                                    && !adminAreaName.isEmpty();

                            if (!isAddressSetted
                                    && (isThoroughfareExists || isAdminAreaExists)) {
                                result = new LocationModel();
                                String cityName;
                                if (isAdminAreaExists) {
                                    cityName = address.getAdminArea();
                                } else {
                                    cityName = address.getThoroughfare();
                                }

                                // Example: with no street, admin area "North Province", sub-admin
                                // area "East District" and country "Countryland", the name becomes
                                // "East District, Countryland".
                                if (isAdminAreaExists
                                        && address.getSubAdminArea() != null
                                        && !address.getSubAdminArea().isEmpty()) {
                                    cityName = address.getSubAdminArea();
                                }

                                // Example: with street "Main St" and address line "Main St 5,
                                // Town", the full address line replaces the street name and no
                                // country is added.
                                if (isThoroughfareExists
                                        && address.getAddressLine(0) != null
                                        && !address.getAddressLine(0).isEmpty()) {
                                    cityName = address.getAddressLine(0);
                                } else if (address.getCountryName() != null
                                        && !address.getCountryName().isEmpty()) {
                                    cityName += ", " + address.getCountryName();
                                }

                                result.setCustomLocationName(cityName);
                                // The city name may be null here, since no candidate had a
                                // locality.
                                result.setCityName(address.getLocality());
                                result.setAddress(address.getAddressLine(0));
                                result.setLatitude(locationModel.getLatitude());
                                result.setLongitude(locationModel.getLongitude());
                                result.setCountryCode(address.getCountryCode());
                                result.setCountryName(address.getCountryName());
                                isAddressSetted = true;
                            }
                        }
                        // Null is returned when neither pass found a usable address.
                        if (isAddressSetted) {
                            return result;
                        } else {
                            return null;
                        }
                    }
                } catch (Exception e) {
                    // After any exception, the method falls through and returns whatever result
                    // held, which may be an empty model or a partly filled one.
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Deprecated
    public static String getMapUrl(double lat, double lon, int zoom, int width, int height) {
        StringBuilder sb = new StringBuilder();

        String center = lat + "," + lon;
        sb.append("http://maps.googleapis.com/maps/api/staticmap?&zoom=");
        sb.append(zoom);
        sb.append("&size=");
        sb.append(width);
        sb.append("x");
        sb.append(height);
        sb.append("&maptype=roadmap");
        sb.append("&sensor=true");
        sb.append("&center=");
        sb.append(center);

        return sb.toString();
    }
}
