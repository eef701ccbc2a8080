/*
 * Reports the index chosen for the rain service notification setting.
 */
package qualelix.weather.forecast.interfaces;

public interface IRainServiceNotificationCallback {
    void setRainServiceNotificationIndex(int index);
}
