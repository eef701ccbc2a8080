/*
 * Lists the two distance units, each with its label string resource. Visibility is converted from
 * kilometres only for miles.
 */
package qualelix.weather.forecast.enums;

import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.utils.ConverterUtils;

/**
 * Unit distance enum.
 */

public enum DistanceUnitsEnum {
    KILOMETER(R.string.unit_km),
    MILE(R.string.unit_mile);

    private int mStringUnitRes;

    DistanceUnitsEnum(int res) {
        mStringUnitRes = res;
    }

    /**
     * Input is in kilometres, as the parsers store it. Only MILE converts; KILOMETER returns the
     * value unchanged.
     */
    public double getVisibility(double kilometers) {
        double value;
        switch (this) {
            case MILE:
                value = ConverterUtils.getMileFromKm(kilometers);
                break;
            default:
                value = kilometers;
                break;
        }
        return value;
    }

    /**
     * The list follows declaration order, so position i holds the label of the constant with
     * ordinal i, with KILOMETER first.
     */
    public static List<Integer> getStringResValues() {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < values().length; i++) {
            result.add(values()[i].mStringUnitRes);
        }
        return result;
    }

    public int getStringResValue() {
        return mStringUnitRes;
    }
}
