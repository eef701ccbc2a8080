/*
 * Delivers temperatures as a map from long keys to Double values.
 */
package qualelix.weather.forecast.interfaces;

import java.util.Map;

public interface ILoadingLocationTempCallback {
    void tempDataLoaded(Map<Long, Double> map);
}
