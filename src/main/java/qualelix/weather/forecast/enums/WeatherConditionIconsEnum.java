/*
 * Holds the selectable sets of Lottie weather animations, each as day and night lists of asset
 * paths with one entry per WeatherConditionEnum constant. getIconsConstant picks a set by index,
 * and a condition plus a day flag then picks one path by the condition's ordinal.
 * setLottieAnimation first asks the application's resource utility for an icon set, and only when
 * that returns null does it fall back to the preference-selected constant here. Title and detail
 * string ids describe each set, and the animated flag tells moving sets from static ones.
 */
package qualelix.weather.forecast.enums;

import com.airbnb.lottie.LottieAnimationView;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.WeatherApplication;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.ResourcesUtils;

public enum WeatherConditionIconsEnum {

    /**
     * Both arrays must keep nine entries in WeatherConditionEnum order, clear sky through mist,
     * because lookups index them with ordinal(); a shorter array would throw
     * ArrayIndexOutOfBoundsException.
     */
    DEFAULT_ICONS(
            new String[]{
                    "default_a/clear_sky_default.json",
                    "default_a/few_clouds_default.json",
                    "default_a/scattered_clouds_default.json",
                    "default_a/broken_clouds_default.json",
                    "default_a/shower_rain_default.json",
                    "default_a/rain_default.json",
                    "default_a/storm_default.json",
                    "default_a/snow_default.json",
                    "default_a/mist_default.json"
            },
            new String[]{
                    "default_a/clear_sky_night_default.json",
                    "default_a/few_clouds_night_default.json",
                    "default_a/scattered_clouds_default.json",
                    "default_a/broken_clouds_default.json",
                    "default_a/shower_rain_night_default.json",
                    "default_a/rain_night_default.json",
                    "default_a/storm_default.json",
                    "default_a/snow_default.json",
                    "default_a/mist_default.json",
            }, true,
            R.string.default_icon_title,
            R.string.default_icon_detail),

    /**
     * Mixes folders: the clear-sky, cloud and mist entries reuse default_a assets, while shower,
     * rain, storm and snow come from default_s.
     */
    DEFAULT_STATIC_ICONS(
            new String[]{
                    "default_a/clear_sky_default.json",
                    "default_a/few_clouds_default.json",
                    "default_a/scattered_clouds_default.json",
                    "default_a/broken_clouds_default.json",
                    "default_s/shower_rain_s_default.json",
                    "default_s/rain_s_default.json",
                    "default_s/storm_default.json",
                    "default_s/snow_s_default.json",
                    "default_a/mist_default.json"
            },
            new String[]{
                    "default_a/clear_sky_night_default.json",
                    "default_a/few_clouds_night_default.json",
                    "default_a/scattered_clouds_default.json",
                    "default_a/broken_clouds_default.json",
                    "default_s/shower_rain_s_night_default.json",
                    "default_s/rain_s_night_default.json",
                    "default_s/storm_default.json",
                    "default_s/snow_s_default.json",
                    "default_a/mist_default.json",
            }, false,
            R.string.default_s_icon_title,
            R.string.default_icon_detail),

    /**
     * Declared before CLIMACONS_ICONS, so the index for this set is 2 and for CLIMACONS_ICONS it
     * is 3.
     */
    CLIMACONS_STATIC_ICONS(
            new String[]{
                    "climacons_s/clear_sky_default.json",
                    "climacons_s/few_clouds_default.json",
                    "climacons_s/scattered_clouds_default.json",
                    "climacons_s/broken_clouds_default.json",
                    "climacons_s/shower_rain_s_default.json",
                    "climacons_s/rain_s_default.json",
                    "climacons_s/storm_default.json",
                    "climacons_s/snow_s_default.json",
                    "climacons_s/mist_default.json"
            },
            new String[]{
                    "climacons_s/clear_sky_night_default.json",
                    "climacons_s/few_clouds_night_default.json",
                    "climacons_s/scattered_clouds_default.json",
                    "climacons_s/broken_clouds_default.json",
                    "climacons_s/shower_rain_s_default.json",
                    "climacons_s/rain_s_night_default.json",
                    "climacons_s/storm_default.json",
                    "climacons_s/snow_s_default.json",
                    "climacons_s/mist_default.json",
            }, false,
            R.string.climacons_s_icon_title,
            R.string.climacons_s_icon_detail),

