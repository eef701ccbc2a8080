/*
 * Temperature unit choices with full and short label resources, plus conversion of a raw value
 * into the chosen unit. getItemFromIndex maps a stored index to a unit, and the static
 * getConvertedValue combines that lookup with the conversion.
 */
package qualelix.weather.forecast.enums;

import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.utils.ConverterUtils;

public enum TempUnitsEnum{
    CELSIUS(R.string.unit_celsius, R.string.unit_short_celsius),
    FAHRENHEIT(R.string.unit_fahrenheit, R.string.unit_short_fahrenheit);

    private int mStringUnitRes;
    private int mStringShortUnitRes;

    TempUnitsEnum(int stringUnitRes, int stringShortUnitRes){
        this.mStringUnitRes = stringUnitRes;
        mStringShortUnitRes = stringShortUnitRes;
    }

    public int getStringResValue(){
        return mStringUnitRes;
    }

    public int getStringShortUnitRes(){
        return mStringShortUnitRes;
    }

    /**
     * Out-of-range indices fall back to CELSIUS.
     */
    public static TempUnitsEnum getItemFromIndex(int index){
        TempUnitsEnum result = TempUnitsEnum.CELSIUS;
        if (TempUnitsEnum.values().length > index && index >= 0){
            result = TempUnitsEnum.values()[index];
        }
        return result;
    }

    /**
     * Positions follow declaration order, so list index i matches getItemFromIndex(i).
     */
    public static List<Integer> getStringResValues(){
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < values().length; i++){
            result.add(values()[i].getStringResValue());
        }
        return result;
    }

    /**
     * CELSIUS returns the input unchanged; FAHRENHEIT passes it to
     * ConverterUtils.getFahrenheitFromCelsius.
     */
    public double getConvertedValue(double value){
        double result = value;
        switch (this){
            case FAHRENHEIT:
                result = ConverterUtils.getFahrenheitFromCelsius(value);
                break;
        }
        return result;
    }

    /**
     * Because the lookup falls back to CELSIUS, an invalid index such as 7 returns the value
     * untouched, e.g. 20.0 stays 20.0.
     */
    public static double getConvertedValue(int index, double value){
        double result = value;
        TempUnitsEnum tempUnitsEnum = getItemFromIndex(index);
        switch (tempUnitsEnum){
            case FAHRENHEIT:
                result = ConverterUtils.getFahrenheitFromCelsius(value);
                break;
        }
        return result;
    }
}
