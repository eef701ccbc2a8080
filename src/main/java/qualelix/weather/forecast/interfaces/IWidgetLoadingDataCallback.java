/*
 * Carries the same local time, daily forecast, detailed forecast and failure results as the
 * weather loading callbacks, but every method also takes an appWidgetId so one implementer can
 * route each result to the matching widget.
 */
package qualelix.weather.forecast.interfaces;

import java.util.List;

import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.models.LocalTimeModel;

public interface IWidgetLoadingDataCallback {
    void localTimeDataLoaded(LocalTimeModel localTimeModel, int appWidgetId);
    void forecastWeatherDataLoaded(List<DailyWeatherModel> dailyWeatherModelList, int appWidgetId);
    void forecastWeatherDetailsedDataLoaded(List<CurrentBaseWeatherModel> currentBaseWeatherModels, int appWidgetId);
    void loadingFailed(int appWidgetId);
}
