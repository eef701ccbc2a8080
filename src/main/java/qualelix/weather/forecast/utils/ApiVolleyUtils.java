package qualelix.weather.forecast.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import qualelix.weather.forecast.enums.LayerMapEnum;
import qualelix.weather.forecast.enums.WeatherApiEnum;
import qualelix.weather.forecast.interfaces.IAccuweatherLocationIdCallback;
import qualelix.weather.forecast.interfaces.IApiCallback;
import qualelix.weather.forecast.interfaces.IHeaderIconSetsApiCallback;
import qualelix.weather.forecast.interfaces.ILoadingCallback;
import qualelix.weather.forecast.interfaces.ILoadingForecastWeatherCallback;
import qualelix.weather.forecast.interfaces.ILoadingWeatherCallback;
import qualelix.weather.forecast.interfaces.IWidgetLoadingDataCallback;
import qualelix.weather.forecast.models.AirPollutionModel;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.models.HeaderIconsSetModel;
import qualelix.weather.forecast.models.LocalTimeModel;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.models.MoonPhasesModel;
import qualelix.weather.forecast.models.StatusModel;
import qualelix.weather.forecast.models.SunsetModel;
import qualelix.weather.forecast.models.UVIndexModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one location's weather through the chosen provider, with the sunrise and sunset times,
 * the air quality and the moon phase, and tells the IApiCallback once every result came back
 * (loadingDone) or a weather request failed (loadingFaild). Nothing is stored here: the caller
 * reads the results through the getters. The static part builds the requests of the widgets, the
 * notification service, the header icon sets and the map.
 */
public class ApiVolleyUtils implements ILoadingCallback {

    /**
     * Every request of one load carries this tag, so release() drops the whole batch.
     */
    private static final String REQUEST_TAG = "data";

    private static final String OPEN_WEATHER_API_KEY = "appid=YOUR_OPENWEATHER_API_KEY";

    private static final String AIR_POLLUTION_API_KEY = "YOUR_WAQI_API_KEY";

    private static final String HEADER_ICON_SETS_URL = "http://static.weather-header-icons.net/v1/sets.json";

    /**
     * The place name the last weather response gave, shared by all loads.
     */
    private static String sLocationApiName;

    private RequestQueue mRequestQueue;

    private IApiCallback mCallback;

    private StatusModel mStatus = new StatusModel();

    private WeatherApiEnum mWeatherApi;

    private LocationModel mLocationModel;

    private UVIndexModel mUvIndexModel;

    private List<DailyWeatherModel> mDailyWeatherModelList;

    private List<CurrentBaseWeatherModel> mCurrentBaseWeatherModelList;

    private SunsetModel mSunsetModel;

    private AirPollutionModel mAirPollutionModel;

    private MoonPhasesModel mMoonPhasesModel;

    private LocalTimeModel mLocalTimeModel;

