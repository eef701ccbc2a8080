/*
 * Returns the LocationModel once a rename dialog has set its name.
 */
package qualelix.weather.forecast.interfaces;

import qualelix.weather.forecast.models.LocationModel;

public interface IRenameLocationDalogCallback {
    void nameIsSetted(LocationModel locationModel);
}
