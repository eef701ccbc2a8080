/*
 * Keeps header icon-set rows through ORMLite. It can look one up by its mIconSetId column, read
 * the whole table, or replace the table's contents with a new list. All failures are printed
 * rather than thrown.
 */
package qualelix.weather.forecast.db.daos;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

import qualelix.weather.forecast.models.HeaderIconsSetModel;

public class HeaderIconSetDAO extends BaseDaoImpl<HeaderIconsSetModel, Long> {
    public HeaderIconSetDAO(ConnectionSource connectionSource, Class<HeaderIconsSetModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * No limit is set, so queryForFirst returns the first matching row, or null when none matches
     * or an error occurs.
     */
    public HeaderIconsSetModel getHeaderIconsSetModel(long iconSetId) {
        HeaderIconsSetModel result = null;

        QueryBuilder<HeaderIconsSetModel, Long> queryBuilder = queryBuilder();
        try {
            queryBuilder.where().eq("mIconSetId", iconSetId);
            result = queryForFirst(queryBuilder.prepare());
        }catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Returns null, not an empty list, if queryForAll throws.
     */
    public List<HeaderIconsSetModel> getHeaderIconSets() {
        List<HeaderIconsSetModel> list = null;
        try {
            list = queryForAll();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Clears the table first, then inserts each item. Each insert has its own try, so one bad item
     * is skipped and the rest still go in. If clearing fails, or the list is null, the outer catch
     * prints the error and nothing is inserted.
     */
    public void resetData(List<HeaderIconsSetModel> headerIconsSetModels) {
        try {
            TableUtils.clearTable(getConnectionSource(), HeaderIconsSetModel.class);
            for(HeaderIconsSetModel item: headerIconsSetModels) {
                try {
                    create(item);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
