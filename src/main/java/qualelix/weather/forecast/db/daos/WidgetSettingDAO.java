/*
 * Looks up per-widget settings rows, filtered on the idWidget column, through ORMLite. Both
 * lookups are synchronized on the DAO instance, so they never run at the same time on one DAO. A
 * private helper assembles a settings model from SharedPreferences values without storing it.
 */
package qualelix.weather.forecast.db.daos;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import qualelix.weather.forecast.models.WidgetSettingModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;

public class WidgetSettingDAO extends BaseDaoImpl<WidgetSettingModel, Long> {
    public WidgetSettingDAO(ConnectionSource connectionSource, Class<WidgetSettingModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * With no limit set, queryForFirst returns the first row whose idWidget matches. It returns
     * null when there is no such row or the query throws.
     */
    public synchronized WidgetSettingModel getWidgetSetting(int idWidget) {
        WidgetSettingModel widgetSettingModel = null;

        QueryBuilder<WidgetSettingModel, Long> queryBuilder = queryBuilder();

        try {

            queryBuilder.where().eq("idWidget", idWidget);
            widgetSettingModel = queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return widgetSettingModel;
    }

    /**
     * Runs the same idWidget query as getWidgetSetting and returns the model itself rather than a
     * boolean, so callers test the result for null.
     */
    public synchronized WidgetSettingModel isWidgetSettingId(int idWidget) {
        WidgetSettingModel widgetSettingModel = null;

        QueryBuilder<WidgetSettingModel, Long> queryBuilder = queryBuilder();

        try {
            queryBuilder.where().eq("idWidget", idWidget);
            widgetSettingModel = queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return widgetSettingModel;
    }

    /**
     * Fills the model from the SharedPreferences widget values (style index, back alpha, radius
     * flag, city name, latitude, longitude and location id), passes 0 and Integer.MIN_VALUE as the
     * last two arguments, and does not write it to the database.
     */
    private WidgetSettingModel getDefaultWidgetSetting() {
        return  new WidgetSettingModel(SharedPreferences.getWidgetStyleIndex(),SharedPreferences.getWidgetBackAlpha(),
                SharedPreferences.isWidgetBackRadius(), SharedPreferences.getWidgetCityName(),
                SharedPreferences.getWidgetCityLat(), SharedPreferences.getWidgetCityLon(), SharedPreferences.getWidgetLocationId(), 0, Integer.MIN_VALUE);

    }

}
