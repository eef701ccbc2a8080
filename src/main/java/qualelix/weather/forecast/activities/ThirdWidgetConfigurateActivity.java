/*
 * Configures one home-screen weather widget and shows a live preview of it. onCreate reads the
 * widget id from the launching intent and loads the saved setting for that id, falling back to
 * shared-preference defaults when there is none. The preview uses fixed sample weather text. The
 * location spinner, the corner switch, the dialogs (which report back through the
 * IWidgetSettingCallback setters) and a place-search result each update fields and then call
 * setPreviewWidgetStyle. Save turns the chosen spinner position into a WidgetSettingModel, writes
 * it through the DAO, returns RESULT_OK with the widget id and notifies the widget. resetAdapter
 * depends on mLocationModels and mIsResultExist already being set, because both decide how many
 * entries the spinner gets.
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
import android.widget.AdapterView;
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

public class ThirdWidgetConfigurateActivity extends AppCompatActivity implements View.OnClickListener, IWidgetSettingCallback
{
    private ImageView mWidgetLayout;
    private TextView mDescriptionTextView,mTempTextView,mTempUnitTextView,mMinMaxTempTextView;
    private ImageView mWeatherIconView;
    private AppCompatSpinner mLocationSpinner;

    private TextView mBackgroundTextView;
    private TextView mBackgroundAlphaTextView;
    private TextView mWidgetStyleIconTextView;

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries a widget id extra.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Number of spinner entries built by resetAdapter; when a searched city is present, its entry
     * sits at mCountOfLocations - 1, and save compares against that index.
     */
    private int mCountOfLocations;

    private String mCityName;
    private int mIndexBackgroundStyle;
    private int mIconStyleIndex;
    /**
     * Integer.MIN_VALUE means no external icon set is chosen, so the preview and save fall back to
     * mIconStyleIndex.
     */
    private int mIconAnotherAppStyleIndex = Integer.MIN_VALUE;
    private int mBackgroundAlpha;
    // Integer.MIN_VALUE marks an unset coordinate
    private double mLat = Integer.MIN_VALUE;
    private double mLon = Integer.MIN_VALUE;
    private boolean mIsWidgetBackRadius;

    private WidgetStyleEnum mWidgetStyleEnum;
    private List<LocationModel> mLocationModels;

    /**
     * True once a city name and both coordinates are known; it adds one trailing spinner entry for
     * that city.
     */
    private boolean mIsResultExist = false;
    /**
     * Saved setting for this widget id, or null when the widget is being added; when non-null,
     * save reuses its row id and the button reads as edit rather than add.
     */
    private WidgetSettingModel settingModel;

    @SuppressLint("DefaultLocale")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_widget_configurate);
        // A cancelled result is set first, so leaving before save (back press or finish) tells the
        // host not to keep the widget.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                // The cancelled result is set again with the widget id attached, which the host
                // uses to identify the widget.
                setResult(RESULT_CANCELED, resultValue);
            }
        }

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        // The database helper and preferences must be initialised before any DAO or preference
        // read below.
        HelperFactory.setHelper(this);
        SharedPreferences.sharedPreferencesInit(this);

        if (HelperFactory.getHelper().getLocationDAO() != null) {
            mLocationModels = HelperFactory.getHelper().getLocationDAO().getLocationList();
        }

        settingModel = HelperFactory.getHelper().getWidgetSettingDAO().isWidgetSettingId(mAppWidgetId);
        mIconAnotherAppStyleIndex = (settingModel == null) ? Integer.MIN_VALUE : settingModel.getIndexIconsAnotherApp();
        // A stored external icon index that no longer resolves to an icon set is reset to the
        // sentinel and persisted; a failed update is only logged, and the in-memory reset still
        // applies.
        if (mIconAnotherAppStyleIndex != Integer.MIN_VALUE &&
                WeatherApplication.getResourcesUtils().getIconSetFromIndex(mIconAnotherAppStyleIndex) == null) {
            mIconAnotherAppStyleIndex = Integer.MIN_VALUE;
            settingModel.setIndexIconsAnotherApp(mIconAnotherAppStyleIndex);
            try {
                HelperFactory.getHelper().getWidgetSettingDAO().update(settingModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each value comes from the saved setting when one exists, otherwise from preference
        // defaults; the built-in icon style defaults to 0.
        mCityName = (settingModel == null) ? SharedPreferences.getWidgetCityName() : settingModel.getCityname();
        mLat = (settingModel == null) ? SharedPreferences.getWidgetCityLat() : settingModel.getCityLat();
        mLon = (settingModel == null) ? SharedPreferences.getWidgetCityLon() : settingModel.getCityLon();
        mIsWidgetBackRadius = (settingModel == null) ? SharedPreferences.isWidgetBackRadius() : settingModel.isWidgetBackRadius();
        mIndexBackgroundStyle = (settingModel == null) ? SharedPreferences.getWidgetStyleIndex() : settingModel.getIndexStyle();
        mBackgroundAlpha = (settingModel == null) ? SharedPreferences.getWidgetBackAlpha() : settingModel.getAlphaBackground();
        mIconStyleIndex = (settingModel == null) ? 0 : settingModel.getIndexStyleIcon();

        mWidgetStyleEnum = WidgetStyleEnum.getItemFromIndex(mIndexBackgroundStyle);
        // The coordinates are doubles compared against the int sentinel, which widens exactly, so
        // an unset value still matches.
        mIsResultExist = mCityName != null && mLat != Integer.MIN_VALUE && mLon != Integer.MIN_VALUE;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mLocationSpinner = (AppCompatSpinner) findViewById(R.id.location_spinner);
        mLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Any selection overwrites mCityName with the displayed label, including the
                // current-location label at position 0.
                mCityName = mLocationSpinner.getAdapter().getItem(position).toString();
                setPreviewWidgetStyle();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        mWidgetLayout = (ImageView) findViewById(R.id.widget_back_layout);
        LinearLayout mWidgetBackgroundLayout = (LinearLayout) findViewById(R.id.widget_background_layout);
        LinearLayout mWidgetBackgroundAlphaLayout = (LinearLayout) findViewById(R.id.widget_background_alpha_layout);
        LinearLayout mWidgetStyleIcon = (LinearLayout) findViewById(R.id.widget_style_icon);
        mBackgroundTextView = (TextView) findViewById(R.id.widget_background_text_view);
        mBackgroundAlphaTextView = (TextView) findViewById(R.id.widget_background_alpha_text_view);

        mWeatherIconView = (ImageView) findViewById(R.id.weather_icon_image_view);

        mDescriptionTextView = (TextView) findViewById(R.id.description_text_view);
        mTempTextView = (TextView) findViewById(R.id.temp_text_view);
        mTempUnitTextView = (TextView) findViewById(R.id.temp_unit_text_view);
        mMinMaxTempTextView = (TextView) findViewById(R.id.min_max_temp_text_view);

        ImageView mWallpaperImageView = (ImageView) findViewById(R.id.wallpaper_image_view);
        mWidgetStyleIconTextView = (TextView) findViewById(R.id.widget_style_icon_text_view);

        // The device wallpaper is the backdrop, so the preview resembles the home screen.
        mWallpaperImageView.setImageDrawable(WallpaperManager.getInstance(this).getFastDrawable());

        // Only the styling of the preview changes; this sample text stays fixed.
        String previewDescription = "Clear sky",
                previewTemp = "12°",
                maxMinTemp = "12°/14° " + getResources().getString(R.string.realfeel_text) + " 12°";

        mDescriptionTextView.setText(previewDescription);
        mTempTextView.setText(previewTemp);
        mMinMaxTempTextView.setText(maxMinTemp);
        mTempUnitTextView.setText("C");

        // The adapter must exist before the saved selection below can be restored into it.
        resetAdapter();

        // The stored location id is matched against the list, and the matching index becomes the
        // selection (for example, id 7 at list index 2 selects position 2). An id of
        // Integer.MIN_VALUE means no stored location.
        long id = settingModel == null ? SharedPreferences.getWidgetLocationId() : settingModel.getIdLocation();
        boolean isSetted = false;
        if (mLocationModels != null && id != Integer.MIN_VALUE) {
            for (int i = 0; i < mLocationModels.size() && !isSetted; ++i) {
                if (mLocationModels.get(i).getId() == id) {
                    mLocationSpinner.setSelection(i);
                    isSetted = true;
                }
            }
        }
        // With no matched id, the trailing searched-city entry is selected when it exists;
        // otherwise the spinner keeps its default first entry, which is the current location.
        if (!isSetted && mIsResultExist) {
            mLocationSpinner.setSelection(mCountOfLocations - 1);
        }

        findViewById(R.id.save_button).setOnClickListener(this);
        ((TextView)findViewById(R.id.save_button)).setText(getResources().getString((settingModel == null) ?
                R.string.save_text_add : R.string.save_text));
        mWidgetBackgroundLayout.setOnClickListener(this);
        mWidgetBackgroundAlphaLayout.setOnClickListener(this);
        mWidgetStyleIcon.setOnClickListener(this);

        SwitchCompat radiusBackSwitch = (SwitchCompat) findViewById(R.id.radius_back_switch);
        radiusBackSwitch.setChecked(mIsWidgetBackRadius);
        radiusBackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                mIsWidgetBackRadius = isChecked;
                setPreviewWidgetStyle();
            }
        });

        setSupportActionBar(toolbar);
        setTitle("");

        // First render, after every style field has been loaded.
        setPreviewWidgetStyle();
    }

    /**
     * Builds the spinner labels. Position 0 is the current-location label, positions 1 onward are
     * titles from mLocationModels at the same index (list item 0 is never shown), and one extra
     * trailing entry holds the searched city when mIsResultExist is true. For example, 3 stored
     * locations plus a city give 4 entries: current, title 1, title 2, city. Save relies on
     * spinner positions matching list indices.
     */
    private void resetAdapter() {

        String[] data;

        if (mLocationModels != null && mLocationModels.size() > 0) {
            mCountOfLocations = mLocationModels.size();
            if (mIsResultExist) {
                ++mCountOfLocations;
            }
            data = new String[mCountOfLocations];
            for (int i = 1; i < mLocationModels.size(); ++i) {
                data[i] = mLocationModels.get(i).getTitle();
            }
        } else {
            // With no stored locations, there is only the current-location entry, plus the
            // optional city.
            mCountOfLocations = 1;
            if (mIsResultExist) {
                ++mCountOfLocations;
            }
            data = new String[mCountOfLocations];
        }

        // The trailing slot reserved by the extra count receives the city name.
        if (mIsResultExist && mCityName != null) {
            data[mCountOfLocations - 1] = mCityName;
        }

        // Index 0 is written last, so it always shows the current-location text.
        data[0] = getResources().getString(R.string.current_location_text);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, data);
        adapter.setDropDownViewResource(R.layout.spinner_adapter_item);
        mLocationSpinner.setAdapter(adapter);
    }

    @SuppressLint("DefaultLocale")
    private void setPreviewWidgetStyle() {

        mWidgetLayout.setImageDrawable(getResources().getDrawable(mWidgetStyleEnum.getBackgroundResource(mIsWidgetBackRadius)));
        mWidgetLayout.setImageAlpha(mBackgroundAlpha);

        mDescriptionTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mTempTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mMinMaxTempTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mTempUnitTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mWidgetStyleIconTextView.setText(WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex).getTitleResId());
        ResourcesUtils.IconSet iconSet;
        // An external icon set takes priority when mIconAnotherAppStyleIndex resolves to one;
        // otherwise the built-in style's clear-sky icon is shown.
        iconSet = WeatherApplication.getResourcesUtils().getIconSetFromIndex(mIconAnotherAppStyleIndex);
        if (iconSet == null) {
            mWidgetStyleIconTextView.setText(WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex).getTitleResId());
            mWeatherIconView.setImageResource(WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex).getIdIcon(WeatherConditionEnum.CLEAR_SKY, true));
        } else {
            mWidgetStyleIconTextView.setText(iconSet.getTitle());
            mWeatherIconView.setImageDrawable(iconSet.getDrawable(true, WeatherConditionEnum.CLEAR_SKY.ordinal()));
        }

        mBackgroundTextView.setText(getResources().getString(mWidgetStyleEnum.getDescriptionResource()));
        // Alpha is shown as a percentage, for example 191 / 255 * 100 = 74.9, which rounds to 75%.
        mBackgroundAlphaTextView.setText(String.format("%d%%", Math.round(mBackgroundAlpha / 255f * 100)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Opens the full-screen Places autocomplete limited to cities; request code 111 must
            // match onActivityResult, and a failure to build the intent is only logged.
            case R.id.search: {
                try {
                    AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                            .setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build();

                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .setFilter(typeFilter).build(this);
                    startActivityForResult(intent, 111);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // On success, the place name and coordinates are kept (coordinates cut to float
            // precision), the city is marked present, and the adapter is rebuilt so the city
            // becomes the last entry.
            case 111: {
                if (resultCode == RESULT_OK) {
                    Place place = PlaceAutocomplete.getPlace(this, data);
                    mCityName = place.getName().toString();
                    mLat = (float) place.getLatLng().latitude;
                    mLon = (float) place.getLatLng().longitude;

                    mIsResultExist = true;

                    resetAdapter();
                    // Selects that last entry, which resetAdapter reserved for the city.
                    mLocationSpinner.setSelection(mLocationSpinner.getCount() - 1);
                    setPreviewWidgetStyle();
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Closes with the cancelled result set in onCreate, so an unsaved widget is not kept.
        finish();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.widget_background_layout: {

                // These dialogs report choices back through this activity's IWidgetSettingCallback
                // methods, which refresh the preview.
                ColorPickerDialog.newInstance(this, this, mIndexBackgroundStyle);
                break;
            }

            case R.id.widget_background_alpha_layout: {

                DialogUtils.getWidgetBackgroundAlphaSelectionDialog(this, mBackgroundAlpha, this).show();
                break;
            }

            case R.id.widget_style_icon: {

                WidgetStyleIconDialog.newInstance(this, this, mIconStyleIndex, mIconAnotherAppStyleIndex);
                break;
            }

            case R.id.save_button: {

                // The style choices go straight into the model; the location fields are set below
                // from the spinner position.
                WidgetSettingModel widgetSettingModel = new WidgetSettingModel(mAppWidgetId, mIndexBackgroundStyle,
                        mBackgroundAlpha, mIsWidgetBackRadius, mIconStyleIndex, mIconAnotherAppStyleIndex);

                // Position 0 clears every location field (current location). The last position,
                // when a city exists, stores the city name and coordinates. Any other position
                // indexes mLocationModels directly and stores that id. For example, with 3 stored
                // locations plus a city, positions 1 and 2 store location ids and position 3
                // stores the city.
                int value = mLocationSpinner.getSelectedItemPosition();
                if (value != 0) {
                    if (mIsResultExist && value == mCountOfLocations - 1) {
                        if (mLat != Integer.MIN_VALUE && mLon != Integer.MIN_VALUE) {
                            widgetSettingModel.setCityname(mCityName);
                            widgetSettingModel.setCityLat(mLat);
                            widgetSettingModel.setCityLon(mLon);
                            widgetSettingModel.setIdLocation(Integer.MIN_VALUE);
                        } else {
                            widgetSettingModel.setCityname(null);
                            widgetSettingModel.setCityLat(Integer.MIN_VALUE);
                            widgetSettingModel.setCityLon(Integer.MIN_VALUE);
                            widgetSettingModel.setIdLocation(Integer.MIN_VALUE);
                        }
                    } else {
                        long id = mLocationModels.get(value).getId();
                        widgetSettingModel.setCityname(null);
                        widgetSettingModel.setCityLat(Integer.MIN_VALUE);
                        widgetSettingModel.setCityLon(Integer.MIN_VALUE);
                        widgetSettingModel.setIdLocation(id);
                    }
                } else {
                    widgetSettingModel.setCityname(null);
                    widgetSettingModel.setCityLat(Integer.MIN_VALUE);
                    widgetSettingModel.setCityLon(Integer.MIN_VALUE);
                    widgetSettingModel.setIdLocation(Integer.MIN_VALUE);
                }

                try {
                    // Copying the existing row id makes createOrUpdate update that row instead of
                    // adding one; its last-update time is reset to 0.
                    if (settingModel != null) {
                        widgetSettingModel.setId(settingModel.getId());
                        widgetSettingModel.setLastUpdateMillis(0L);
                    }
                    HelperFactory.getHelper().getWidgetSettingDAO().createOrUpdate(widgetSettingModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The OK result with the widget id tells the host to keep the widget; the widget
                // is then notified and the screen closes.
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);

                WidgetUtils.sendMessageToWidget(this, mAppWidgetId);
                finish();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void setBackgroundStyle(int index) {

        // The enum is re-resolved from the index so the preview picks up the new background and
        // text colours.
        mIndexBackgroundStyle = index;
        mWidgetStyleEnum = WidgetStyleEnum.getItemFromIndex(mIndexBackgroundStyle);
        setPreviewWidgetStyle();
    }

    @Override
    public void setBackgroundAlpha(int alpha) {

        mBackgroundAlpha = alpha;
        setPreviewWidgetStyle();
    }

    @Override
    public void setIconStyleIndex(int index) {

        // Indices below the built-in enum count select a built-in style and clear the external
        // choice. Higher indices are offset into the external icon sets; for example, with five
        // built-in styles, index 7 asks getId for set 2. mIconStyleIndex is kept unchanged in that
        // case.
        if (index < WidgetStyleIconEnum.values().length) {
            mIconStyleIndex = index;
            mIconAnotherAppStyleIndex = Integer.MIN_VALUE;
        } else if (WeatherApplication.getResourcesUtils() != null && WeatherApplication.getResourcesUtils().getIconSets() != null) {
            mIconAnotherAppStyleIndex = WeatherApplication.getResourcesUtils().getId(index - WidgetStyleIconEnum.values().length);
        }
        setPreviewWidgetStyle();
    }
}
