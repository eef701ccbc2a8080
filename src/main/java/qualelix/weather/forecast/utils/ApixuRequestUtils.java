/*
 * Builds Volley JSON requests for the forecast endpoint, plus a batch loader that queues them.
 * loadApixuWeatherData sizes and resets the shared status for the number of expected responses. It
 * then queues a forecast request and an air-quality request, and optionally sunset and moon-phase
 * requests, all under one tag. Each forecast builder clamps the day count and builds the query
 * URL. On success it stores the location name from the response and hands the JSON to
 * ParserApixuUtils, whose section callbacks pass parsed lists on to the caller. Every failure path
 * clears the stored location name and reports loadingFailed.
 */
package qualelix.weather.forecast.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import qualelix.weather.forecast.interfaces.ILoadingForecastWeatherCallback;
import qualelix.weather.forecast.interfaces.ILoadingWeatherCallback;
import qualelix.weather.forecast.interfaces.IWidgetLoadingDataCallback;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.models.LocalTimeModel;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.models.StatusModel;

import org.json.JSONObject;

public class ApixuRequestUtils {

    /**
     * Appended to every forecast URL below as the key query parameter.
     */
    public static final String APIXU_API_KEY = "YOUR_APIXU_API_KEY";

    /**
     * Queues one full data refresh for a location; the two flags decide whether the sunset and
     * moon-phase requests join the batch.
     */
    public static void loadApixuWeatherData(RequestQueue mRequestQueue, StatusModel mStatus, ApiVolleyUtils apiVolleyUtils,
                                            LocationModel locationModel, boolean withSunset, boolean withMoonPhases) {
        // Two requests are always sent (forecast and air quality), and each flag adds one, so the
        // count matches the requests queued below; e.g. both flags true gives 4, neither gives 2.
        int countOfResponses = 2;
        if (withMoonPhases) {
            countOfResponses++;
        }
        if (withSunset) {
            countOfResponses++;
        }
        // The status is sized and reset before any request is queued, so no response of this batch
        // can arrive before the status has been prepared for it.
        mStatus.setCountOfResponses(countOfResponses);
        mStatus.resetStatus();
        // apiVolleyUtils receives the responses of this batch as the callback, so it is released
        // before the new requests are added.
        apiVolleyUtils.release();
        mRequestQueue.start();
        String requestTag = "data";
        // apiVolleyUtils is the callback here. The day count of -1 lies outside 1..10 and is
        // replaced by 10 in the builder, so the full range is requested and both daily and hourly
        // lists are passed on.
        JsonObjectRequest jsonObjectRequestWeatherData = getRequestForecastWeatherData(apiVolleyUtils,
                locationModel.getLongitude(), locationModel.getLatitude(), true, true, -1);
        JsonObjectRequest jsonObjectRequestAQI = ApiVolleyUtils.getRequestAirPolutionData(apiVolleyUtils,
                locationModel.getLongitude(), locationModel.getLatitude());
        // The shared tag "data" lets the whole batch be cancelled together through the queue's
        // cancel-by-tag call.
        jsonObjectRequestWeatherData.setTag(requestTag);
        jsonObjectRequestAQI.setTag(requestTag);
        mRequestQueue.add(jsonObjectRequestWeatherData);
        mRequestQueue.add(jsonObjectRequestAQI);
        if (withSunset) {
            JsonObjectRequest jsonObjectRequestSunset = ApiVolleyUtils.getRequestSunsetData(
                    apiVolleyUtils, locationModel.getLongitude(), locationModel.getLatitude());
            jsonObjectRequestSunset.setTag(requestTag);
            mRequestQueue.add(jsonObjectRequestSunset);
        }
        // Moon phases are fetched with a JsonArrayRequest, unlike the object requests above, but
        // carry the same tag.
        if (withMoonPhases) {
            JsonArrayRequest jsonArrayRequestLunarCalendar = ApiVolleyUtils.getRequestMoonPhasesData(
                    apiVolleyUtils);
            jsonArrayRequestLunarCalendar.setTag(requestTag);
            mRequestQueue.add(jsonArrayRequestLunarCalendar);
        }
    }

