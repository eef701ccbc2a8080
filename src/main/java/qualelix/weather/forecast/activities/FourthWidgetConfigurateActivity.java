/*
 * Configuration screen for one home-screen widget instance: it reads the widget id from the
 * launching intent and loads that widget's stored settings from the database, falling back to
 * shared-preference values when none exist. It shows a live preview over the wallpaper and lets
 * the user pick the location, background style, alpha, corner radius and icon set. Dialogs report
 * choices through the IWidgetSettingCallback methods, each of which stores a field and calls
 * setPreviewWidgetStyle to redraw. On save, onClick turns the spinner position into location
 * fields, writes a WidgetSettingModel, returns RESULT_OK with the id, notifies the widget and
 * finishes.
 */
package qualelix.weather.forecast.activities;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.WeatherApplication;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.dialogs.ColorPickerDialog;
import qualelix.weather.forecast.dialogs.WidgetStyleIconDialog;
import qualelix.weather.forecast.enums.WeatherConditionEnum;
import qualelix.weather.forecast.enums.WidgetStyleEnum;
import qualelix.weather.forecast.enums.WidgetStyleIconEnum;
import qualelix.weather.forecast.interfaces.IWidgetSettingCallback;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.models.WidgetSettingModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.DialogUtils;
import qualelix.weather.forecast.utils.ResourcesUtils;
import qualelix.weather.forecast.utils.WidgetUtils;

public class FourthWidgetConfigurateActivity extends AppCompatActivity implements View.OnClickListener, IWidgetSettingCallback {

    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Integer.MIN_VALUE marks an unknown coordinate; onCreate and the save branch test for this
     * value rather than for a real latitude or longitude.
     */
    private double mLat = Integer.MIN_VALUE;
    private double mLon = Integer.MIN_VALUE;
    private String mCityName;

    private int mBackgroundAlpha;
    private boolean mIsWidgetBackRadius;
    /**
     * Index into WidgetStyleIconEnum for the built-in icon sets; new widgets start at 0.
     */
    private int mIconStyleIndex;
    /**
     * Integer.MIN_VALUE while a built-in set is chosen; otherwise an id that getIconSetFromIndex
     * resolves to a third-party icon set, which then takes priority in the preview.
     */
    private int mIconAnotherAppStyleIndex;
    private int mIndexBackgroundStyle;
    /**
     * Number of spinner entries, set by resetAdapter; save uses mCountOfLocations - 1 to recognise
     * the trailing custom-city entry.
     */
    private int mCountOfLocations;
    /**
     * True when a city name and both coordinates are known; it makes resetAdapter append that city
     * as the last spinner entry.
     */
    private boolean mIsResultExist;
    private List<LocationModel> mLocationModels;
    /**
     * Settings stored for this widget id, or null on first configuration, which selects the
     * shared-preference defaults, the "add" save label and a new database row on save.
     */
    private WidgetSettingModel settingModel;

    private AppCompatSpinner mLocationSpinner;
    private ImageView mWidgetLayout;
    private TextView mBackgroundTextView;
    private TextView mBackgroundAlphaTextView;
    private TextView mWidgetStyleIconTextView;
    private ImageView mWeatherIconView;
    private TextView mTempTextView;

    private WidgetStyleEnum mWidgetStyleEnum;

