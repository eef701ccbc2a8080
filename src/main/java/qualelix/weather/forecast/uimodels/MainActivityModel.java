/*
 * Drives MainActivity's screen logic: it chooses which fragment fills the main frame, runs the
 * navigation drawer and snackbars, applies the theme, and caches the weather data of the location
 * on screen. Saved data reaches the cached fields from the database DAOs through initSavedData,
 * and fragments read it back through the getters. updateDateBD asks ApiVolleyUtils for fresh data,
 * and the loadingDone and loadingFaild callbacks either store the results through saveData, when
 * the location has a stored id, or keep them only in memory for an unsaved place with id -1. The
 * constructor must run first, because it registers the database helper, builds the adapter and
 * snackbar, applies the theme and opens the splash screen. The three switchFragment overloads
 * share mCurrentFragmentEnum, mCurrentLocation and a small back stack that fragmentOnBackPressed
 * reads.
 */
package qualelix.weather.forecast.uimodels;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.activities.MainActivity;
import qualelix.weather.forecast.adapters.NavigationViewAdapter;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.enums.FragmentEnum;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.fragments.BaseFragment;
import qualelix.weather.forecast.fragments.BaseWeatherFragment;
import qualelix.weather.forecast.interfaces.IApiCallback;
import qualelix.weather.forecast.interfaces.IHeaderIconSetsApiCallback;
import qualelix.weather.forecast.interfaces.ILoadingLocationTempCallback;
import qualelix.weather.forecast.interfaces.INavigationViewCallback;
import qualelix.weather.forecast.interfaces.IRenameLocationDalogCallback;
import qualelix.weather.forecast.models.AirPollutionModel;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.models.HeaderIconsSetModel;
import qualelix.weather.forecast.models.LocalTimeModel;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.models.MoonPhasesModel;
import qualelix.weather.forecast.models.SunsetModel;
import qualelix.weather.forecast.models.UVIndexModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.ApiVolleyUtils;
import qualelix.weather.forecast.utils.DialogUtils;
import qualelix.weather.forecast.utils.EventSenderUtils;
import qualelix.weather.forecast.utils.FragmentBackStackUtils;
import qualelix.weather.forecast.utils.InternetUtils;

/**
 * This one instance is handed out as the listener everywhere: to ApiVolleyUtils for weather and
 * header-icon results, to the NavigationViewAdapter, to the drawer ListView for clicks, and to the
 * rename dialog. Each callback therefore changes the same shared fields.
 */