    /**
     * Widget variant of the forecast request: every callback also carries idWidget so the receiver
     * can tell which widget the data belongs to.
     */
    public static JsonObjectRequest getWidgetRequestForecastWeatherData(final IWidgetLoadingDataCallback callback,
                                                                        final int idWidget,
                                                                        double longitude, double latitude,
                                                                        final boolean isDailyDataNeed,
                                                                        final boolean isHourlyDataNeed,
                                                                        int forecastDayCount) {
        // Day counts outside 1..10 fall back to 10; e.g. 0 or 14 become 10, while 5 stays 5.
        if (forecastDayCount < 1 || forecastDayCount > 10) forecastDayCount = 10;
        // The q parameter is latitude then longitude, separated by a comma; the language is read
        // from ApiVolleyUtils.getLanguage when the request is built, not when it is sent.
        String forecastAdress = "http://api.apixu.com/v1/forecast.json" + "?key=" + APIXU_API_KEY +
                "&q=" + TextUtils.getDouble(latitude) + "," + TextUtils.getDouble(longitude) +
                "&days=" + forecastDayCount +
                "&lang=" + ApiVolleyUtils.getLanguage();
        // A GET request with an empty JSONObject body; the listener receives the parsed JSON
        // response.
        return new JsonObjectRequest
                (Request.Method.GET, forecastAdress, new JSONObject(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                // The location name is stored before parsing. A missing "location"
                                // object or "name" field throws JSONException, which lands in the
                                // catch below and becomes a failed load.
                                ApiVolleyUtils.setLocationApiName(response.getJSONObject("location").getString("name"));
                                // The parser reports each section through this listener. Daily and
                                // hourly lists are forwarded only when their flag is set, while
                                // local time is forwarded whenever a callback exists.
                                ParserApixuUtils.parseForecastData(new ParserApixuUtils.OnDataParsed() {
                                    @Override
                                    public void onDailyForecastParesed(List<DailyWeatherModel> weatherModelList) {
                                        if (isDailyDataNeed && callback != null) callback.forecastWeatherDataLoaded(weatherModelList, idWidget);
                                    }

                                    @Override
                                    public void onHourlyForecastParesed(List<CurrentBaseWeatherModel> weatherModelList) {
                                        if (isHourlyDataNeed && callback != null) callback.forecastWeatherDetailsedDataLoaded(weatherModelList, idWidget);
                                    }

                                    @Override
                                    public void onTimeZoneParsed(LocalTimeModel localTimeModel) {
                                        if (callback != null) callback.localTimeDataLoaded(localTimeModel, idWidget);
                                    }

                                    @Override
                                    public void onFaild() {
                                        // On a parse failure, the name stored above is cleared,
                                        // but only when a callback exists.
                                        if (callback != null) {
                                            ApiVolleyUtils.setLocationApiName(null);
                                            callback.loadingFailed(idWidget);
                                        }
                                    }
                                }, response);
                            } catch (Exception e) {
                                // Any exception thrown while reading the location, while parsing,
                                // or inside a callback ends here and is reported as a failed load.
                                e.printStackTrace();
                                if (callback != null) {
                                    ApiVolleyUtils.setLocationApiName(null);
                                    callback.loadingFailed(idWidget);
                                }
                            }
                        } else if (callback != null) {
                            // A null response takes the same path as a parse failure.
                            ApiVolleyUtils.setLocationApiName(null);
                            callback.loadingFailed(idWidget);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley network and HTTP errors also clear the name and report failure
                        // for this widget.
                        if (callback != null) {
                            ApiVolleyUtils.setLocationApiName(null);
                            callback.loadingFailed(idWidget);
                        }
                    }
                }) {
                    // HIGH priority makes Volley dispatch this request ahead of lower-priority
                    // requests waiting in the same queue.
                    @Override
                    public Priority getPriority() {
                        return Priority.HIGH;
                    }
                };
    }

    /**
     * Private builder used by loadApixuWeatherData; it has the same URL, clamping and failure
     * handling as the widget variant, but its callbacks take no widget id.
     */
    private static JsonObjectRequest getRequestForecastWeatherData(final ILoadingWeatherCallback callback,
                                                                   double longitude, double latitude,
                                                                   final boolean isDailyDataNeed,
                                                                   final boolean isHourlyDataNeed,
                                                                   int forecastDayCount) {
        if (forecastDayCount < 1 || forecastDayCount > 10) forecastDayCount = 10;
        String forecastAdress = "http://api.apixu.com/v1/forecast.json" + "?key=" + APIXU_API_KEY +
                "&q=" + TextUtils.getDouble(latitude) + "," + TextUtils.getDouble(longitude) +
                "&days=" + forecastDayCount +
                "&lang=" + ApiVolleyUtils.getLanguage();
        return new JsonObjectRequest
                (Request.Method.GET, forecastAdress, new JSONObject(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                // As in the widget variant, a JSONException here skips parsing
                                // entirely and goes to the catch.
                                ApiVolleyUtils.setLocationApiName(response.getJSONObject("location").getString("name"));
                                ParserApixuUtils.parseForecastData(new ParserApixuUtils.OnDataParsed() {
                                    @Override
                                    public void onDailyForecastParesed(List<DailyWeatherModel> weatherModelList) {
                                        if (isDailyDataNeed && callback != null) callback.forecastWeatherDataLoaded(weatherModelList);
                                    }

                                    @Override
                                    public void onHourlyForecastParesed(List<CurrentBaseWeatherModel> weatherModelList) {
                                        if (isHourlyDataNeed && callback != null) callback.forecastWeatherDetailsedDataLoaded(weatherModelList);
                                    }

                                    @Override
                                    public void onTimeZoneParsed(LocalTimeModel localTimeModel) {
                                        // Local time is forwarded regardless of the daily and
                                        // hourly flags.
                                        if (callback != null) callback.localTimeDataLoaded(localTimeModel);
                                    }

                                    @Override
                                    public void onFaild() {
                                        if (callback != null) {
                                            ApiVolleyUtils.setLocationApiName(null);
                                            callback.loadingFailed();
                                        }
                                    }
                                }, response);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    ApiVolleyUtils.setLocationApiName(null);
                                    callback.loadingFailed();
                                }
                            }
                        } else if (callback != null) {
                            ApiVolleyUtils.setLocationApiName(null);
                            callback.loadingFailed();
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
     * Public builder for an ILoadingForecastWeatherCallback: hourly lists and failures go straight
     * to the callback, while daily lists need the cast below.
     */
    public static JsonObjectRequest getRequestForecastWeatherData(final ILoadingForecastWeatherCallback callback,
                                                                  double longitude, double latitude,
                                                                  final boolean isDailyDataNeed,
                                                                  final boolean isHourlyDataNeed,
                                                                  int forecastDayCount) {
        if (forecastDayCount < 1 || forecastDayCount > 10) forecastDayCount = 10;
        String forecastAdress = "http://api.apixu.com/v1/forecast.json" + "?key=" + APIXU_API_KEY +
                "&q=" + TextUtils.getDouble(latitude) + "," + TextUtils.getDouble(longitude) +
                "&days=" + forecastDayCount +
                "&lang=" + ApiVolleyUtils.getLanguage();
        return new JsonObjectRequest
                (Request.Method.GET, forecastAdress, new JSONObject(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                ApiVolleyUtils.setLocationApiName(response.getJSONObject("location").getString("name"));
                                ParserApixuUtils.parseForecastData(new ParserApixuUtils.OnDataParsed() {
                                    @Override
                                    public void onDailyForecastParesed(List<DailyWeatherModel> weatherModelList) {
                                        // The daily list reaches the callback only through the
                                        // ILoadingWeatherCallback cast, so a callback that
                                        // implements only ILoadingForecastWeatherCallback never
                                        // receives it.
                                        if (isDailyDataNeed && callback != null && callback instanceof ILoadingWeatherCallback) ((ILoadingWeatherCallback)callback).forecastWeatherDataLoaded(weatherModelList);
                                    }

                                    @Override
                                    public void onHourlyForecastParesed(List<CurrentBaseWeatherModel> weatherModelList) {
                                        if (isHourlyDataNeed && callback != null) callback.forecastWeatherDetailsedDataLoaded(weatherModelList);
                                    }

                                    @Override
                                    public void onTimeZoneParsed(LocalTimeModel localTimeModel) {

                                    }

                                    @Override
                                    public void onFaild() {
                                        if (callback != null) {
                                            ApiVolleyUtils.setLocationApiName(null);
                                            // Failures need no cast, because loadingFailed is
                                            // called on ILoadingForecastWeatherCallback itself.
                                            callback.loadingFailed();
                                        }
                                    }
                                }, response);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    ApiVolleyUtils.setLocationApiName(null);
                                    callback.loadingFailed();
                                }
                            }
                        } else if (callback != null) {
                            ApiVolleyUtils.setLocationApiName(null);
                            callback.loadingFailed();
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

}
