/*
 * Keeps the app's user settings (units, theme, notification, widget, rain alert and icon choices,
 * launch count) in one private Android preferences store, reached only through static getter and
 * setter pairs. sharedPreferencesInit must run before any other method, because every accessor
 * dereferences the static store it opens. Each getter supplies its own default, so a key that was
 * never written reads as that default rather than failing. Each setter takes a fresh editor from
 * the store, writes one key and applies it. Most choices are kept as int positions of the enums in
 * the enums package, so callers convert them back with those enums.
 */
package qualelix.weather.forecast.sharedpreferences;

import android.content.Context;

import qualelix.weather.forecast.enums.DistanceUnitsEnum;
import qualelix.weather.forecast.enums.NotificationBackEnum;
import qualelix.weather.forecast.enums.NotificationTextColorEnum;
import qualelix.weather.forecast.enums.PressureUnitsEnum;
import qualelix.weather.forecast.enums.RainNotificationEnum;
import qualelix.weather.forecast.enums.TempUnitsEnum;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.enums.TimeFormatEnum;
import qualelix.weather.forecast.enums.WeatherApiEnum;
import qualelix.weather.forecast.enums.WidgetStyleEnum;
import qualelix.weather.forecast.enums.WidgetStyleIconEnum;
import qualelix.weather.forecast.enums.WindUnitsEnum;

public class SharedPreferences {
    /**
     * getSimpleName on the platform interface yields "SharedPreferences", so that is the store's
     * file name; changing this expression would point the app at a different, empty store.
     */
    private static final String SHARED_PREF_NAME = android.content.SharedPreferences.class.getSimpleName();
    /**
     * Shared by all setters; each setter replaces it with a new editor from the store before
     * writing, so it carries no state between calls.
     */
    private static android.content.SharedPreferences.Editor SHARED_PREFERENCES_EDIT;
    /**
     * Stays null until sharedPreferencesInit runs, so calling any getter or setter before that
     * throws NullPointerException.
     */
    private static android.content.SharedPreferences SHARED_PREFERENCES = null;

    /**
     * These strings are the persisted key names, so renaming one makes values already saved under
     * the old name unreachable and the getter falls back to its default; the constant name and its
     * string need not match, as with the widget style key below.
     */
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String RATE_US_DIALOG_SHOWN = "rate_us_dialog_shown";

    private static final String UNITS_TEMP = "units_temp";
    private static final String UNITS_WIND = "units_wind";
    private static final String UNITS_DISTANCE = "units_distance";
    private static final String UNITS_PRESSURE = "units_pressure";
    private static final String TIME_FORMAT = "time_format";
    private static final String THEME = "theme";

    private static final String NOTIFICATION_ON = "notification_on";
    private static final String NOTIFICATION_BACK_INDEX = "notification_back_index";
    private static final String NOTIFICATION_TEXT_INDEX = "notification_text_index";

    private static final String WIDGET_CITY_NAME = "widget_city_name";
    private static final String WIDGET_CITY_LAT = "widget_city_lat";
    private static final String WIDGET_CITY_LON = "widget_city_lon";
    private static final String WIDGET_STYLE_INDEX = "widget_back_index";
    private static final String WIDGET_BACK_RADIUS_NAME = "widget_back_radius_name";
    private static final String WIDGET_LOCATION_ID = "widget_location_id";
    private static final String WIDGET_BACK_ALPHA = "widget_back_alpha";

    private static final String RAIN_SERVICE_NOTIFICATION = "rain_service_notification";
    private static final String CURRENT_TEMP_SHOWN_SERVICE = "current_temp_shown_service";
    private static final String RAIN_NOTIFICATION_SOUND_ENABLED = "rain_notif_sound_enabled";
    private static final String RAIN_NOTIFICATION_VIBRATE_ENABLED = "rain_notif_vibrate_enabled";

    private static final String NOTIFICATION_ICONS_INDEX = "notification_icons_index";

    private static final String ANOTHER_APP_ICONS_INDEX = "another_app_icons_index";
    private static final String ANOTHER_APP_ANIMS_INDEX = "another_app_anims_index";

    private static final String NOTIFICATION_ICONS_APP_INDEX = "notification_icons_index";

    private static final String INDEX_WEATHER_ANIMATED_ICON = "indexWeatherHeaderIcons";
    private static final String HEADER_ICON_SETS_INDEX = "header_icon_sets_index";
    private static final String INDEX_WEATHER_API = "index_weather_api";

