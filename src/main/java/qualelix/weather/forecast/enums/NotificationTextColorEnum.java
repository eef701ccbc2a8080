/*
 * Lists the notification text colors, each with a color resource and a description string, indexed
 * by declaration order so a position from getStringResValues maps back through getItemFromIndex.
 */
package qualelix.weather.forecast.enums;

import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.R;

public enum NotificationTextColorEnum{
    /**
     * The descriptions reuse the background enum's light and dark strings.
     */
    LIGHT(R.color.notification_text_light_color, R.string.notification_back_light_desc),
    DARK(R.color.notification_text_dark_color, R.string.notification_back_dark_desc);

    private int mTextResColor;
    private int mDescriptionRes;

    NotificationTextColorEnum(int textResColor, int descriptionRes){
        mTextResColor = textResColor;
        mDescriptionRes = descriptionRes;
    }

    public int getTextResColor(){
        return mTextResColor;
    }

    /**
     * Ordinal-based, so adding or reordering constants shifts stored indices.
     */
    public int getIndex(){
        return ordinal();
    }

    public int getStringResValue(){
        return mDescriptionRes;
    }

    public static List<Integer> getStringResValues(){
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < values().length; i++){
            result.add(values()[i].mDescriptionRes);
        }
        return result;
    }

    /**
     * Indices outside 0..1, such as -1 or 2, return LIGHT.
     */
    public static NotificationTextColorEnum getItemFromIndex(int index){
        NotificationTextColorEnum result = values()[0];
        if (NotificationTextColorEnum.values().length > index && index >= 0){
            result = NotificationTextColorEnum.values()[index];
        }
        return result;
    }
}
