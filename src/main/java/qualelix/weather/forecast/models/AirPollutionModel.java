/*
 * Holds one air-pollution reading as an ORMLite row in airPollutionTable, tied to a location
 * through the idLocation column. Every reading is a float with a plain getter and setter, and
 * ORMLite maps each annotated field to a column of the same table.
 */
package qualelix.weather.forecast.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "airPollutionTable")
public class AirPollutionModel {
    /**
     * Filled in by ORMLite on insert; an object that was never saved keeps the default 0.
     */
    @DatabaseField(generatedId = true)
    private long mId;
    /**
     * Write-only here: the class has a setter but no getter for this location link.
     */
    @DatabaseField(columnName = "idLocation")
    private long mLocationId;

    /**
     * Float readings stored under ORMLite's default column names; setters keep values as given,
     * with no range checks.
     */
    @DatabaseField
    private float mValue;
    @DatabaseField
    private float mCo;
    @DatabaseField
    private float mD;
    @DatabaseField
    private float mH;
    @DatabaseField
    private float mNoTwo;
    @DatabaseField
    private float mOThree;
    @DatabaseField
    private float mP;
    @DatabaseField
    private float mPmTen;
    @DatabaseField
    private float mPmTwentyFive;
    @DatabaseField
    private float mSoTwo;
    @DatabaseField
    private float mT;
    @DatabaseField
    private float mWd;

    /**
     * Not annotated, so it is never stored; an object loaded from the table has a null name until
     * setName is called.
     */
    private String mName;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setLocationId(long locationId) {
        this.mLocationId = locationId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        this.mValue = value;
    }

    public float getCo() {
        return mCo;
    }

    public void setCo(float co) {
        this.mCo = co;
    }

    public float getD() {
        return mD;
    }

    public void setD(float d) {
        this.mD = d;
    }

    public float getH() {
        return mH;
    }

    public void setH(float h) {
        this.mH = h;
    }

    public float getNoTwo() {
        return mNoTwo;
    }

    public void setNoTwo(float noTwo) {
        this.mNoTwo = noTwo;
    }

    public float getOThree() {
        return mOThree;
    }

    public void setOThree(float oThree) {
        this.mOThree = oThree;
    }

    public float getP() {
        return mP;
    }

    public void setP(float p) {
        this.mP = p;
    }

    public float getPmTen() {
        return mPmTen;
    }

    /**
     * The parameter shadows the field name, so the this qualifier is what makes the assignment
     * reach the field.
     */
    public void setPmTen(float mPmTen) {
        this.mPmTen = mPmTen;
    }

    public float getPmTwentyFive() {
        return mPmTwentyFive;
    }

    public void setPmTwentyFive(float mPmTwentyFive) {
        this.mPmTwentyFive = mPmTwentyFive;
    }

    public float getSoTwo() {
        return mSoTwo;
    }

    public void setSoTwo(float soTwo) {
        this.mSoTwo = soTwo;
    }

    public float getT() {
        return mT;
    }

    public void setT(float t) {
        this.mT = t;
    }

    public float getWd() {
        return mWd;
    }

    public void setWd(float wd) {
        this.mWd = wd;
    }
}