    public FourthWidgetConfigurateActivity() {
        mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        mLat = Integer.MIN_VALUE;
        mLon = Integer.MIN_VALUE;
        mIsResultExist = false;
        mIconAnotherAppStyleIndex = Integer.MIN_VALUE;
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fourth_widget_configurate);
        // The cancelled result is set before anything else so that leaving the screen by back
        // press or by finish() reports cancellation to the widget host.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                mAppWidgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
                Intent intentCancel = new Intent();
                intentCancel.putExtra("appWidgetId", mAppWidgetId);
                // The cancel result also carries the widget id, as the app-widget configuration
                // result expects.
                setResult(RESULT_CANCELED, intentCancel);
            }
        }
        // finish() only schedules the close, so the rest of onCreate still runs even with an
        // invalid id.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
            finish();
        // The database helper and preferences must be initialised before any DAO or
        // SharedPreferences getter below is used.
        HelperFactory.setHelper(this);
        SharedPreferences.sharedPreferencesInit(this);
        if (HelperFactory.getHelper().getLocationDAO() != null) {
            mLocationModels = HelperFactory.getHelper().getLocationDAO().getLocationList();
        }
        settingModel = HelperFactory.getHelper().getWidgetSettingDAO().isWidgetSettingId(mAppWidgetId);
        mIconAnotherAppStyleIndex = settingModel == null ? Integer.MIN_VALUE : settingModel.getIndexIconsAnotherApp();
        // A stored third-party icon set that no longer resolves is reset to Integer.MIN_VALUE and
        // persisted, so the preview and widget fall back to the built-in set; a failed update is
        // only logged.
        if (mIconAnotherAppStyleIndex != Integer.MIN_VALUE && WeatherApplication.getResourcesUtils().getIconSetFromIndex(mIconAnotherAppStyleIndex) == null) {
            mIconAnotherAppStyleIndex = Integer.MIN_VALUE;
            settingModel.setIndexIconsAnotherApp(mIconAnotherAppStyleIndex);
            try {
                HelperFactory.getHelper().getWidgetSettingDAO().update(settingModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCityName = settingModel == null ? SharedPreferences.getWidgetCityName() : settingModel.getCityname();
        mLat = settingModel == null ? SharedPreferences.getWidgetCityLat() : settingModel.getCityLat();
        mLon = settingModel == null ? SharedPreferences.getWidgetCityLon() : settingModel.getCityLon();
        mIsWidgetBackRadius = settingModel == null ? SharedPreferences.isWidgetBackRadius() : settingModel.isWidgetBackRadius();
        mIndexBackgroundStyle = settingModel == null ? SharedPreferences.getWidgetStyleIndex() : settingModel.getIndexStyle();
        mBackgroundAlpha = settingModel == null ? SharedPreferences.getWidgetBackAlpha() : settingModel.getAlphaBackground();
        mIconStyleIndex = settingModel == null ? 0 : settingModel.getIndexStyleIcon();
        mWidgetStyleEnum = WidgetStyleEnum.getItemFromIndex(mIndexBackgroundStyle);
        // For example, a name with both coordinates present gives true; a missing name or either
        // coordinate at Integer.MIN_VALUE gives false.
        mIsResultExist = mCityName != null && mLat != Integer.MIN_VALUE && mLon != Integer.MIN_VALUE;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mLocationSpinner = (AppCompatSpinner) findViewById(R.id.location_spinner);
        mWidgetLayout = (ImageView) findViewById(R.id.widget_back_layout);
        LinearLayout mWidgetBackgroundLayout = (LinearLayout) findViewById(R.id.widget_background_layout);
        LinearLayout mWidgetBackgroundAlphaLayout = (LinearLayout) findViewById(R.id.widget_background_alpha_layout);
        LinearLayout mWidgetStyleIcon = (LinearLayout) findViewById(R.id.widget_style_icon);
        mBackgroundTextView = (TextView) findViewById(R.id.widget_background_text_view);
        mBackgroundAlphaTextView = (TextView) findViewById(R.id.widget_background_alpha_text_view);
        mWeatherIconView = (ImageView) findViewById(R.id.weather_icon_image_view);
        mTempTextView = (TextView) findViewById(R.id.temp_text_view);
        ImageView mWallpaperImageView = (ImageView) findViewById(R.id.wallpaper_image_view);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        // Puts the current wallpaper behind the preview.
        mWallpaperImageView.setImageDrawable(wallpaperManager.getFastDrawable());
        mTempTextView.setText("12°");
        mWeatherIconView.setImageResource(WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex).getIdIcon(WeatherConditionEnum.CLEAR_SKY, true));
        mWidgetStyleIconTextView = (TextView) findViewById(R.id.widget_style_icon_text_view);
        mWidgetStyleIconTextView.setText(WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex).getTitleResId());
        setSupportActionBar(toolbar);
        setTitle("");
        resetAdapter();
        // Integer.MIN_VALUE means no saved location id, which skips the search below.
        long id = settingModel == null ? SharedPreferences.getWidgetLocationId() : settingModel.getIdLocation();
        boolean isSetted = false;
        if (mLocationModels != null && id != Integer.MIN_VALUE)
            for (int i = 0; i < mLocationModels.size() && !isSetted; i++) {
                if (mLocationModels.get(i).getId() == id) {
                    mLocationSpinner.setSelection(i);
                    isSetted = true;
                }
            }

        // With no saved-location match, a known city is selected instead; for example, 3 models
        // plus a city give mCountOfLocations 4, so position 3, which holds mCityName.
        if (!isSetted && mIsResultExist) {
            mLocationSpinner.setSelection(mCountOfLocations - 1);
        }
        findViewById(R.id.save_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.save_button)).setText(getResources().getString(settingModel == null ? R.string.save_text_add : R.string.save_text));
        mWidgetBackgroundLayout.setOnClickListener(this);
        mWidgetBackgroundAlphaLayout.setOnClickListener(this);
        mWidgetStyleIcon.setOnClickListener(this);
        SwitchCompat radiusBackSwitch = (SwitchCompat) findViewById(R.id.radius_back_switch);
        radiusBackSwitch.setChecked(mIsWidgetBackRadius);
        // Toggling only changes the field and the preview; nothing is stored until save.
        radiusBackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mIsWidgetBackRadius = isChecked;
                setPreviewWidgetStyle();
            }
        });
        setPreviewWidgetStyle();
    }


    /**
     * Rebuilds the spinner entries and mCountOfLocations from mLocationModels and mIsResultExist,
     * so it must be called after either changes. Worked cases: no models and no city give 1 entry;
     * no models with a city give 2, [current location, city]; 3 models with a city give 4, with
     * model titles at 1 and 2, the city at 3 and the current-location label at 0.
     */
    private void resetAdapter() {
        String[] data;
        if (mLocationModels == null || mLocationModels.size() <= 0) {
            mCountOfLocations = 1;
            if (mIsResultExist) mCountOfLocations++;
            data = new String[mCountOfLocations];
        } else {
            mCountOfLocations = mLocationModels.size();
            if (mIsResultExist) mCountOfLocations++;
            data = new String[mCountOfLocations];
            for (int i = 1; i < mLocationModels.size(); i++) {
                data[i] = mLocationModels.get(i).getTitle();
            }
        }
        // The city is written before index 0, so when mCountOfLocations is 2 and there are no
        // models, position 1 holds the city and position 0 the label.
        if (mIsResultExist && mCityName != null) data[mCountOfLocations - 1] = mCityName;
        // Index 0 is always the current-location entry.
        data[0] = getResources().getString(R.string.current_location_text);
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, data);
        adapter.setDropDownViewResource(R.layout.spinner_adapter_item);
        mLocationSpinner.setAdapter(adapter);
    }

    @SuppressLint("DefaultLocale")
    private void setPreviewWidgetStyle() {
        mWidgetLayout.setImageDrawable(getResources().getDrawable(mWidgetStyleEnum.getBackgroundResource(mIsWidgetBackRadius)));
        // Alpha is on the 0–255 scale that the alpha dialog and the saved model also use.
        mWidgetLayout.setImageAlpha(mBackgroundAlpha);
        mTempTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mWidgetStyleIconTextView.setText(WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex).getTitleResId());
        // Integer.MIN_VALUE, or an id that no longer resolves, yields null and the built-in set is
        // shown; otherwise the third-party set's title and clear-sky icon replace the built-in
        // ones.
        ResourcesUtils.IconSet iconSet = WeatherApplication.getResourcesUtils().getIconSetFromIndex(mIconAnotherAppStyleIndex);
        if (iconSet == null) {
            mWidgetStyleIconTextView.setText(WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex).getTitleResId());
            mWeatherIconView.setImageResource(WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex).getIdIcon(WeatherConditionEnum.CLEAR_SKY, true));
        } else {
            mWidgetStyleIconTextView.setText(iconSet.getTitle());
            mWeatherIconView.setImageDrawable(iconSet.getDrawable(true, WeatherConditionEnum.CLEAR_SKY.ordinal()));
        }
        mBackgroundTextView.setText(getResources().getString(mWidgetStyleEnum.getDescriptionResource()));
        // Converts the 0–255 alpha to a percentage; for example, 128 gives 128 / 255 × 100 ≈ 50.2,
        // rounded to "50%".
        mBackgroundAlphaTextView.setText(String.format("%d%%", Math.round(mBackgroundAlpha / 255f * 100f)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Opens the full-screen Places autocomplete limited to cities; request code 111 is matched
        // in onActivityResult, and any failure to build or start the intent is only logged.
        if (item.getItemId() == R.id.search) {
            try {
                AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                        .setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES)
                        .build();
                Intent intent =
                        new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                .setFilter(typeFilter)
                                .build(this);
                startActivityForResult(intent, 111);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else result = super.onOptionsItemSelected(item);
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 111:
                if (resultCode == RESULT_OK) {
                    // A picked city replaces any earlier custom city; the coordinates pass through
                    // a float cast before being stored in the double fields.
                    Place place = PlaceAutocomplete.getPlace(this, data);
                    mCityName = place.getName().toString();
                    mLat = (float) place.getLatLng().latitude;
                    mLon = (float) place.getLatLng().longitude;
                    mIsResultExist = true;
                    // mIsResultExist is set first so resetAdapter appends the city, and the last
                    // position then selects it.
                    resetAdapter();
                    mLocationSpinner.setSelection(mLocationSpinner.getCount() - 1);
                    setPreviewWidgetStyle();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen with the RESULT_CANCELED set in onCreate, discarding unsaved changes.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widget_background_layout:
                // Each dialog receives this activity as its callback and reports back through
                // setBackgroundStyle, setBackgroundAlpha or setIconStyleIndex.
                ColorPickerDialog.newInstance(this, this, mIndexBackgroundStyle);
                break;
            case R.id.widget_background_alpha_layout:
                DialogUtils.getWidgetBackgroundAlphaSelectionDialog(this, mBackgroundAlpha, this).show();
                break;
            case R.id.widget_style_icon:
                WidgetStyleIconDialog.newInstance(this, this, mIconStyleIndex, mIconAnotherAppStyleIndex);
                break;
            case R.id.save_button:
                WidgetSettingModel widgetSettingModel = new WidgetSettingModel(mAppWidgetId, mIndexBackgroundStyle, mBackgroundAlpha, mIsWidgetBackRadius, mIconStyleIndex, mIconAnotherAppStyleIndex);
                int value = mLocationSpinner.getSelectedItemPosition();
                // Position 0 is the current-location entry, stored as a null name with every
                // coordinate and id at Integer.MIN_VALUE.
                if (value == 0) {
                    widgetSettingModel.setCityname(null);
                    widgetSettingModel.setCityLat(Integer.MIN_VALUE);
                    widgetSettingModel.setCityLon(Integer.MIN_VALUE);
                    widgetSettingModel.setIdLocation(Integer.MIN_VALUE);
                } else if (!mIsResultExist || value != mCountOfLocations - 1) {
                    long id = mLocationModels.get(value).getId();
                    widgetSettingModel.setCityname(null);
                    widgetSettingModel.setCityLat(Integer.MIN_VALUE);
                    widgetSettingModel.setCityLon(Integer.MIN_VALUE);
                    widgetSettingModel.setIdLocation(id);
                } else {
                    // The custom-city entry is stored by name and coordinates with no location id,
                    // unless a coordinate is still unknown, in which case it is stored like the
                    // current-location entry.
                    if (mLat == Integer.MIN_VALUE || mLon == Integer.MIN_VALUE) {
                        widgetSettingModel.setCityname(null);
                        widgetSettingModel.setCityLat(Integer.MIN_VALUE);
                        widgetSettingModel.setCityLon(Integer.MIN_VALUE);
                        widgetSettingModel.setIdLocation(Integer.MIN_VALUE);
                    } else {
                        widgetSettingModel.setCityname(mCityName);
                        widgetSettingModel.setCityLat(mLat);
                        widgetSettingModel.setCityLon(mLon);
                        widgetSettingModel.setIdLocation(Integer.MIN_VALUE);
                    }
                }
                try {
                    if (settingModel != null) {
                        // Reusing the stored row id makes createOrUpdate update the existing row
                        // instead of inserting a second one; lastUpdateMillis on that row is reset
                        // to 0.
                        widgetSettingModel.setId(settingModel.getId());
                        widgetSettingModel.setLastUpdateMillis(0);
                    }
                    HelperFactory.getHelper().getWidgetSettingDAO().createOrUpdate(widgetSettingModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Even when the database write fails (the error is only logged), the screen still
                // returns RESULT_OK, notifies the widget and closes.
                Intent resultValue = new Intent();
                resultValue.putExtra("appWidgetId", mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                WidgetUtils.sendMessageToWidget(this, mAppWidgetId);
                finish();
                break;
        }
    }


    @Override
    public void setBackgroundStyle(int index) {
        mIndexBackgroundStyle = index;
        mWidgetStyleEnum = WidgetStyleEnum.getItemFromIndex(index);
        setPreviewWidgetStyle();
    }

    @Override
    public void setBackgroundAlpha(int alpha) {
        mBackgroundAlpha = alpha;
        setPreviewWidgetStyle();
    }

    @Override
    public void setIconStyleIndex(int index) {
        // Indices below the number of built-in sets select a built-in set and clear the
        // third-party choice. Larger indices pick a third-party set: with N built-in sets, index N
        // + 1 becomes getId(1). When the resources util or its icon sets are null, nothing changes
        // except the redraw.
        if (index < WidgetStyleIconEnum.values().length) {
            mIconStyleIndex = index;
            mIconAnotherAppStyleIndex = Integer.MIN_VALUE;
        } else {
            if (WeatherApplication.getResourcesUtils() != null && WeatherApplication.getResourcesUtils().getIconSets() != null) {
                mIconAnotherAppStyleIndex = WeatherApplication.getResourcesUtils().getId(index - WidgetStyleIconEnum.values().length);
            }
        }
        setPreviewWidgetStyle();
    }

}
