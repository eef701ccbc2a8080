/*
 * Reads and deletes current-weather rows by location through ORMLite, selecting on the idLocation
 * column. Neither method throws: errors are printed and the caller gets an empty list, or no
 * deletion happens.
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

import qualelix.weather.forecast.models.CurrentBaseWeatherModel;

public class CurrentWeatherDAO extends BaseDaoImpl<CurrentBaseWeatherModel, Long> {
    public CurrentWeatherDAO(ConnectionSource connectionSource, Class<CurrentBaseWeatherModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Removes all current-weather rows for the location. Any exception is printed and swallowed,
     * so callers cannot tell whether the delete ran.
     */
    public void removeCurrentWeather(long locationId) {
        DeleteBuilder<CurrentBaseWeatherModel, Long> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("idLocation", locationId);
            deleteBuilder.delete();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list starts out as an empty ArrayList, so a failed query returns an empty list rather
     * than null. On success it holds every row whose idLocation equals locationId, in the order
     * the database returns them.
     */
    public List<CurrentBaseWeatherModel> getCurrentWeatherList(long locationId) {
        List<CurrentBaseWeatherModel> resultCollection = new ArrayList<>();

        QueryBuilder<CurrentBaseWeatherModel, Long> queryBuilder = queryBuilder();
        try {
            PreparedQuery<CurrentBaseWeatherModel> preparedQuery = queryBuilder.where().eq("idLocation", locationId).prepare();
            resultCollection = query(preparedQuery);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultCollection;
    }

}
