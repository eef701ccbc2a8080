/*
 * Reads and deletes sunset rows by the idLocation column through ORMLite. It fetches at most one
 * row per location and removes all rows for one. Exceptions are printed, never propagated.
 */
package qualelix.weather.forecast.db.daos;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import qualelix.weather.forecast.models.SunsetModel;

public class SunsetDAO extends BaseDaoImpl<SunsetModel, Long> {
    public SunsetDAO(ConnectionSource connectionSource, Class<SunsetModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Filters on idLocation with a limit of one and returns the first match, or null when none
     * exists or the query fails.
     */
    public SunsetModel getSunsetModel(long id) {
        SunsetModel sunsetModel = null;

        QueryBuilder<SunsetModel, Long> queryBuilder = queryBuilder();

        try {
            queryBuilder.where().eq("idLocation", id);
            queryBuilder.limit(1l);

            sunsetModel = queryForFirst(queryBuilder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sunsetModel;
    }
    /**
     * Deletes every sunset row for the location; if none match, nothing changes, and errors are
     * only printed.
     */
    public void removeSunset(long locationId) {
        DeleteBuilder<SunsetModel, Long> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("idLocation", locationId);
            deleteBuilder.delete();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
