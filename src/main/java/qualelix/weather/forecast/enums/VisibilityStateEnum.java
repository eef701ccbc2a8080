/*
 * Classifies a visibility value into six levels, each ending at an inclusive upper bound.
 */
package qualelix.weather.forecast.enums;

import qualelix.weather.forecast.R;

public enum VisibilityStateEnum {
    VERY_BAD(0, R.string.very_bad_text),
    BAD(0.5, R.string.bad_text),
    AVERAGE(10, R.string.average_text),
    GOOD(20, R.string.good_text),
    VERY_GOOD(50, R.string.very_good_text),
    EXCLUSIVE(Double.MAX_VALUE, R.string.exclusive_text);

    private double mEndStateVisibility;
    private int mDescriptionRes;

    VisibilityStateEnum(double endStateVisibility, int descriptionRes) {
        mEndStateVisibility = endStateVisibility;
        mDescriptionRes = descriptionRes;
    }

    /**
     * @param visibility значение видимости
     * @return состояние видимости, соответствующее значению
     */
    public static VisibilityStateEnum getVisibilityState(double visibility) {
        VisibilityStateEnum result = null;

        boolean lessThanCurrentState = true;
        // Scans from EXCLUSIVE downward while the value still fits, keeping the lowest level that
        // does. For example, 15 fits 50 and 20 but not 10, giving GOOD; 0 gives VERY_BAD, whose
        // bound equals it.
        for (int i = VisibilityStateEnum.values().length - 1; 0 <= i && lessThanCurrentState; --i) {
            lessThanCurrentState = visibility <= VisibilityStateEnum.values()[i].mEndStateVisibility;
            if (lessThanCurrentState) {
                result = VisibilityStateEnum.values()[i];
            }
        }

        // Only reached when the very first comparison fails, as for NaN or positive infinity,
        // since every finite value fits Double.MAX_VALUE.
        if (result == null) {
            result = EXCLUSIVE;
        }
        return result;
    }

    public int getDescriptionRes() {
        return mDescriptionRes;
    }
}
