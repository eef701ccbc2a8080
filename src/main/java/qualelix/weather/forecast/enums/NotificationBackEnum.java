/*
 * Lists the notification background choices, each with a color resource and a description string.
 * Lookups and lists follow declaration order, so position i in getStringResValues matches
 * getItemFromIndex(i) and getIndex.
 */
package qualelix.weather.forecast.enums;

import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.R;

public enum NotificationBackEnum{
    TRANSPARENT(android.R.color.transparent, R.string.notification_back_transparent_desc),
    LIGHT(R.color.notification_back_light_color, R.string.notification_back_light_desc),
    DARK(R.color.notification_back_dark_color, R.string.notification_back_dark_desc);

    private int mBackResColor;
    private int mDescriptionRes;

    NotificationBackEnum(int backResColor, int descriptionRes){
        mBackResColor = backResColor;
        mDescriptionRes = descriptionRes;
    }

    public int getBackResColor(){
        return mBackResColor;
    }

    /**
     * The index is the ordinal, so reordering constants changes what a stored index refers to.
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
     * Out-of-range indices fall back to the first constant's color, so -1 or 3 give TRANSPARENT's
     * color.
     */
    public static int getBackResColor(int index){
        return index >= 0 && index < values().length ? values()[index].mBackResColor : values()[0].mBackResColor;
    }

    /**
     * Same fallback as the color lookup: any index outside 0..2 returns TRANSPARENT.
     */
    public static NotificationBackEnum getItemFromIndex(int index){
        NotificationBackEnum result = values()[0];
        if (values().length > index && index >= 0){
            result = values()[index];
        }
        return result;
    }
}