    CLIMACONS_ICONS(
            new String[]{
                    "climacons_a/clear_sky_default.json",
                    "climacons_a/few_clouds_default.json",
                    "climacons_a/scattered_clouds_default.json",
                    "climacons_a/broken_clouds_default.json",
                    "climacons_a/shower_rain_default.json",
                    "climacons_a/rain_default.json",
                    "climacons_a/storm_default.json",
                    "climacons_a/snow_default.json",
                    "climacons_a/mist_default.json"
            },
            new String[]{
                    "climacons_a/clear_sky_night_default.json",
                    "climacons_a/few_clouds_night_default.json",
                    "climacons_a/scattered_clouds_default.json",
                    "climacons_a/broken_clouds_default.json",
                    "climacons_a/shower_rain_default.json",
                    "climacons_a/rain_night_default.json",
                    "climacons_a/storm_default.json",
                    "climacons_a/snow_default.json",
                    "climacons_a/mist_default.json",
            }, true,
            R.string.climacons_a_icon_title,
            R.string.climacons_s_icon_detail);


    /**
     * Indexed by WeatherConditionEnum ordinal. In the night array several entries repeat the day
     * path, such as cloudy, storm, snow and mist.
     */
    private String[] mDayAnimationIconJson;

    private String[] mNightAnimationIconJson;

    private boolean mIsAnimatedIcons;

    private int mTitleResId;

    private int mDetailResId;

    WeatherConditionIconsEnum(String[] dayAnimationIconJson,
                              String[] nightAnimationIconJson, boolean isAnimatedIcons,
                              int titleResId, int detailResId) {
        mDayAnimationIconJson = dayAnimationIconJson;
        mNightAnimationIconJson = nightAnimationIconJson;
        mIsAnimatedIcons = isAnimatedIcons;
        mTitleResId = titleResId;
        mDetailResId = detailResId;
    }

    /**
     * Negative or too-large indexes map to 0, so any stored value still gives a set. For example,
     * 4 or -1 gives DEFAULT_ICONS.
     */
    public static WeatherConditionIconsEnum getIconsConstant(int index) {
        if (WeatherConditionIconsEnum.values().length <= index || index < 0) {
            index = 0;
        }

        return WeatherConditionIconsEnum.values()[index];
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public int getDetailResId() {
        return mDetailResId;
    }

    /**
     * Returns an asset path for the Lottie view. Under CLIMACONS_ICONS with the BLUE theme,
     * FEW_CLOUDS, RAIN and BROKEN_CLOUDS get a "blue_" prefix, so RAIN at night becomes
     * "blue_climacons_a/rain_night_default.json". Other sets, themes and conditions return the
     * table entry unchanged.
     */
    public String getAnimationIconJson(WeatherConditionEnum weatherCondition, boolean isDay) {
        int index = weatherCondition.ordinal();
        String resultIcon;
        if (isDay) {
            resultIcon = mDayAnimationIconJson[index];
        } else {
            resultIcon = mNightAnimationIconJson[index];
        }
        // The theme is read only for CLIMACONS_ICONS, so the other sets never query shared
        // preferences here.
        switch (this) {
            case CLIMACONS_ICONS:
                ThemesEnum themesEnum = SharedPreferences.getTheme();
                switch (weatherCondition) {
                    case FEW_CLOUDS:
                    case RAIN:
                    case BROKEN_CLOUDS:
                        switch (themesEnum) {
                            case BLUE:
                                resultIcon = "blue_" + resultIcon;
                                break;
                        }
                        break;
                }
                break;
        }
        return resultIcon;
    }

    /**
     * True only for DEFAULT_ICONS and CLIMACONS_ICONS.
     */
    public boolean isAnimatedIcons() {
        return mIsAnimatedIcons;
    }

    /**
     * Prefers the application's current icon set and indexes its day or night array by the
     * condition's ordinal, so those arrays need the same nine-entry order. When that set is null,
     * the stored animated-icons index picks a constant here, and out-of-range values fall back to
     * DEFAULT_ICONS.
     */
    public static void setLottieAnimation(LottieAnimationView lottieAnimationView,
                                          WeatherConditionEnum weatherConditionEnum, boolean isDay) {
        ResourcesUtils.IconSet iconSet = WeatherApplication.
                getResourcesUtils().getCurrentAnimationAppIconSet();
        if (iconSet != null) {
            lottieAnimationView.setAnimation(isDay ? iconSet.
                    getDayJson()[weatherConditionEnum.ordinal()] :
                    iconSet.getNightJson()[weatherConditionEnum.ordinal()]);
        } else {
            lottieAnimationView.setAnimation(WeatherConditionIconsEnum.
                    getIconsConstant(SharedPreferences.
                            getIndexWeatherAnimatedIcons()).
                    getAnimationIconJson(weatherConditionEnum, isDay));
        }
    }
}
