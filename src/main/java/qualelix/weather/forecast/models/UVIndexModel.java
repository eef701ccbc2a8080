/*
 * Stores one UV index value for a location as a row of the ORMLite table uvIndexTable, linked by
 * the shared idLocation column name and keyed by a generated id.
 */
package qualelix.weather.forecast.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "uvIndexTable")
public class UVIndexModel {

    @DatabaseField(generatedId = true)
    private long mId;

    /**
     * The generated id of the LocationModel row this value belongs to.
     */
    @DatabaseField(columnName = LocationModel.ID_FIELD_NAME)
    private long mLocationId;

    @DatabaseField()
    private float mUVIndex;

    /**
     * ORMLite builds rows it reads through this no-argument constructor.
     */
    public UVIndexModel() {

    }

    /**
     * Leaves mId at 0; the database assigns it when the row is created.
     */
    public UVIndexModel(long locationID, float uvIndex) {
        this.mLocationId = locationID;
        this.mUVIndex = uvIndex;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setLocationId(long id) {
        this.mLocationId = id;
    }

    public float getUVIndex() {
        return mUVIndex;
    }

    public void setUVIndex(float uvIndex) {
        this.mUVIndex = uvIndex;
    }

}
