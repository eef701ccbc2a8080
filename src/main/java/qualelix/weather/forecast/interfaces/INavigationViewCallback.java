/*
 * Passes the LocationModel chosen for deletion or renaming back to the implementer.
 */
package qualelix.weather.forecast.interfaces;

import qualelix.weather.forecast.models.LocationModel;

public interface INavigationViewCallback {
    void deleteLocation(LocationModel locationModel);
    void renameLocation(LocationModel locationModel);
}
