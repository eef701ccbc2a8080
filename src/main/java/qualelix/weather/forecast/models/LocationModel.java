/*
 * Holds one saved location as a row of the ORMLite table locationTable: coordinates, city and
 * custom names, address, country code and name, a last update time and an external API id. The
 * database generates the id, in the column named by ID_FIELD_NAME. The sunset, UV index and
 * location service tables reuse that column name for their link back to a location. A copy
 * constructor and newInstance move values between instances, with different rules for which fields
 * they take.
 */
package qualelix.weather.forecast.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "locationTable")
public class LocationModel {

    /**
     * Column name of the generated id; SunsetModel, UVIndexModel and LocationServiceModel use the
     * same string for their location-link column.
     */
    public static final String ID_FIELD_NAME = "idLocation";

    @DatabaseField
    private String mCityName;

    @DatabaseField
    private String mCustomLocationName;

    @DatabaseField
    private String mAddress;

    @DatabaseField
    private String mCountryCode;

    @DatabaseField
    private String mCountryName;

    @DatabaseField
    private double mLongitude;

    @DatabaseField
    private double mLatitude;

    @DatabaseField
    private long mLastUpdateTime;

    @DatabaseField(generatedId = true, columnName = ID_FIELD_NAME)
    private long mId;

    /**
     * Starts at -1 until setLocationApiId, the copy constructor or newInstance stores a real
     * value; the database keeps whatever is set.
     */
    @DatabaseField
    private long mLocationApiId = -1;

    /**
     * ORMLite builds rows it reads from the database through this no-argument constructor.
     */
    public LocationModel() {

    }

    public LocationModel(double longitude, double latitude) {
        this.mLongitude = longitude;
        this.mLatitude = latitude;
    }

    /**
     * Copies every stored field except mCustomLocationName, which stays null, and takes the id
     * from the argument instead of from value.
     */
    public LocationModel(LocationModel value, long id) {
        this.mId = id;
        this.mCityName = value.mCityName;
        this.mAddress = value.mAddress;
        this.mCountryCode = value.mCountryCode;
        this.mLongitude = value.mLongitude;
        this.mLatitude = value.mLatitude;
        this.mCountryName = value.mCountryName;
        this.mLastUpdateTime = value.mLastUpdateTime;
        this.mLocationApiId = value.mLocationApiId;
    }

    /**
     * Merges value into this instance. City and custom names are overwritten only when non-null
     * and non-empty; address, country, coordinates and API id are overwritten even with null or 0;
     * mId and mLastUpdateTime are kept. Example: value with city "" and address null keeps this
     * city but clears this address.
     */
    public void newInstance(LocationModel value) {
        if (value.mCityName != null && !value.mCityName.isEmpty()) {
            this.mCityName = value.mCityName;
        }

        if (value.mCustomLocationName != null && !value.mCustomLocationName.isEmpty()) {
            this.mCustomLocationName = value.mCustomLocationName;
        }

        this.mAddress = value.mAddress;
        this.mCountryCode = value.mCountryCode;
        this.mLongitude = value.mLongitude;
        this.mLatitude = value.mLatitude;
        this.mCountryName = value.mCountryName;
        this.mLocationApiId = value.mLocationApiId;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String CityName) {
        this.mCityName = CityName;
    }

    public void setCountryName(String countryName) {
        this.mCountryName = countryName;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String Address) {
        this.mAddress = Address;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getCustomLocationName() {
        return mCustomLocationName;
    }

    public void setCustomLocationName(String customLocationName) {
        this.mCustomLocationName = customLocationName;
    }

    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }

    /**
     * Custom name wins when non-empty; otherwise the city name is returned, which may itself be
     * null.
     */
    public String getTitle() {
        return mCustomLocationName != null && !mCustomLocationName.isEmpty() ? mCustomLocationName : mCityName;
    }

    /**
     * Writes the value that getLastUpdateTime returns; the setter's name differs from the
     * getter's.
     */
    public void setLastTimeUpdate(long value) {
        this.mLastUpdateTime = value;
    }

    public long getLocationApiId() {
        return mLocationApiId;
    }

    public void setLocationApiId(long value) {
        mLocationApiId = value;
    }
}
