/*
 * Stores the settings of one home-screen widget as a row of the ORMLite table widgetSetting. It
 * keeps the widget id, style and icon-style indexes, background alpha, a rounded-background flag,
 * the chosen city's name, coordinates and location id, and a last update time in milliseconds. The
 * two constructors fill different groups of fields, and the other group stays at its default
 * value. isIconsFromCurrentApp reads mIndexIconsAnotherApp and can reset it when
 * WeatherApplication cannot resolve the icon set it names.
 */
package qualelix.weather.forecast.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import qualelix.weather.forecast.WeatherApplication;

@DatabaseTable(tableName = "widgetSetting")
public class WidgetSettingModel {

    /**
     * Column name of mIdWidget, public so other code can refer to this column by name.
     */
    public static final String ID_WIDGET = "idWidget";

    /**
     * The database's own row key, separate from mIdWidget.
     */
    @DatabaseField(generatedId = true)
    private long mId;

    @DatabaseField()
    private int mIndexStyle;

    @DatabaseField()
    private int mIndexStyleIcon;

    /**
     * Integer.MIN_VALUE means the icons come from this app; any other value is looked up as
     * another app's icon set in isIconsFromCurrentApp.
     */
    @DatabaseField()
    private int mIndexIconsAnotherApp;

    /**
     * Stored as given; this class does not limit its range.
     */
    @DatabaseField()
    private int mAlphaBackground;

    @DatabaseField()
    private boolean mIsWidgetBackRadius;

    @DatabaseField()
    private String mCityname;

    @DatabaseField()
    private double mCityLat;

    @DatabaseField()
    private double mCityLon;

    /**
     * Meant to hold a LocationModel id; nothing here checks that such a row exists.
     */
    @DatabaseField()
    private long mIdLocation;

    /**
     * Set only through setLastUpdateMillis; nothing in this class updates it.
     */
    @DatabaseField()
    private long mLastUpdateMillis;

    @DatabaseField(columnName = ID_WIDGET)
    private int mIdWidget;

    public WidgetSettingModel() {

    }

    /**
     * Fills the widget id and appearance only; city name stays null, and coordinates and location
     * id stay 0.
     */
    public WidgetSettingModel(int idWidget, int indexStyle, int alpha, boolean radius, int indexStyleIcon, int indexIconsAnotherApp) {
        this.mIdWidget = idWidget;
        this.mIndexStyle = indexStyle;
        this.mAlphaBackground = alpha;
        this.mIsWidgetBackRadius = radius;
        this.mIndexStyleIcon = indexStyleIcon;
        this.mIndexIconsAnotherApp = indexIconsAnotherApp;
    }

    /**
     * Fills appearance and city but not the widget id, which stays 0 until setIdWidget is called.
     */
    public WidgetSettingModel(int indexStyle,
                              int alpha,
                              boolean radius,
                              String cityName,
                              double cityLat,
                              double cityLon,
                              long cityId,
                              int indexStyleIcon,
                              int indexIconsAnotherApp) {
        mIndexStyle = indexStyle;
        mAlphaBackground = alpha;
        mIsWidgetBackRadius = radius;
        mCityname = cityName;
        mCityLat = cityLat;
        mCityLon = cityLon;
        mIdLocation = cityId;
        mIndexStyleIcon = indexStyleIcon;
        mIndexIconsAnotherApp = indexIconsAnotherApp;
    }

    public int getIdWidget() {
        return mIdWidget;
    }

    public void setIdWidget(int value) {
        mIdWidget = value;
    }

    public int getIndexStyle() {
        return mIndexStyle;
    }

    public void setIndexStyle(int indexStyle) {
        mIndexStyle = indexStyle;
    }

    public int getAlphaBackground() {
        return mAlphaBackground;
    }

    public void setAlphaBackground(int alpha) {
        mAlphaBackground = alpha;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public boolean isWidgetBackRadius() {
        return mIsWidgetBackRadius;
    }

    public void setIsWidgetBackRadius(boolean isWidgetBackRadius) {
        mIsWidgetBackRadius = isWidgetBackRadius;
    }

    public String getCityname() {
        return mCityname;
    }

    public void setCityname(String cityname) {
        mCityname = cityname;
    }

    public double getCityLat() {
        return mCityLat;
    }

    public void setCityLat(double cityLat) {
        mCityLat = cityLat;
    }

    public double getCityLon() {
        return mCityLon;
    }

    public void setCityLon(double mCityLon) {
        this.mCityLon = mCityLon;
    }

    public long getIdLocation() {
        return mIdLocation;
    }

    public void setIdLocation(long mIdLocation) {
        this.mIdLocation = mIdLocation;
    }

    public int getIndexStyleIcon() {
        return mIndexStyleIcon;
    }

    public void setIndexStyleIcon(int mIndexStyleIcon) {
        this.mIndexStyleIcon = mIndexStyleIcon;
    }

    public int getIndexIconsAnotherApp() {
        return mIndexIconsAnotherApp;
    }

    public void setIndexIconsAnotherApp(int mIndexIconsAnotherApp) {
        this.mIndexIconsAnotherApp = mIndexIconsAnotherApp;
    }

    public long getLastUpdateMillis() {
        return mLastUpdateMillis;
    }

    public void setLastUpdateMillis(long mLastUpdateMillis) {
        this.mLastUpdateMillis = mLastUpdateMillis;
    }

    /**
     * Returns true at once when the index is the sentinel. Otherwise it asks WeatherApplication's
     * resources utils for the icon set. When the utils are null or return no set, it resets the
     * field to the sentinel and returns true. Example: index 3 with no matching set leaves the
     * field at Integer.MIN_VALUE, so later calls return true without a lookup.
     */
    public boolean isIconsFromCurrentApp() {
        boolean isCurrentApp = mIndexIconsAnotherApp == Integer.MIN_VALUE;

        // an unknown icon set falls back to the current app's index
        if (!isCurrentApp && (WeatherApplication.getResourcesUtils() == null
                || WeatherApplication.getResourcesUtils().getIconSetFromIndex(mIndexIconsAnotherApp) == null)) {
            // When the resources utils are missing the lookup is skipped and this reset happens
            // directly.
            mIndexIconsAnotherApp = Integer.MIN_VALUE;
            // The reset changes only this object; the database row keeps the old index until the
            // model is saved again.
            isCurrentApp = true;
        }

        // False only when a non-sentinel index resolved to an icon set.
        return isCurrentApp;
    }
}
