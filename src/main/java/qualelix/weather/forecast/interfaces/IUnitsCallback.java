/*
 * Reports selected unit indexes for temperature, wind, pressure and distance.
 */
package qualelix.weather.forecast.interfaces;

public interface IUnitsCallback {
    void setTempUnits(int index);
    void setWindUnits(int index);
    void setPressureUnits(int index);
    void setDistanceUnits(int index);
}
