/*
 * Adds sunset, moon phase, air pollution and UV index results to the weather loading callback, so
 * one implementer receives weather and these four extras, each as its own model object.
 */
package qualelix.weather.forecast.interfaces;

import qualelix.weather.forecast.models.AirPollutionModel;
import qualelix.weather.forecast.models.MoonPhasesModel;
import qualelix.weather.forecast.models.SunsetModel;
import qualelix.weather.forecast.models.UVIndexModel;

public interface ILoadingCallback extends ILoadingWeatherCallback {
    void sunsetDataLoaded(SunsetModel sunsetModel);
    void moonPhaseDataLoaded(MoonPhasesModel moonPhasesModel);
    void airPollutionDataLoaded(AirPollutionModel airPollutionModel);
    void uvIndexDataLoaded(UVIndexModel uvIndexModel);
}
