/*
 * Stores one timestamped weather snapshot for a location as an ORMLite row in currentWeatherTable,
 * with temperature, pressure, wind, precipitation, visibility and condition fields. Lists of these
 * rows are what the detailed forecast callbacks deliver. The date column gets its name from a
 * public constant so other code can refer to it, while the other fields use ORMLite's default
 * column names. Several fields have only setters, so they can be stored but not read back through
 * this class.
 */
package qualelix.weather.forecast.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "currentWeatherTable")
public class CurrentBaseWeatherModel {
    /**
     * Renaming this value renames the date column, so tables already created under the old name
     * would no longer match the mapping.
     */
    public static final String DATE_MILLIS_FIELD_NAME = "dateMillisField";

    /**
     * Generated by ORMLite on insert; stays 0 until the object is saved.
     */
    @DatabaseField(generatedId = true)
    private long mId;
    /**
     * Links the row to a location; only a setter exists, so the link is write-only here.
     */
    @DatabaseField(columnName = "idLocation")
    private long mLocationId;
    /**
     * A millisecond timestamp kept as a long; it is the only column here whose name is set
     * explicitly.
     */
    @DatabaseField(columnName = DATE_MILLIS_FIELD_NAME)
    private long mDateMillis;
    @DatabaseField
    private double mTemp;
    @DatabaseField
    private double mTempMin;
    @DatabaseField
    private double mTempMax;
    @DatabaseField
    private double mPressure;
    @DatabaseField
    private double mSeaLevel;
    @DatabaseField
    private double mGrndLevel;
    @DatabaseField
    private int mHumidity;
    @DatabaseField
    private int mWeatherId;
    /**
     * Has a setter but no getter, unlike mDescription and mIcon.
     */
    @DatabaseField
    private String mMain;
    @DatabaseField
    private String mDescription;
    @DatabaseField
    private String mIcon;
    /**
     * Wind direction is a plain double; nothing here keeps it inside any range.
     */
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
    @DatabaseField
    private double mVisibility;
    @DatabaseField
    private double mFeelTemp;
    /**
     * Independent of mRainProbability below; nothing in this class copies one into the other, so
     * callers must set each one they need.
     */
    @DatabaseField
    private int mPrecipProbability;
    @DatabaseField
    private double mDewPoint;
    /**
     * The only float column; the other measurements are double or int.
     */
    @DatabaseField
    private float mUvIndex;
    /**
     * Read through isIsDaylight; an unset flag stays false, the boolean default.
     */
    @DatabaseField
    private boolean mIsDaylight;
    @DatabaseField
    private int mRainProbability;

    public long getId() {
        return mId;
    }

    public void setId(long Id) {
        this.mId = Id;
    }

    public void setLocationId(long locationId) {
        this.mLocationId = locationId;
    }

    public double getTemp() {
        return mTemp;
    }

    public void setTemp(double temp) {
        this.mTemp = temp;
    }

    /**
     * No check ties min, temp and max together; each setter stores its value as given.
     */
    public void setTempMin(double tempMin) {
        this.mTempMin = tempMin;
    }

    public void setTempMax(double tempMax) {
        this.mTempMax = tempMax;
    }

    public void setPressure(double pressure) {
        this.mPressure = pressure;
    }

    public double getPressure() {
        return mPressure;
    }

    public void setSeaLevel(double seaLevel) {
        this.mSeaLevel = seaLevel;
    }

    public void setGrndLevel(double grndLevel) {
        this.mGrndLevel = grndLevel;
    }

    public void setHumidity(int humidity) {
        this.mHumidity = humidity;
    }

    public int getHumidity() {
        return mHumidity;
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

    public void setClouds(int clouds) {
        this.mClouds = clouds;
    }

    public int getClouds() {
        return mClouds;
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

    public double getRainVolume() {
        return mRainVolume;
    }

    public void setRainVolume(double rainVolume) {
        this.mRainVolume = rainVolume;
    }

    public double getSnowVolume() {
        return mSnowVolume;
    }

    public void setSnowVolume(double snowVolume) {
        this.mSnowVolume = snowVolume;
    }

    public long getDateMillis() {
        return mDateMillis;
    }

    public void setDateMillis(long dateMillis) {
        this.mDateMillis = dateMillis;
    }

    public void setVisibility(double visibility) {
        this.mVisibility = visibility;
    }

    public double getVisibility() {
        return mVisibility;
    }

    public double getFeelTemp() {
        return mFeelTemp;
    }

    public void setFeelTemp(double feelTemp) {
        this.mFeelTemp = feelTemp;
    }

    public int getRainProbability() {
        return mRainProbability;
    }

    /**
     * Writes mRainProbability; mPrecipProbability is left unchanged.
     */
    public void setRainProbability(int rainProbability) {
        this.mRainProbability = rainProbability;
    }

    public double getDewPoint() {
        return mDewPoint;
    }

    public void setDewPoint(double dewPoint) {
        this.mDewPoint = dewPoint;
    }

    public float getUvIndex() {
        return mUvIndex;
    }

    /**
     * The parameter shadows the field, so the this qualifier is required for the write to reach
     * mUvIndex.
     */
    public void setUvIndex(float mUvIndex) {
        this.mUvIndex = mUvIndex;
    }

    public boolean isIsDaylight() {
        return mIsDaylight;
    }

    public void setIsDaylight(boolean mIsDaylight) {
        this.mIsDaylight = mIsDaylight;
    }

    public int getPrecipProbability() {
        return mPrecipProbability;
    }

    public void setPrecipProbability(int precipProbability) {
        this.mPrecipProbability = precipProbability;
    }
}
