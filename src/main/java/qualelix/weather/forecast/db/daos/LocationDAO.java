/*
 * Reads and deletes location rows through ORMLite, with the idLocation column used both as the
 * sort order and as the filter. The row with the smallest idLocation is what getCurrentLocation
 * returns. Errors are printed, and callers get an empty list or null.
 */
package qualelix.weather.forecast.db.daos;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.models.LocationModel;

public class LocationDAO extends BaseDaoImpl<LocationModel, Long> {
    public LocationDAO(ConnectionSource connectionSource, Class<LocationModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Sorts all locations by ascending idLocation. The result starts out empty, so on failure it
     * stays an empty list rather than null.
     */
    public List<LocationModel> getLocationList() {
        List<LocationModel> result = new ArrayList<>();

        try {
            result = query(queryBuilder().orderBy("idLocation", true).prepare());
        }catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Synchronized on this DAO instance, so concurrent callers of this method run one at a time.
     * The limit can be set before the where clause because the builder only combines them at
     * prepare().
     */
    public synchronized LocationModel getLocationModel(long id) {
        LocationModel result = null;

        QueryBuilder<LocationModel, Long> queryBuilder = queryBuilder();
        queryBuilder.limit(1l);

        try {
            queryBuilder.where().eq("idLocation", id);

            result = queryForFirst(queryBuilder.prepare());

        }catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sorting ascending by idLocation with a limit of one gives the first entry of
     * getLocationList's order. It returns null when the table is empty or the query fails.
     */
    public LocationModel getCurrentLocation() {
        LocationModel result = null;

        QueryBuilder<LocationModel, Long> queryBuilder = queryBuilder();
        queryBuilder.orderBy("idLocation", true);
        queryBuilder.limit(1l);
        try {
            result = queryForFirst(queryBuilder.prepare());
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes every location row with this idLocation; errors are printed and swallowed.
     */
    public void removeLocation(long locationId) {
        DeleteBuilder<LocationModel, Long> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("idLocation", locationId);
            deleteBuilder.delete();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
