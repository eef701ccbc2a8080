/*
 * Reports widget background style, icon style index and background alpha progress.
 */
package qualelix.weather.forecast.interfaces;

public interface IWidgetSettingCallback {
    void setBackgroundStyle(int index);
    void setIconStyleIndex(int index);
    void setBackgroundAlpha(int progress);
}
