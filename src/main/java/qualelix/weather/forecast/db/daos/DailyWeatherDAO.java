/*
 * Reads and deletes daily-forecast rows for one location through ORMLite, keyed on the idLocation
 * column. Failures are printed, and callers get an empty list or a delete that silently did
 * nothing.
 */
package qualelix.weather.forecast.db.daos;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.models.DailyWeatherModel;

public class DailyWeatherDAO extends BaseDaoImpl<DailyWeatherModel, Long> {
    public DailyWeatherDAO(ConnectionSource connectionSource, Class<DailyWeatherModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns every daily row whose idLocation matches. It starts from an empty list, so an error
     * yields an empty result rather than null.
     */
    public List<DailyWeatherModel> getDailyWeatherList(long locationId) {
        List<DailyWeatherModel> resultCollection = new ArrayList<>();

        QueryBuilder<DailyWeatherModel, Long> queryBuilder = queryBuilder();
        try {
            PreparedQuery<DailyWeatherModel> preparedQuery = queryBuilder.where().eq("idLocation", locationId).prepare();
            resultCollection = query(preparedQuery);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultCollection;
    }

    /**
     * Deletes all daily rows for the location. If nothing matches, nothing happens; exceptions are
     * printed and not rethrown.
     */
    public void removeDailyWeather(long locationId) {
        DeleteBuilder<DailyWeatherModel, Long> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("idLocation", locationId);
            deleteBuilder.delete();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
