/*
 * Names every screen of the app, and builds a new fragment instance for a given constant. Every
 * constant has a case, so a non-null fragment always results. Both CURRENT_WEATHER_FRAGMENT and
 * WEATHER_FRAGMENT produce a WeatherFragment.
 */
package qualelix.weather.forecast.enums;

import qualelix.weather.forecast.fragments.AboutAppFragment;
import qualelix.weather.forecast.fragments.AppwallFragment;
import qualelix.weather.forecast.fragments.BaseFragment;
import qualelix.weather.forecast.fragments.DetailedWeatherFragment;
import qualelix.weather.forecast.fragments.HeaderSetsSettingsFragment;
import qualelix.weather.forecast.fragments.IconsSettingsFragment;
import qualelix.weather.forecast.fragments.InputUnitsSettingsFragment;
import qualelix.weather.forecast.fragments.InternetNotAvailableFragment;
import qualelix.weather.forecast.fragments.MapFragment;
import qualelix.weather.forecast.fragments.NotificationSettingsFragment;
import qualelix.weather.forecast.fragments.NullWeatherDataFragment;
import qualelix.weather.forecast.fragments.ProviderSettingsFragment;
import qualelix.weather.forecast.fragments.SettingsFragment;
import qualelix.weather.forecast.fragments.SplashFragment;
import qualelix.weather.forecast.fragments.StyleFragment;
import qualelix.weather.forecast.fragments.UnitsSettingsFragment;
import qualelix.weather.forecast.fragments.WeatherFragment;

/**
 * Enum which contains all fragments of the app
 */

public enum FragmentEnum {
    SPLASH_FRAGMENT,
    INPUT_UNITS_SETTINGS_FRAGMENT,
    CURRENT_WEATHER_FRAGMENT,
    WEATHER_FRAGMENT,
    DETAILS_WEATHER_FRAGMENT,
    MAP_FRAGMENT,
    SETTING_FRAGMENT,
    UNITS_SETTINGS_FRAGMENT,
    NOTIFICATION_SETTINGS_FRAGMENT,
    PROVIDER_SETTINGS_FRAGMENT,
    ICONS_SETTINGS_FRAGMENT,
    HEADER_SETS_SETTING_FRAGMENT,
    STYLE_FRAGMENT,
    INTERNET_GPS_AVAILABLE_FRAGMENT,
    NULL_WEATHER_DATA_FRAGMENT,
    APPWALL_FRAGMENT,
    ABOUT_APP_FRAGMENT,
    ;

    /**
     * Creates a new object on every call and never reuses one, so the caller owns the returned
     * fragment. Passing null throws a NullPointerException from the switch.
     */
    public static BaseFragment getNewFragment(FragmentEnum fragmentEnum) {
        BaseFragment fragment = null;
        switch (fragmentEnum) {
            case SPLASH_FRAGMENT:
                fragment = new SplashFragment();
                break;
            case INPUT_UNITS_SETTINGS_FRAGMENT:
                fragment = new InputUnitsSettingsFragment();
                break;
            // Both constants fall through to the same case, so the two names lead to the same
            // fragment class.
            case CURRENT_WEATHER_FRAGMENT:
            case WEATHER_FRAGMENT:
                fragment = new WeatherFragment();
                break;
            case DETAILS_WEATHER_FRAGMENT:
                fragment = new DetailedWeatherFragment();
                break;
            case MAP_FRAGMENT:
                fragment = new MapFragment();
                break;
            case SETTING_FRAGMENT:
                fragment = new SettingsFragment();
                break;
            case UNITS_SETTINGS_FRAGMENT:
                fragment = new UnitsSettingsFragment();
                break;
            case NOTIFICATION_SETTINGS_FRAGMENT:
                fragment = new NotificationSettingsFragment();
                break;
            case PROVIDER_SETTINGS_FRAGMENT:
                fragment = new ProviderSettingsFragment();
                break;
            case ICONS_SETTINGS_FRAGMENT:
                fragment = new IconsSettingsFragment();
                break;
            case HEADER_SETS_SETTING_FRAGMENT:
                fragment = new HeaderSetsSettingsFragment();
                break;
            case STYLE_FRAGMENT:
                fragment = new StyleFragment();
                break;
            // This constant produces an InternetNotAvailableFragment.
            case INTERNET_GPS_AVAILABLE_FRAGMENT:
                fragment = new InternetNotAvailableFragment();
                break;
            case NULL_WEATHER_DATA_FRAGMENT:
                fragment = new NullWeatherDataFragment();
                break;
            case APPWALL_FRAGMENT:
                fragment = new AppwallFragment();
                break;
            case ABOUT_APP_FRAGMENT:
                fragment = new AboutAppFragment();
                break;
        }
        // A null result could only come from a constant without a case. Any constant added later
        // needs its own case here.
        return fragment;
    }
}
