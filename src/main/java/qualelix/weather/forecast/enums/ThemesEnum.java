/*
 * Bundles the resources a UI theme needs (strings, colors, styles, menus and drawables) into one
 * enum constant, so code holding the selected constant can fetch each themed resource through a
 * getter. Each constant passes 45 resource ids by position to the single constructor, which copies
 * them into matching fields, and the getters only return those fields. The values are Android
 * resource ids from R, not resolved colors or objects, so callers still turn them into a color,
 * drawable, style or menu through the app's resources.
 */
package qualelix.weather.forecast.enums;

import qualelix.weather.forecast.R;

public enum ThemesEnum {
    /**
     * Mostly unsuffixed resources, but slot 7 shares colorPrimaryDark with BLUE and slot 13 takes
     * the same night_line_color_blue that BLUE uses. The trailing running counts (3, 6, up to 45)
     * mark how many arguments end on each line, so the list must reach 45 in the constructor's
     * order.
     */
    BLACK(R.string.dark_theme_title, R.color.dark_theme_view_on_color, R.color.dark_theme_view_off_color, // 3
            R.color.text_color, R.color.secondary_text_color, R.color.colorPrimary, // 6
            R.color.colorPrimaryDark, R.color.color_accent, R.color.windowColor, // 9
            R.color.popupBackgroundColor, R.color.weather_fragment_block_back_color, R.color.fill_area_color, // 12
            R.color.night_line_color_blue, R.color.moon_color, R.color.wind_color, // 15
            R.color.precipitation_color, R.color.air_pollution_index_text_color, R.color.more_apps_text_color, // 18
            R.style.DialogStyle, R.style.PopupMenuStyle, R.menu.navigation_location_more, // 21
            R.drawable.ic_my_location, R.drawable.ic_add, R.drawable.ic_place, // 24
            R.drawable.ic_location, R.drawable.ic_map, R.drawable.ic_settings, // 27
            R.drawable.ic_hide, R.drawable.ic_show, R.drawable.ic_more_vert, // 30
            R.drawable.ic_settings_notification, R.drawable.ic_settings_providers, R.drawable.ic_settings_units, // 33
            R.drawable.ic_settings_icons, R.drawable.ic_about_app, R.drawable.ic_edit, // 36
            R.drawable.ic_delete, R.drawable.arrow, R.drawable.raindrop, // 39
            R.drawable.raindrop_zero, R.menu.main, R.drawable.ic_arrow_back, // 42
            R.drawable.ic_close, R.drawable.map_image, R.drawable.share_ic), // 45
    /**
     * Several slots repeat one id. color_accent_blue fills view-on, view-off and accent, and
     * wind_color_blue fills wind, precipitation and more-apps text. Editing one of those color
     * resources therefore changes every getter that shares it.
     */
    BLUE(R.string.blue_theme_title, R.color.color_accent_blue, R.color.color_accent_blue, // 3
            R.color.text_color_blue, R.color.secondary_text_color_blue, R.color.colorPrimaryBlue, // 6
            R.color.colorPrimaryDark, R.color.color_accent_blue, R.color.windowColorBlue, // 9
            R.color.popupBackgroundColorBlue, R.color.weather_fragment_block_back_color_blue, R.color.fill_area_color_blue, // 12
            R.color.night_line_color_blue, R.color.moon_color_blue, R.color.wind_color_blue, // 15
            R.color.wind_color_blue, R.color.air_pollution_index_text_color_blue, R.color.wind_color_blue, // 18
            R.style.DialogStyleBlue, R.style.PopupMenuStyleBlue, R.menu.navigation_location_more_blue, // 21
            R.drawable.ic_my_location_blue, R.drawable.ic_add_blue, R.drawable.ic_place_blue, // 24
            R.drawable.ic_location_blue, R.drawable.ic_map_blue, R.drawable.ic_settings_blue, // 27
            R.drawable.ic_hide_blue, R.drawable.ic_show_blue, R.drawable.ic_more_vert_blue, // 30
            R.drawable.ic_settings_notification_blue, R.drawable.ic_settings_providers_blue, R.drawable.ic_settings_units_blue, // 33
            R.drawable.ic_settings_icons_blue, R.drawable.ic_about_app_blue, R.drawable.ic_edit_blue, // 36
            R.drawable.ic_delete_blue, R.drawable.arrow_blue, R.drawable.raindrop_blue, // 39
            R.drawable.raindrop_zero_blue, R.menu.main_blue, R.drawable.ic_arrow_back_blue, // 42
            R.drawable.ic_close_blue, R.drawable.map_image_blue, R.drawable.share_ic_blue); // 45

