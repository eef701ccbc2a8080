/*
 * Names the four forecast providers and, per provider, builds the Volley request for current
 * weather and reads a day's minimum and maximum temperature from a daily model. Both request
 * methods switch on the constant and delegate to that provider's helper class, passing the
 * callback through unchanged.
 */
package qualelix.weather.forecast.enums;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonRequest;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.interfaces.ILoadingForecastWeatherCallback;
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.utils.AccuweatherRequestUtils;
import qualelix.weather.forecast.utils.ApixuRequestUtils;
import qualelix.weather.forecast.utils.DarkSkyRequestUtils;
import qualelix.weather.forecast.utils.OpenweatherRequestUtils;

public enum WeatherApiEnum {
    APIXU(R.string.apixu_text),
    ACCUWEATHER(R.string.accuweather_text),
    OPENWEATHERMAP(R.string.openweathermap_text),
    DARK_SKY(R.string.dark_sky_text);

    private int mApiNameRes; //локализация

    WeatherApiEnum(int apiNameRes) {
        mApiNameRes = apiNameRes;
    }

    public int getApiNameRes() {
        return mApiNameRes;
    }

    /**
     * Coordinate-based providers get longitude before latitude; ACCUWEATHER, reached through the
     * default branch, gets only the location's API id from the model.
     */
    public JsonRequest<?> getCurrentWeatherRequest(ILoadingForecastWeatherCallback callback, LocationModel locationModel) {
        JsonRequest<?> request;
        switch (this) {
            case OPENWEATHERMAP:
                request = OpenweatherRequestUtils
                        .getForecastWeatherDetailsedData(callback, locationModel.getLongitude(), locationModel.getLatitude(), -1);
                break;
            case APIXU:
                request = ApixuRequestUtils.getRequestForecastWeatherData(callback,
                        locationModel.getLongitude(), locationModel.getLatitude(), false, true, 1);
                break;
            case DARK_SKY:
                request = DarkSkyRequestUtils.getRequestForecastWeatherData(callback,
                        locationModel.getLongitude(), locationModel.getLatitude(), false, true);
                break;
            default:
                request = AccuweatherRequestUtils
                        .getHourlyRequest(callback, locationModel.getLocationApiId());
                break;
        }
        return request;
    }

    /**
     * Makes the same choice as the two-argument overload except in two branches: OPENWEATHERMAP
     * reuses that overload, and ACCUWEATHER calls a helper that also receives the queue and the
     * whole location model. No other branch passes the queue.
     */
    public JsonRequest<?> getCurrentWeatherRequest(RequestQueue queue, ILoadingForecastWeatherCallback callback, LocationModel locationModel) {
        JsonRequest<?> request;
        switch (this) {
            case OPENWEATHERMAP:
                // Delegating keeps this branch identical to the other overload's request.
                request = getCurrentWeatherRequest(callback, locationModel);
                break;
            case APIXU:
                request = ApixuRequestUtils.getRequestForecastWeatherData(callback,
                        locationModel.getLongitude(), locationModel.getLatitude(), false, true, 1);
                break;
            case DARK_SKY:
                request = DarkSkyRequestUtils.getRequestForecastWeatherData(callback,
                        locationModel.getLongitude(), locationModel.getLatitude(), false, true);
                break;
            default:
                request = AccuweatherRequestUtils
                        .getHourlyRequestWithLocationId(queue, callback, locationModel);
                break;
        }
        return request;
    }

    /**
     * @param dailyWeatherModel
     * @return [0] - min day temperature, [1] - max day temperature.
     */
    public double[] getMinMaxTemp(DailyWeatherModel dailyWeatherModel) {
        // OPENWEATHERMAP derives the range from the four part-of-day temperatures; every other
        // provider reads the model's stored min and max.
        double[] result = new double[2];

        switch (this) {
            case OPENWEATHERMAP:
                // Seeded with the extremes, using -Double.MAX_VALUE rather than Double.MIN_VALUE
                // (the smallest positive value), so any finite temperature replaces both. Example:
                // morning 5, day 12, evening 9 and night 3 give [3, 12].
                double minDayTemp = Double.MAX_VALUE;
                double maxDayTemp = -Double.MAX_VALUE;

                double[] temps = new double[]{dailyWeatherModel.getMorn(), dailyWeatherModel.getDay(),
                        dailyWeatherModel.getEve(), dailyWeatherModel.getNight()};
                for (double temp : temps) {
                    if (minDayTemp > temp) {
                        minDayTemp = temp;
                    }
                    if (maxDayTemp < temp) {
                        maxDayTemp = temp;
                    }
                }

                result[0] = minDayTemp;
                result[1] = maxDayTemp;
                break;
            default:
                // Index 0 holds the minimum and index 1 the maximum, matching the OPENWEATHERMAP
                // branch.
                result[0] = dailyWeatherModel.getMinTemp();
                result[1] = dailyWeatherModel.getMaxTemp();
                break;

        }
        return result;
    }
}
