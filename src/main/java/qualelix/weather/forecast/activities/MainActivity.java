/*
 * Runs the app's single main screen: onCreate registers one banner ad type, then init sets up
 * preferences, the database helper, the toolbar, the drawer toggle and a MainActivityModel, which
 * owns fragments, theme, cached weather data and downloads. Most public methods only pass through
 * to that model, so they must not be called before init has created it. A refresh on the
 * current-weather fragment goes refresh, initLocation, a one-shot LocationService listener, a
 * database write, an optional notification service start, a model reload and finally a widget
 * update. The search menu opens city autocomplete, and onActivityResult hands the chosen place to
 * the model. The database helper set in init is released in onDestroy.
 */
package qualelix.weather.forecast.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.inappertising.ads.SDKManager;
import com.inappertising.ads.utils.DeviceUtils;
import com.inappertising.ads.views.BannerView;

import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.WeatherApplication;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.enums.FragmentEnum;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.interfaces.IHeaderIconSetsApiCallback;
import qualelix.weather.forecast.interfaces.IInternetLocationCallback;
import qualelix.weather.forecast.models.AirPollutionModel;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.models.LocalTimeModel;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.models.MoonPhasesModel;
import qualelix.weather.forecast.models.SunsetModel;
import qualelix.weather.forecast.models.UVIndexModel;
import qualelix.weather.forecast.services.LocationService;
import qualelix.weather.forecast.services.WeatherNotificationService;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.uimodels.MainActivityModel;
import qualelix.weather.forecast.utils.EventSenderUtils;
import qualelix.weather.forecast.utils.InappertisingUtils;
import qualelix.weather.forecast.utils.InternetUtils;
import qualelix.weather.forecast.utils.StyleUtils;
import qualelix.weather.forecast.utils.WidgetUtils;

@SuppressWarnings("FieldCanBeLocal")
public class MainActivity extends AppCompatActivity implements IInternetLocationCallback{

