package qualelix.weather.forecast.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TextUtils {

    /**
     * "monday, 05 june" gives "Monday, 05 june". Null and empty text are returned as they are.
     */
    public static String firstSymbolToUpperCase(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Formats a coordinate for a request URL: a dot as decimal separator whatever the locale, no
     * grouping, no exponent, up to 6 decimals, e.g. 52.52 gives "52.52" and -0.1278 "-0.1278".
     */
    public static String getDouble(double value) {
        return new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