    /**
     * One field per constructor parameter, in the same order; only the constructor assigns them,
     * so each constant keeps the values declared above.
     */
    private int mThemeTitleResourceId;
    private int mViewOnColor;
    private int mViewOffColor;
    private int mTextColor;
    private int mSecondTextColor;
    private int mToolbarColor;
    private int mStatusbarColor;
    private int mColorAccent;
    private int mWindowBackground;
    private int mPopupBackground;
    private int mWeatherBlockBackColor;
    private int mSunsetFillAreaColor;
    private int mSunsetNightLinesColor;
    private int mSunsetMoonNightColor;
    private int mWindColor;
    private int mPrecipitationColor;
    private int mAirPollutionIndexColor;
    private int mMoreAppsTextColor;
    /**
     * Style resource ids (R.style), not colors.
     */
    private int mDialogStyle;
    private int mPopupStyle;
    /**
     * A menu resource id (R.menu); mToolbarMainMenu is the only other menu-typed field, while the
     * icon fields and the remaining toolbar, map and share fields hold drawable ids.
     */
    private int mNavPopupMenuId;
    private int mNavCurrentLocIconId;
    private int mNavAddPlaceIconId;
    private int mNavMyPlacesIconId;
    private int mNavPlaceIconId;
    private int mNavMapIconId;
    private int mNavSettingsIconId;
    private int mNavHideArrowIconId;
    private int mNavShowArrowIconId;
    private int mNavMoreIconId;
    private int mSettingNotifIconId;
    private int mSettingProviderIconId;
    private int mSettingUnitsIconId;
    private int mSettingThemeIconId;
    private int mSettingAboutAppIconId;
    private int mEditIconId;
    private int mDeleteIconId;
    private int mWindArrowIconId;
    private int mRaindropIconId;
    private int mRaindropZeroIconId;
    private int mToolbarMainMenu;
    private int mToolbarArrow;
    private int mToolbarClose;
    private int mMapImageId;
    private int mShareIconId;

    /**
     * Every parameter is an int, so the compiler accepts any ordering. Swapping two arguments in a
     * constant compiles silently and only shows up as a wrong resource at run time. Keep the
     * parameters, the fields and each constant's argument list in the same order.
     */
    ThemesEnum(int themeTitleResourceId, int viewOnColor, int viewOffColor, // 3
               int textColor, int secondTextColor, int toolbarColor, // 6
               int statusbarColor, int colorAccent, int windowBackground, // 9
               int popupBackground, int weatherBlockBackColor, int sunsetFillAreaColor, // 12
               int sunsetNightLinesColor, int sunsetMoonNightColor, int windColor, // 15
               int precipitationColor, int airPollutionIndexColor, int moreAppsTextColor, // 18
               int dialogStyle, int popupStyle, int navPopupMenuId, // 21
               int navCurrentLocIconId, int navAddPlaceIconId, int navMyPlacesIconId, // 24
               int navPlaceIconId, int navMapIconId, int navSettingsIconId, // 27
               int navHideArrowIconId, int navShowArrowIconId, int navMoreIconId, // 30
               int settingNotifIconId, int settingProviderIconId, int settingUnitsIconId, // 33
               int settingThemeIconId, int settingAboutAppIconId, int editIconId, // 36
               int deleteIconId, int windArrowIconId, int raindropIconId, // 39
               int raindropZeroIconId, int toolbarMainMenu, int toolbarArrow, // 42
               int toolbarClose, int mapImageId, int shareIconId) { // 45
        // Plain copies with no checks; any int, including one of the wrong resource type, is
        // stored as given.
        mThemeTitleResourceId = themeTitleResourceId;
        mViewOnColor = viewOnColor;
        mViewOffColor = viewOffColor;
        mTextColor = textColor;
        mSecondTextColor = secondTextColor;
        mToolbarColor = toolbarColor;
        mStatusbarColor = statusbarColor;
        mColorAccent = colorAccent;
        mWindowBackground = windowBackground;
        mPopupBackground = popupBackground;
        mWeatherBlockBackColor = weatherBlockBackColor;
        mSunsetFillAreaColor = sunsetFillAreaColor;
        mSunsetNightLinesColor = sunsetNightLinesColor;
        mSunsetMoonNightColor = sunsetMoonNightColor;
        mWindColor = windColor;
        mPrecipitationColor = precipitationColor;
        mAirPollutionIndexColor = airPollutionIndexColor;
        mMoreAppsTextColor = moreAppsTextColor;
        mDialogStyle = dialogStyle;
        mPopupStyle = popupStyle;
        mNavPopupMenuId = navPopupMenuId;
        mNavCurrentLocIconId = navCurrentLocIconId;
        mNavAddPlaceIconId = navAddPlaceIconId;
        mNavMyPlacesIconId = navMyPlacesIconId;
        mNavPlaceIconId = navPlaceIconId;
        mNavMapIconId = navMapIconId;
        mNavSettingsIconId = navSettingsIconId;
        mNavHideArrowIconId = navHideArrowIconId;
        mNavShowArrowIconId = navShowArrowIconId;
        mNavMoreIconId = navMoreIconId;
        mSettingNotifIconId = settingNotifIconId;
        mSettingProviderIconId = settingProviderIconId;
        mSettingUnitsIconId = settingUnitsIconId;
        mSettingThemeIconId = settingThemeIconId;
        mSettingAboutAppIconId = settingAboutAppIconId;
        mEditIconId = editIconId;
        mDeleteIconId = deleteIconId;
        mWindArrowIconId = windArrowIconId;
        mRaindropIconId = raindropIconId;
        mRaindropZeroIconId = raindropZeroIconId;
        mToolbarMainMenu = toolbarMainMenu;
        mToolbarArrow = toolbarArrow;
        mToolbarClose = toolbarClose;
        mMapImageId = mapImageId;
        mShareIconId = shareIconId;
    }