    /**
     * Opens the store only on the first call; later calls, even with another Context, keep the
     * existing instance.
     */
    public static void sharedPreferencesInit(Context context){
        if (SHARED_PREFERENCES == null) {
            SHARED_PREFERENCES = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Read-then-write increment: on a fresh install getLaunchCount returns 0, so the first call
     * stores 1 and the next stores 2. apply updates the in-memory map at once and writes to disk
     * in the background, so a read right after sees the new count.
     */
    public static void setUpLaunchCount(){
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putInt(LAUNCH_COUNT, getLaunchCount() + 1);
        SHARED_PREFERENCES_EDIT.apply();
    }

    public static int getLaunchCount(){
        return SHARED_PREFERENCES.getInt(LAUNCH_COUNT, 0);
    }

    /**
     * The default and stored value are enum ordinals, so reordering the constants in TempUnitsEnum
     * would change which unit an already saved number means; the other ordinal-based settings
     * below follow the same rule.
     */
    public static int getUnitsTemp() {
        return SHARED_PREFERENCES.getInt(UNITS_TEMP, TempUnitsEnum.CELSIUS.ordinal());
    }

    public static void setUnitsTemp(int unit) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putInt(UNITS_TEMP, unit);
        SHARED_PREFERENCES_EDIT.apply();
    }

    public static int getUnitsWind() {
        return SHARED_PREFERENCES.getInt(UNITS_WIND, WindUnitsEnum.MS.ordinal());
    }

    public static void setUnitsWind(int unit) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putInt(UNITS_WIND, unit);
        SHARED_PREFERENCES_EDIT.apply();
    }

    public static int getUnitsDistance() {
        return SHARED_PREFERENCES.getInt(UNITS_DISTANCE, DistanceUnitsEnum.KILOMETER.ordinal());
    }

