/*
 * Stores moon data for one target date as a row of the ORMLite table moonPhasesTable: a moon
 * label, an index, age, phase text, distance, illumination, angular diameter, distance to the sun,
 * the sun's angular diameter and a last update time. It has only plain getters and setters with no
 * checks or derived values, so callers decide units and ranges. The database generates the row id
 * on create.
 */
package qualelix.weather.forecast.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "moonPhasesTable")
public class MoonPhasesModel
{
    /**
     * Uses the same string as LocationModel.ID_FIELD_NAME, but here it names this table's own
     * generated key, not a link to a location.
     */
    public static final String ID_FIELD_NAME = "idLocation";

    /**
     * Declared int, unlike the long ids of the other tables; the database assigns it when the row
     * is created.
     */
    @DatabaseField(generatedId = true, columnName = ID_FIELD_NAME)
    private int mId;

    /**
     * Stored as a long; this class does not fix its unit or time zone.
     */
    @DatabaseField
    private long mTargetDate;

    @DatabaseField
    private String mMoon;

    /**
     * Kept as given, with no range check.
     */
    @DatabaseField
    private int mIndex;

    /**
     * Kept as given; the same holds for the distance, illumination and diameter fields below.
     */
    @DatabaseField
    private double mAge;

    @DatabaseField
    private String mPhase;

    @DatabaseField
    private double mDistance;

    @DatabaseField
    private double mIllumination;

    @DatabaseField
    private double mAngularDiameter;

    @DatabaseField
    private double mDistanceToSun;

    @DatabaseField
    private double mSunAngularDiameter;

    /**
     * Set by callers through setLastUpdateTime; this class never updates it itself.
     */
    @DatabaseField
    private long mLastUpdateTime;

    public int getId() {
        return mId;
    }

    public void setId(int value) {
        mId = value;
    }

    public long getTargetDate() {
        return mTargetDate;
    }

    public void setTargetDate(long targetDate) {
        mTargetDate = targetDate;
    }

    public String getMoon() {
        return mMoon;
    }

    public void setMoon(String moon) {
        mMoon = moon;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public double getAge() {
        return mAge;
    }

    public void setAge(double age) {
        mAge = age;
    }

    public String getPhase() {
        return mPhase;
    }

    public void setPhase(String phase) {
        mPhase = phase;
    }

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(double distance) {
        mDistance = distance;
    }

    public double getIllumination() {
        return mIllumination;
    }

    public void setIllumination(double illumination) {
        mIllumination = illumination;
    }

    public double getAngularDiameter() {
        return mAngularDiameter;
    }

    public void setAngularDiameter(double angularDiameter) {
        mAngularDiameter = angularDiameter;
    }

    public double getDistanceToSun() {
        return mDistanceToSun;
    }

    public void setDistanceToSun(double distanceToSun) {
        mDistanceToSun = distanceToSun;
    }

    public double getSunAngularDiameter() {
        return mSunAngularDiameter;
    }

    public void setSunAngularDiameter(double sunAngularDiameter) {
        mSunAngularDiameter = sunAngularDiameter;
    }

    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        mLastUpdateTime = lastUpdateTime;
    }

}
