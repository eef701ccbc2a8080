/*
 * Lists the widget background styles, each tying together a rounded and a square background
 * drawable, a background color, a text color and a description string. Styles are addressed by
 * ordinal. getStringResValues builds the description list in that order, so a list position maps
 * back to a style through getItemFromIndex, and getIndex returns the same position.
 */
package qualelix.weather.forecast.enums;

import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.R;

public enum WidgetStyleEnum {

    /**
     * Arguments are, in order: rounded background drawable, background color, square background
     * drawable, text color and description string. LIGHT is the only style with its own text
     * color.
     */
    DARK(R.drawable.widget_dark_back_radius_drawable,
            R.color.widget_dark_back_color,
            R.drawable.widget_dark_back_drawable,
            R.color.widget_text_color,
            R.string.widget_back_black_desc),

    LIGHT(R.drawable.widget_light_back_radius_drawable,
            R.color.widget_light_back_color,
            R.drawable.widget_light_back_drawable,
            R.color.widget_light_text_color,
            R.string.widget_back_white_desc),

    GREEN(R.drawable.widget_green_back_radius_drawable,
            R.color.widget_green_back_color,
            R.drawable.widget_green_back_drawable,
            R.color.widget_text_color,
            R.string.widget_back_green_desc),

    BLUE(R.drawable.widget_blue_back_radius_drawable,
            R.color.widget_blue_back_color,
            R.drawable.widget_blue_back_drawable,
            R.color.widget_text_color,
            R.string.widget_back_blue_desc),

    GRAY(R.drawable.widget_gray_back_radius_drawable,
            R.color.widget_gray_back_color,
            R.drawable.widget_gray_back_drawable,
            R.color.widget_text_color,
            R.string.widget_back_gray_desc),

    ORANGE(R.drawable.widget_orange_back_radius_drawable,
            R.color.widget_orange_back_color,
            R.drawable.widget_orange_back_drawable,
            R.color.widget_text_color,
            R.string.widget_back_orange_desc);


    private int mBackgroundRadiusResource;

    /**
     * Set from the backgroundColorResource argument and returned by getBackgroundColorResource.
     */
    private int mBackgroundRadiusColorResource;

    private int mBackgroundResource;

    private int mTextColorResource;

    private int mDescriptionResource;

    WidgetStyleEnum(int backgroundRadiusResource, int backgroundColorResource,
                    int backgroundResource, int textColorResource,
                    int descriptionResource) {
        this.mBackgroundRadiusResource = backgroundRadiusResource;
        this.mBackgroundRadiusColorResource = backgroundColorResource;
        this.mBackgroundResource = backgroundResource;
        this.mTextColorResource = textColorResource;
        this.mDescriptionResource = descriptionResource;
    }

    /**
     * Description ids in declaration order, one per style, so position i matches
     * getItemFromIndex(i); for example, position 2 is GREEN.
     */
    public static List<Integer> getStringResValues() {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < WidgetStyleEnum.values().length; i++) {
            result.add(WidgetStyleEnum.values()[i].mDescriptionResource);
        }
        return result;
    }

    /**
     * Falls back to DARK for negative or too-large indexes such as 6.
     */
    public static WidgetStyleEnum getItemFromIndex(int index) {
        WidgetStyleEnum result = WidgetStyleEnum.values()[0];
        if (WidgetStyleEnum.values().length > index && index >= 0) {
            result = WidgetStyleEnum.values()[index];
        }
        return result;
    }

    /**
     * With no argument this returns the rounded drawable, the same as getBackgroundResource(true).
     */
    public int getBackgroundResource() {
        return mBackgroundRadiusResource;
    }

    public int getBackgroundResource(boolean withCornerRadius) {
        return withCornerRadius ? mBackgroundRadiusResource : mBackgroundResource;
    }

    public int getDescriptionResource() {
        return mDescriptionResource;
    }

    public int getTextColorResource() {
        return mTextColorResource;
    }

    /**
     * The ordinal serves as the index, so reordering the constants changes which style an existing
     * index means.
     */
    public int getIndex() {
        return ordinal();
    }

    public int getBackgroundColorResource() {
        return mBackgroundRadiusColorResource;
    }
}
