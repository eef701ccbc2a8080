/*
 * Passes a selected ThemesEnum value to the implementer.
 */
package qualelix.weather.forecast.interfaces;

import qualelix.weather.forecast.enums.ThemesEnum;

public interface IThemeSelectionCallback {
    void onThemeSelected(ThemesEnum theme);
}