    public ApiVolleyUtils(Context context, IApiCallback callback) {
        mCallback = callback;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Drops the previous results and loads the location through the provider of weatherApiIndex
     * (a WeatherApiEnum ordinal). For AccuWeather, isCurrent asks for the location key to be
     * looked up again from the coordinates, as a current location moves.
     */
    public void loadData(LocationModel locationModel, boolean loadSunset, boolean loadMoonPhases, boolean isCurrent, int weatherApiIndex) {
        mWeatherApi = WeatherApiEnum.values()[weatherApiIndex];
        mLocationModel = locationModel;
        mUvIndexModel = null;
        mDailyWeatherModelList = null;
        mCurrentBaseWeatherModelList = null;
        mSunsetModel = null;
        mAirPollutionModel = null;
        mMoonPhasesModel = null;
        mLocalTimeModel = null;
        setLocationApiName(null);

        switch (mWeatherApi) {
            case APIXU:
                ApixuRequestUtils.loadApixuWeatherData(mRequestQueue, mStatus, this, locationModel, loadSunset, loadMoonPhases);
                break;
            case DARK_SKY:
                DarkSkyRequestUtils.loadDarkSkyWeatherData(mRequestQueue, mStatus, this, locationModel, loadSunset, loadMoonPhases);
                break;
            case OPENWEATHERMAP:
                // Daily, 3-hourly, UV and air quality results: four, so a count of three, as the
                // status turns DONE with the result after the count.
                startLoading(3, locationModel, loadSunset, loadMoonPhases);
                addRequest(OpenweatherRequestUtils.getRequestForecastWeatherData(this, locationModel.getLongitude(), locationModel.getLatitude()));
                addRequest(OpenweatherRequestUtils.getForecastWeatherDetailsedData(this, locationModel.getLongitude(), locationModel.getLatitude(), -1));
                addRequest(OpenweatherRequestUtils.getUVData(this, locationModel.getLongitude(), locationModel.getLatitude()));
                break;
            default:
                // Daily, hourly and air quality results, as for Apixu. The key lookup is not
                // counted: it leads to the forecast requests or to a failure.
                startLoading(2, locationModel, loadSunset, loadMoonPhases);
                addAccuweatherRequests(mRequestQueue, this, locationModel, isCurrent, true, true, REQUEST_TAG);
                break;
        }
    }

    /**
     * Sets the status up for the results of a load and queues the requests that all providers
     * share, like ApixuRequestUtils.loadApixuWeatherData does.
     */
    private void startLoading(int countOfResponses, LocationModel locationModel, boolean withSunset, boolean withMoonPhases) {
        if (withSunset) {
            countOfResponses++;
        }
        if (withMoonPhases) {
            countOfResponses++;
        }
        mStatus.setCountOfResponses(countOfResponses);
        mStatus.resetStatus();
        release();
        mRequestQueue.start();
        addRequest(getRequestAirPolutionData(this, locationModel.getLongitude(), locationModel.getLatitude()));
        if (withSunset) {
            addRequest(getRequestSunsetData(this, locationModel.getLongitude(), locationModel.getLatitude()));
        }
        if (withMoonPhases) {
            addRequest(getRequestMoonPhasesData(this));
        }
    }

    private void addRequest(Request<?> request) {
        request.setTag(REQUEST_TAG);
        mRequestQueue.add(request);
    }

    /**
     * Cancels the requests of the current load and stops the queue; the next load starts it again.
     */
    public void release() {
        mRequestQueue.cancelAll(REQUEST_TAG);
        mRequestQueue.stop();
    }

    public StatusModel.StatusEnum getStatus() {
        return mStatus.getStatusCode();
    }

    /**
     * Counts one result; the first result after the expected count ends the load.
     */
    private void responseLoaded() {
        if (mStatus.getStatusCode() == StatusModel.StatusEnum.DONE || mStatus.getStatusCode() == StatusModel.StatusEnum.ERROR) {
            return;
        }
        mStatus.checkStatus();
        if (mStatus.getStatusCode() == StatusModel.StatusEnum.DONE && mCallback != null) {
            mCallback.loadingDone();
        }
    }

    @Override
    public void forecastWeatherDataLoaded(List<DailyWeatherModel> dailyWeatherModelList) {
        mDailyWeatherModelList = dailyWeatherModelList;
        responseLoaded();
    }

    @Override
    public void forecastWeatherDetailsedDataLoaded(List<CurrentBaseWeatherModel> currentBaseWeatherModelList) {
        mCurrentBaseWeatherModelList = currentBaseWeatherModelList;
        // Apixu, Dark Sky and AccuWeather give the UV index with each hour; OpenWeatherMap has its
        // own UV request.
        if (mWeatherApi != WeatherApiEnum.OPENWEATHERMAP && currentBaseWeatherModelList != null && currentBaseWeatherModelList.size() > 0) {
            mUvIndexModel = new UVIndexModel(mLocationModel.getId(), currentBaseWeatherModelList.get(0).getUvIndex());
        }
        responseLoaded();
    }

    @Override
    public void localTimeDataLoaded(LocalTimeModel localTimeModel) {
        // Comes with a weather response, so it is not counted.
        mLocalTimeModel = localTimeModel;
    }

    @Override
    public void loadingFailed() {
        if (mStatus.getStatusCode() != StatusModel.StatusEnum.ERROR) {
            mStatus.loadingError();
            release();
            if (mCallback != null) {
                mCallback.loadingFaild();
            }
        }
    }

    /**
     * Sunset, moon phase, air quality and UV results may be null when their request failed; the
     * load still goes on, and the caller keeps what it had.
     */
    @Override
    public void sunsetDataLoaded(SunsetModel sunsetModel) {
        mSunsetModel = sunsetModel;
        responseLoaded();
    }

    @Override
    public void moonPhaseDataLoaded(MoonPhasesModel moonPhasesModel) {
        mMoonPhasesModel = moonPhasesModel;
        responseLoaded();
    }

    @Override
    public void airPollutionDataLoaded(AirPollutionModel airPollutionModel) {
        mAirPollutionModel = airPollutionModel;
        responseLoaded();
    }

    @Override
    public void uvIndexDataLoaded(UVIndexModel uvIndexModel) {
        mUvIndexModel = uvIndexModel;
        responseLoaded();
    }

    public UVIndexModel getUvIndexModel() {
        return mUvIndexModel;
    }

    public List<DailyWeatherModel> getDailyWeatherModelList() {
        return mDailyWeatherModelList;
    }

    public List<CurrentBaseWeatherModel> getCurrentBaseWeatherModelList() {
        return mCurrentBaseWeatherModelList;
    }

    public SunsetModel getSunsetModel() {
        return mSunsetModel;
    }

    public AirPollutionModel getAirPollutionModel() {
        return mAirPollutionModel;
    }

    public MoonPhasesModel getMoonPhasesModel() {
        return mMoonPhasesModel;
    }

    public LocalTimeModel getLocalTimeModel() {
        return mLocalTimeModel;
    }

    /**
     * The AccuWeather location key of the loaded location; -1 when it has none.
     */
    public long getLocationApiId() {
        return mLocationModel != null ? mLocationModel.getLocationApiId() : -1;
    }

    /**
     * The "lang=" value of the requests: the device language.
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The "units=" value of the requests. The parsers and the unit settings expect metric values.
     */
    public static String getMetric() {
        return "metric";
    }

    public static String getLocationApiName() {
        return sLocationApiName;
    }

    public static void setLocationApiName(String name) {
        sLocationApiName = name;
    }

    /**
     * Air quality of the nearest station (WAQI feed): the index, the pollutants and the station
     * name. Any failure delivers null.
     */
    public static JsonObjectRequest getRequestAirPolutionData(final ApiVolleyUtils callback, double longitude, double latitude) {
        String URL = "https://api.waqi.info/feed/geo:" + TextUtils.getDouble(latitude) + ";" + TextUtils.getDouble(longitude) +
                "/?token=" + AIR_POLLUTION_API_KEY;

        return new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AirPollutionModel model = null;
                try {
                    // An error answer holds a message string in "data", so getJSONObject throws.
                    JSONObject data = response.getJSONObject("data");
                    JSONObject iaqi = data.getJSONObject("iaqi");
                    model = new AirPollutionModel();
                    model.setValue((float) data.getDouble("aqi"));
                    model.setName(data.getJSONObject("city").getString("name"));
                    model.setCo(getIaqiValue(iaqi, "co"));
                    model.setD(getIaqiValue(iaqi, "d"));
                    model.setH(getIaqiValue(iaqi, "h"));
                    model.setNoTwo(getIaqiValue(iaqi, "no2"));
                    model.setOThree(getIaqiValue(iaqi, "o3"));
                    model.setP(getIaqiValue(iaqi, "p"));
                    model.setPmTen(getIaqiValue(iaqi, "pm10"));
                    model.setPmTwentyFive(getIaqiValue(iaqi, "pm25"));
                    model.setSoTwo(getIaqiValue(iaqi, "so2"));
                    model.setT(getIaqiValue(iaqi, "t"));
                    model.setWd(getIaqiValue(iaqi, "wd"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    model = null;
                }
                callback.airPollutionDataLoaded(model);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.airPollutionDataLoaded(null);
            }
        });
    }