    /**
     * Like the other getters, this returns the id stored at construction without resolving it; for
     * example, BLACK gives R.color.colorPrimary here.
     */
    public int getToolbarColor() {
        return mToolbarColor;
    }

    /**
     * Both constants return R.color.colorPrimaryDark, so the status-bar color does not differ
     * between themes.
     */
    public int getStatusbarColor() {
        return mStatusbarColor;
    }

    public int getColorAccent() {
        return mColorAccent;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getSecondTextColor() {
        return mSecondTextColor;
    }

    public int getWindowBackground() {
        return mWindowBackground;
    }

    public int getPopupBackground() {
        return mPopupBackground;
    }

    public int getWeatherBlockBackColor() {
        return mWeatherBlockBackColor;
    }

    public int getDialogStyle() {
        return mDialogStyle;
    }

    public int getPopupStyle() {
        return mPopupStyle;
    }

    /**
     * Returns a menu resource id to inflate, not a drawable; BLUE supplies
     * navigation_location_more_blue.
     */
    public int getNavPopupMenuId() {
        return mNavPopupMenuId;
    }

    public int getNavCurrentLocIconId() {
        return mNavCurrentLocIconId;
    }

    public int getNavAddPlaceIconId() {
        return mNavAddPlaceIconId;
    }

    public int getNavMyPlacesIconId() {
        return mNavMyPlacesIconId;
    }

    public int getNavPlaceIconId() {
        return mNavPlaceIconId;
    }

    public int getNavMapIconId() {
        return mNavMapIconId;
    }

    public int getNavSettingsIconId() {
        return mNavSettingsIconId;
    }

    public int getNavHideArrowIconId() {
        return mNavHideArrowIconId;
    }

    public int getNavShowArrowIconId() {
        return mNavShowArrowIconId;
    }

    public int getNavMoreIconId() {
        return mNavMoreIconId;
    }

    public int getSettingNotifIconId() {
        return mSettingNotifIconId;
    }

    public int getSettingProviderIconId() {
        return mSettingProviderIconId;
    }

    public int getSettingUnitsIconId() {
        return mSettingUnitsIconId;
    }

    public int getSettingThemeIconId() {
        return mSettingThemeIconId;
    }

    public int getSettingAboutAppIconId() {
        return mSettingAboutAppIconId;
    }

    public int getEditIconId() {
        return mEditIconId;
    }

    public int getDeleteIconId() {
        return mDeleteIconId;
    }

    public int getWindArrowIconId() {
        return mWindArrowIconId;
    }

    /**
     * Two separate drawable ids, one for raindrop and one for raindrop_zero; choosing between them
     * is up to the caller.
     */
    public int getRaindropIconId() {
        return mRaindropIconId;
    }

    public int getRaindropZeroIconId() {
        return mRaindropZeroIconId;
    }

    /**
     * A menu id (main or main_blue), unlike the neighbouring toolbar getters, which return
     * drawable ids.
     */
    public int getToolbarMainMenu() {
        return mToolbarMainMenu;
    }

    public int getToolbarArrow() {
        return mToolbarArrow;
    }

    public int getToolbarClose() {
        return mToolbarClose;
    }

    public int getSunsetFillAreaColor() {
        return mSunsetFillAreaColor;
    }

    public int getShareIconId() {
        return mShareIconId;
    }

    public int getMapImageId() {
        return mMapImageId;
    }

    /**
     * For BLUE this returns the same id as getPrecipitationColor and getMoreAppsTextColor.
     */
    public int getWindColor() {
        return mWindColor;
    }

    public int getPrecipitationColor() {
        return mPrecipitationColor;
    }

    public int getAirPollutionIndexColor() {
        return mAirPollutionIndexColor;
    }

    public int getMoreAppsTextColor() {
        return mMoreAppsTextColor;
    }

    /**
     * Both themes return night_line_color_blue here.
     */
    public int getSunsetNightLinesColor() {
        return mSunsetNightLinesColor;
    }

    public int getSunsetMoonNightColor() {
        return mSunsetMoonNightColor;
    }

    /**
     * A string resource id for the theme's display name, taken from the first constructor
     * argument.
     */
    public int getThemeTitleResourceId() {
        return mThemeTitleResourceId;
    }

    /**
     * For BLUE this equals getViewOffColor and getColorAccent, so the on and off states share one
     * color in that theme; BLACK passes distinct dark_theme_view_on_color and
     * dark_theme_view_off_color.
     */
    public int getViewOnColor() {
        return mViewOnColor;
    }

    public int getViewOffColor() {
        return mViewOffColor;
    }
}
