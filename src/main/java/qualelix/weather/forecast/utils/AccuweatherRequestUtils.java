package qualelix.weather.forecast.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import qualelix.weather.forecast.interfaces.IAccuweatherLocationIdCallback;
import qualelix.weather.forecast.interfaces.ILoadingForecastWeatherCallback;
import qualelix.weather.forecast.interfaces.ILoadingWeatherCallback;
import qualelix.weather.forecast.models.LocalTimeModel;
import qualelix.weather.forecast.models.LocationModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds Volley GET requests for the AccuWeather endpoints. Forecasts are asked for by location
 * key, so a place is first looked up by its coordinates. Values come in metric units with details,
 * as ParserAccuweatherUtils reads them. The requests are only returned; the caller queues them.
 */
public class AccuweatherRequestUtils {

    private static final String ACCUWEATHER_API_KEY = "YOUR_ACCUWEATHER_API_KEY";

    private static final String ACCUWEATHER_URL = "http://dataservice.accuweather.com/";

    /**
     * Looks up the location key of the place at the coordinates. On success the callback gets the
     * time zone first, then the key; the place name is kept as the API location name.
     */
    public static JsonObjectRequest getLocationIdRequest(final IAccuweatherLocationIdCallback callback, double longitude, double latitude) {
        String URL = ACCUWEATHER_URL + "locations/v1/cities/geoposition/search?apikey=" + ACCUWEATHER_API_KEY +
                "&q=" + TextUtils.getDouble(latitude) + "," + TextUtils.getDouble(longitude) +
                "&language=" + ApiVolleyUtils.getLanguage();

        return new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // "Key" comes as a string of digits, which getLong accepts.
                    long id = response.getLong("Key");
                    LocalTimeModel localTimeModel = new LocalTimeModel(response.getJSONObject("TimeZone").getDouble("GmtOffset"));
                    ApiVolleyUtils.setLocationApiName(response.getString("LocalizedName"));
                    callback.onLocationTimeZoneLoaded(localTimeModel);
                    callback.onLocationIdentifiedId(id);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError();
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
    }

    /**
     * The next 24 hours, from the current one, for a location key.
     */
    public static JsonArrayRequest getHourlyRequest(final ILoadingForecastWeatherCallback callback, long locationApiId) {
        String URL = ACCUWEATHER_URL + "forecasts/v1/hourly/24hour/" + locationApiId + "?apikey=" + ACCUWEATHER_API_KEY +
                "&language=" + ApiVolleyUtils.getLanguage() + "&details=true&metric=true";

        return new JsonArrayRequest(Request.Method.GET, URL, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (callback != null) {
                    try {
                        callback.forecastWeatherDetailsedDataLoaded(ParserAccuweatherUtils.parseForecastDetailWeatherData(response));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.loadingFailed();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.loadingFailed();
                }
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
    }

    /**
     * Ten days, from today, for a location key.
     */
    public static JsonObjectRequest getDailyRequest(final ILoadingWeatherCallback callback, long locationApiId) {
        String URL = ACCUWEATHER_URL + "forecasts/v1/daily/10day/" + locationApiId + "?apikey=" + ACCUWEATHER_API_KEY +
                "&language=" + ApiVolleyUtils.getLanguage() + "&details=true&metric=true";

        return new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    try {
                        callback.forecastWeatherDataLoaded(ParserAccuweatherUtils.parseForecastWeatherData(response));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.loadingFailed();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.loadingFailed();
                }
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
    }

    /**
     * The hourly request when the location has a key. Otherwise the key lookup, which queues the
     * hourly request itself (with the lookup's tag) and keeps the key in the location model. Either
     * way one request comes back for the caller to queue.
     */
    public static JsonRequest<?> getHourlyRequestWithLocationId(final RequestQueue queue, final ILoadingForecastWeatherCallback callback, final LocationModel locationModel) {
        if (locationModel.getLocationApiId() > 0) {
            return getHourlyRequest(callback, locationModel.getLocationApiId());
        }
        final JsonObjectRequest[] locationRequest = new JsonObjectRequest[1];
        locationRequest[0] = getLocationIdRequest(new IAccuweatherLocationIdCallback() {
            @Override
            public void onLocationIdentifiedId(long id) {
                locationModel.setLocationApiId(id);
                queue.add(getHourlyRequest(callback, id).setTag(locationRequest[0].getTag()));
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.loadingFailed();
                }
            }

            @Override
            public void onLocationTimeZoneLoaded(LocalTimeModel localTimeModel) {

            }
        }, locationModel.getLongitude(), locationModel.getLatitude());
        return locationRequest[0];
    }
}
