/*
 * Opens the app's SQLite database through ORMLite, builds its ten tables on first install and
 * migrates older schemas step by step. onCreate seeds one placeholder location and a
 * location-service row that points at it. onUpgrade runs every migration block whose threshold is
 * above the stored version, in ascending order. DAO instances are built lazily, cached in fields,
 * and reused by both lifecycle callbacks and the rest of the app. removeLocationAndAnotherData
 * uses these DAOs to delete one location together with the weather data keyed by its id.
 */
package qualelix.weather.forecast.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.List;

import qualelix.weather.forecast.db.daos.AirPollutionDAO;
import qualelix.weather.forecast.db.daos.CurrentWeatherDAO;
import qualelix.weather.forecast.db.daos.DailyWeatherDAO;
import qualelix.weather.forecast.db.daos.HeaderIconSetDAO;
import qualelix.weather.forecast.db.daos.LocationDAO;
import qualelix.weather.forecast.db.daos.LocationServiceDAO;
import qualelix.weather.forecast.db.daos.MoonPhasesDao;
import qualelix.weather.forecast.db.daos.SunsetDAO;
import qualelix.weather.forecast.db.daos.UVIndexDAO;
import qualelix.weather.forecast.db.daos.WidgetSettingDAO;
import qualelix.weather.forecast.models.AirPollutionModel;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.models.HeaderIconsSetModel;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.models.LocationServiceModel;
import qualelix.weather.forecast.models.MoonPhasesModel;
import qualelix.weather.forecast.models.SunsetModel;
import qualelix.weather.forecast.models.UVIndexModel;
import qualelix.weather.forecast.models.WidgetSettingModel;
import qualelix.weather.forecast.utils.EventSenderUtils;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "weatherDB.db";
    /**
     * This number is stored in the database file. When an existing file carries a lower number,
     * onUpgrade receives that number as oldVersion. Migration blocks exist only up to threshold
     * 11, so moving from 11 to 12 changes no schema.
     */
    private static final int DATABASE_VERSION = 12;

    /**
     * Each DAO field starts null and is filled on first use by its getter. A getter whose
     * construction throws leaves its field null, so callers can receive null.
     */
    private LocationDAO mLocationDAO;
    private CurrentWeatherDAO mCurrentWeatherDAO;
    private DailyWeatherDAO mDailyWeatherDAO;
    private SunsetDAO mSunsetDAO;
    private UVIndexDAO mUVIndexDAO;
    private AirPollutionDAO mAirPollutionDao;
    private MoonPhasesDao mMoonPhasesDao;
    private LocationServiceDAO mLocationServiceDao;
    private WidgetSettingDAO mWidgetSettingDAO;
    private HeaderIconSetDAO mHeaderIconSetDAO;

    /**
     * The null cursor factory makes SQLite use its default cursors.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, so a fresh install gets every table in
     * its latest form and none of the onUpgrade steps. Any exception is printed and swallowed,
     * which leaves whatever tables were made before it.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, LocationModel.class);
            TableUtils.createTable(connectionSource, CurrentBaseWeatherModel.class);
            TableUtils.createTable(connectionSource, DailyWeatherModel.class);
            TableUtils.createTable(connectionSource, SunsetModel.class);
            TableUtils.createTable(connectionSource, UVIndexModel.class);
            TableUtils.createTable(connectionSource, AirPollutionModel.class);
            TableUtils.createTable(connectionSource, MoonPhasesModel.class);
            TableUtils.createTable(connectionSource, LocationServiceModel.class);
            TableUtils.createTable(connectionSource, WidgetSettingModel.class);
            TableUtils.createTable(connectionSource, HeaderIconsSetModel.class);
            // Seeds a placeholder location whose coordinates are both -1.0. The service row below
            // is linked to it by id.
            LocationModel currentLocation = new LocationModel(-1.0, -1.0);
            getLocationDAO().create(currentLocation);

            // getId() is read after create, so the service row points at the location row just
            // stored.
            LocationServiceModel locationServiceModel = new LocationServiceModel(currentLocation.getId());
            getLocationServiceDAO().create(locationServiceModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each block runs when the stored version is below its threshold, so upgrades apply
     * cumulatively and in order. For example, oldVersion 7 runs the blocks for 8, 9, 10 and 11 and
     * skips those for 2 through 7. Most steps sit in their own try, so a failed statement is
     * printed and the following steps still run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if (oldVersion < 2) {//2 версия
            try {
                TableUtils.createTable(connectionSource, MoonPhasesModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 3) {//3 версия
            try {
                TableUtils.createTable(connectionSource, LocationServiceModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Passing true ignores errors from the drop. The recreate gives the current column
                // layout and discards all existing air-pollution rows.
                TableUtils.dropTable(connectionSource, AirPollutionModel.class, true);
                TableUtils.createTable(connectionSource, AirPollutionModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Gives an existing current location its service row, as onCreate does for new
            // installs. With no current location, nothing is inserted.
            LocationModel locationModel = getLocationDAO().getCurrentLocation();
            if (locationModel != null) {
                LocationServiceModel locationServiceModel = new LocationServiceModel(locationModel.getId());
                try {
                    getLocationServiceDAO().create(locationServiceModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (oldVersion < 4) {//4 версия
            try {
                // No default is given, so existing location rows hold NULL in the new column.
                getLocationDAO().executeRaw("ALTER TABLE 'locationTable' ADD COLUMN mLastUpdateTime LONG;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 5) {//5 версия
            // Both ALTERs share one try, so if the moon-phase change throws, the sunset column is
            // not added.
            try {
                getMoonPhasesDao().executeRaw("ALTER TABLE 'moonPhasesTable' ADD COLUMN mLastUpdateTime LONG;");
                getSunsetDAO().executeRaw("ALTER TABLE 'sunsetTable' ADD COLUMN mLastUpdateTime LONG;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 6) {//6 версия
            try {
                TableUtils.createTable(connectionSource, WidgetSettingModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 7) {//7 версия
            try {
                getWidgetSettingDAO().executeRaw("ALTER TABLE 'widgetSetting' ADD COLUMN mIndexStyleIcon INTEGER;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 8) {//8 версия

            try {
                // Existing locations get -1 in the new column through the DEFAULT clause.
                String sql = "ALTER TABLE 'locationTable' ADD COLUMN mLocationApiId" +
                        " LONG DEFAULT -1;";
                getLocationDAO().executeRaw(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String sql = "ALTER TABLE 'dailyWeatherTable'" +
                        " ADD COLUMN mPrecipProbability INTEGER;";
                getDailyWeatherDAO().executeRaw(sql);

                // The column is added first so that queryForAll can map every model field. The
                // rows are then held in memory while the table is dropped, rebuilt from the
                // model's definition, and reinserted one by one. dropTable with false throws on
                // failure, which jumps to the catch before anything is recreated.
                List<DailyWeatherModel> models = getDailyWeatherDAO().queryForAll();
                TableUtils.dropTable(connectionSource, DailyWeatherModel.class, false);
                TableUtils.createTable(connectionSource, DailyWeatherModel.class);
                for (DailyWeatherModel model : models) {
                    getDailyWeatherDAO().create(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String sql = "ALTER TABLE 'currentWeatherTable'" +
                        " ADD COLUMN mFeelTemp DOUBLE;";
                // All five columns must exist before the queryForAll below. A throw on any ALTER
                // skips the rest of this block.
                getCurrentWeatherDAO().executeRaw(sql);
                getCurrentWeatherDAO().executeRaw("ALTER TABLE 'currentWeatherTable'" +
                        " ADD COLUMN mPrecipProbability INTEGER;");
                getCurrentWeatherDAO().executeRaw("ALTER TABLE 'currentWeatherTable'" +
                        " ADD COLUMN mDewPoint DOUBLE;");
                getCurrentWeatherDAO().executeRaw("ALTER TABLE 'currentWeatherTable'" +
                        " ADD COLUMN mUvIndex FLOAT;");
                getCurrentWeatherDAO().executeRaw("ALTER TABLE 'currentWeatherTable'" +
                        " ADD COLUMN mIsDaylight BOOLEAN;");

                // Uses the same copy, drop, recreate and reinsert sequence as the daily table
                // above.
                List<CurrentBaseWeatherModel> currentBaseWeatherModels = getCurrentWeatherDAO().queryForAll();
                TableUtils.dropTable(connectionSource, CurrentBaseWeatherModel.class, false);
                TableUtils.createTable(connectionSource, CurrentBaseWeatherModel.class);
                for (CurrentBaseWeatherModel model : currentBaseWeatherModels) {
                    getCurrentWeatherDAO().create(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 9) {//9 версия

            try {
                String sql = "ALTER TABLE 'currentWeatherTable'" +
                        " ADD COLUMN mRainProbability INTEGER;";
                // The column must exist before the update below writes to it.
                getCurrentWeatherDAO().executeRaw(sql);

                List<CurrentBaseWeatherModel> currentBaseWeatherModels = getCurrentWeatherDAO().queryForAll();
                for (CurrentBaseWeatherModel currentWeatherModel : currentBaseWeatherModels) {
                    // Moves the old value into the new column and clears the old one. A row with
                    // precip probability 40 ends with rain probability 40 and precip probability
                    // 0.
                    currentWeatherModel.setRainProbability(currentWeatherModel.getPrecipProbability());
                    currentWeatherModel.setPrecipProbability(0);
                    getCurrentWeatherDAO().update(currentWeatherModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 10) {//10 версия

            try {
                // Existing widget rows get Integer.MIN_VALUE, -2147483648, through the DEFAULT
                // clause.
                String sql = "ALTER TABLE 'widgetSetting'" +
                        " ADD COLUMN mIndexIconsAnotherApp INTEGER DEFAULT " + Integer.MIN_VALUE + ";";
                getWidgetSettingDAO().executeRaw(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 10) {//10 версия
            try {
                // Runs under the same threshold as the block above and after it, so one upgrade
                // past version 10 does both steps.
                TableUtils.createTable(getConnectionSource(), HeaderIconsSetModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 11) {//11 версия
            try {
                String sql = "ALTER TABLE 'widgetSetting'" +
                        " ADD COLUMN mLastUpdateMillis LONG;";
                getWidgetSettingDAO().executeRaw(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the DAO on the first call and returns the cached one afterwards. If construction
     * throws, the field stays null, null is returned, and the next call tries again. This getter
     * and getLocationDAO are synchronized, so two threads cannot both build these DAOs. The other
     * getters follow the same pattern without the lock.
     */
    public synchronized WidgetSettingDAO getWidgetSettingDAO() {
        if (mWidgetSettingDAO == null) {
            try {
                mWidgetSettingDAO = new WidgetSettingDAO(getConnectionSource(), WidgetSettingModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mWidgetSettingDAO;
    }

    public synchronized LocationDAO getLocationDAO() {
        if (mLocationDAO == null) {
            try {
                mLocationDAO = new LocationDAO(getConnectionSource(), LocationModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mLocationDAO;
    }

    public CurrentWeatherDAO getCurrentWeatherDAO() {
        if (mCurrentWeatherDAO == null) {
            try {
                mCurrentWeatherDAO = new CurrentWeatherDAO(getConnectionSource(), CurrentBaseWeatherModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mCurrentWeatherDAO;
    }

    public DailyWeatherDAO getDailyWeatherDAO() {
        if (mDailyWeatherDAO == null) {
            try {
                mDailyWeatherDAO = new DailyWeatherDAO(getConnectionSource(), DailyWeatherModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mDailyWeatherDAO;
    }

    public SunsetDAO getSunsetDAO() {
        if (mSunsetDAO == null) {
            try {
                mSunsetDAO = new SunsetDAO(getConnectionSource(), SunsetModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mSunsetDAO;
    }

    public UVIndexDAO getUVIndexDAO() {
        if (mUVIndexDAO == null) {
            try {
                mUVIndexDAO = new UVIndexDAO(getConnectionSource(), UVIndexModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mUVIndexDAO;
    }

    public AirPollutionDAO getAirPollutionDaoDAO() {
        if (mAirPollutionDao == null) {
            try {
                mAirPollutionDao = new AirPollutionDAO(getConnectionSource(), AirPollutionModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mAirPollutionDao;
    }

    public MoonPhasesDao getMoonPhasesDao() {
        if (mMoonPhasesDao == null) {
            try {
                mMoonPhasesDao = new MoonPhasesDao(getConnectionSource(), MoonPhasesModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mMoonPhasesDao;
    }

    public LocationServiceDAO getLocationServiceDAO() {
        if (mLocationServiceDao == null) {
            try {
                mLocationServiceDao = new LocationServiceDAO(getConnectionSource(), LocationServiceModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mLocationServiceDao;
    }

    public HeaderIconSetDAO getHeaderIconSetDAO() {
        if (mHeaderIconSetDAO == null) {
            try {
                mHeaderIconSetDAO = new HeaderIconSetDAO(getConnectionSource(), HeaderIconsSetModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mHeaderIconSetDAO;
    }

    /**
     * Does nothing for a null location or an id of zero or below. Otherwise it reports the button
     * event. It then deletes the current weather, daily weather, sunset, UV index and air
     * pollution data keyed by the id, and only then the location row itself. Moon-phase,
     * location-service, widget and header-icon rows are not touched here.
     */
    public void removeLocationAndAnotherData(LocationModel locationModel) {
        if (locationModel == null || locationModel.getId() <= 0) {
            return;
        }
        EventSenderUtils.sendEventButton("NAVIGATION_PANEL",
                "remove_location_button");
        getCurrentWeatherDAO().removeCurrentWeather(locationModel.getId());
        getDailyWeatherDAO().removeDailyWeather(locationModel.getId());
        getSunsetDAO().removeSunset(locationModel.getId());
        getUVIndexDAO().removeUVIndex(locationModel.getId());
        getAirPollutionDaoDAO().removeAirPollution(locationModel.getId());
        getLocationDAO().removeLocation(locationModel.getId());
    }
}