    /**
     * Identifies the autocomplete launch so onActivityResult can match its result.
     */
    public static final int ADD_PLACE_AUTOCOMPLETE_REQUEST_CODE = 111;
    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private BannerView mBannerView;
    private MainActivityModel mMainModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        List<SDKManager.AdParams> mAdsTypes = new ArrayList<>();
        // A single banner ad entry sized for this device is registered with the ad SDK before any
        // view setup runs.
        SDKManager.AdParams mAdParams = new SDKManager.AdParams("r_game", false, DeviceUtils.getAdSizeBanner(this));
        mAdsTypes.add(mAdParams);
        SDKManager.addAdsType(mAdsTypes, this);
        init();
    }

    private void init() {
        // Full-screen mode hides the status bar for the whole activity.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Preferences and the database helper must be ready before the launch counter is touched,
        // and before any later HelperFactory.getHelper() call in reinitLocation or initLocation.
        SharedPreferences.sharedPreferencesInit(this);
        HelperFactory.setHelper(this);
        SharedPreferences.setUpLaunchCount();
        // A conversion is sent on every third launch, for example at counts 3, 6 and 9. The extra
        // check excludes count 0, because 0 % 3 is also 0.
        if (SharedPreferences.getLaunchCount() % 3 == 0 && SharedPreferences.getLaunchCount() != 0) {
            EventSenderUtils.sendConversion(this);
        }
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setPopupTheme(R.style.PopupMenuStyle);
        setSupportActionBar(mToolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle stays null when the layout lacks a drawer or a toolbar, and the model is then
        // built with a null toggle.
        ActionBarDrawerToggle mToggle = null;
        if (mDrawerLayout != null && mToolbar != null) {
            mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mToggle.syncState();
            mToggle.setDrawerIndicatorEnabled(true);
            // When the drawer indicator is turned off, for example while an up arrow is shown,
            // tapping the toolbar navigation icon acts like the back button.
            mToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.this.onBackPressed();
                }
            });
            mDrawerLayout.addDrawerListener(mToggle);
        }
        mBannerView = (BannerView) findViewById(R.id.banner_view);
        // The model is created last because it needs the toolbar and the toggle. The menu refresh
        // on the next line already depends on it.
        mMainModel = new MainActivityModel(this, mToolbar, mToggle);
        refreshNavigationViewMenu();
    }

    /**
     * An id below 1 means no icon was given, so the current theme's toolbar arrow is used instead.
     */
    public void setHomeAsUpIcon(final int idIcon) {
        int icon = idIcon;
        if (idIcon < 1) {
            icon = mMainModel.getTheme().getToolbarArrow();
        }
        mMainModel.setHomeAsUpIcon(icon);
    }

    @Override
    protected void onPause() {
        // Widgets are told to refresh each time the activity leaves the foreground, so they show
        // the latest stored data.
        WidgetUtils.sendMessageToWidget(this);
        super.onPause();
    }

    /**
     * Only a banner in the GONE state starts a load. A banner that is visible or invisible is left
     * as it is.
     */
    public void loadBanner() {
        if (mBannerView != null) {
            switch (mBannerView.getVisibility()) {
                case View.GONE:
                    InappertisingUtils.loadBanner(mBannerView, this);
                    break;
            }
        }
    }

    public void refreshNavigationViewMenu() {
        mMainModel.refreshNavigationMenu();
    }

    /**
     * When there is no network or no location service, nothing happens at all: no request is made
     * and loadingFaild is not called.
     */
    private void initLocation() {
        final LocationService locationService = WeatherApplication.getLocationService(this);
        if (InternetUtils.isNetworkEnable(this) && locationService != null) {
            locationService.addListener(new IInternetLocationCallback() {
                @Override
                public void updateLocationDone(LocationModel mCurrentLocation) {
                    // The listener removes itself first, so each call to initLocation gets at most
                    // one callback.
                    WeatherApplication.getLocationService(MainActivity.this).removeListener(this);
                    if (mCurrentLocation != null) {
                        // The model's existing location object is filled with the new coordinates
                        // when one exists, so createOrUpdate writes to that record; otherwise a
                        // fresh object is saved.
                        LocationModel locationModel = mMainModel.getCurrentLocation();
                        if (locationModel == null) {
                            locationModel = new LocationModel();
                        }
                        locationModel.newInstance(mCurrentLocation);
                        // Database errors are swallowed, and the menu, data and widget refresh
                        // still run with the in-memory location.
                        try {
                            HelperFactory.getHelper().getLocationDAO().createOrUpdate(locationModel);
                        } catch (Exception e) {/*NOP*/}
                        if (SharedPreferences.isNotificationOn()) {
                            Intent serviceIntent = new Intent(MainActivity.this, WeatherNotificationService.class);
                            Log.d("SERVICE_INTENT", serviceIntent + " MainActivity");
                            serviceIntent.setAction("current_location_update");
                            // From Android O on, a service started in this way has to be a
                            // foreground service, which needs startForegroundService.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                MainActivity.this.startForegroundService(serviceIntent);
                            } else {
                                MainActivity.this.startService(serviceIntent);
                            }
                        }
                        mMainModel.refreshNavigationMenu();
                        mMainModel.updateDateBD(MainActivity.this, locationModel);
                        WidgetUtils.sendMessageToWidget(MainActivity.this);
                    } else {
                        // A null location is reported to the model as a failed load, the same as
                        // updateLocationFaild.
                        mMainModel.loadingFaild();
                    }
                }

                @Override
                public void updateLocationFaild() {
                    locationService.removeListener(this);
                    mMainModel.loadingFaild();
                }
            });
            // The listener is registered before the request starts, so a quick answer from the
            // service cannot be missed.
            locationService.loadLocation();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise the model decides, and the activity finishes
        // only when fragmentOnBackPressed returns true.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else if (mMainModel.fragmentOnBackPressed()) {
            EventSenderUtils.sendEventOpenTo(getCurrentFragmentEnum().toString(), null);
            finish();
        }
    }

    public void showToolbarAndNavigationView(boolean isEnabled) {
        if (isEnabled) {
            if (mDrawerLayout != null) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            if (mToolbar != null) {
                mToolbar.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding the toolbar also locks the drawer closed, so it cannot be swiped open while
            // the toolbar is hidden. Showing the toolbar unlocks the drawer again.
            if (mToolbar != null) {
                mToolbar.setVisibility(View.GONE);
            }
            if (mDrawerLayout != null) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    public void switchFragment(FragmentEnum fragmentEnum) {
        mMainModel.switchFragment(fragmentEnum);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the two weather fragments inflate the theme's toolbar menu. Other fragments get an
        // empty menu, but true is still returned.
        switch (mMainModel.getCurrentFragmentEnum()) {
            case CURRENT_WEATHER_FRAGMENT:
            case WEATHER_FRAGMENT:
                getMenuInflater().inflate(mMainModel.getTheme().getToolbarMainMenu(), menu);
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Search opens full-screen place autocomplete limited to cities. Any exception during the
        // launch is ignored, so the tap then has no effect.
        if (item.getItemId() == R.id.search) {
            try {
                AutocompleteFilter typeFilter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build();
                Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setFilter(typeFilter).build(this);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, ADD_PLACE_AUTOCOMPLETE_REQUEST_CODE);
                EventSenderUtils.sendEventButton(getCurrentFragmentEnum().toString(), "search_menu_button");
                EventSenderUtils.sendEventOpenTo(getCurrentFragmentEnum().toString(), "null");
            } catch (Exception e) {/*NOP*/}
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * The given location is copied into the stored current location, or into a new object when
     * none is stored. It is then saved, and the menu, the weather data and the widgets are
     * refreshed from it.
     */
    private void reinitLocation(LocationModel location) {
        LocationModel mCurrentLocation = null;
        // The DAO check guards only the read. The write below relies on its catch block if the DAO
        // is missing.
        if (HelperFactory.getHelper().getLocationDAO() != null) {
            mCurrentLocation = HelperFactory.getHelper().getLocationDAO().getCurrentLocation();
        }
        if (mCurrentLocation == null) {
            mCurrentLocation = new LocationModel();
        }
        mCurrentLocation.newInstance(location);
        try {
            HelperFactory.getHelper().getLocationDAO().createOrUpdate(mCurrentLocation);
        } catch (Exception e) {/*NOP*/}
        mMainModel.refreshNavigationMenu();
        mMainModel.updateDateBD(this, mCurrentLocation);
        WidgetUtils.sendMessageToWidget(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ADD_PLACE_AUTOCOMPLETE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Only a successful pick is handled. The place goes to the model without being
                    // saved, and a cancelled search leaves everything unchanged.
                    mMainModel.createLocationWithoutSave(this, PlaceAutocomplete.getPlace(this, data));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database helper taken in init is given back here. The banner and the model are then
        // freed, and each is null-checked in case init did not get that far.
        HelperFactory.releaseHelper();
        if (mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }
        if (mMainModel != null) {
            mMainModel.release();
        }
    }

    public void refresh() {
        // On the current-weather fragment a refresh detects the device location again. On other
        // fragments it reloads data for the stored location, or, with no network, reports failure
        // and shows a toast.
        if (FragmentEnum.CURRENT_WEATHER_FRAGMENT == mMainModel.getCurrentFragmentEnum()) {
            initLocation();
        } else {
            if (InternetUtils.isNetworkEnable(this)) {
                mMainModel.updateDateBD(this, mMainModel.getCurrentLocation());
            } else {
                mMainModel.loadingFaild();
                Toast.makeText(this, getResources().getString(R.string.internet_conn_error_text), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setToolbarTitle(final String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setToolbarStyle(final int toolbarResId, final int statusBarResId) {
        if (mToolbar != null) {
            StyleUtils.setToolBarColor(getWindow(), mToolbar, getResources(), toolbarResId, statusBarResId);
        }
    }

    public void setStatusBarColor(final int statusBarResId) {
        StyleUtils.setStatusBarColor(getWindow(), getResources(), statusBarResId);
    }

    public SunsetModel getSunsetModel() {
        return mMainModel.getSunsetModel();
    }

    public List<CurrentBaseWeatherModel> getCurrentBaseWeatherModelList() {
        return mMainModel.getCurrentBaseWeatherModelList();
    }

    public List<DailyWeatherModel> getDailyWeatherModelList() {
        return mMainModel.getDailyWeatherModelList();
    }

    public UVIndexModel getUvIndexModel() {
        return mMainModel.getUvIndexModel();
    }

    public LocationModel getCurrentLocation() {
        return mMainModel.getCurrentLocation();
    }

    public AirPollutionModel getAirPollutionModel() {
        return mMainModel.getAirPollutionModel();
    }

    public MoonPhasesModel getMoonPhaseModel() {
        return mMainModel.getMoonPhaseModel();
    }

    public FragmentEnum getCurrentFragmentEnum() {
        return mMainModel.getCurrentFragmentEnum();
    }

    public LocalTimeModel getLocalTimeModel() {
        return mMainModel.getLocalTimeModel();
    }

    public void cancelDownload() {
        mMainModel.cancelDownload();
    }

    @Override
    public void updateLocationDone(LocationModel locationModel) {
        reinitLocation(locationModel);
    }

    @Override
    public void updateLocationFaild() {
        // On a failed location update, data for the last known location is still reloaded before
        // the failure is shown.
        mMainModel.updateDateBD(this, mMainModel.getCurrentLocation());
        mMainModel.loadingFaild();
    }

    public void showRefreshSnackbar(boolean isRefreshDoneSuccessful) {
        mMainModel.showRefreshSnackbar(isRefreshDoneSuccessful);
    }

    public boolean isSavedDataExists() {
        // Saved data counts as present only with a current location plus at least one
        // current-weather entry or one daily entry. For example, a location with an empty current
        // list and two daily entries gives true.
        return getCurrentLocation() != null &&
                ((getCurrentBaseWeatherModelList() != null && getCurrentBaseWeatherModelList().size() >= 1)
                        || (getDailyWeatherModelList() != null && getDailyWeatherModelList().size() >= 1));
    }

    public ThemesEnum getAppTheme() {
        return mMainModel.getTheme();
    }

    public void setAppTheme(ThemesEnum appTheme) {
        // The banner background is set to the new theme's window background so it blends in with
        // the rest of the screen.
        mMainModel.setTheme(appTheme, mToolbar);
        if (mBannerView != null) {
            mBannerView.setBackgroundColor(getResources().getColor(appTheme.getWindowBackground()));
        }
    }

    public void loadHeaderIconSetsJsonData(IHeaderIconSetsApiCallback callback) {
        mMainModel.loadHeaderIconSetsJsonData(callback);
    }

}
