/*
 * Keeps UV-index rows per location through ORMLite, matched on the idLocation column. It reads the
 * first row for a location or deletes all of its rows, catching and printing any database
 * exception.
 */
package qualelix.weather.forecast.db.daos;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import qualelix.weather.forecast.models.UVIndexModel;

public class UVIndexDAO extends BaseDaoImpl<UVIndexModel, Long> {
    public UVIndexDAO(ConnectionSource connectionSource, Class<UVIndexModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Builds an idLocation filter limited to one row; queryForFirst gives that row, or null when
     * no row matches or an error is raised.
     */
    public UVIndexModel getUVIndex(long locationId) {
        UVIndexModel uvIndexModel = null;

        QueryBuilder<UVIndexModel, Long> queryBuilder = queryBuilder();

        try {

            queryBuilder.where().eq("idLocation", locationId);
            queryBuilder.limit(1l);

            uvIndexModel = queryForFirst(queryBuilder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return uvIndexModel;
    }
    /**
     * Removes all UV-index rows with this idLocation; a failed delete is printed and otherwise
     * ignored.
     */
    public void removeUVIndex(long locationId) {
        DeleteBuilder<UVIndexModel, Long> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("idLocation", locationId);
            deleteBuilder.delete();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