    /**
     * A station may not measure every value; a missing one is 0.
     */
    private static float getIaqiValue(JSONObject iaqi, String key) {
        JSONObject value = iaqi.optJSONObject(key);
        return value == null ? 0 : (float) value.optDouble("v", 0);
    }

    /**
     * Today's sunrise, sunset, solar noon, day length and twilights (sunrise-sunset.org), as epoch
     * milliseconds. Any failure delivers null.
     */
    public static JsonObjectRequest getRequestSunsetData(final ApiVolleyUtils callback, double longitude, double latitude) {
        String URL = "https://api.sunrise-sunset.org/json?lat=" + TextUtils.getDouble(latitude) +
                "&lng=" + TextUtils.getDouble(longitude) + "&formatted=0";

        return new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                SunsetModel model = null;
                try {
                    JSONObject results = response.getJSONObject("results");
                    // formatted=0 gives ISO 8601 times in UTC and the day length in seconds.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
                    model = new SunsetModel();
                    model.setSunrise(format.parse(results.getString("sunrise")).getTime());
                    model.setSunset(format.parse(results.getString("sunset")).getTime());
                    model.setSolarNoon(format.parse(results.getString("solar_noon")).getTime());
                    model.setDayLength(TimeUtils.getTimeFromUnixTime(results.getLong("day_length")));
                    model.setCivilTwilightBegin(format.parse(results.getString("civil_twilight_begin")).getTime());
                    model.setCivilTwilightEnd(format.parse(results.getString("civil_twilight_end")).getTime());
                    model.setNauticalTwilightBegin(format.parse(results.getString("nautical_twilight_begin")).getTime());
                    model.setNauticalTwilightEnd(format.parse(results.getString("nautical_twilight_end")).getTime());
                    model.setLastUpdateTime(System.currentTimeMillis());
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    model = null;
                }
                callback.sunsetDataLoaded(model);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.sunsetDataLoaded(null);
            }
        });
    }

    /**
     * The moon phase of now (farmsense), an array of one entry. Any failure delivers null.
     */
    public static JsonArrayRequest getRequestMoonPhasesData(final ApiVolleyUtils callback) {
        String URL = "http://api.farmsense.net/v1/moonphases/?d=" + TimeUtils.getUnixTimeFromTime(System.currentTimeMillis());

        return new JsonArrayRequest(Request.Method.GET, URL, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                MoonPhasesModel model = null;
                try {
                    JSONObject moon = response.getJSONObject(0);
                    model = new MoonPhasesModel();
                    model.setTargetDate(TimeUtils.getTimeFromUnixTime(moon.getLong("TargetDate")));
                    model.setMoon(moon.getJSONArray("Moon").getString(0));
                    model.setIndex(moon.getInt("Index"));
                    model.setAge(moon.getDouble("Age"));
                    model.setPhase(moon.getString("Phase"));
                    model.setDistance(moon.getDouble("Distance"));
                    model.setIllumination(moon.getDouble("Illumination"));
                    model.setAngularDiameter(moon.getDouble("AngularDiameter"));
                    model.setDistanceToSun(moon.getDouble("DistanceToSun"));
                    model.setSunAngularDiameter(moon.getDouble("SunAngularDiameter"));
                    model.setLastUpdateTime(System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                    model = null;
                }
                callback.moonPhaseDataLoaded(model);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.moonPhaseDataLoaded(null);
            }
        });
    }

    /**
     * The downloadable header icon sets: id, title and the day and night icon links of each. The
     * callback stores them if it wants to.
     */
    public void loadHeaderIconSetsJsonData(final IHeaderIconSetsApiCallback callback) {
        mRequestQueue.start();
        mRequestQueue.add(new JsonObjectRequest(Request.Method.GET, HEADER_ICON_SETS_URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<HeaderIconsSetModel> list = new ArrayList<>();
                try {
                    JSONArray sets = response.getJSONArray("sets");
                    for (int i = 0; i < sets.length(); i++) {
                        JSONObject set = sets.getJSONObject(i);
                        list.add(new HeaderIconsSetModel(set.getLong("id"), set.getString("title"),
                                getStringArray(set.getJSONArray("day")), getStringArray(set.getJSONArray("night"))));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.loadingFaild();
                    return;
                }
                callback.loadingDone(list);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.loadingFaild();
            }
        }));
    }

    private static String[] getStringArray(JSONArray array) throws JSONException {
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.getString(i);
        }
        return result;
    }

    /**
     * OpenWeatherMap's weather map tiles of the layer.
     */
    public static TileProvider getTileProvider(final LayerMapEnum layerMapEnum) {
        return new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                try {
                    return new URL("http://tile.openweathermap.org/map/" + layerMapEnum.getResponseLayerName() +
                            "/" + zoom + "/" + x + "/" + y + ".png?" + OPEN_WEATHER_API_KEY);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
    }

    /**
     * The hourly forecast of the provider of apiIndex, queued; for the notification service.
     */
    public static void getSingleRequest(RequestQueue queue, ILoadingForecastWeatherCallback callback, LocationModel locationModel, int apiIndex) {
        queue.add(WeatherApiEnum.values()[apiIndex].getCurrentWeatherRequest(queue, callback, locationModel));
    }

    /**
     * The daily and hourly forecasts and the local time, for the weather widgets.
     */
    public static void getWidgetRequest(RequestQueue queue, Context context, IWidgetLoadingDataCallback callback, LocationModel locationModel, int widgetId) {
        addWidgetRequests(queue, context, callback, locationModel, widgetId, true, 2);
    }

    /**
     * The hourly forecast only, for the widget that shows the current weather.
     */
    public static void getWidgetSingleRequest(RequestQueue queue, Context context, IWidgetLoadingDataCallback callback, LocationModel locationModel, int widgetId) {
        addWidgetRequests(queue, context, callback, locationModel, widgetId, false, 2);
    }

    /**
     * The daily forecast of the coming days and the hourly one, for the daily forecast widget.
     */
    public static void getDailyWidgetRequest(RequestQueue queue, Context context, IWidgetLoadingDataCallback callback, LocationModel locationModel, int widgetId) {
        addWidgetRequests(queue, context, callback, locationModel, widgetId, true, 10);
    }

    /**
     * Queues the chosen provider's widget requests: the hourly forecast, and the daily one when
     * withDaily is set (dayCount days where the provider takes a count).
     */
    private static void addWidgetRequests(RequestQueue queue, Context context, final IWidgetLoadingDataCallback callback,
                                          LocationModel locationModel, final int widgetId, boolean withDaily, int dayCount) {
        // Widgets run from broadcasts, possibly before anything else opened the preferences.
        SharedPreferences.sharedPreferencesInit(context);
        switch (WeatherApiEnum.values()[SharedPreferences.getIndexWeatherApi()]) {
            case OPENWEATHERMAP:
                if (withDaily) {
                    queue.add(OpenweatherRequestUtils.getWidgetRequestForecastWeatherData(callback, locationModel, widgetId));
                }
                queue.add(OpenweatherRequestUtils.getWidgetOpenweatherForecastWeatherDetailsedData(callback, locationModel, widgetId));
                break;
            case APIXU:
                queue.add(ApixuRequestUtils.getWidgetRequestForecastWeatherData(callback, widgetId,
                        locationModel.getLongitude(), locationModel.getLatitude(), withDaily, true, dayCount));
                break;
            case DARK_SKY:
                queue.add(DarkSkyRequestUtils.getWidgetRequestForecastWeatherData(callback, widgetId,
                        locationModel.getLongitude(), locationModel.getLatitude(), withDaily, true));
                break;
            default:
                addAccuweatherRequests(queue, new ILoadingWeatherCallback() {
                    @Override
                    public void forecastWeatherDataLoaded(List<DailyWeatherModel> dailyWeatherModelList) {
                        callback.forecastWeatherDataLoaded(dailyWeatherModelList, widgetId);
                    }

                    @Override
                    public void localTimeDataLoaded(LocalTimeModel localTimeModel) {
                        callback.localTimeDataLoaded(localTimeModel, widgetId);
                    }

                    @Override
                    public void forecastWeatherDetailsedDataLoaded(List<CurrentBaseWeatherModel> currentBaseWeatherModelList) {
                        callback.forecastWeatherDetailsedDataLoaded(currentBaseWeatherModelList, widgetId);
                    }

                    @Override
                    public void loadingFailed() {
                        callback.loadingFailed(widgetId);
                    }
                }, locationModel, false, withDaily, true, null);
                break;
        }
    }

    /**
     * Queues AccuWeather's daily and/or hourly requests. The location key is looked up from the
     * coordinates first when asked or when the location has none; the lookup also gives the local
     * time and keeps the key in the location model.
     */
    private static void addAccuweatherRequests(final RequestQueue queue, final ILoadingWeatherCallback callback, final LocationModel locationModel,
                                               boolean findLocationId, final boolean withDaily, final boolean withHourly, final Object tag) {
        if (!findLocationId && locationModel.getLocationApiId() > 0) {
            addAccuweatherForecastRequests(queue, callback, locationModel.getLocationApiId(), withDaily, withHourly, tag);
        } else {
            queue.add(AccuweatherRequestUtils.getLocationIdRequest(new IAccuweatherLocationIdCallback() {
                @Override
                public void onLocationIdentifiedId(long id) {
                    locationModel.setLocationApiId(id);
                    addAccuweatherForecastRequests(queue, callback, id, withDaily, withHourly, tag);
                }

                @Override
                public void onError() {
                    callback.loadingFailed();
                }

                @Override
                public void onLocationTimeZoneLoaded(LocalTimeModel localTimeModel) {
                    callback.localTimeDataLoaded(localTimeModel);
                }
            }, locationModel.getLongitude(), locationModel.getLatitude()).setTag(tag));
        }
    }

    private static void addAccuweatherForecastRequests(RequestQueue queue, ILoadingWeatherCallback callback, long locationApiId,
                                                       boolean withDaily, boolean withHourly, Object tag) {
        if (withDaily) {
            queue.add(AccuweatherRequestUtils.getDailyRequest(callback, locationApiId).setTag(tag));
        }
        if (withHourly) {
            queue.add(AccuweatherRequestUtils.getHourlyRequest(callback, locationApiId).setTag(tag));
        }
    }
}
