/*
 * Stores air-pollution rows for each location through ORMLite, matching rows on the idLocation
 * column. One method reads a single row for a location and the other deletes every row for it;
 * both catch and print any exception instead of throwing.
 */
package qualelix.weather.forecast.db.daos;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import qualelix.weather.forecast.models.AirPollutionModel;

public class AirPollutionDAO extends BaseDaoImpl<AirPollutionModel, Long> {
    public AirPollutionDAO(ConnectionSource connectionSource, Class<AirPollutionModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Filters on idLocation and limits the query to one row, so queryForFirst returns that row, or
     * null when nothing matches or the query throws.
     */
    public AirPollutionModel getAirPollutionModel(long id) {
        AirPollutionModel airPollutionModel = null;

        QueryBuilder<AirPollutionModel, Long> queryBuilder = queryBuilder();

        try {
            queryBuilder.where().eq("idLocation", id);
            queryBuilder.limit(1l);

            airPollutionModel = queryForFirst(queryBuilder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return airPollutionModel;
    }
    /**
     * Deletes every row whose idLocation equals locationId. No match deletes nothing, and a
     * database error is only printed.
     */
    public void removeAirPollution(long locationId) {
        DeleteBuilder<AirPollutionModel, Long> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("idLocation", locationId);
            deleteBuilder.delete();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
