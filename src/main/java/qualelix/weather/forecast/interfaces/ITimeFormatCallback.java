/*
 * Reports a selected time format as an integer index.
 */
package qualelix.weather.forecast.interfaces;

public interface ITimeFormatCallback {
    void setTimeFormatIndex(int index);
}
