/*
 * Maps weather readings from several providers onto nine shared conditions, and gives each
 * condition its header and notification drawables. Callers pass a current or daily model along
 * with the chosen provider. The model overloads send OpenWeatherMap and Dark Sky to the
 * icon-string lookup and every other provider to the numeric-id lookup, and both lookups fall back
 * to CLEAR_SKY when nothing matches. isDay works out day or night separately, from the icon text
 * or the model's daylight flag, and that boolean then picks the drawable. Other icon tables are
 * indexed by ordinal(), so they rely on the declaration order of these constants.
 */
package qualelix.weather.forecast.enums;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;

public enum WeatherConditionEnum {
    /**
     * Each constant lists, in order: the OpenWeatherMap code matched as a substring, AccuWeather
     * day ids, AccuWeather night ids, Apixu ids, Dark Sky day and night icon names (null where
     * there are none), then the day header, night header, day notification and night notification
     * drawables.
     */
    CLEAR_SKY("01",
            new int[]{1, 2},
            new int[]{33, 34},
            new int[]{1000},
            new String[]{"clear-day"},
            new String[]{"clear-night"},
            R.drawable.clear_sky_day_header,
            R.drawable.clear_sky_night_header,
            R.drawable.clear_sky_notif,
            R.drawable.clear_sky_night_notif),

    FEW_CLOUDS("02",
            new int[]{3, 4},
            new int[]{35, 36},
            new int[]{1003},
            new String[]{"partly-cloudy-day"},
            new String[]{"partly-cloudy-night"},
            R.drawable.few_clouds_day_header,
            R.drawable.few_clouds_night_header,
            R.drawable.few_clouds_notif,
            R.drawable.few_clouds_night_notif),

    SCATTERED_CLOUDS("03",
            new int[]{5, 6},
            new int[]{37, 38},
            new int[]{1006},
            new String[]{"cloudy"},
            null,
            R.drawable.scattered_clouds_day_header,
            R.drawable.scattered_clouds_night_header,
            R.drawable.scattered_clouds_notif,
            R.drawable.scattered_clouds_notif),

    /**
     * AccuWeather ids 7 and 8 appear in both the day and night arrays, and either array resolves
     * them to this constant.
     */
    BROKEN_CLOUDS("04",
            new int[]{7, 8},
            new int[]{7, 8},
            new int[]{1009, 1063},
            null,
            null,
            R.drawable.broken_clouds_day_header,
            R.drawable.broken_clouds_night_header,
            R.drawable.broken_clouds_notif,
            R.drawable.broken_clouds_notif),

    SHOWER_RAIN("09",
            new int[]{12},
            new int[]{39, 40},
            new int[]{1171, 1192, 1195, 1201, 1243, 1246},
            null,
            null,
            R.drawable.shower_rain_day_header,
            R.drawable.shower_rain_night_header,
            R.drawable.shower_rain_notif, R.drawable.shower_rain_notif),

    RAIN("10",
            new int[]{13, 14},
            new int[]{18},
            new int[]{1069, 1150, 1153, 1168, 1180, 1180, 1183, 1186, 1189, 1198, 1240, 1249, 1252},
            new String[]{"rain"},
            null,
            R.drawable.rain_day_header,
            R.drawable.rain_night_header,
            R.drawable.rain_notif,
            R.drawable.rain_night_notif),

    THUNDERSTORM("11",
            new int[]{15, 16, 17},
            new int[]{41, 42},
            new int[]{1087, 1273, 1276, 1279, 1282},
            null,
            null,
            R.drawable.thunderstorm_day_header,
            R.drawable.thunderstorm_night_header,
            R.drawable.thunderstorm_notif,
            R.drawable.thunderstorm_notif),

    /**
     * The Apixu ids need no sorting, because the lookup scans each array linearly, so the trailing
     * 1072, 1117 and 1114 are found like the rest.
     */
    SNOW("13",
            new int[]{19, 29},
            new int[]{20, 21, 22, 23, 24, 25, 26, 27, 28},
            new int[]{1066, 1204, 1207, 1210, 1213, 1216, 1219, 1222, 1225, 1237, 1255, 1258, 1261, 1264, 1072, 1117, 1114},
            new String[]{"snow"},
            null,
            R.drawable.snow_day_header,
            R.drawable.snow_night_header,
            R.drawable.snow_notif,
            R.drawable.snow_notif),

    MIST("50",
            new int[]{11},
            new int[]{11},
            new int[]{1147, 1135, 1030},
            new String[]{"fog"},
            null,
            R.drawable.mist_day_header,
            R.drawable.mist_night_header,
            R.drawable.mist_notif, R.drawable.mist_notif);

