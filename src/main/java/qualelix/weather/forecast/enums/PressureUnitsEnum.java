/*
 * Pressure unit choices with their label resources; a stored index picks a unit through
 * getItemFromIndex, and getConvertedValue rescales a raw value for that unit.
 */
package qualelix.weather.forecast.enums;

import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.utils.ConverterUtils;

public enum PressureUnitsEnum{
    HPA(R.string.unit_hpa),
    MM(R.string.unit_mm);

    private int mStringUnitRes;

    PressureUnitsEnum(int stringUnitRes){
        this.mStringUnitRes = stringUnitRes;
    }

    public int getStringResValue(){
        return mStringUnitRes;
    }

    /**
     * An out-of-range index, such as 5, falls back to HPA.
     */
    public static PressureUnitsEnum getItemFromIndex(int index){
        PressureUnitsEnum result = PressureUnitsEnum.HPA;
        if (PressureUnitsEnum.values().length > index && index >= 0){
            result = PressureUnitsEnum.values()[index];
        }
        return result;
    }

    public static List<Integer> getStringResValues(){
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < values().length; i++){
            result.add(values()[i].getStringResValue());
        }
        return result;
    }

    /**
     * Only MM converts, through ConverterUtils.getMmFromHpa; HPA keeps the input, so 1013.0 stays
     * 1013.0.
     */
    public double getConvertedValue(double value){
        double result = value;
        switch (this){
            case MM:
                result = ConverterUtils.getMmFromHpa(value);
                break;
        }
        return result;
    }
}
