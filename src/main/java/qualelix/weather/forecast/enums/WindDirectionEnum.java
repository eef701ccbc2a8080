/*
 * Maps a wind bearing in degrees to a compass direction and to that direction's full and short
 * string resources. getWindDirection checks every constant and returns the one whose degree is
 * closest to the input. The constants are eight points 45 degrees apart, plus a 360 entry that
 * wraps back to north.
 */
package qualelix.weather.forecast.enums;

import qualelix.weather.forecast.R;

public enum WindDirectionEnum {
    N(0, R.string.north_wind, R.string.north_short_wind),
    NE(45, R.string.north_eastern_wind, R.string.north_eastern_short_wind),
    E(90, R.string.east_wind, R.string.east_short_wind),
    ES(135, R.string.south_eastern_wind, R.string.south_eastern_short_wind),
    S(180, R.string.south_wind, R.string.south_short_wind),
    SW(225, R.string.south_west_wind, R.string.south_west_short_wind),
    W(270, R.string.west_wind, R.string.west_short_wind),
    WN(315, R.string.north_west_wind, R.string.north_west_short_wind),
    /**
     * NN reuses N's resources, so bearings near 360 are shown as north. N is already built when
     * NN's arguments are read.
     */
    NN(360, N.mDescriptionRes, N.mShortDescriptionRes);

    int mWindDegree;
    int mDescriptionRes;
    int mShortDescriptionRes;

    WindDirectionEnum(int windDegreeIn, int descriptionResIn, int shortDescriptionResIn) {
        mWindDegree = windDegreeIn;
        mDescriptionRes = descriptionResIn;
        mShortDescriptionRes = shortDescriptionResIn;
    }

    public int getDescriptionRes() {
        return mDescriptionRes;
    }

    public int getShortDescriptionRes() {
        return mShortDescriptionRes;
    }

    public static WindDirectionEnum getWindDirection(int windDegree) {
        WindDirectionEnum windDir = NN;
        int position = Integer.MAX_VALUE;
        int minDifference = Integer.MAX_VALUE;

        // The strict comparison keeps the earlier constant on a tie. For example, 350 is 35 from
        // WN and 10 from NN, so it gives NN. 22 gives N over NE, bearings past 360 land on NN, and
        // negative ones land on N.
        for (int i = 0; i < values().length; i ++) {
            int currentValue = Math.abs(values()[i].mWindDegree - windDegree);
            if (currentValue < minDifference) {
                position = i;
                minDifference = currentValue;
            }
        }

        if (position != Integer.MAX_VALUE) {
            windDir = values()[position];
        }
        return windDir;
    }
}
