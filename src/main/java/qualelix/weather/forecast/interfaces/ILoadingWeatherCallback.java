/*
 * Adds daily forecast and local time delivery to the detailed-forecast callback, so implementers
 * also get its list and failure methods.
 */
package qualelix.weather.forecast.interfaces;

import java.util.List;

import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.models.LocalTimeModel;

public interface ILoadingWeatherCallback extends ILoadingForecastWeatherCallback {
    void forecastWeatherDataLoaded(List<DailyWeatherModel> dailyWeatherModelList);
    void localTimeDataLoaded(LocalTimeModel localTimeModel);
}
