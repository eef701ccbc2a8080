/*
 * Reports two selected indexes: notification background and text color.
 */
package qualelix.weather.forecast.interfaces;

public interface INotificationStyleCallback {
    void setNotifBackIndex(int index);
    void setNotifTextColorIndex(int index);
}