    public static void setUnitsDistance(int unit) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putInt(UNITS_DISTANCE, unit);
        SHARED_PREFERENCES_EDIT.apply();
    }

    public static int getUnitsPressure() {
        return SHARED_PREFERENCES.getInt(UNITS_PRESSURE, PressureUnitsEnum.HPA.ordinal());
    }

    public static void setUnitsPressure(int unit) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putInt(UNITS_PRESSURE, unit);
        SHARED_PREFERENCES_EDIT.apply();
    }

    public static void setIsNotificationOn(boolean isOn) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putBoolean(NOTIFICATION_ON, isOn);
        SHARED_PREFERENCES_EDIT.apply();
    }

    public static boolean isNotificationOn() {
        return SHARED_PREFERENCES.getBoolean(NOTIFICATION_ON, true);
    }

    /**
     * Unlike the unit settings, the default here comes from the enum's own getIndex value, not its
     * ordinal, so callers should map the result back through that index.
     */
    public static int getNotificationBackIndex() {
        return SHARED_PREFERENCES.getInt(NOTIFICATION_BACK_INDEX, NotificationBackEnum.DARK.getIndex());
    }

    public static void setNotificationBackIndex(int index) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putInt(NOTIFICATION_BACK_INDEX, index);
        SHARED_PREFERENCES_EDIT.apply();
    }

    public static int getNotificationTextIndex() {
        return SHARED_PREFERENCES.getInt(NOTIFICATION_TEXT_INDEX, NotificationTextColorEnum.LIGHT.getIndex());
    }

    public static void setNotificationTextIndex(int index) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putInt(NOTIFICATION_TEXT_INDEX, index);
        SHARED_PREFERENCES_EDIT.apply();
    }

    /**
     * Returns null when no widget city has been saved, which callers can use to tell that no city
     * was set.
     */
    public static String getWidgetCityName() {
        return SHARED_PREFERENCES.getString(WIDGET_CITY_NAME, null);
    }

    public static void setWidgetCityName(String cityName) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putString(WIDGET_CITY_NAME, cityName);
        SHARED_PREFERENCES_EDIT.apply();
    }

    /**
     * Integer.MIN_VALUE is widened to the float -2.14748365E9, far outside any latitude, so it
     * serves as the unset marker; callers compare against that value.
     */
    public static float getWidgetCityLat() {
        return SHARED_PREFERENCES.getFloat(WIDGET_CITY_LAT, Integer.MIN_VALUE);
    }

    public static void setWidgetCityLat(float lat) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putFloat(WIDGET_CITY_LAT, lat);
        SHARED_PREFERENCES_EDIT.apply();
    }

    /**
     * Uses the same Integer.MIN_VALUE float marker as the latitude getter when no longitude is
     * stored.
     */
    public static float getWidgetCityLon() {
        return SHARED_PREFERENCES.getFloat(WIDGET_CITY_LON, Integer.MIN_VALUE);
    }

    public static void setWidgetCityLon(float lon) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putFloat(WIDGET_CITY_LON, lon);
        SHARED_PREFERENCES_EDIT.apply();
    }

    public static int getTimeFormatIndex() {
        return SHARED_PREFERENCES.getInt(TIME_FORMAT, TimeFormatEnum.HOURS_OF_DAY.ordinal());
    }

    public static void setTimeFormatIndex(int index) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putInt(TIME_FORMAT, index);
        SHARED_PREFERENCES_EDIT.apply();
    }

    /**
     * The stored key is "widget_back_index", so values saved under that name are the ones read
     * here.
     */
    public static int getWidgetStyleIndex() {
        return SHARED_PREFERENCES.getInt(WIDGET_STYLE_INDEX, WidgetStyleEnum.DARK.getIndex());
    }

    public static void setWidgetStyleIndex(int index) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putInt(WIDGET_STYLE_INDEX, index);
        SHARED_PREFERENCES_EDIT.apply();
    }

    public static boolean isWidgetBackRadius() {
        return SHARED_PREFERENCES.getBoolean(WIDGET_BACK_RADIUS_NAME, true);
    }

    public static void setIsWidgetBackRadius(boolean isWidgetBackRadius) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putBoolean(WIDGET_BACK_RADIUS_NAME, isWidgetBackRadius);
        SHARED_PREFERENCES_EDIT.apply();
    }

    /**
     * The negation is done in int arithmetic and wraps: -(-2147483648) is still -2147483648, which
     * is then widened, so the unset default is -2147483648L.
     */
    public static long getWidgetLocationId() {
        return SHARED_PREFERENCES.getLong(WIDGET_LOCATION_ID, -Integer.MIN_VALUE);
    }

    public static void setWidgetLocationId(long id) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putLong(WIDGET_LOCATION_ID, id);
        SHARED_PREFERENCES_EDIT.apply();
    }

    public static int getWidgetBackAlpha() {
        // 204 is the value returned when the user has never changed the widget background alpha.
        int defaultAlphaValue = 204;
        return SHARED_PREFERENCES.getInt(WIDGET_BACK_ALPHA, defaultAlphaValue);
    }

    public static void setWidgetBackAlpha(int widgetBackAlpha) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putInt(WIDGET_BACK_ALPHA, widgetBackAlpha);
        SHARED_PREFERENCES_EDIT.apply();
    }

    /**
     * Writes false under the rate-us key, while the getter defaults to true, so
     * getRateUsDialogShown returns true until this has run once and false from then on.
     */
    public static void setRateUsDailogShown() {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putBoolean(RATE_US_DIALOG_SHOWN, false);
        SHARED_PREFERENCES_EDIT.apply();
    }

    public static boolean getRateUsDialogShown() {
        return SHARED_PREFERENCES.getBoolean(RATE_US_DIALOG_SHOWN, true);
    }

    public static int getRainServiceNotificationIndex() {
        // Rain alerts default to the NEVER position, so they stay off until a setter stores
        // another index.
        return SHARED_PREFERENCES.getInt(RAIN_SERVICE_NOTIFICATION, RainNotificationEnum.NEVER.ordinal());
    }

    public static void setRainServiceNotificationIndex(int index) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putInt(RAIN_SERVICE_NOTIFICATION, index);
        SHARED_PREFERENCES_EDIT.apply();
    }

    public static void setIsCurrentTempServiceShown(boolean isCurrentTempShown) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putBoolean(CURRENT_TEMP_SHOWN_SERVICE, isCurrentTempShown);
        SHARED_PREFERENCES_EDIT.apply();
    }

    public static boolean isCurrentTempServiceShown() {
        return SHARED_PREFERENCES.getBoolean(CURRENT_TEMP_SHOWN_SERVICE, true);
    }

    public static void setIsRainNotificationSoundEnabled(boolean flag) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putBoolean(RAIN_NOTIFICATION_SOUND_ENABLED, flag);
        SHARED_PREFERENCES_EDIT.apply();

    }

    public static boolean isRainNotificationSoundEnabled() {
        return SHARED_PREFERENCES.getBoolean(RAIN_NOTIFICATION_SOUND_ENABLED, true);
    }

    public static void setIsRainNotificationVibrateEnabled(boolean flag) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putBoolean(RAIN_NOTIFICATION_VIBRATE_ENABLED, flag);
        SHARED_PREFERENCES_EDIT.apply();
    }

    public static boolean isRainNotificationVibrateEnabled() {
        return SHARED_PREFERENCES.getBoolean(RAIN_NOTIFICATION_VIBRATE_ENABLED, true);
    }

    /**
     * Defaults to plain index 0 rather than to an enum constant.
     */
    public static int getIndexWeatherAnimatedIcons(){
        return SHARED_PREFERENCES.getInt(INDEX_WEATHER_ANIMATED_ICON, 0);
    }

    public static void setIndexWeatherAnimatedIcons(int index) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putInt(INDEX_WEATHER_ANIMATED_ICON, index);
        SHARED_PREFERENCES_EDIT.apply();
    }

    /**
     * Defaults to the ACCUWEATHER position of WeatherApiEnum; the stored int is read as that
     * enum's ordinal.
     */
    public static int getIndexWeatherApi(){
        return SHARED_PREFERENCES.getInt(INDEX_WEATHER_API, WeatherApiEnum.ACCUWEATHER.ordinal());
    }

    public static void setIndexWeatherApi(int index) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putInt(INDEX_WEATHER_API, index);
        SHARED_PREFERENCES_EDIT.apply();
    }

    public static int getIndexNotificationIcons(){
        // The stored key is the notification icons one, but its default is taken from
        // WidgetStyleIconEnum's DEFAULT_STATIC_ICONS ordinal.
        return SHARED_PREFERENCES.getInt(NOTIFICATION_ICONS_INDEX, WidgetStyleIconEnum.DEFAULT_STATIC_ICONS.ordinal());
    }

    public static void setIndexNotificationIcons(int index) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putInt(NOTIFICATION_ICONS_INDEX, index);
        SHARED_PREFERENCES_EDIT.apply();
    }

    /**
     * Stores the ordinal, so passing null throws NullPointerException before anything is written.
     */
    public static void setTheme(ThemesEnum theme) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putInt(THEME, theme.ordinal());
        SHARED_PREFERENCES_EDIT.apply();
    }

    public static ThemesEnum getTheme() {
        // The stored ordinal indexes values() directly: with BLACK as the default an unset key
        // returns BLACK, and a stored number at or beyond the enum's size would throw
        // ArrayIndexOutOfBoundsException.
        return ThemesEnum.values()[SHARED_PREFERENCES.getInt(THEME, ThemesEnum.BLACK.ordinal())];
    }

    public static int getIndexAnotherAppIcons(){
        // Integer.MIN_VALUE marks that no index has been saved yet, since it cannot be a valid
        // position.
        return SHARED_PREFERENCES.getInt(ANOTHER_APP_ICONS_INDEX, Integer.MIN_VALUE);
    }
    public static void setIndexAnotherAppIcons(int index) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putInt(ANOTHER_APP_ICONS_INDEX, index);
        SHARED_PREFERENCES_EDIT.apply();
    }

    public static int getIndexAnotherAppAnims(){
        // Same Integer.MIN_VALUE unset marker as the icons index above.
        return SHARED_PREFERENCES.getInt(ANOTHER_APP_ANIMS_INDEX, Integer.MIN_VALUE);
    }
    public static void setIndexAnotherAppAnims(int index) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putInt(ANOTHER_APP_ANIMS_INDEX, index);
        SHARED_PREFERENCES_EDIT.apply();
    }

    /**
     * Writes a long under the header icon sets key; getHeaderIconSetsId reads the same key, so the
     * two names refer to one value.
     */
    public static void setHeaderIconSetsIndex(long iconSetsId) {
        SHARED_PREFERENCES_EDIT = SHARED_PREFERENCES.edit();
        SHARED_PREFERENCES_EDIT.putLong(HEADER_ICON_SETS_INDEX, iconSetsId);
        SHARED_PREFERENCES_EDIT.apply();
    }

    public static long getHeaderIconSetsId() {
        // Returns 0 when nothing has been stored, so 0 is both the default and a possible saved
        // id.
        return SHARED_PREFERENCES.getLong(HEADER_ICON_SETS_INDEX, 0);
    }
}
