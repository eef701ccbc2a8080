/*
 * Receives the outcome of a location lookup: a numeric id, an error, or time-zone data.
 */
package qualelix.weather.forecast.interfaces;

import qualelix.weather.forecast.models.LocalTimeModel;

public interface IAccuweatherLocationIdCallback {
    void onLocationIdentifiedId(long id);
    void onError();
    void onLocationTimeZoneLoaded(LocalTimeModel localTimeModel);
}