    /**
     * Tested with String.contains against the status icon, so an icon such as "10n" resolves
     * through its "10".
     */
    private String mOpenweatherConditionString;

    /**
     * The id lookup searches the day array before the night array, and it reads .length without a
     * null check, so neither array may be null.
     */
    private int[] mAccuweatherDayConditionId;

    private int[] mAccuweatherNightConditionId;

    /**
     * Read without a null check in the APIXU branch, so every constant must pass a non-null array.
     */
    private int[] mApixuConditionId;

    /**
     * Compared with exact equals for Dark Sky icons, and a null array means this constant is
     * skipped by the null checks.
     */
    private String[] mDarkSkyDayConditionString;

    private String[] mDarkSkyNightConditionString;

    private int mIconDayHeader;

    private int mIconNightHeader;

    /**
     * Several constants pass the same drawable for both notification slots, so their day and night
     * notifications look alike.
     */
    private int mNotificationDayImageRes;

    private int mNotificationNightImageRes;

    WeatherConditionEnum(String openweatherConditionString,
                         int[] accuweatherDayConditionId, int[] accuweatherNightConditionId,
                         int[] apixuConditionId,
                         String[] darkSkyDayConditionString,
                         String[] darkSkyNightConditionString,
                         int iconDayHeader, int iconNightHeader,
                         int notificationDayImageRes,
                         int notificationNightImageRes) {
        mOpenweatherConditionString = openweatherConditionString;
        mAccuweatherDayConditionId = accuweatherDayConditionId;
        mAccuweatherNightConditionId = accuweatherNightConditionId;
        mApixuConditionId = apixuConditionId;
        mDarkSkyDayConditionString = darkSkyDayConditionString;
        mDarkSkyNightConditionString = darkSkyNightConditionString;
        mIconDayHeader = iconDayHeader;
        mIconNightHeader = iconNightHeader;
        mNotificationDayImageRes = notificationDayImageRes;
        mNotificationNightImageRes = notificationNightImageRes;
    }

    /**
     * A null icon counts as day. For OpenWeatherMap any "d" in the icon means day: "01d" is day
     * and "01n" is night. Other providers count as day unless the icon contains "night", so
     * "clear-night" is night and "partly-cloudy-day" is day.
     */
    public static boolean isIconDay(CurrentBaseWeatherModel weatherModel, WeatherApiEnum weatherApiEnum) {
        switch (weatherApiEnum) {
            case OPENWEATHERMAP:
                return weatherModel.getIcon() == null || weatherModel.getIcon().contains("d");
            default:
                return weatherModel.getIcon() == null || !weatherModel.getIcon().contains("night");
        }
    }

    /**
     * Only Dark Sky and OpenWeatherMap read day or night from the icon text, and every other
     * provider uses the model's own daylight flag.
     */
    public static boolean isDay(CurrentBaseWeatherModel weatherModel, WeatherApiEnum weatherApiEnum) {
        boolean isDay;
        switch (weatherApiEnum) {
            case DARK_SKY:
            case OPENWEATHERMAP:
                isDay = isIconDay(weatherModel, weatherApiEnum);
                break;
            default:
                isDay = weatherModel.isIsDaylight();
                break;
        }
        return isDay;
    }

    /**
     * Returns the first constant, in declaration order, whose code or Dark Sky name fits the icon.
     * A null icon or no match gives CLEAR_SKY.
     */
    public static WeatherConditionEnum getCurrentCondition(String statusIcon, WeatherApiEnum weatherApiEnum) {
        WeatherConditionEnum result = null;
        if (statusIcon != null) {
            // The loop condition stops at the first constant that matched, so when one string
            // holds several codes the earlier constant wins.
            for (int i = 0; i < WeatherConditionEnum.values().length && result == null; i++) {
                switch (weatherApiEnum) {
                    case DARK_SKY:
                        if (WeatherConditionEnum.values()[i].mDarkSkyDayConditionString != null) {
                            for (int j = 0; j < WeatherConditionEnum.values()[i].mDarkSkyDayConditionString.length &&
                                    result == null; j++) {
                                if (WeatherConditionEnum.values()[i].mDarkSkyDayConditionString[j].equals(statusIcon)) {
                                    result = WeatherConditionEnum.values()[i];
                                }
                            }
                        }
                        if (result == null &&
                                WeatherConditionEnum.values()[i].mDarkSkyNightConditionString != null) {
                            for (int j = 0; j < WeatherConditionEnum.values()[i].mDarkSkyNightConditionString.length &&
                                    result == null; j++) {
                                if (WeatherConditionEnum.values()[i].mDarkSkyNightConditionString[j].equals(statusIcon)) {
                                    result = WeatherConditionEnum.values()[i];
                                }
                            }
                        }
                        // Dark Sky icons also get the substring test on the code, so a code-style
                        // string still resolves under this provider.
                        if (statusIcon.contains(WeatherConditionEnum.values()[i].mOpenweatherConditionString)) {
                            result = WeatherConditionEnum.values()[i];
                        }
                        break;
                    // OpenWeatherMap and any other provider use only the substring test. For
                    // example, "13d" contains none of "01" through "11" and stops at SNOW.
                    default:
                        if (statusIcon.contains(WeatherConditionEnum.values()[i].mOpenweatherConditionString)) {
                            result = WeatherConditionEnum.values()[i];
                        }
                }
            }
        }
        // This fallback means the method never returns null.
        if (result == null) {
            result = CLEAR_SKY;
        }
        return result;
    }

