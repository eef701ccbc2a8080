/*
 * Builds Volley requests for the Dark Sky forecast endpoint, plus a batch loader that queues one
 * together with air-quality, sunset and moon-phase requests. The key and coordinates go in the URL
 * path, and the daily and hourly flags extend the exclude list, so unwanted blocks are not
 * requested. Responses go to ParserDarkSkyUtils through the same OnDataParsed listener type the
 * Apixu parser uses, so callbacks receive the same model lists from either provider. The location
 * name is cleared on both success and failure paths, because this response is never read for one;
 * failures also report loadingFailed.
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

public class DarkSkyRequestUtils {

    /**
     * Placed in the URL path right after /forecast/, not as a query parameter.
     */
    private static final String DARK_SKY_API_KEY = "YOUR_DARK_SKY_API_KEY";

    /**
     * Follows the same order as the Apixu loader: size and reset the status, release
     * apiVolleyUtils, start the queue, then add the tagged batch.
     */
    public static void loadDarkSkyWeatherData(RequestQueue mRequestQueue, StatusModel mStatus, ApiVolleyUtils apiVolleyUtils,
                                              LocationModel locationModel, boolean withSunset, boolean withMoonPhases) {
        // Forecast and air quality are always sent; e.g. sunset only gives 3 responses, and both
        // flags give 4.
        int countOfResponses = 2;
        if (withMoonPhases) {
            countOfResponses++;
        }
        if (withSunset) {
            countOfResponses++;
        }
        mStatus.setCountOfResponses(countOfResponses);
        mStatus.resetStatus();
        apiVolleyUtils.release();
        mRequestQueue.start();
        String requestTag = "data";
        // Both daily and hourly are requested, so the private builder also appends extend=hourly.
        JsonObjectRequest jsonObjectRequestWeatherData = getRequestForecastWeatherData(apiVolleyUtils,
                locationModel.getLongitude(), locationModel.getLatitude(), true, true);
        JsonObjectRequest jsonObjectRequestAQI = ApiVolleyUtils.getRequestAirPolutionData(apiVolleyUtils,
                locationModel.getLongitude(), locationModel.getLatitude());
        // Every request of the batch shares the tag "data", so the queue can cancel them together
        // by tag.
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
        // The moon-phase request is a JsonArrayRequest and is counted in the total above only when
        // this flag is set.
        if (withMoonPhases) {
            JsonArrayRequest jsonArrayRequestLunarCalendar = ApiVolleyUtils.getRequestMoonPhasesData(
                    apiVolleyUtils);
            jsonArrayRequestLunarCalendar.setTag(requestTag);
            mRequestQueue.add(jsonArrayRequestLunarCalendar);
        }
    }

    /**
     * Widget variant: it takes no day count, never adds extend=hourly, and passes idWidget to
     * every callback.
     */
    public static JsonObjectRequest getWidgetRequestForecastWeatherData(final IWidgetLoadingDataCallback callback,
                                                                        final int idWidget,
                                                                        double longitude, double latitude,
                                                                        final boolean isDailyDataNeed,
                                                                        final boolean isHourlyDataNeed) {
        // Latitude comes before longitude in the path; flags, alerts and minutely are always
        // excluded.
        String forecastAdress = "https://api.darksky.net/forecast/" + DARK_SKY_API_KEY +
                "/" + TextUtils.getDouble(latitude) + "," + TextUtils.getDouble(longitude) +
                "?exclude=flags,alerts,minutely";
        // Unwanted blocks are appended to the exclude list; e.g. both flags false gives
        // "?exclude=flags,alerts,minutely,daily,hourly".
        if (!isDailyDataNeed) {
            forecastAdress += ",daily";
        }
        if (!isHourlyDataNeed) {
            forecastAdress += ",hourly";
        }
        // Added after the exclude list so the comma-joined values end before the next parameter;
        // the language is read when the request is built.
        forecastAdress += "&lang=" + ApiVolleyUtils.getLanguage() + "&units=si";
        return new JsonObjectRequest
                (Request.Method.GET, forecastAdress, new JSONObject(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                // Any name stored by an earlier request is cleared before parsing,
                                // since this response is not read for a location name.
                                ApiVolleyUtils.setLocationApiName(null);
                                // The Dark Sky parser reports through
                                // ParserApixuUtils.OnDataParsed. Daily and hourly lists are
                                // forwarded only when flagged, and local time whenever a callback
                                // exists, each with idWidget.
                                ParserDarkSkyUtils.parseForecastData(new ParserApixuUtils.OnDataParsed() {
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
                                        if (callback != null) {
                                            ApiVolleyUtils.setLocationApiName(null);
                                            callback.loadingFailed(idWidget);
                                        }
                                    }
                                }, response);
                            } catch (Exception e) {
                                // Exceptions from the parser or from a callback end here and are
                                // reported as a failed load for this widget.
                                e.printStackTrace();
                                if (callback != null) {
                                    ApiVolleyUtils.setLocationApiName(null);
                                    callback.loadingFailed(idWidget);
                                }
                            }
                        } else if (callback != null) {
                            // A null response is handled like a parse failure.
                            ApiVolleyUtils.setLocationApiName(null);
                            callback.loadingFailed(idWidget);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley network and HTTP errors take the same failure path.
                        if (callback != null) {
                            ApiVolleyUtils.setLocationApiName(null);
                            callback.loadingFailed(idWidget);
                        }
                    }
                }) {
                    // HIGH priority lets Volley dispatch this request ahead of lower-priority
                    // queued requests.
                    @Override
                    public Priority getPriority() {
                        return Priority.HIGH;
                    }
                };
    }

    /**
     * Private builder used by loadDarkSkyWeatherData; its callbacks take no widget id.
     */
    private static JsonObjectRequest getRequestForecastWeatherData(final ILoadingWeatherCallback callback,
                                                                   double longitude, double latitude,
                                                                   final boolean isDailyDataNeed,
                                                                   final boolean isHourlyDataNeed) {
        String forecastAdress = "https://api.darksky.net/forecast/" + DARK_SKY_API_KEY +
                "/" + TextUtils.getDouble(latitude) + "," + TextUtils.getDouble(longitude) +
                "?exclude=flags,alerts,minutely";
        if (!isDailyDataNeed) {
            forecastAdress += ",daily";
        }
        if (!isHourlyDataNeed) {
            forecastAdress += ",hourly";
        } else {
            // When hourly data is wanted, extend=hourly becomes a separate parameter after the
            // exclude list; e.g. both flags true gives
            // "?exclude=flags,alerts,minutely&extend=hourly&lang=…&units=si".
            forecastAdress += "&extend=hourly";
        }
        forecastAdress += "&lang=" + ApiVolleyUtils.getLanguage() + "&units=si";
        return new JsonObjectRequest
                (Request.Method.GET, forecastAdress, new JSONObject(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                // As in the widget variant, the name is cleared up front, not read
                                // from the response.
                                ApiVolleyUtils.setLocationApiName(null);
                                ParserDarkSkyUtils.parseForecastData(new ParserApixuUtils.OnDataParsed() {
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
                                        // Local time is forwarded whenever a callback exists,
                                        // independent of the two flags.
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
     * Public builder for an ILoadingForecastWeatherCallback: it builds the same URL as the widget
     * variant. Hourly lists and failures go straight to the callback, while daily lists need the
     * cast below.
     */
    public static JsonObjectRequest getRequestForecastWeatherData(final ILoadingForecastWeatherCallback callback,
                                                                  double longitude, double latitude,
                                                                  final boolean isDailyDataNeed,
                                                                  final boolean isHourlyDataNeed) {
        String forecastAdress = "https://api.darksky.net/forecast/" + DARK_SKY_API_KEY +
                "/" + TextUtils.getDouble(latitude) + "," + TextUtils.getDouble(longitude) +
                "?exclude=flags,alerts,minutely";
        if (!isDailyDataNeed) {
            forecastAdress += ",daily";
        }
        if (!isHourlyDataNeed) {
            forecastAdress += ",hourly";
        }
        forecastAdress += "&lang=" + ApiVolleyUtils.getLanguage() + "&units=si";
        return new JsonObjectRequest
                (Request.Method.GET, forecastAdress, new JSONObject(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                ApiVolleyUtils.setLocationApiName(null);
                                ParserDarkSkyUtils.parseForecastData(new ParserApixuUtils.OnDataParsed() {
                                    @Override
                                    public void onDailyForecastParesed(List<DailyWeatherModel> weatherModelList) {
                                        // The daily list reaches the callback only if it also
                                        // implements ILoadingWeatherCallback; otherwise it is not
                                        // delivered.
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
                            // A null response clears the name and reports failure, like a parse
                            // error.
                            ApiVolleyUtils.setLocationApiName(null);
                            callback.loadingFailed();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors from Volley take the same path.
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
