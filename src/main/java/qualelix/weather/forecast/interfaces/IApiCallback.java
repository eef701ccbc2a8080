/*
 * Reports only whether a load finished or failed, with no data.
 */
package qualelix.weather.forecast.interfaces;

public interface IApiCallback {
    void loadingDone();
    void loadingFaild();
}
