/*
 * Provides the static widget icon sets as drawable resource ids, each with day and night arrays
 * holding one drawable per WeatherConditionEnum constant in its declaration order.
 * getIconsConstant turns an index into a set and falls back to the first set when the index is out
 * of range. getIdIcon then picks the drawable for a condition and a day flag by the condition's
 * ordinal. Title and detail string ids describe each set.
 */
package qualelix.weather.forecast.enums;

import qualelix.weather.forecast.R;

public enum WidgetStyleIconEnum {

    /**
     * Arrays must keep nine entries in the order CLEAR_SKY, FEW_CLOUDS, SCATTERED_CLOUDS,
     * BROKEN_CLOUDS, SHOWER_RAIN, RAIN, THUNDERSTORM, SNOW, MIST, because getIdIcon indexes them
     * by ordinal without a bounds check.
     */
    DEFAULT_STATIC_ICONS(
            new int[]{
                    R.drawable.clear_sky_mini,
                    R.drawable.few_clouds_mini,
                    R.drawable.scattered_clouds_mini,
                    R.drawable.broken_clouds_mini,
                    R.drawable.shower_rain_mini,
                    R.drawable.rain_mini,
                    R.drawable.thunderstorm_mini,
                    R.drawable.snow_mini,
                    R.drawable.mist_mini,
            },
            new int[]{
                    R.drawable.clear_sky_night_mini,
                    R.drawable.few_clouds_night_mini,
                    R.drawable.scattered_clouds_mini,
                    R.drawable.broken_clouds_mini,
                    R.drawable.shower_rain_mini,
                    R.drawable.rain_night_mini,
                    R.drawable.thunderstorm_mini,
                    R.drawable.snow_mini,
                    R.drawable.mist_mini,
            },
            R.string.default_s_icon_title,
            R.string.default_icon_detail),

    /**
     * As in the other sets, the night array reuses the day drawable except for clear sky, few
     * clouds and rain, which have night versions.
     */
    LIGHT_STATIC_ICONS(
            new int[]{
                    R.drawable.clear_sky_mini_style_three,
                    R.drawable.few_clouds_mini_style_three,
                    R.drawable.scattered_clouds_mini_style_three,
                    R.drawable.broken_clouds_mini_style_three,
                    R.drawable.shower_rain_mini_style_three,
                    R.drawable.rain_mini_style_three,
                    R.drawable.thunderstorm_mini_style_three,
                    R.drawable.snow_mini_style_three,
                    R.drawable.mist_mini_style_three,
            },
            new int[]{
                    R.drawable.clear_sky_night_mini_style_three,
                    R.drawable.few_clouds_night_mini_style_three,
                    R.drawable.scattered_clouds_mini_style_three,
                    R.drawable.broken_clouds_mini_style_three,
                    R.drawable.shower_rain_mini_style_three,
                    R.drawable.rain_night_mini_style_three,
                    R.drawable.thunderstorm_mini_style_three,
                    R.drawable.snow_mini_style_three,
                    R.drawable.mist_mini_style_three,
            },
            R.string.default_light_s_icon_title,
            R.string.default_icon_detail),

    /**
     * Index 2. Its title and detail strings are the same ones used by
     * WeatherConditionIconsEnum.CLIMACONS_STATIC_ICONS.
     */
    CLIMACONS_STATIC_ICONS(new int[]{
            R.drawable.clear_sky_mini_style_two,
            R.drawable.few_clouds_mini_style_two,
            R.drawable.scattered_clouds_mini_style_two,
            R.drawable.broken_clouds_mini_style_two,
            R.drawable.shower_rain_mini_style_two,
            R.drawable.rain_mini_style_two,
            R.drawable.thunderstorm_mini_style_two,
            R.drawable.snow_mini_style_two,
            R.drawable.mist_mini_style_two,
    }, new int[]{
            R.drawable.clear_sky_night_mini_style_two,
            R.drawable.few_clouds_night_mini_style_two,
            R.drawable.scattered_clouds_mini_style_two,
            R.drawable.broken_clouds_mini_style_two,
            R.drawable.shower_rain_mini_style_two,
            R.drawable.rain_night_mini_style_two,
            R.drawable.thunderstorm_mini_style_two,
            R.drawable.snow_mini_style_two,
            R.drawable.mist_mini_style_two,
    },
            R.string.climacons_s_icon_title,
            R.string.climacons_s_icon_detail);


    private int[] mDayIconIds;

    private int[] mNightIconIds;

    private int mTitleResId;

    private int mDetailResId;

    WidgetStyleIconEnum(int[] dayIconIds,
                        int[] nightIconIds, int titleResId, int detailResId) {
        mDayIconIds = dayIconIds;
        mNightIconIds = nightIconIds;
        mTitleResId = titleResId;
        mDetailResId = detailResId;
    }

    /**
     * Negative or too-large indexes select DEFAULT_STATIC_ICONS; for example, 3 or -1 becomes 0.
     */
    public static WidgetStyleIconEnum getIconsConstant(int index) {
        if (WidgetStyleIconEnum.values().length <= index || index < 0) {
            index = 0;
        }

        return WidgetStyleIconEnum.values()[index];
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public int getDetailResId() {
        return mDetailResId;
    }

    /**
     * Looks up by ordinal. THUNDERSTORM has ordinal 6, so with isDay false under
     * LIGHT_STATIC_ICONS this returns thunderstorm_mini_style_three, the same id as by day.
     */
    public int getIdIcon(WeatherConditionEnum weatherCondition, boolean isDay) {
        int index = weatherCondition.ordinal();

        int resultIcon;
        if (isDay) {
            resultIcon = mDayIconIds[index];
        } else {
            resultIcon = mNightIconIds[index];
        }
        return resultIcon;
    }
}
