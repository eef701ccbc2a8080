/*
 * Maps an air-pollution index onto six levels by upper bounds, and supplies each level's title and
 * description resources. The bounds are, in order, 50, 100, 150, 200, 300 and Integer.MAX_VALUE.
 */
package qualelix.weather.forecast.enums;

import qualelix.weather.forecast.R;

/**
 * Enum which include all air pollution levels and descriptions for each level.
 */

public enum AirPollutionEnum {
    GOOD(50,
            R.string.good_air_poll_title,
            R.string.good_air_poll_description),
    MODERATE(100,
            R.string.moderate_air_poll_title,
            R.string.moderate_air_poll_description),
    UNHEALTHY_FOR_SENSITIVE_GROUPS(150,
            R.string.unhealthy_groups_air_poll_title,
            R.string.unhealthy_groups_air_poll_description),
    UNHEALTHY(200,
            R.string.unhealthy_air_poll_title,
            R.string.unhealthy_air_poll_description),
    VERY_UNHEALTHY(300,
            R.string.very_unhealthy_air_poll_title,
            R.string.very_unhealthy_air_poll_description),
    HAZARDOUS(Integer.MAX_VALUE,
            R.string.hazardous_air_poll_title,
            R.string.hazardous_air_poll_description),
    ;

    /**
     * Inclusive upper bound of the level. Constants must stay in ascending order of this value for
     * the lookup below to work.
     */
    private int mAirPollutionIndex;
    private int mAirPollutionTitleRes;
    private int mAirPollutionDescriptionRes;

    AirPollutionEnum(int airPollutionIndex,
                     int airPollutionTitle,
                     int airPollutionDescription) {
        mAirPollutionIndex = airPollutionIndex;
        mAirPollutionTitleRes = airPollutionTitle;
        mAirPollutionDescriptionRes = airPollutionDescription;
    }

    /**
     * Returns the first level whose bound is at least the index. For example, 100 gives MODERATE
     * and 120 gives UNHEALTHY_FOR_SENSITIVE_GROUPS. The loop stops as soon as a level is found.
     * NaN, or a value above every bound, matches no level and falls back to GOOD.
     */
    public static AirPollutionEnum getLevelFromIndex(float index) {
        AirPollutionEnum airPollutionEnum = null;
        for (int i = 0; i < AirPollutionEnum.values().length
                && airPollutionEnum == null; i++) {
            if (AirPollutionEnum.values()[i].mAirPollutionIndex - index >= 0) {
                airPollutionEnum = AirPollutionEnum.values()[i];
            }
        }
        if (airPollutionEnum == null) {
            airPollutionEnum = GOOD;
        }
        return airPollutionEnum;
    }

    /**
     * Returns the bounds in declaration order. A non-null maxValue replaces the last, unbounded
     * entry, so 500 gives 50, 100, 150, 200, 300, 500.
     */
    public static int[] getAirPollutionIndexValues(Integer maxValue) {
        int[] result = new int[values().length];
        for (int i = 0; i < result.length; i++) {
            result[i] = values()[i].mAirPollutionIndex;
        }
        if (maxValue != null) {
            result[result.length - 1] = maxValue;
        }
        return result;
    }

    public int getAirPollutionTitleRes() {
        return mAirPollutionTitleRes;
    }

    public int getAirPollutionDescriptionRes() {
        return mAirPollutionDescriptionRes;
    }
}
