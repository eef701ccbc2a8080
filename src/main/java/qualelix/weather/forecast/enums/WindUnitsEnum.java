/*
 * Lists the wind speed units a user can pick with their label resources, and converts a speed
 * given in metres per second into the chosen unit. Units are addressed by position:
 * getStringResValues returns labels in declaration order, and getItemFromIndex and the static
 * getConvertedValue turn that same position back into a unit. Reordering the constants therefore
 * changes what a stored index means.
 */
package qualelix.weather.forecast.enums;

import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.utils.ConverterUtils;

public enum WindUnitsEnum {
    MS(R.string.unit_m_s),
    KMH(R.string.unit_km_h),
    MH(R.string.unit_m_h);

    private int mStringUnitRes;

    WindUnitsEnum(int res) {
        mStringUnitRes = res;
    }

    /**
     * Any index outside 0..length-1, such as -1 or 3, falls back to MS.
     */
    public static WindUnitsEnum getItemFromIndex(int index) {
        WindUnitsEnum result = MS;
        if (WindUnitsEnum.values().length > index && index >= 0) {
            result = WindUnitsEnum.values()[index];
        }
        return result;
    }

    public static List<Integer> getStringResValues() {
        List<Integer> resList = new ArrayList<>();
        for (int i = 0; i < WindUnitsEnum.values().length; i++) {
            resList.add(WindUnitsEnum.values()[i].mStringUnitRes);
        }
        return resList;
    }

    /**
     * Same conversion as the instance method, applied after resolving the index. An out-of-range
     * index resolves to MS, so the value comes back unchanged.
     */
    public static double getConvertedValue(int currentItem, double originalWindValue) {
        WindUnitsEnum mWindUnit = WindUnitsEnum.getItemFromIndex(currentItem);
        double resultSpeed;
        switch (mWindUnit) {
            case KMH:
                resultSpeed = ConverterUtils.getKmHFromMS(originalWindValue);
                break;
            case MH:
                resultSpeed = ConverterUtils.getMHFromMS(originalWindValue);
                break;
            default:
                resultSpeed = originalWindValue;
                break;
        }
        return resultSpeed;
    }

    public int getStringResValue() {
        return mStringUnitRes;
    }

    /**
     * MS reaches the default branch and gets the input back unchanged.
     */
    public double getConvertedValue(double originalWindValue) {
        double resultSpeed;
        switch (this) {
            case KMH:
                resultSpeed = ConverterUtils.getKmHFromMS(originalWindValue);
                break;
            case MH:
                resultSpeed = ConverterUtils.getMHFromMS(originalWindValue);
                break;
            default:
                resultSpeed = originalWindValue;
                break;
        }
        return resultSpeed;
    }
}
