/*
 * Builds Volley GET requests for the OpenWeatherMap daily-forecast, 3-hour-forecast and UV
 * endpoints, and wires each one to listeners that hand a parsed result or a failure to a
 * caller-supplied callback. Each URL is made from coordinates formatted by TextUtils.getDouble,
 * units and language taken from ApiVolleyUtils, and the key parameter appended last. The
 * daily-forecast listeners also write the city name into ApiVolleyUtils, so that shared value
 * follows whichever daily request finished last, and failures reset it to null. The methods only
 * create requests, so a caller must add them to a Volley RequestQueue before anything is sent.
 */
package qualelix.weather.forecast.utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import qualelix.weather.forecast.interfaces.ILoadingCallback;
import qualelix.weather.forecast.interfaces.ILoadingForecastWeatherCallback;
import qualelix.weather.forecast.interfaces.ILoadingWeatherCallback;
import qualelix.weather.forecast.interfaces.IWidgetLoadingDataCallback;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.models.UVIndexModel;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenweatherRequestUtils {

    /**
     * Holds a complete "appid=..." query pair, so each caller adds the separator itself: "&" after
     * an existing query, or "?" when the path has no query yet.
     */
    private static final String OPEN_WEATHER_API_KEY = "appid=YOUR_OPENWEATHER_API_KEY";

    /**
     * Requests a ten-day daily forecast (cnt=10) for a widget's location. idWidget is passed back
     * in every callback so a receiver that serves several widgets can match the result or the
     * failure to its widget. Because the method is static synchronized, concurrent calls are
     * serialized on the class while the request object is built.
     */
    public static synchronized JsonObjectRequest getWidgetRequestForecastWeatherData(final IWidgetLoadingDataCallback callback, LocationModel locationModel, final int idWidget) {
        String URL = "http://api.openweathermap.org/data/2.5/forecast/daily" +
                "?lat=" + TextUtils.getDouble(locationModel.getLatitude()) +
                "&lon=" + TextUtils.getDouble(locationModel.getLongitude()) +
                "&cnt=10" +
                "&units=" + ApiVolleyUtils.getMetric() +
                "&lang=" + ApiVolleyUtils.getLanguage();
        // Joined with "&" because the "?lat=" part already opened the query string.
        URL += "&" + OPEN_WEATHER_API_KEY;

        // Request a JSON response from the provided URL.
        return new JsonObjectRequest(Request.Method.GET, URL, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        // The city name is stored before parsing, so a parse exception afterwards
                        // reaches the catch below, where the name is reset together with the
                        // failure report.
                        ApiVolleyUtils.setLocationApiName(response.getJSONObject("city").getString("name"));
                        if (callback != null) {
                            // Any exception thrown by the parser is caught below, not just
                            // JSONException, so a malformed payload becomes loadingFailed instead
                            // of escaping the listener.
                            callback.forecastWeatherDataLoaded(ParserOpenweathermapUtils.parsForecastWeatherData(response), idWidget);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            // The reset happens only when a callback exists, so with a null
                            // callback a name stored on the line above survives a parse failure.
                            ApiVolleyUtils.setLocationApiName(null);
                            callback.loadingFailed(idWidget);
                        }

                    }
                } else {
                    if (callback != null) {
                        ApiVolleyUtils.setLocationApiName(null);
                        callback.loadingFailed(idWidget);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // Network and HTTP errors arrive here as a VolleyError and are treated the
                    // same way as a bad body: the name is cleared and the failure is reported.
                    ApiVolleyUtils.setLocationApiName(null);
                    callback.loadingFailed(idWidget);
                }
            }
        }) {
            @Override
            public Priority getPriority() {
                // With HIGH priority, Volley dispatches these requests ahead of NORMAL ones
                // waiting in the same queue, such as the UV request below.
                return Priority.HIGH;
            }
        };
    }

    /**
     * Same flow as the widget version but with no widget id, and the method is not synchronized.
     * Longitude comes before latitude in the parameters, while the URL puts lat first, so callers
     * must keep this argument order.
     */
    public static JsonObjectRequest getRequestForecastWeatherData(final ILoadingWeatherCallback callback, double longitude, double latitude) {

        String URL = "http://api.openweathermap.org/data/2.5/forecast/daily" +
                "?lat=" + TextUtils.getDouble(latitude) +
                "&lon=" + TextUtils.getDouble(longitude) +
                "&cnt=10" +
                "&units=" + ApiVolleyUtils.getMetric() +
                "&lang=" + ApiVolleyUtils.getLanguage();
        URL += "&" + OPEN_WEATHER_API_KEY;

        // Request a JSON response from the provided URL.
        return new JsonObjectRequest(Request.Method.GET, URL, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        // Shares the same ApiVolleyUtils name slot as the widget request, so
                        // whichever of the two finishes last sets the stored name.
                        ApiVolleyUtils.setLocationApiName(response.getJSONObject("city").getString("name"));
                        if (callback != null) {
                            callback.forecastWeatherDataLoaded(ParserOpenweathermapUtils.parsForecastWeatherData(response));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            ApiVolleyUtils.setLocationApiName(null);
                            callback.loadingFailed();
                        }

                    }
                } else {
                    if (callback != null) {
                        ApiVolleyUtils.setLocationApiName(null);
                        callback.loadingFailed();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    ApiVolleyUtils.setLocationApiName(null);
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
     * Asks the 3-hour forecast endpoint for exactly one slot (cnt=1), which is the nearest
     * forecast entry. Unlike the daily requests, it never touches the stored location name.
     */
    public static synchronized JsonObjectRequest getWidgetOpenweatherForecastWeatherDetailsedData(final IWidgetLoadingDataCallback callback, LocationModel locationModel, final int idWidget) {
        String URL = "http://api.openweathermap.org/data/2.5/forecast" +
                "?lat=" + TextUtils.getDouble(locationModel.getLatitude()) +
                "&lon=" + TextUtils.getDouble(locationModel.getLongitude()) +
                "&units=" + ApiVolleyUtils.getMetric() +
                "&lang=" + ApiVolleyUtils.getLanguage() +
                "&cnt=" + 1;
        URL += "&" + OPEN_WEATHER_API_KEY;

        // Sends a null body, where the daily requests pass an empty JSONObject; both are sent as
        // GET requests.
        return new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // All outcomes are dropped when the callback is null, because the null check wraps
                // the whole listener.
                if (callback != null) {
                    if (response != null) {
                        try {
                            // A parser exception of any type is turned into loadingFailed for the
                            // same widget id.
                            callback.forecastWeatherDetailsedDataLoaded(ParserOpenweathermapUtils.parserForecastWeatherDetailsedDate(response), idWidget);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.loadingFailed(idWidget);
                        }
                    } else {
                        callback.loadingFailed(idWidget);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.loadingFailed(idWidget);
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
     * cnt limits the number of 3-hour slots. For example, cnt=8 appends "&cnt=8", while 0 or a
     * negative value leaves the parameter out and lets the service choose the count.
     */
    public static JsonObjectRequest getForecastWeatherDetailsedData(final ILoadingForecastWeatherCallback callback, double longitude, double latitude, int cnt) {
        String URL = "http://api.openweathermap.org/data/2.5/forecast" +
                "?lat=" + TextUtils.getDouble(latitude) +
                "&lon=" + TextUtils.getDouble(longitude) +
                "&units=" + ApiVolleyUtils.getMetric() +
                "&lang=" + ApiVolleyUtils.getLanguage();
        if (cnt > 0) {
            URL += "&cnt=" + cnt;
        }
        // Appended after the optional cnt, so the key stays the last parameter whether or not cnt
        // was added.
        URL += "&" + OPEN_WEATHER_API_KEY;

        return new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (callback != null) {
                    if (response != null) {
                        try {
                            callback.forecastWeatherDetailsedDataLoaded(ParserOpenweathermapUtils.parserForecastWeatherDetailsedDate(response));
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.loadingFailed();
                        }
                    } else {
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
     * Puts latitude and longitude in the path ("lat,lon") instead of the query, so the key is
     * attached with "?". Every failure is reported as uvIndexDataLoaded(null), not through a
     * separate failure method, so a receiver must treat null as "no UV data".
     */
    @Deprecated
    public static JsonObjectRequest getUVData(final ILoadingCallback callback, double longitude, double latitude) {

        String URL = "http://api.openweathermap.org/v3/uvi/" + TextUtils.getDouble(latitude) + "," + TextUtils.getDouble(longitude) + "/current.json";
        URL += "?" + OPEN_WEATHER_API_KEY;

        // Request a JSON response from the provided URL.
        return new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        UVIndexModel model = new UVIndexModel();
                        // The "data" field is read as a double and narrowed to float. Only
                        // JSONException is caught here, unlike the forecast listeners, which catch
                        // every Exception.
                        model.setUVIndex((float) response.getDouble("data"));
                        if (callback != null) {
                            callback.uvIndexDataLoaded(model);
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.uvIndexDataLoaded(null);
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (callback != null) {
                        callback.uvIndexDataLoaded(null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.uvIndexDataLoaded(null);
                }
            }
        }) {
            @Override
            public Priority getPriority() {
                // NORMAL priority lets the HIGH-priority forecast requests in the same queue go
                // first.
                return Priority.NORMAL;
            }
        };
    }


}
