/*
 * Lists the two time display modes, each with a string resource for its label and one for its
 * format pattern, and converts between positions in a label list and constants.
 */
package qualelix.weather.forecast.enums;

import qualelix.weather.forecast.R;

public enum TimeFormatEnum {
    HOURS_OF_DAY(R.string.hours_of_day_text, R.string.hours_of_day_pattern),
    AM_PM_OF_DAY(R.string.hours_am_pm_of_day_text, R.string.hours_am_pm_of_day_pattern);

    private int mResTimeFormatDescription;
    private int mResTimeFormatPattern;

    TimeFormatEnum(int resTimeFormatDescription, int resTimeFormatPattern) {
        mResTimeFormatDescription = resTimeFormatDescription;
        mResTimeFormatPattern = resTimeFormatPattern;
    }

    public static int[] getStringResValues() {
        // Labels come out in declaration order, so entry i matches getItemFromIndex(i).
        int[] result = new int[TimeFormatEnum.values().length];
        for (int i = 0; i < TimeFormatEnum.values().length; ++i) {
            result[i] = TimeFormatEnum.values()[i].mResTimeFormatDescription;
        }
        return result;
    }

    public static TimeFormatEnum getItemFromIndex(int index) {
        TimeFormatEnum result = HOURS_OF_DAY;
        // Out-of-range input falls back to HOURS_OF_DAY: index 1 gives AM_PM_OF_DAY, while -1 or 2
        // give HOURS_OF_DAY.
        if (TimeFormatEnum.values().length > index && 0 <= index) {
            result = TimeFormatEnum.values()[index];
        }
        return result;
    }

    public int getStringResValue() {
        return mResTimeFormatDescription;
    }

    public int getResTimeFormatPattern() {
        return mResTimeFormatPattern;
    }
}
