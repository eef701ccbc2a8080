/*
 * Maps moon phase titles to drawable resources and picks a mirrored icon south of the equator.
 * getMoonphaseEnum turns a title into a constant, and getResourceId then chooses that constant's
 * icon from a latitude.
 */
package qualelix.weather.forecast.enums;

import qualelix.weather.forecast.R;

public enum MoonPhasesEnum{
    NEW_MOON("New Moon", R.drawable.ic_new_moon, R.drawable.ic_new_moon),
    /**
     * The southern column swaps waxing and waning icons, so the same phase is drawn mirrored; full
     * and new moon use one icon for both.
     */
    WAXING_CRESCENT("Waxing Crescent", R.drawable.ic_waxing_crescent, R.drawable.ic_waning_crescent),
    FIRST_QUARTER("1st Quarter", R.drawable.ic_first_quarter, R.drawable.ic_third_quarter),
    WAXING_GIBBOUS("Waxing Gibbous", R.drawable.ic_waxing_gibbous, R.drawable.ic_waning_gibbous),
    FULL_MOON("Full Moon", R.drawable.ic_full_moon, R.drawable.ic_full_moon),
    WANING_GIBBOUS("Waning Gibbous", R.drawable.ic_waning_gibbous, R.drawable.ic_waxing_gibbous),
    THIRD_QUARTER("3rd Quarter", R.drawable.ic_third_quarter, R.drawable.ic_first_quarter),
    WANING_CRESCENT("Waning Crescent", R.drawable.ic_waning_crescent, R.drawable.ic_waxing_crescent),
    /**
     * Reuses NEW_MOON's icons, which are already set because constants are constructed in
     * declaration order.
     */
    DARK_MOON("Dark Moon",NEW_MOON.mNorthernHemisphereResourceId, NEW_MOON.mSouthernHemisphereResourceId);

    private String mMoonPhaseValue;
    private int mNorthernHemisphereResourceId;
    private int mSouthernHemisphereResourceId;

    MoonPhasesEnum(String moonPhaseValue, int northernHemisphereResourceId, int southernHemisphereResourceId){
        mMoonPhaseValue = moonPhaseValue;
        mNorthernHemisphereResourceId = northernHemisphereResourceId;
        mSouthernHemisphereResourceId = southernHemisphereResourceId;
    }

    /**
     * Exact, case-sensitive match against the display titles, and the first match ends the loop;
     * null, empty or unknown titles such as "new moon" all yield NEW_MOON.
     */
    public static MoonPhasesEnum getMoonphaseEnum(String title){
        MoonPhasesEnum result = NEW_MOON;
        if (title != null && !title.isEmpty()) {
            boolean isReplaced = false;
            for (int i = 0; i < MoonPhasesEnum.values().length && !isReplaced; i++) {
                if (MoonPhasesEnum.values()[i].mMoonPhaseValue.equals(title)) {
                    result = MoonPhasesEnum.values()[i];
                    isReplaced = true;
                }
            }
        }
        return result;
    }

    public int getNorthernHemisphereResourceId(){
        return mNorthernHemisphereResourceId;
    }

    public int getSouthernHemisphereResourceId(){
        return mSouthernHemisphereResourceId;
    }

    /**
     * Only negative latitudes count as southern, so -33.9 gives the southern icon while 0.0 on the
     * equator gives the northern one.
     */
    public int getResourceId(double latitude){
        return latitude < 0 ? mSouthernHemisphereResourceId : mNorthernHemisphereResourceId;
    }
}
