/*
 * Static unit conversions for pressure, speed, temperature and distance, each a fixed-factor
 * multiplication or division.
 */
package qualelix.weather.forecast.utils;

public class ConverterUtils {

    public static double getMmFromHpa(double hpa) {
        double mmInHpa = 0.750062;
        return hpa * mmInHpa;
    }

    public static double getKmHFromMS(double ms) {
        double msInKmS = 3.6;
        return ms * msInKmS;
    }

    public static double getMSFromKmH(double kmH) {
        double kmhInMS = 0.277778;
        return kmH * kmhInMS;
    }

    public static double getMHFromMS(double ms) {
        double msInMH = 2.23694;
        return ms * msInMH;
    }

    public static double getFahrenheitFromCelsius(double celsius) {
        double startValue = 32;
        double factor = 1.8;
        // For example, 20 °C gives 20 × 1.8 + 32 = 68 °F.
        return celsius * factor + startValue;
    }

    /**
     * Case 5 divides by 1000 and falls through into case 4, which divides by 100, so e.g. 250000
     * becomes 2.5. Case 4 alone turns 250 into 2.5; other types return the value unchanged.
     */
    public static double accuweatherToDefaultLength(double value, int unitType) {
        switch (unitType) {
            case 5:
                value = value / 1000.0;
            case 4:
                value = value / 100.0;
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Only type 7 is converted (36 becomes about 10.0); any other type returns the value as given.
     */
    public static double accuweatherToDefaultSpeed(double value, int unitType) {
        switch (unitType) {
            case 7: // km/h
                double kmhInMs = 0.277778;
                return value * kmhInMs;
            default:
                break;
        }
        return value;
    }

    public static double getKmFromMeter(double meters) {
        return meters / 1000.0;
    }

    public static double getMileFromKm(double kilometers) {
        double factor = 0.621371;
        return kilometers * factor;
    }

}