public class MainActivityModel implements IApiCallback,
        AdapterView.OnItemClickListener, INavigationViewCallback,
        IRenameLocationDalogCallback, ILoadingLocationTempCallback, IHeaderIconSetsApiCallback {

    /**
     * The hosting activity. It serves both as the Android Context for resources and DAOs and as
     * the target for its own toolbar, menu and activity-result calls.
     */
    private MainActivity mContext;

    /**
     * Together with the fields below it up to mMoonPhasesModel, this caches data for
     * mCurrentLocation. initSavedData fills these fields from the database, loadingDone and
     * saveData fill them from the download, and createLocationWithoutSave resets them to null. Any
     * of them may be null when no data exists yet.
     */
    private SunsetModel mSunsetModel;

    private List<CurrentBaseWeatherModel> mCurrentBaseWeatherModelList;

    private List<DailyWeatherModel> mDailyWeatherModelList;

    private UVIndexModel mUvIndexModel;

    private LocalTimeModel mLocalTimeModel;

    /**
     * The fragment most recently committed to R.id.frame_fragment. When a details or map screen
     * opens on top of it, switchFragment pushes this instance onto the back stack.
     */
    private BaseFragment mCurrentFragment;

    /**
     * The screen key. Its name() is stored as the back-stack tag and turned back into a constant
     * with FragmentEnum.valueOf, so tags must be enum constant names. It stays null until the
     * first switchFragment.
     */
    private FragmentEnum mCurrentFragmentEnum;

    /**
     * The location whose data is displayed. An id of -1 marks a place picked from search that has
     * not been stored yet.
     */
    private LocationModel mCurrentLocation;

    private CoordinatorLayout mCoordinatorLayout;

    /**
     * The "save this location?" snackbar offered after a place is picked. While it is visible,
     * showRefreshSnackbar shows nothing, so the offer is not covered. It exists only when the
     * coordinator layout was found.
     */
    private Snackbar mAddSnackbar;

    private DrawerLayout mDrawerLayout;

    private ActionBarDrawerToggle mToggle;

    private NavigationViewAdapter mNavigationViewAdapter;

    /**
     * Holds the fragments that a back press can return to. Only the details and map screens push
     * onto it, and every other switch clears it.
     */
    private FragmentBackStackUtils<BaseFragment> mFragmentBackStack;

    private ApiVolleyUtils mApiVolleyUtils;

    private FragmentManager mFragmentManager;

    private AirPollutionModel mAirPollutionModel;

    private MoonPhasesModel mMoonPhasesModel;

    /**
     * The id of the DAO's current location, read once in the constructor. Integer.MIN_VALUE means
     * there was none, so no real id can match it. switchFragment uses this id to turn
     * WEATHER_FRAGMENT into CURRENT_WEATHER_FRAGMENT.
     */
    private long mCurrentLocationId = Integer.MIN_VALUE;

    /**
     * When true, each switchFragment overload returns without touching fragments or state.
     */
    private boolean mIsActivityDestroyed = false;

    private ThemesEnum mThemeEnum;

    /**
     * The order of steps matters here. The helper must be registered before any DAO call.
     * mApiVolleyUtils must exist before the header icon load, and the adapter must exist before
     * refreshNavigationMenu and setTheme, because both use it. The theme is applied before the
     * splash fragment is committed.
     */
    public MainActivityModel(MainActivity context,
                             Toolbar toolbar,
                             ActionBarDrawerToggle toggle) {
        mContext = context;
        mToggle = toggle;

        HelperFactory.setHelper(mContext);
        mCurrentLocation = HelperFactory.getHelper().getLocationDAO().getCurrentLocation();

        mApiVolleyUtils = new ApiVolleyUtils(context, this);
        // Starts downloading header icon sets. The result arrives in loadingDone(List), which
        // replaces the stored sets.
        loadHeaderIconSetsJsonData(this);

        mFragmentManager = context.getSupportFragmentManager();
        mCoordinatorLayout = (CoordinatorLayout) context.findViewById(R.id.activity_coordinator_layout);
        mDrawerLayout = (DrawerLayout) context.findViewById(R.id.drawer_layout);

        ListView navigationListView = (ListView) context.findViewById(R.id.navigation_list_view);
        mNavigationViewAdapter = new NavigationViewAdapter(context,
                this);

        // Fills the adapter with stored locations before it is attached to the ListView.
        refreshNavigationMenu();

        navigationListView.setAdapter(mNavigationViewAdapter);
        navigationListView.setOnItemClickListener(this);

        if (mCoordinatorLayout != null) {
            // The duration is given in milliseconds, so the save offer stays up for 20 seconds
            // unless the user acts or a screen switch hides it.
            mAddSnackbar = Snackbar
                    .make(mCoordinatorLayout,
                            context.getResources().getString(R.string.snackbar_save_location),
                            20000);

            mAddSnackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_add_loc_button_color));
            View sbView = mAddSnackbar.getView();
            sbView.setBackgroundColor(context.getResources().getColor(R.color.snackbar_add_loc_back_color));
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(context.getResources().getColor(R.color.snackbar_text_color));
        }

        // Records the current location's id for the WEATHER_FRAGMENT to CURRENT_WEATHER_FRAGMENT
        // mapping. If there is no current location, the Integer.MIN_VALUE default stays.
        if (HelperFactory.getHelper().getLocationDAO() != null) {
            LocationModel currentLocationModel = HelperFactory.getHelper().getLocationDAO().getCurrentLocation();
            if (currentLocationModel != null) {
                mCurrentLocationId = currentLocationModel.getId();
            }
        }

        // Reads the stored theme. setTheme writes it back to preferences and restyles the toolbar,
        // the drawer arrow, the window and the navigation panel.
        mThemeEnum = SharedPreferences.getTheme();
        setTheme(mThemeEnum, toolbar);
        initFragmentBackStack();
        switchFragment(FragmentEnum.SPLASH_FRAGMENT);
    }

    /**
     * Applies mThemeEnum to the activity chrome and the drawer rows. It must run after mThemeEnum
     * is set and after mNavigationViewAdapter exists, which setTheme guarantees when called from
     * the constructor.
     */
    private void setStyleActivity() {
        mContext.setToolbarStyle(mThemeEnum.getToolbarColor(), mThemeEnum.getStatusbarColor());
        mContext.getWindow().getDecorView().setBackgroundResource(mThemeEnum.getWindowBackground());
        mContext.findViewById(R.id.navigation_layout)
                .setBackgroundColor(mContext.getResources().getColor(mThemeEnum.getWindowBackground()));
        // Rebuilds the options menu so menu items can pick up the new theme.
        mContext.invalidateOptionsMenu();

        mNavigationViewAdapter.redraw(mThemeEnum);
    }

    // Фрагменты

    private void initFragmentBackStack() {
        // Creates the back stack lazily with a maximum fragment count of 2. Every switchFragment
        // overload calls this method, so the stack is never null when they use it.
        if (mFragmentBackStack == null) {
            mFragmentBackStack = new FragmentBackStackUtils<>();
            mFragmentBackStack.setMaxFragmentCount(2);
        }
    }

    /**
     * Opens a screen by key. It hides the save snackbar, builds the new fragment and remembers the
     * outgoing tag. It then updates the back stack and cached data according to the destination,
     * and commits a fade transaction that replaces the frame.
     */
    public void switchFragment(FragmentEnum index) {

        if (!mIsActivityDestroyed) {

            initFragmentBackStack();
            hideSnackbar();

            BaseFragment newFragment = FragmentEnum.getNewFragment(index);
            String oldFragmentTag = null;

            if (mCurrentFragmentEnum != null) {
                oldFragmentTag = mCurrentFragmentEnum.name();
            }

            // NULL_WEATHER_DATA_FRAGMENT is shown without becoming the current key. The toolbar
            // title, drawer indicator and later back handling therefore still follow the screen
            // underneath it.
            if (index != FragmentEnum.NULL_WEATHER_DATA_FRAGMENT) {
                mCurrentFragmentEnum = index;
            }

            if (newFragment != null) {

                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                // The switch reads the key just updated, so each case describes the destination
                // screen, not the one being left.
                switch (mCurrentFragmentEnum) {
                    case DETAILS_WEATHER_FRAGMENT:
                    case MAP_FRAGMENT:
                        // Pushes the outgoing fragment under the outgoing tag. For example, going
                        // from WEATHER_FRAGMENT to MAP_FRAGMENT stores the weather fragment with
                        // the tag "WEATHER_FRAGMENT", and fragmentOnBackPressed later restores
                        // that exact instance.
                        mFragmentBackStack.addToBackStack(mCurrentFragment, oldFragmentTag);
                        break;
                    case WEATHER_FRAGMENT: {
                        // When the shown location has the id of the device's current location,
                        // only the key becomes CURRENT_WEATHER_FRAGMENT. The fragment instance was
                        // already built for WEATHER_FRAGMENT, and the new key switches the drawer
                        // indicator and the current-location menu row.
                        if (mCurrentLocation != null && mCurrentLocationId == mCurrentLocation.getId()) {
                            mCurrentFragmentEnum = FragmentEnum.CURRENT_WEATHER_FRAGMENT;
                        }
                        initSavedData(mCurrentLocation);
                        // When offline, the no-internet fragment is committed instead. The key
                        // stays a weather key, so the title and drawer icon behave as if on the
                        // weather screen.
                        if (!InternetUtils.isNetworkEnable(mContext)) {
                            newFragment = FragmentEnum.getNewFragment(FragmentEnum.INTERNET_GPS_AVAILABLE_FRAGMENT);
                        }
                        mFragmentBackStack.clear();
                    }
                    break;
                    case CURRENT_WEATHER_FRAGMENT: {
                        if (HelperFactory.getHelper() != null && HelperFactory.getHelper().getLocationDAO() != null) {
                            // Replaces whatever location was shown with the DAO's current location
                            // and loads its stored data before the fragment reads it.
                            mCurrentLocation = HelperFactory.getHelper().getLocationDAO().getCurrentLocation();
                            initSavedData(mCurrentLocation);
                        }
                        if (!InternetUtils.isNetworkEnable(mContext)) {
                            newFragment = FragmentEnum.getNewFragment(FragmentEnum.INTERNET_GPS_AVAILABLE_FRAGMENT);
                        }
                        mFragmentBackStack.clear();
                    }
                    break;
                    default:
                        mFragmentBackStack.clear();
                        break;
                }

                if (newFragment != null) {
                    resetHomeAsUpEnabled();
                    resetToolbarTitle();
                    mContext.invalidateOptionsMenu();
                    mCurrentFragment = newFragment;
                    transaction.replace(R.id.frame_fragment, mCurrentFragment);
                    // commitAllowingStateLoss lets the replacement run even after the activity has
                    // saved its instance state; the change may then be missing after a restore.
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Opens the weather screen for a stored location id, as used by drawer clicks on location
     * rows. If no row has that id, only the back stack is cleared and the snackbar hidden. When
     * offline, the cached data fields are not reloaded and keep their previous values.
     */
    public void switchFragment(long id) {

        if (!mIsActivityDestroyed) {
            initFragmentBackStack();
            mFragmentBackStack.clear();
            hideSnackbar();

            LocationModel newLocationModel = HelperFactory.getHelper().getLocationDAO().getLocationModel(id);

            if (newLocationModel != null) {
                mCurrentLocation = newLocationModel;
                mCurrentFragmentEnum = FragmentEnum.WEATHER_FRAGMENT;

                BaseFragment newFragment = null;

                if (!InternetUtils.isNetworkEnable(mContext)) {
                    newFragment = FragmentEnum.getNewFragment(FragmentEnum.INTERNET_GPS_AVAILABLE_FRAGMENT);
                } else {
                    initSavedData(newLocationModel);
                    newFragment = FragmentEnum.getNewFragment(mCurrentFragmentEnum);
                }

                if (newFragment != null) {
                    resetHomeAsUpEnabled();
                    mContext.invalidateOptionsMenu();
                    resetToolbarTitle();
                    FragmentTransaction transaction = mContext.getSupportFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    mCurrentFragment = newFragment;
                    transaction.replace(R.id.frame_fragment, mCurrentFragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Opens the weather screen for a model that may not be stored, for example the -1 place from
     * createLocationWithoutSave or mCurrentLocation on a back press. It loads no data and sets no
     * title, so callers must prepare the cached fields themselves. A null model does nothing.
     */
    public void switchFragment(LocationModel newModel) {

        if (!mIsActivityDestroyed && newModel != null) {

            initFragmentBackStack();
            mFragmentBackStack.clear();

            mCurrentLocation = newModel;
            mCurrentFragmentEnum = FragmentEnum.WEATHER_FRAGMENT;

            BaseFragment newFragment = null;

            if (!InternetUtils.isNetworkEnable(mContext)) {
                newFragment = FragmentEnum.getNewFragment(FragmentEnum.INTERNET_GPS_AVAILABLE_FRAGMENT);
            } else {
                newFragment = FragmentEnum.getNewFragment(mCurrentFragmentEnum);
            }

            if (newFragment != null) {
                resetHomeAsUpEnabled();
                mContext.invalidateOptionsMenu();
                FragmentTransaction transaction = mContext.getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                mCurrentFragment = newFragment;
                transaction.replace(R.id.frame_fragment, mCurrentFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Dismisses the save-location offer only if it is visible. Because every
     * switchFragment(FragmentEnum) and switchFragment(long) call comes here, switching screens
     * withdraws the offer.
     */
    private void hideSnackbar() {
        if (mAddSnackbar != null) {
            if (mAddSnackbar.isShown()) {
                mAddSnackbar.dismiss();
            }
        }
    }

    /**
     * Reloads the drawer's location rows from the database. The first entry of getLocationList is
     * removed before the list goes to the adapter. The current location is reached instead through
     * the fixed row at position 0 in onItemClick. A null or empty list is passed on unchanged.
     */
    public void refreshNavigationMenu() {
        HelperFactory.setHelper(mContext);
        if (HelperFactory.getHelper() != null && HelperFactory.getHelper().getLocationDAO() != null) {
            List<LocationModel> list = HelperFactory.getHelper().getLocationDAO().getLocationList();
            if (list != null && list.size() > 0) {
                list.remove(0);
            }
            mNavigationViewAdapter.setLocations(list);
        }
    }

    public void initSavedData(LocationModel locationModel) {
        // Loads stored data for one location id. Negative ids, such as the -1 of an unsaved place,
        // load nothing and leave every field as it was. A DAO that is null also leaves its field
        // untouched.
        if (locationModel != null && locationModel.getId() >= 0) {
            HelperFactory.setHelper(mContext);
            if (HelperFactory.getHelper().getSunsetDAO() != null) {
                mSunsetModel = HelperFactory.getHelper().getSunsetDAO().getSunsetModel(locationModel.getId());

            }
            if (HelperFactory.getHelper().getCurrentWeatherDAO() != null) {
                mCurrentBaseWeatherModelList = HelperFactory.getHelper().getCurrentWeatherDAO().getCurrentWeatherList(locationModel.getId());
            }
            if (HelperFactory.getHelper().getDailyWeatherDAO() != null) {
                mDailyWeatherModelList = HelperFactory.getHelper().getDailyWeatherDAO().getDailyWeatherList(locationModel.getId());
            }

            if (HelperFactory.getHelper().getUVIndexDAO() != null) {
                mUvIndexModel = HelperFactory.getHelper().getUVIndexDAO().getUVIndex(locationModel.getId());
            }
            if (HelperFactory.getHelper().getAirPollutionDaoDAO() != null) {
                mAirPollutionModel = HelperFactory.getHelper().getAirPollutionDaoDAO().getAirPollutionModel(locationModel.getId());
            }
            if (HelperFactory.getHelper().getMoonPhasesDao() != null) {
                // Moon phases are not keyed by location: the DAO call takes no id, so every
                // location shares the same stored moon data.
                mMoonPhasesModel = HelperFactory.getHelper().getMoonPhasesDao().getMoonPhaseData();
            }
        }
    }

    /**
     * Shows a searched place without storing it. It builds a LocationModel from the geocoder, or
     * from the Place itself when the geocoder returns null, and marks it with id -1. It clears
     * every cached model so nothing from the previous location leaks onto the screen. It then
     * opens the weather screen and offers to save the place through the snackbar action.
     */
    public void createLocationWithoutSave(MainActivity context, Place place) {

        LocationModel newModel = InternetUtils.getLocationDataFromGeocoder(context, place);
        if (newModel == null) {
            newModel = new LocationModel();
            newModel.setCityName(place.getName().toString());
            newModel.setAddress(place.getAddress().toString());
            newModel.setLatitude(place.getLatLng().latitude);
            newModel.setLongitude(place.getLatLng().longitude);
        }

        // The geocoder result can lack a city name, so the Place name fills the gap.
        if (newModel.getCityName() == null || newModel.getCityName().isEmpty()) {
            newModel.setCityName(place.getName().toString());
        }
        // An id of -1 is what initSavedData, loadingDone and the snackbar action use to recognise
        // an unsaved location.
        newModel.setId(-1);

        // These fields are cleared because switchFragment(LocationModel) loads nothing itself. A
        // later loadingDone refills them from the download.
        mAirPollutionModel = null;
        mCurrentBaseWeatherModelList = null;
        mDailyWeatherModelList = null;
        mLocalTimeModel = null;
        mMoonPhasesModel = null;
        mSunsetModel = null;
        mUvIndexModel = null;

        switchFragment(newModel);

        if (mAddSnackbar != null) {

            // An effectively final copy so the anonymous click listener can capture it.
            LocationModel finalNewModel = newModel;
            mAddSnackbar.setAction(mContext.getResources().getString(R.string.yes_text),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            long id = finalNewModel.getId();
                            try {
                                // Only a model that has not yet received a stored id is created,
                                // which keeps a repeated tap from inserting the same place twice.
                                if (id < 0) {
                                    HelperFactory.getHelper().getLocationDAO().create(finalNewModel);

                                    // If the download has already finished (status DONE), saveData
                                    // stores its results under the new row at once. Otherwise only
                                    // the location row is written, and the later loadingDone
                                    // persists the weather because the id is then positive.
                                    switch (mApiVolleyUtils.getStatus()) {
                                        case DONE:
                                            saveData();

                                            // saveData works on mCurrentLocation. That field still
                                            // holds this model, because any switch to another
                                            // location hides this snackbar first.
                                            if (mCurrentLocation != null &&
                                                    mCurrentBaseWeatherModelList != null &&
                                                    mCurrentBaseWeatherModelList.size() > 0) {

                                                mNavigationViewAdapter.refreshLocationTemp(mCurrentLocation.getId(),
                                                        mCurrentBaseWeatherModelList.get(0).getTemp());
                                                refreshNavigationMenu();
                                            }
                                            break;
                                        default:
                                            break;
                                    }

                                    // Runs whether or not data was saved, so the new place always
                                    // appears in the drawer.
                                    refreshNavigationMenu();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            mAddSnackbar.show();
        }
    }

    /**
     * Shows the drawer hamburger only on the two weather screens. Every other screen gets the
     * home-as-up arrow set through setHomeAsUpIcon. Nothing changes when the key is null or the
     * activity has no action bar.
     */
    private void resetHomeAsUpEnabled() {
        if (mCurrentFragmentEnum != null) {
            ActionBar actionBar = mContext.getSupportActionBar();
            if (actionBar != null) {
                switch (mCurrentFragmentEnum) {
                    case WEATHER_FRAGMENT:
                    case CURRENT_WEATHER_FRAGMENT:
                        mToggle.setDrawerIndicatorEnabled(true);
                        break;
                    default:
                        mToggle.setDrawerIndicatorEnabled(false);
                        break;
                }
            }
        }
    }

    /**
     * Settings-type screens get fixed string titles. Every other key, including the weather, map
     * and details screens, shows the location's title. When mCurrentLocation is null, the toolbar
     * keeps its old title.
     */
    private void resetToolbarTitle() {
        switch (mCurrentFragmentEnum) {
            case SETTING_FRAGMENT:
                mContext.setToolbarTitle(mContext.getResources().getString(R.string.settings_text));
                break;
            case ICONS_SETTINGS_FRAGMENT:
                mContext.setToolbarTitle(mContext.getResources().getString(R.string.icons_text));
                break;
            case PROVIDER_SETTINGS_FRAGMENT:
                mContext.setToolbarTitle(mContext.getResources().getString(R.string.provider_text));
                break;
            case UNITS_SETTINGS_FRAGMENT:
                mContext.setToolbarTitle(mContext.getResources().getString(R.string.units_text));
                break;
            case NOTIFICATION_SETTINGS_FRAGMENT:
                mContext.setToolbarTitle(mContext.getResources().getString(R.string.notifications_text));
                break;
            case STYLE_FRAGMENT:
                mContext.setToolbarTitle(mContext.getResources().getString(R.string.decor_text));
                break;
            case HEADER_SETS_SETTING_FRAGMENT:
                mContext.setToolbarTitle(mContext.getResources().getString(R.string.header_icon_sets_text));
                break;
            case APPWALL_FRAGMENT:
                mContext.setToolbarTitle(mContext.getResources().getString(R.string.appwall_text));
                break;
            case ABOUT_APP_FRAGMENT:
                mContext.setToolbarTitle(mContext.getResources().getString(R.string.about_app_text));
                break;
            default:
                if (mCurrentLocation != null) {
                    mContext.setToolbarTitle(mCurrentLocation.getTitle());
                }
                break;
        }
    }

    // скачивание данных...

    public void updateDateBD(MainActivity context, LocationModel newLocationModel) {

        // Starts a refresh for newLocationModel. It only proceeds when some location was already
        // on screen. It first shows the stored data, then asks ApiVolleyUtils to download when
        // online. When offline it stops after loading the stored data and no callback fires.
        if (mCurrentLocation != null) {
            mCurrentLocation = newLocationModel;

            resetToolbarTitle();
            initSavedData(mCurrentLocation);

            boolean internetIsEnable = InternetUtils.isNetworkEnable(context);

            if (internetIsEnable) {
                // Latitude and longitude both equal to -1 mean the location has no coordinates.
                // The download is skipped, and loadingFaild runs at once so the fragment learns
                // the refresh failed.
                if (mCurrentLocation.getLatitude() == -1 &&
                        mCurrentLocation.getLongitude() == -1) {
                    loadingFaild();
                } else {

                    Calendar calendar = Calendar.getInstance();
                    Calendar savedCalendar = Calendar.getInstance();

                    // Moon phases are downloaded again when none are cached or when the last
                    // update falls on a different calendar day. For example, saved at 23:50
                    // yesterday and checked at 00:10 today, DAY_OF_MONTH differs, so they reload.
                    // Saved at 08:00 and checked at 20:00 the same day, they do not.
                    boolean loadMoonPhases = mMoonPhasesModel == null;
                    if (!loadMoonPhases) {
                        savedCalendar.setTimeInMillis(mMoonPhasesModel.getLastUpdateTime());
                        if (savedCalendar.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH) ||
                                savedCalendar.get(Calendar.MONTH) != calendar.get(Calendar.MONTH) ||
                                savedCalendar.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
                            loadMoonPhases = true;
                        }
                    }

                    // Sunset data follows the same calendar-day rule as moon phases, applied to
                    // mSunsetModel's last update time.
                    boolean loadSunset = mSunsetModel == null;
                    if (!loadSunset) {
                        savedCalendar.setTimeInMillis(mSunsetModel.getLastUpdateTime());
                        if (savedCalendar.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH) ||
                                savedCalendar.get(Calendar.MONTH) != calendar.get(Calendar.MONTH) ||
                                savedCalendar.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
                            loadSunset = true;
                        }
                    }

                    // Compares object references with ==, not ids. The flag also becomes true when
                    // the location has a negative API id.
                    boolean isCurrent = mCurrentLocation == HelperFactory.getHelper().getLocationDAO().getCurrentLocation() ||
                            mCurrentLocation.getLocationApiId() < 0;


                    // The weather provider index comes from preferences. Results arrive later in
                    // loadingDone or loadingFaild.
                    mApiVolleyUtils.loadData(mCurrentLocation, loadSunset, loadMoonPhases, isCurrent, SharedPreferences.getIndexWeatherApi());
                }
            }
        }
    }

    /**
     * Fills in a missing title from the name the location API returned. Both callbacks call this
     * before resetToolbarTitle, so the toolbar shows the resolved name.
     */
    private void resetLocationName() {
        if ((mCurrentLocation.getTitle() == null || mCurrentLocation.getTitle().isEmpty())
                && (ApiVolleyUtils.getLocationApiName() != null
                && !ApiVolleyUtils.getLocationApiName().isEmpty())) {

            mCurrentLocation.setCityName(ApiVolleyUtils.getLocationApiName());
        }
    }

    /**
     * Called by ApiVolleyUtils after a successful download. A location with a positive id stores
     * everything through saveData, which also refreshes the cached fields. An unsaved place only
     * copies the results into memory, keeping the old air pollution and moon data when the
     * download returned none. Afterwards it shows the success snackbar, updates the drawer
     * temperature, stores the local time and notifies the weather fragment.
     */
    @Override
    public void loadingDone() {
        resetLocationName();

        resetToolbarTitle();
        // The update time is set on the in-memory model. It reaches the database only through
        // saveData's location update.
        mCurrentLocation.setLastTimeUpdate(System.currentTimeMillis());
        if (mCurrentLocation.getId() > 0) {
            saveData();
        } else {

            mUvIndexModel = mApiVolleyUtils.getUvIndexModel();
            mDailyWeatherModelList = mApiVolleyUtils.getDailyWeatherModelList();
            mCurrentBaseWeatherModelList = mApiVolleyUtils.getCurrentBaseWeatherModelList();
            mSunsetModel = mApiVolleyUtils.getSunsetModel();
            if (mApiVolleyUtils.getAirPollutionModel() != null) {
                mAirPollutionModel = mApiVolleyUtils.getAirPollutionModel();
            }
            if (mApiVolleyUtils.getMoonPhasesModel() != null) {
                mMoonPhasesModel = mApiVolleyUtils.getMoonPhasesModel();
            }
        }

        showRefreshSnackbar(true);

        // The first current-weather entry supplies the temperature shown beside the location in
        // the drawer.
        if (mCurrentBaseWeatherModelList != null && mCurrentBaseWeatherModelList.size() > 0) {
            mNavigationViewAdapter.refreshLocationTemp(mCurrentLocation.getId(),
                    mCurrentBaseWeatherModelList.get(0).getTemp());
            refreshNavigationMenu();
        }

        mLocalTimeModel = mApiVolleyUtils.getLocalTimeModel();

        if (mCurrentFragment instanceof BaseWeatherFragment) {
            ((BaseWeatherFragment) mCurrentFragment).updateSuccessful();
        }
    }

    /**
     * Receives the header icon sets requested in the constructor and replaces the stored sets with
     * them. A null list, or a missing helper or DAO, leaves the stored sets unchanged.
     */
    @Override
    public void loadingDone(List<HeaderIconsSetModel> list) {
        if (list != null && HelperFactory.getHelper() != null &&
                HelperFactory.getHelper().getHeaderIconSetDAO() != null) {
            HelperFactory.getHelper().getHeaderIconSetDAO().resetData(list);
        }
    }

    /**
     * Called when a download fails or a location has no coordinates. It reloads the stored data so
     * the screen keeps showing the last saved values. For an unsaved place, initSavedData loads
     * nothing and the fields keep what they had. Finally it notifies the weather fragment.
     */
    @Override
    public void loadingFaild() {
        resetLocationName();

        resetToolbarTitle();
        initSavedData(mCurrentLocation);

        if (mCurrentFragment instanceof BaseWeatherFragment) {
            ((BaseWeatherFragment) mCurrentFragment).updateFailure();
        }
    }

    /**
     * true shows a short success message. false shows a long error message with a retry action
     * that asks the weather fragment to download again. mAddSnackbar exists whenever
     * mCoordinatorLayout does, so the coordinator check also covers the isShown call, and nothing
     * appears while the save offer is visible.
     */
    public void showRefreshSnackbar(boolean status) {

        if (mCoordinatorLayout != null) {

            if (!mAddSnackbar.isShown()) {

                String message = mContext.getResources().getString(status ?
                        R.string.refresh_done_text : R.string.refresh_error_text);

                Snackbar refreshSnackbar;

                if (!status) {
                    refreshSnackbar = Snackbar
                            .make(mCoordinatorLayout,
                                    message,
                                    Snackbar.LENGTH_LONG);

                    refreshSnackbar.setAction(mContext.getResources().getString(R.string.repeat_text),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    if (mCurrentFragment instanceof BaseWeatherFragment) {
                                        ((BaseWeatherFragment) mCurrentFragment).repeatDownload();
                                    }
                                }
                            });

                    refreshSnackbar.setActionTextColor(mContext.getResources().getColor(R.color.snackbar_retry_button_color));
                } else {
                    refreshSnackbar = Snackbar
                            .make(mCoordinatorLayout,
                                    message,
                                    Snackbar.LENGTH_SHORT);
                }

                View sbView = refreshSnackbar.getView();
                // The background colour follows the outcome: the error colour when status is
                // false, the refreshed colour when it is true.
                sbView.setBackgroundColor(mContext.getResources().getColor(!status ?
                        R.color.snackbar_refresh_error_back_color : R.color.snackbar_refreshed_back_color));

                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(mContext.getResources().getColor(R.color.snackbar_text_color));

                refreshSnackbar.show();
            }
        }
    }

    /**
     * Writes the last download into the database under mCurrentLocation's id. For each model it
     * tags the location id, deletes the old rows for that id, then inserts the new ones. Each
     * insert has its own catch, so one failing table does not stop the rest. Moon phases are saved
     * outside the location check.
     */
    private void saveData() {
        if (mCurrentLocation != null) {

            // The location API id is copied only when the download produced a positive one, so an
            // earlier stored value is not overwritten with zero or a negative id.
            if (mApiVolleyUtils.getLocationApiId() > 0) {
                mCurrentLocation.setLocationApiId(mApiVolleyUtils.getLocationApiId());
            }

            try {
                HelperFactory.getHelper().getLocationDAO().update(mCurrentLocation);
            } catch (Exception e) {
                e.printStackTrace();
            }

            long id = mCurrentLocation.getId();

            // The cached field always takes the downloaded value, even null. The stored row is
            // replaced only when a model came back.
            mUvIndexModel = mApiVolleyUtils.getUvIndexModel();
            if (mUvIndexModel != null) {
                mUvIndexModel.setLocationId(id);
                HelperFactory.getHelper().getUVIndexDAO().removeUVIndex(id);
                try {
                    HelperFactory.getHelper().getUVIndexDAO().createOrUpdate(mUvIndexModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An empty or null list keeps the stored daily rows, but the cached field still takes
            // the downloaded list.
            mDailyWeatherModelList = mApiVolleyUtils.getDailyWeatherModelList();
            if (mDailyWeatherModelList != null &&
                    mDailyWeatherModelList.size() > 0 &&
                    HelperFactory.getHelper().getDailyWeatherDAO() != null) {

                HelperFactory.getHelper().getDailyWeatherDAO().removeDailyWeather(id);

                for (int i = 0; i < mDailyWeatherModelList.size(); i++) {
                    mDailyWeatherModelList.get(i).setLocationId(id);
                    try {
                        HelperFactory.getHelper().getDailyWeatherDAO().createOrUpdate(mDailyWeatherModelList.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            mCurrentBaseWeatherModelList = mApiVolleyUtils.getCurrentBaseWeatherModelList();
            if (mCurrentBaseWeatherModelList != null &&
                    mCurrentBaseWeatherModelList.size() > 0 &&
                    HelperFactory.getHelper().getCurrentWeatherDAO() != null) {

                HelperFactory.getHelper().getCurrentWeatherDAO().removeCurrentWeather(id);

                for (int i = 0; i < mCurrentBaseWeatherModelList.size(); i++) {
                    mCurrentBaseWeatherModelList.get(i).setLocationId(id);
                    try {
                        HelperFactory.getHelper().getCurrentWeatherDAO().createOrUpdate(mCurrentBaseWeatherModelList.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // mSunsetModel changes only after the insert succeeds, so a failed save keeps the
            // previous sunset data on screen.
            SunsetModel newSunsetModel = mApiVolleyUtils.getSunsetModel();
            if (newSunsetModel != null &&
                    HelperFactory.getHelper().getSunsetDAO() != null) {

                newSunsetModel.setLocationId(id);
                HelperFactory.getHelper().getSunsetDAO().removeSunset(id);
                try {
                    HelperFactory.getHelper().getSunsetDAO().createOrUpdate(newSunsetModel);
                    mSunsetModel = newSunsetModel;
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            mAirPollutionModel = mApiVolleyUtils.getAirPollutionModel();
            if (mAirPollutionModel != null && HelperFactory.getHelper().getAirPollutionDaoDAO() != null) {
                mAirPollutionModel.setLocationId(id);
                HelperFactory.getHelper().getAirPollutionDaoDAO().removeAirPollution(id);
                try {
                    HelperFactory.getHelper().getAirPollutionDaoDAO().createOrUpdate(mAirPollutionModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        MoonPhasesModel newMoonPhasesModel = mApiVolleyUtils.getMoonPhasesModel();
        if (newMoonPhasesModel != null && HelperFactory.getHelper().getMoonPhasesDao() != null) {
            // removeData clears all stored moon data before the insert, matching the
            // location-independent read in initSavedData.
            HelperFactory.getHelper().getMoonPhasesDao().removeData();
            try {
                HelperFactory.getHelper().getMoonPhasesDao().createOrUpdate(newMoonPhasesModel);
                mMoonPhasesModel = newMoonPhasesModel;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Изменения на текущей активити

    public boolean fragmentOnBackPressed() {
        // Returns true when the activity should run its default back behaviour. A tagged
        // back-stack entry is restored first. Otherwise the current fragment decides through its
        // own onBackPressed, and a missing fragment also means default behaviour.
        boolean onBackPressedDefault = false;
        if (mFragmentBackStack != null &&
                mFragmentBackStack.getSize() != 0
                && mFragmentBackStack.getFragmentTag(0) != null
                && !mFragmentBackStack.getFragmentTag(0).isEmpty()) {

            // The tag is turned back into the key it was saved from. A tag that matches no
            // constant would make valueOf throw.
            mCurrentFragmentEnum = FragmentEnum
                    .valueOf(mFragmentBackStack.getFragmentTag(0));

            switch (mCurrentFragmentEnum) {
                case WEATHER_FRAGMENT:
                case CURRENT_WEATHER_FRAGMENT: {
                    // The stored fragment instance itself is put back, so the weather screen keeps
                    // its state. For example, after WEATHER_FRAGMENT to MAP_FRAGMENT, back shows
                    // the same weather fragment again.
                    mCurrentFragment = mFragmentBackStack.getFragment(0);
                    FragmentTransaction transaction = mFragmentManager.beginTransaction();
                    transaction.replace(R.id.frame_fragment, mCurrentFragment);
                    transaction.commitAllowingStateLoss();
                    mFragmentBackStack.clear();
                    resetToolbarTitle();
                    resetHomeAsUpEnabled();
                }
                break;
                default: {
                    // Any other saved tag returns to a new weather screen for mCurrentLocation.
                    // That overload sets no title, so the toolbar keeps its current text.
                    mCurrentFragmentEnum = FragmentEnum.WEATHER_FRAGMENT;
                    switchFragment(mCurrentLocation);
                }
                break;
            }

        } else if (mCurrentFragment == null
                || mCurrentFragment.onBackPressed()) {
            onBackPressedDefault = true;
        }

        // The indicator and menu are refreshed on every back press, including when the activity
        // will handle it.
        resetHomeAsUpEnabled();
        mContext.invalidateOptionsMenu();

        return onBackPressedDefault;
    }

    /**
     * Positions at or past getPositionAfterList() are fixed rows below the locations, shifted to 0
     * for the map and 1 for settings. For example, with getPositionAfterList() of 7, position 8
     * becomes 1 and opens settings. Lower positions are 0 for the current location, 1 for adding a
     * place, 2 for showing or hiding the location list, and the rest for stored locations. Each
     * action also sends analytics events, and the drawer closes unless the list was toggled.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        boolean isHidePanel = true;
        if (mNavigationViewAdapter != null
                && mNavigationViewAdapter.getPositionAfterList() <= position) {
            position -= mNavigationViewAdapter.getPositionAfterList();

            switch (position) {
                case 0:
                    EventSenderUtils.sendEventButton(mCurrentFragmentEnum.toString(), "nav_menu_map");
                    EventSenderUtils.sendEventOpenTo(mCurrentFragmentEnum.toString(), FragmentEnum.MAP_FRAGMENT.toString());
                    switchFragment(FragmentEnum.MAP_FRAGMENT);
                    break;
                case 1:
                    EventSenderUtils.sendEventButton(mCurrentFragmentEnum.toString(), "nav_menu_settings");
                    EventSenderUtils.sendEventOpenTo(mCurrentFragmentEnum.toString(), FragmentEnum.SETTING_FRAGMENT.toString());
                    switchFragment(FragmentEnum.SETTING_FRAGMENT);
                    break;
            }

        } else {
            switch (position) {
                case 0: {
                    // Skipped when the current location is already on screen, so a repeated tap
                    // does not rebuild the fragment.
                    if (mCurrentFragmentEnum != FragmentEnum.CURRENT_WEATHER_FRAGMENT) {
                        EventSenderUtils.sendEventButton("NAVIGATION_PANEL", "nav_menu_current_location");
                        EventSenderUtils.sendEventOpenTo("NAVIGATION_PANEL", FragmentEnum.CURRENT_WEATHER_FRAGMENT.toString());
                        switchFragment(FragmentEnum.CURRENT_WEATHER_FRAGMENT);
                    }
                }
                break;
                case 1: {

                    // Restricts the full-screen place search to cities. The picked place comes
                    // back to the activity under ADD_PLACE_AUTOCOMPLETE_REQUEST_CODE.
                    AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                            .setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES)
                            .build();
                    try {
                        Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                .setFilter(typeFilter)
                                .build(mContext);
                        mContext.startActivityForResult(intent, MainActivity.ADD_PLACE_AUTOCOMPLETE_REQUEST_CODE);
                        EventSenderUtils.sendEventButton("NAVIGATION_PANEL", "nav_menu_add_location");
                        EventSenderUtils.sendEventOpenTo("NAVIGATION_PANEL", null);
                    } catch (Exception e) {
                        // place picker unavailable, nothing to open
                    }
                }
                break;
                case 2: {
                    if (mNavigationViewAdapter != null) {
                        mNavigationViewAdapter.showHideLocation();
                    }
                    // Keeps the drawer open so the user sees the list expand or collapse.
                    isHidePanel = false;
                }
                break;
                default: {
                    if (mNavigationViewAdapter != null) {
                        long idLoc = mNavigationViewAdapter.getLocationId(position);
                        // Opens the location unless the weather screen is already showing that
                        // same id. An adapter id of Integer.MIN_VALUE only leads to a switch when
                        // a screen other than WEATHER_FRAGMENT is shown.
                        if (mCurrentFragmentEnum != FragmentEnum.WEATHER_FRAGMENT
                                || (idLoc != Integer.MIN_VALUE && (mCurrentLocation == null || idLoc != mCurrentLocation.getId()))) {
                            EventSenderUtils.sendEventButton("NAVIGATION_PANEL", "location");
                            EventSenderUtils.sendEventOpenTo("NAVIGATION_PANEL", FragmentEnum.WEATHER_FRAGMENT.toString());
                            switchFragment(idLoc);
                        }
                    }
                }
                break;
            }
        }
        if (mDrawerLayout != null && isHidePanel) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Sends analytics events, then opens the rename dialog with this object as its callback, so
     * the new name arrives in nameIsSetted.
     */
    @Override
    public void renameLocation(LocationModel model) {
        EventSenderUtils.sendEventButton("NAVIGATION_PANEL", "rename_location_button");
        EventSenderUtils.sendEventOpenTo("NAVIGATION_PANEL", mCurrentFragmentEnum.toString() + ".RENAME_LOCATION_DIALOG");
        DialogUtils.getLocationRenameDialog(mContext, model, this).show();
    }

    /**
     * Deletes a location and all its data, then refreshes the drawer. If it is the location on
     * screen, the in-memory model and its cached data are tagged -1, so the screen carries on as
     * an unsaved place. A later loadingDone then keeps results only in memory. Moon phases carry
     * no location id and are left as they are.
     */
    @Override
    public void deleteLocation(LocationModel model) {
        if (mCurrentLocation != null && mCurrentLocation.getId() == model.getId()) {
            mCurrentLocation.setId(-1);
            if (mSunsetModel != null) {
                mSunsetModel.setLocationId(-1);
            }
            if (mCurrentBaseWeatherModelList != null) {
                for (CurrentBaseWeatherModel item : mCurrentBaseWeatherModelList) {
                    item.setLocationId(-1);
                }
            }
            if (mDailyWeatherModelList != null) {
                for (DailyWeatherModel item : mDailyWeatherModelList) {
                    item.setLocationId(-1);
                }
            }
            if (mUvIndexModel != null) {
                mUvIndexModel.setLocationId(-1);
            }
            if (mAirPollutionModel != null) {
                mAirPollutionModel.setLocationId(-1);
            }
        }

        HelperFactory.getHelper().removeLocationAndAnotherData(model);
        refreshNavigationMenu();
    }

    /**
     * Stores a renamed location. Only stored ids (0 or more) are updated. When the renamed model
     * is the one on screen, it replaces mCurrentLocation so the toolbar shows the new name.
     */
    @Override
    public void nameIsSetted(LocationModel model) {
        if (model.getId() >= 0) {
            try {
                HelperFactory.getHelper().getLocationDAO().update(model);
                refreshNavigationMenu();

                if (mCurrentLocation.getId() == model.getId()) {
                    mCurrentLocation = model;
                    resetToolbarTitle();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Getters

    public LocalTimeModel getLocalTimeModel() {
        // These getters hand out the cached fields themselves, so callers share the same list
        // objects. Each one may be null until data is loaded.
        return mLocalTimeModel;
    }

    public SunsetModel getSunsetModel() {
        return mSunsetModel;
    }

    public List<CurrentBaseWeatherModel> getCurrentBaseWeatherModelList() {
        return mCurrentBaseWeatherModelList;
    }

    public List<DailyWeatherModel> getDailyWeatherModelList() {
        return mDailyWeatherModelList;
    }

    public UVIndexModel getUvIndexModel() {
        return mUvIndexModel;
    }

    public LocationModel getCurrentLocation() {
        return mCurrentLocation;
    }

    public FragmentEnum getCurrentFragmentEnum() {
        return mCurrentFragmentEnum;
    }

    public AirPollutionModel getAirPollutionModel() {
        return mAirPollutionModel;
    }

    public MoonPhasesModel getMoonPhaseModel() {
        return mMoonPhasesModel;
    }

    /**
     * Delegates to mApiVolleyUtils.release(), the same call as release().
     */
    public void cancelDownload() {
        mApiVolleyUtils.release();
    }

    public void release() {
        mApiVolleyUtils.release();
    }

    /**
     * Receives temperatures keyed by location id for the drawer rows, then reloads the location
     * list into the adapter.
     */
    @Override
    public void tempDataLoaded(Map<Long, Double> data) {
        mNavigationViewAdapter.setLocationTempMap(data);
        refreshNavigationMenu();
    }

    /**
     * Replaces the toolbar's up-arrow drawable. It does nothing when there is no drawer toggle.
     */
    public void setHomeAsUpIcon(int resId) {
        if (mToggle != null) {
            Drawable upArrow = mContext.getResources().getDrawable(resId);
            mToggle.setHomeAsUpIndicator(upArrow);
        }
    }

    /**
     * Falls back to the stored theme when none has been set yet.
     */
    public ThemesEnum getTheme() {
        if (mThemeEnum == null) {
            mThemeEnum = SharedPreferences.getTheme();
        }
        return mThemeEnum;
    }

    /**
     * Stores the theme in memory and in preferences, colours the toolbar title and drawer arrow
     * with the theme's text colour, sets its up arrow, then restyles the window and drawer.
     * toolbar must be non-null.
     */
    public void setTheme(ThemesEnum themeEnum, Toolbar toolbar) {
        mThemeEnum = themeEnum;
        toolbar.setTitleTextColor(mContext.getResources().getColor(themeEnum.getTextColor()));
        setHomeAsUpIcon(themeEnum.getToolbarArrow());
        SharedPreferences.setTheme(themeEnum);

        mToggle.getDrawerArrowDrawable().setColor(
                mContext.getResources().getColor(mThemeEnum.getTextColor()));

        setStyleActivity();
    }

    /**
     * The download runs through mApiVolleyUtils, and the result is delivered to the listener's
     * loadingDone(List).
     */
    public void loadHeaderIconSetsJsonData(IHeaderIconSetsApiCallback listener) {
        mApiVolleyUtils.loadHeaderIconSetsJsonData(listener);
    }
}
