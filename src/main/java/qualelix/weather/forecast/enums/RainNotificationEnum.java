/*
 * Decides whether a forecast list holds rain for the chosen notification mode. isRainExists takes
 * a time slice of the list per mode, classifies each entry with WeatherConditionEnum under the
 * weather API index stored in SharedPreferences, and stops at the first RAIN or SHOWER_RAIN. The
 * enum also supplies title and message strings, looked up by declaration index.
 */
package qualelix.weather.forecast.enums;

import java.util.Calendar;
import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.CollectionUtils;

public enum RainNotificationEnum{
    DAILY_RAIN(R.string.daily_rain_notif_title_text, R.string.rain_daily_notif_message),
    THREE_HOUR_RAIN(R.string.three_hour_rain_notif_title_text, R.string.rain_three_h_notif_message),
    /**
     * NEVER has no message, so its message resource is 0.
     */
    NEVER(R.string.never_rain_notif_title_text, 0);

    private int mDescriptionRes;
    private int mNotificationMessageRes;

    RainNotificationEnum(int descriptionRes, int notificationMessageRes){
        mDescriptionRes = descriptionRes;
        mNotificationMessageRes = notificationMessageRes;
    }

    public int getDescriptionRes(){
        return mDescriptionRes;
    }

    public int getNotificationMessageRes(){
        return mNotificationMessageRes;
    }

    /**
     * Array position matches the ordinal, so index i here selects the same constant as
     * getItemFromIndex(i).
     */
    public static int[] getStringResValues(){
        int[] result = new int[values().length];
        for (int i = 0; i < values().length; i++){
            result[i] = values()[i].mDescriptionRes;
        }
        return result;
    }

    public static RainNotificationEnum getItemFromIndex(int index){
        RainNotificationEnum result = values()[0];
        if (values().length > index && index >= 0){
            result = values()[index];
        }
        return result;
    }

    /**
     * Null or empty lists, and the NEVER mode, return false.
     */
    public boolean isRainExists(List<CurrentBaseWeatherModel> currentBaseWeatherModelList){
        boolean result = false;
        if (currentBaseWeatherModelList != null && currentBaseWeatherModelList.size() > 0){
            List<CurrentBaseWeatherModel> dayWeatherList = null;
            switch (this){
                case DAILY_RAIN:
                    // Shifts now forward by one calendar day, so the slice covers the next day's
                    // entries rather than today's.
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, 1);
                    dayWeatherList = CollectionUtils.getListFromDay(currentBaseWeatherModelList, calendar.getTimeInMillis());
                    break;
                case THREE_HOUR_RAIN:
                    long startMillis = System.currentTimeMillis();
                    // The window runs from now to now plus 10,800,000 ms, which is three hours.
                    dayWeatherList = CollectionUtils.getListFromDeltaTime(currentBaseWeatherModelList, startMillis, startMillis + 1000*60*60*3);
                    break;
                case NEVER:
                    break;
            }
            if (dayWeatherList != null){
                // The stored API index is passed with each entry to getCurrentCondition.
                WeatherApiEnum weatherApiEnum = WeatherApiEnum.values()[SharedPreferences.getIndexWeatherApi()];
                for (int i = 0; i < dayWeatherList.size() && !result; i++){
                    // Null entries are skipped instead of classified.
                    if (dayWeatherList.get(i) != null){
                        WeatherConditionEnum weatherConditionEnum = WeatherConditionEnum.getCurrentCondition(dayWeatherList.get(i), weatherApiEnum);
                        // Any other condition leaves result false, so the loop moves on to the
                        // next entry.
                        switch (weatherConditionEnum){
                            case RAIN:
                            case SHOWER_RAIN:
                                result = true;
                                break;
                        }
                    }
                }
            }
        }
        return result;
    }
}
