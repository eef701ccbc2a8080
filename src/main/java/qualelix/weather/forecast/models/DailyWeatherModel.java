/*
 * Stores one day's forecast for a location as an ORMLite row in dailyWeatherTable, holding day,
 * night, evening and morning temperatures, daily min and max, and pressure, humidity, wind, cloud,
 * precipitation and condition fields. Lists of these rows are what the daily forecast callbacks
 * deliver. Unlike the current-weather model, humidity is a double here and the date column has no
 * named constant.
 */
package qualelix.weather.forecast.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "dailyWeatherTable")
public class DailyWeatherModel {
    /**
     * Assigned by ORMLite on insert; 0 until the row is saved.
     */
    @DatabaseField(generatedId = true)
    private long mId;
    /**
     * Write-only through this class: setLocationId exists, getLocationId does not.
     */
    @DatabaseField(columnName = "idLocation")
    private long mLocationId;
    @DatabaseField
    private double mDay;
    @DatabaseField
    private double mNight;
    @DatabaseField
    private double mEve;
    @DatabaseField
    private double mMorn;
    @DatabaseField
    private double mPressure;
    /**
     * A double, while the current-weather humidity is an int; converting between them can drop the
     * fraction.
     */
    @DatabaseField
    private double mHumidity;
    /**
     * No columnName is given, so ORMLite uses its default name for this field, not dateMillisField
     * as in the current-weather table.
     */
    @DatabaseField
    private long mDateMillis;
    @DatabaseField
    private int mWeatherId;
    /**
     * Settable but with no getter, as are the location id, rain volume and snow volume.
     */
    @DatabaseField
    private String mMain;
    @DatabaseField
    private String mDescription;
    @DatabaseField
    private String mIcon;
    @DatabaseField
    private double mWindSpeed;
    @DatabaseField
    private double mWindDegree;
    @DatabaseField
    private int mClouds;
    @DatabaseField
    private double mRainVolume;
    @DatabaseField
    private double mSnowVolume;
    /**
     * Reached through getMaxTemp and setMaxTemp, and mMin through getMinTemp and setMinTemp; no
     * check keeps mMin at or below mMax.
     */
    @DatabaseField
    private double mMax;
    @DatabaseField
    private double mMin;
    /**
     * Stored as an int with no range check here.
     */
    @DatabaseField
    private int mPrecipProbability;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setLocationId(long locationId) {
        this.mLocationId = locationId;
    }

    public double getDay() {
        return mDay;
    }

    public void setDay(double day) {
        this.mDay = day;
    }

    public double getNight() {
        return mNight;
    }

    public void setNight(double night) {
        this.mNight = night;
    }

    public double getEve() {
        return mEve;
    }

    public void setEve(double eve) {
        this.mEve = eve;
    }

    public double getMorn() {
        return mMorn;
    }

    public void setMorn(double morn) {
        this.mMorn = morn;
    }

    public double getPressure() {
        return mPressure;
    }

    public void setPressure(double pressure) {
        this.mPressure = pressure;
    }

    public double getHumidity() {
        return mHumidity;
    }

    public void setHumidity(double humidity) {
        this.mHumidity = humidity;
    }

    public long getDateMillis() {
        return mDateMillis;
    }

    /**
     * The parameter shadows the field; the this qualifier makes the assignment reach it.
     */
    public void setDateMillis(long mDateMillis) {
        this.mDateMillis = mDateMillis;
    }

    public void setWeatherId(int weatherId) {
        this.mWeatherId = weatherId;
    }

    public int getWeatherId() {
        return mWeatherId;
    }

    public void setMain(String main) {
        this.mMain = main;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public double getWindSpeed() {
        return mWindSpeed;
    }

    public void setWindSpeed(double windSpeed) {
        this.mWindSpeed = windSpeed;
    }

    public double getWindDegree() {
        return mWindDegree;
    }

    public void setWindDegree(double windDegree) {
        this.mWindDegree = windDegree;
    }

    public int getClouds() {
        return mClouds;
    }

    public void setClouds(int clouds) {
        this.mClouds = clouds;
    }

    public void setRainVolume(double rainVolume) {
        this.mRainVolume = rainVolume;
    }

    public void setSnowVolume(double snowVolume) {
        this.mSnowVolume = snowVolume;
    }

    public double getMaxTemp() {
        return mMax;
    }

    public void setMaxTemp(double mMaxTemp) {
        this.mMax = mMaxTemp;
    }

    public double getMinTemp() {
        return mMin;
    }

    public void setMinTemp(double mMimTemp) {
        this.mMin = mMimTemp;
    }

    public int getPrecipProbability() {
        return mPrecipProbability;
    }

    public void setPrecipProbability(int mPrecipProbability) {
        this.mPrecipProbability = mPrecipProbability;
    }
}
