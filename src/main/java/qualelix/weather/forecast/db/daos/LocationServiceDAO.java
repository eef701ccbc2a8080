/*
 * Stores location-service rows through ORMLite. It can return them all, clear the table, or
 * reconcile the rows against the current location table. Reconciling pulls the location list
 * through HelperFactory, so it needs a Context to set up the helper first.
 */
package qualelix.weather.forecast.db.daos;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.models.LocationServiceModel;

public class LocationServiceDAO extends BaseDaoImpl<LocationServiceModel, Long> {
    public LocationServiceDAO(ConnectionSource connectionSource, Class<LocationServiceModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns null if queryForAll throws; the exception is discarded without being printed.
     */
    public List<LocationServiceModel> getLocationServiceModelList() {
        List<LocationServiceModel> list = null;
        try {
            list = queryForAll();
        }catch (Exception e) {

        }
        return list;
    }

    // Removes and returns the service entries whose location no longer exists
    public List<LocationServiceModel> resetExists(Context context) {
        List<LocationServiceModel> result = new ArrayList<>();

        // The helper must be set from the context before getHelper() is called, so that the
        // LocationDAO is reachable from here.
        HelperFactory.setHelper(context);
        List<LocationModel> locationModelList = HelperFactory.getHelper().getLocationDAO().getLocationList();
        if(locationModelList != null) {
            try {
                List<LocationServiceModel> locationServiceModelList = queryForAll();

                // For example, with service entries for locations 3 and 7 and stored locations 3
                // and 5, the first entry matches at j=0, and the second matches nothing, so it is
                // added to the result and a delete is issued. If the location list is empty, every
                // entry is collected.
                if(locationServiceModelList != null && locationServiceModelList.size() > 0) {
                    for(int i = 0; i < locationServiceModelList.size(); i++) {
                        boolean isExists = false;
                        // The !isExists condition stops the scan at the first match, so the else
                        // branch can only reset the flag before a match has been found.
                        for(int j = 0; j < locationModelList.size() && !isExists; j++) {
                            if(locationServiceModelList.get(i).getLocationId() == locationModelList.get(j).getId()) {
                                isExists = true;
                            }else {
                                isExists = false;
                            }
                        }

                        if(!isExists) {
                            DeleteBuilder<LocationServiceModel, Long> deleteBuilder = deleteBuilder();
                            try {
                                // The entry is added to the result before the delete runs, so it
                                // is still returned even if the delete throws.
                                result.add(locationServiceModelList.get(i));
                                deleteBuilder.where().eq("idLocation", locationServiceModelList.get(i).getId());
                                deleteBuilder.delete();
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Empties the whole table, ignoring any exception without printing it.
     */
    public void clearTable() {
        try {
            TableUtils.clearTable(getConnectionSource(), LocationServiceModel.class);
        }catch (Exception e) {

        }
    }
}
