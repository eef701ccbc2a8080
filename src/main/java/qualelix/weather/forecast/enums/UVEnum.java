/*
 * Maps a UV index value to a severity level using inclusive upper bounds.
 */
package qualelix.weather.forecast.enums;

import qualelix.weather.forecast.R;

public enum UVEnum {
    LOW(2.9f, R.string.low_uv),
    MODERATE(5.9f, R.string.moderate_uv),
    HIGH(7.9f, R.string.high_uv),
    VERY_HIGH(10.9f, R.string.very_high_uv),
    EXTREME(Integer.MAX_VALUE, R.string.extreme);

    private int mUvDescriptionRes;
    private float mUVIndex;

    UVEnum(float UVIndex, int uvDescriptionRes) {
        mUvDescriptionRes = uvDescriptionRes;
        mUVIndex = UVIndex;
    }

    public static UVEnum getLevelFromIndex(float uiIndex) {
        UVEnum result = null;
        for (int i = 0; i < UVEnum.values().length && result == null; ++i) {
            // Takes the first bound at or above the value: 6.0 skips 2.9 and 5.9 and gets HIGH,
            // and negatives get LOW. NaN matches nothing, so the fallback below returns LOW.
            if (UVEnum.values()[i].mUVIndex - uiIndex >= 0) {
                result = UVEnum.values()[i];
            }
        }
        if (result == null) {
            result = LOW;
        }

        return result;
    }

    public int getUvDescriptionRes() {
        return mUvDescriptionRes;
    }
}
