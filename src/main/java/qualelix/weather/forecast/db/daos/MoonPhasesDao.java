/*
 * Holds moon-phase rows through ORMLite: one method reads the row with the smallest idLocation and
 * the other clears the table. Read errors are printed, while clear errors are dropped silently.
 */
package qualelix.weather.forecast.db.daos;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import qualelix.weather.forecast.models.MoonPhasesModel;

public class MoonPhasesDao extends BaseDaoImpl<MoonPhasesModel, Long> {
    public MoonPhasesDao(ConnectionSource connectionSource, Class<MoonPhasesModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Sorts by ascending idLocation and takes one row, giving null when the table is empty or the
     * query throws.
     */
    public MoonPhasesModel getMoonPhaseData() {
        MoonPhasesModel result = null;

        QueryBuilder<MoonPhasesModel, Long> queryBuilder = queryBuilder();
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
     * Clears every row regardless of location, and ignores failures without printing them.
     */
    public void removeData() {
        try {
            TableUtils.clearTable(getConnectionSource(), MoonPhasesModel.class);
        }catch (Exception e) {

        }
    }
}
