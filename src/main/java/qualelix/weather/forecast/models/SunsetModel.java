/*
 * Stores sun event times for one location as a row of the ORMLite table sunsetTable, linked
 * through the column named by LocationModel.ID_FIELD_NAME. It holds sunrise, sunset, solar noon,
 * day length, three pairs of twilight times and a last update time. It has only accessors with no
 * derived values. The class declares no constructor, so ORMLite uses the implicit no-argument one.
 */
package qualelix.weather.forecast.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "sunsetTable")
public class SunsetModel {

    /**
     * Generated by the database when the row is created.
     */
    @DatabaseField(generatedId = true)
    private long mId;

    /**
     * The generated id of the LocationModel row these times belong to.
     */
    @DatabaseField(columnName = LocationModel.ID_FIELD_NAME)
    private long mLocationId;

    /**
     * Times are stored as longs; this class does not fix their unit or time zone, so setters and
     * readers must agree on one.
     */
    @DatabaseField()
    private long mSunrise;

    @DatabaseField()
    private long mSunset;

    @DatabaseField()
    private long mSolarNoon;

    /**
     * Stored as supplied, not computed from sunrise and sunset.
     */
    @DatabaseField()
    private long mDayLength;

    @DatabaseField()
    private long mCivilTwilightBegin;

    @DatabaseField()
    private long mCivilTwilightEnd;

    /**
     * Written through setNauticalTwilightBegin and setNauticalTwilightEnd; this class has no
     * getter for either.
     */
    @DatabaseField()
    private long mNauticalTwilightBegin;

    @DatabaseField()
    private long mNauticalTwilightEnd;

    /**
     * Mapped to columns like the others, but this class has no accessor for either astronomical
     * twilight field.
     */
    @DatabaseField()
    private long mAstronomicalTwilightBegin;

    @DatabaseField()
    private long mAstronomicalTwilightEnd;

    /**
     * Set only through setLastUpdateTime; nothing in this class refreshes it.
     */
    @DatabaseField()
    private long mLastUpdateTime;


    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getLocationId() {
        return mLocationId;
    }

    public void setLocationId(long id) {
        this.mLocationId = id;
    }

    public long getSunrise() {
        return mSunrise;
    }

    public void setSunrise(long data) {
        this.mSunrise = data;
    }

    public long getSunset() {
        return mSunset;
    }

    public void setSunset(long data) {
        this.mSunset = data;
    }

    public long getSolarNoon() {
        return mSolarNoon;
    }

    public void setSolarNoon(long data) {
        this.mSolarNoon = data;
    }

    public long getDayLength() {
        return mDayLength;
    }

    public void setDayLength(long data) {
        this.mDayLength = data;
    }

    public long getCivilTwilightBegin() {
        return mCivilTwilightBegin;
    }

    public void setCivilTwilightBegin(long data) {
        this.mCivilTwilightBegin = data;
    }

    public long getCivilTwilightEnd() {
        return mCivilTwilightEnd;
    }

    public void setCivilTwilightEnd(long data) {
        this.mCivilTwilightEnd = data;
    }

    public void setNauticalTwilightBegin(long data) {
        this.mNauticalTwilightBegin = data;
    }

    public void setNauticalTwilightEnd(long data) {
        this.mNauticalTwilightEnd = data;
    }

    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        mLastUpdateTime = lastUpdateTime;
    }

}
