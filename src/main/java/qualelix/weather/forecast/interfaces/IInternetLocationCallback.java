/*
 * Returns an updated LocationModel on success, or signals failure with no details.
 */
package qualelix.weather.forecast.interfaces;

import qualelix.weather.forecast.models.LocationModel;

public interface IInternetLocationCallback {
    void updateLocationDone(LocationModel locationModel);
    void updateLocationFaild();
}
