/*
 * Delivers a loaded list of header icon sets, or signals that loading failed.
 */
package qualelix.weather.forecast.interfaces;

import java.util.List;

import qualelix.weather.forecast.models.HeaderIconsSetModel;

public interface IHeaderIconSetsApiCallback {
    void loadingDone(List<HeaderIconsSetModel> iconsSetModelList);
    void loadingFaild();
}