    /**
     * Ids of zero or below skip the search. The outer loop visits every constant, but each inner
     * loop stops once result is set, so the first match in declaration order is kept.
     */
    public static WeatherConditionEnum getCurrentCondition(int id, WeatherApiEnum weatherApiEnum) {
        WeatherConditionEnum result = null;
        if (id > 0) {
            for (int i = 0; i < WeatherConditionEnum.values().length; i++) {
                WeatherConditionEnum conditionEnum = WeatherConditionEnum.values()[i];
                // Providers other than APIXU and ACCUWEATHER have no case here, so this overload
                // always gives them CLEAR_SKY.
                switch (weatherApiEnum) {
                    case APIXU:
                        // Example: Apixu id 1063 is missing from CLEAR_SKY, FEW_CLOUDS and
                        // SCATTERED_CLOUDS, and is found in BROKEN_CLOUDS.
                        for (int j = 0; j < conditionEnum.mApixuConditionId.length && result == null; j++) {
                            if (conditionEnum.mApixuConditionId[j] == id) {
                                result = conditionEnum;
                            }
                        }
                        break;
                    // Each constant's day ids are checked before its night ids. AccuWeather 18
                    // misses every earlier constant and RAIN's day ids 13 and 14, then matches
                    // RAIN's night array.
                    case ACCUWEATHER:
                        for (int j = 0; j < conditionEnum.mAccuweatherDayConditionId.length && result == null; j++) {
                            if (conditionEnum.mAccuweatherDayConditionId[j] == id) {
                                result = conditionEnum;
                            }
                        }
                        for (int j = 0; j < conditionEnum.mAccuweatherNightConditionId.length && result == null; j++) {
                            if (conditionEnum.mAccuweatherNightConditionId[j] == id) {
                                result = conditionEnum;
                            }
                        }
                        break;
                }
            }
        }
        if (result == null) {
            result = CLEAR_SKY;
        }
        return result;
    }

    /**
     * Picks the lookup by provider: the icon text for OpenWeatherMap and Dark Sky, and the numeric
     * weather id for all others.
     */
    public static WeatherConditionEnum getCurrentCondition(CurrentBaseWeatherModel currentModel, WeatherApiEnum weatherApiEnum) {
        WeatherConditionEnum weatherConditionEnum;
        switch (weatherApiEnum) {
            case OPENWEATHERMAP:
            case DARK_SKY:
                weatherConditionEnum = WeatherConditionEnum.getCurrentCondition(currentModel.getIcon(), weatherApiEnum);
                break;
            default:
                weatherConditionEnum = WeatherConditionEnum.getCurrentCondition(currentModel.getWeatherId(), weatherApiEnum);
                break;
        }
        return weatherConditionEnum;
    }

    /**
     * Same routing as the current-weather overload, applied to a daily forecast entry.
     */
    public static WeatherConditionEnum getCurrentCondition(DailyWeatherModel currentModel, WeatherApiEnum weatherApiEnum) {
        WeatherConditionEnum weatherConditionEnum;
        switch (weatherApiEnum) {
            case OPENWEATHERMAP:
            case DARK_SKY:
                weatherConditionEnum = WeatherConditionEnum.getCurrentCondition(currentModel.getIcon(), weatherApiEnum);
                break;
            default:
                weatherConditionEnum = WeatherConditionEnum.getCurrentCondition(currentModel.getWeatherId(), weatherApiEnum);
                break;
        }
        return weatherConditionEnum;
    }

    /**
     * Returns the day drawable when isDay is true and the night one otherwise. For constants such
     * as SNOW both are the same resource.
     */
    public int getNotificationImageRes(boolean isDay) {
        return isDay ? mNotificationDayImageRes : mNotificationNightImageRes;
    }

    public int getHeaderIcon(boolean isDay) {
        return isDay ? mIconDayHeader : mIconNightHeader;
    }
}
