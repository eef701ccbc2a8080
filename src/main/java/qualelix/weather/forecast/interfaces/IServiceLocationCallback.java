/*
 * Hands a list of LocationServiceModel entries to the implementer in one call.
 */
package qualelix.weather.forecast.interfaces;

import java.util.List;

import qualelix.weather.forecast.models.LocationServiceModel;

public interface IServiceLocationCallback {
    void setServiceLocations(List<LocationServiceModel> locationServiceModelList);
}
