/*
 * Stores a reference to a location as a row of LocationServiceTable, with its own generated id and
 * the location's id in the column named by LocationModel.ID_FIELD_NAME.
 */
package qualelix.weather.forecast.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "LocationServiceTable")
public class LocationServiceModel {

    public LocationServiceModel() {

    }

    public LocationServiceModel(long locationID) {
        this.mLocationId = locationID;
    }

    @DatabaseField(generatedId = true)
    private long mId;

    /**
     * Holds the generated id of a LocationModel row; nothing here checks that such a row exists.
     */
    @DatabaseField(columnName = LocationModel.ID_FIELD_NAME)
    private long mLocationId;

    public long getId() {
        return mId;
    }

    public long getLocationId() {
        return mLocationId;
    }

    public void setLocationId(long value) {
        this.mLocationId = value;
    }

}
