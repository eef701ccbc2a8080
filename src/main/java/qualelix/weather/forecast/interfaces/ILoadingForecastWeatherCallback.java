/*
 * Delivers a list of detailed CurrentBaseWeatherModel entries, or a failure signal with no data.
 */
package qualelix.weather.forecast.interfaces;

import java.util.List;

import qualelix.weather.forecast.models.CurrentBaseWeatherModel;

public interface ILoadingForecastWeatherCallback {
    void forecastWeatherDetailsedDataLoaded(List<CurrentBaseWeatherModel> currentBaseWeatherModelList);
    void loadingFailed();
}
