/*
 * Runs the configuration screen for one app widget instance. onCreate reads the widget id from the
 * launching intent and loads that widget's saved WidgetSettingModel; when no row is saved, it
 * falls back to shared-preference defaults. The user picks a location from a spinner or a Places
 * city search, and picks background style, alpha, corner radius and icon set through dialogs that
 * report back via IWidgetSettingCallback. Every change writes a field and then calls
 * setPreviewWidgetStyle, which redraws the preview from those fields alone. Saving writes the
 * model through the DAO, returns RESULT_OK and notifies the widget. Integer.MIN_VALUE serves as
 * the "not set" marker for coordinates, location id and the other-app icon index.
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
import android.text.TextUtils;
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

public class FiveWidgetConfigurateActivity extends AppCompatActivity implements View.OnClickListener, IWidgetSettingCallback {

    /**
     * Stays INVALID_APPWIDGET_ID unless onCreate finds the id in the intent extras.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private AppCompatSpinner mLocationSpinner;
    private List<LocationModel> mLocationModels;
    /**
     * Number of spinner entries built by resetAdapter; when mIsResultExist is true, the last entry
     * (mCountOfLocations - 1) holds the custom city.
     */
    private int mCountOfLocations;
    private TextView mBackgroundTextView;
    private TextView mBackgroundAlphaTextView;
    private int mIndexBackgroundStyle;
    /**
     * Alpha on the 0 to 255 scale that ImageView.setImageAlpha takes; it is shown to the user as a
     * percentage.
     */
    private int mBackgroundAlpha;

    private int mIconStyleIndex;

    private WidgetStyleEnum mWidgetStyleEnum;
    private ImageView mWidgetLayout;
    private TextView mLocationTextView;
    private TextView mDescriptionTextView;
    private TextView mTempTextView;
    private TextView mWidgetStyleIconTextView;

    private String mCityName;
    /**
     * Integer.MIN_VALUE means no coordinates are known; onCreate and the save branch both test for
     * it.
     */
    private double mLat = Integer.MIN_VALUE;
    private double mLon = Integer.MIN_VALUE;
    /**
     * True only when a custom city name and both coordinates are known; it adds a trailing slot to
     * the spinner.
     */
    private boolean mIsResultExist = false;

    private boolean mIsWidgetBackRadius;

    /**
     * The row already saved for this widget id, or null on first configuration. It decides where
     * defaults come from, the save button label, and whether saving updates the existing row.
     */
    private WidgetSettingModel settingModel;
    private ImageView mWeatherIconView;

    /**
     * Index of an icon set provided through ResourcesUtils. Integer.MIN_VALUE means the built-in
     * WidgetStyleIconEnum set at mIconStyleIndex is used instead.
     */
    private int mIconAnotherAppStyleIndex = Integer.MIN_VALUE;

    @SuppressLint("DefaultLocale")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_five_widget_configurate);

        // Setting the cancelled result first means that leaving the screen by any route other than
        // save reports a cancelled configuration to the widget host.
        setResult(RESULT_CANCELED);

        final Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

                // The cancelled result is replaced by one that also carries the widget id.
                final Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_CANCELED, resultValue);
            }
        }

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        // The database helper and preferences are initialised before any DAO or preference read
        // below.
        HelperFactory.setHelper(this);
        SharedPreferences.sharedPreferencesInit(this);

        if (HelperFactory.getHelper().getLocationDAO() != null) {
            mLocationModels = HelperFactory.getHelper().getLocationDAO().getLocationList();
        }

        settingModel = HelperFactory.getHelper().getWidgetSettingDAO().isWidgetSettingId(mAppWidgetId);

        mIconAnotherAppStyleIndex = settingModel == null ? Integer.MIN_VALUE : settingModel.getIndexIconsAnotherApp();
        // A stored other-app icon index that ResourcesUtils no longer resolves to an icon set is
        // reset to Integer.MIN_VALUE and written back. A failed write is only printed.
        if (mIconAnotherAppStyleIndex != Integer.MIN_VALUE &&
                WeatherApplication.getResourcesUtils().getIconSetFromIndex(mIconAnotherAppStyleIndex) == null) {
            mIconAnotherAppStyleIndex = Integer.MIN_VALUE;
            settingModel.setIndexIconsAnotherApp(mIconAnotherAppStyleIndex);
            try {
                HelperFactory.getHelper().getWidgetSettingDAO().update(settingModel);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Each value comes from the saved row when there is one, else from the widget defaults in
        // shared preferences; the icon style falls back to 0.
        mCityName = settingModel == null
                    ? SharedPreferences.getWidgetCityName()
                    : settingModel.getCityname();
            mLat = settingModel == null
                    ? SharedPreferences.getWidgetCityLat()
                    : settingModel.getCityLat();
            mLon = settingModel == null
                    ? SharedPreferences.getWidgetCityLon()
                    : settingModel.getCityLon();
            mIsWidgetBackRadius = settingModel == null
                    ? SharedPreferences.isWidgetBackRadius()
                    : settingModel.isWidgetBackRadius();
            mIndexBackgroundStyle = settingModel == null
                    ? SharedPreferences.getWidgetStyleIndex()
                    : settingModel.getIndexStyle();
            mBackgroundAlpha = settingModel == null
                    ? SharedPreferences.getWidgetBackAlpha()
                    : settingModel.getAlphaBackground();
            mIconStyleIndex = settingModel == null
                    ? 0
                    : settingModel.getIndexStyleIcon();

        mWidgetStyleEnum = WidgetStyleEnum.getItemFromIndex(mIndexBackgroundStyle);

        // A custom city counts only when the name and both coordinates are set; for example, a
        // non-null name with lat still at Integer.MIN_VALUE gives false.
        mIsResultExist = mCityName == null || mLat == Integer.MIN_VALUE || mLon == Integer.MIN_VALUE
                ? false : true;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mLocationSpinner = (AppCompatSpinner) findViewById(R.id.location_spinner);
        // Selecting an entry takes its label as mCityName and redraws the preview, so the
        // preview's location text follows the spinner.
        mLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCityName = mLocationSpinner.getAdapter().getItem(position).toString();

                setPreviewWidgetStyle();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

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

        mLocationTextView = (TextView) findViewById(R.id.current_location_text_view);

        ImageView mWallpaperImageView = (ImageView) findViewById(R.id.wallpaper_image_view);
        mWallpaperImageView.setImageDrawable(WallpaperManager.getInstance(this).getFastDrawable());

        // Fixed sample text for the preview. The location label is the saved city name, or the
        // current-location string when nothing is saved.
        String previewLocation = null;
        String previewDescription = "Clear sky";
        String previewTemp = "2°C";

        if(settingModel == null) {
        	previewLocation = getResources().getString(R.string.current_location_text);
        }
        else{
        	previewLocation = settingModel.getCityname();
        }
        
        mDescriptionTextView.setText(previewDescription);
        mTempTextView.setText(previewTemp);
        mLocationTextView.setText(previewLocation);

        mWidgetStyleIconTextView = (TextView) findViewById(R.id.widget_style_icon_text_view);
        mWidgetStyleIconTextView.setText(WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex).getTitleResId());

        setSupportActionBar(toolbar);
        setTitle("");

        // The adapter must exist before the selection is restored below, because setSelection
        // positions index into it.
        resetAdapter();

        // The saved location id comes from the row or, on first configuration, from preferences.
        // Integer.MIN_VALUE means no stored location was chosen, and the scan stops at the first
        // model whose id matches.
        long id = settingModel == null ? SharedPreferences.getWidgetLocationId() : settingModel.getIdLocation();
        boolean isSetted = false;

        if(mLocationModels != null && id!=Integer.MIN_VALUE) {
            for (int i = 0; i < mLocationModels.size() && !isSetted; i++) {
                if (mLocationModels.get(i).getId() == id) {
                    mLocationSpinner.setSelection(i);
                    isSetted = true;
                }
            }
        }

        // When no stored location matched but a custom city exists, the last entry, where
        // resetAdapter placed that city, is selected.
        if(!isSetted && mIsResultExist){
            mLocationSpinner.setSelection(mCountOfLocations - 1);
        }

        findViewById(R.id.save_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.save_button)).setText(getResources().getString(settingModel == null ? R.string.save_text_add : R.string.save_text));
        mWidgetBackgroundLayout.setOnClickListener(this);
        mWidgetBackgroundAlphaLayout.setOnClickListener(this);
        mWidgetStyleIcon.setOnClickListener(this);

        // The switch chooses the rounded-corner background variant through
        // getBackgroundResource(mIsWidgetBackRadius) and redraws at once.
        SwitchCompat radiusBackSwitch = (SwitchCompat) findViewById(R.id.radius_back_switch);
        radiusBackSwitch.setChecked(mIsWidgetBackRadius);
        radiusBackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mIsWidgetBackRadius = isChecked;

                setPreviewWidgetStyle();
            }
        });

        // Initial draw of the preview once every field and view is set.
        setPreviewWidgetStyle();
    }

    /**
     * Rebuilds the spinner entries. The count is the number of stored locations, or 1 when there
     * are none, plus one more when a custom city exists. For example, 3 stored locations and a
     * custom city give 4 entries, with mCityName in entry 3.
     */
    private void resetAdapter() {
        String[] data;
        if (mLocationModels != null && mLocationModels.size() > 0) {
            mCountOfLocations = mLocationModels.size();
            if (mIsResultExist) {
                mCountOfLocations++;
            }

            data = new String[mCountOfLocations];

            for (int i = 1; i < mLocationModels.size(); i++) {
                data[i] = mLocationModels.get(i).getTitle();
            }
        } else {
            mCountOfLocations = 1;
            if (mIsResultExist) {
                mCountOfLocations++;
            }

            data = new String[mCountOfLocations];
        }

        if (mIsResultExist && mCityName != null) {
            data[mCountOfLocations - 1] = mCityName;
        }

        // Slot 0 is written last, so it always holds the current-location label; with no stored
        // locations and no custom city, it is the only entry.
        data[0] = getResources().getString(R.string.current_location_text);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, data);
        adapter.setDropDownViewResource(R.layout.spinner_adapter_item);
        mLocationSpinner.setAdapter(adapter);
    }

    /**
     * Redraws the whole preview from the current fields: background drawable and alpha, text
     * colours, icon set and title, location, and the two setting labels.
     */
    @SuppressLint("DefaultLocale")
	private void setPreviewWidgetStyle() {
        mWidgetLayout.setImageDrawable(getResources().getDrawable(mWidgetStyleEnum.getBackgroundResource(mIsWidgetBackRadius)));
        mWidgetLayout.setImageAlpha(mBackgroundAlpha);

        mDescriptionTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mTempTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mLocationTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));

        // When this lookup gives no other-app set, the built-in set at mIconStyleIndex supplies
        // the title and the clear-sky icon; otherwise the other-app set supplies both.
        ResourcesUtils.IconSet iconSet = WeatherApplication.getResourcesUtils().getIconSetFromIndex(mIconAnotherAppStyleIndex);

        if (iconSet == null) {
            mWidgetStyleIconTextView.setText(WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex).getTitleResId());

            mWeatherIconView.setImageResource(WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex)
                    .getIdIcon(WeatherConditionEnum.CLEAR_SKY, true));
        } else {
            mWidgetStyleIconTextView.setText(iconSet.getTitle());

            mWeatherIconView.setImageDrawable(iconSet.getDrawable(true, WeatherConditionEnum.CLEAR_SKY.ordinal()));
        }

        // Only a non-empty city name replaces the label, so an empty name keeps the text already
        // shown.
        if (mLocationTextView != null) {

            if (!TextUtils.isEmpty(mCityName)) {
                mLocationTextView.setText(mCityName);
            }
        }

       mBackgroundTextView.setText(getResources().getString(mWidgetStyleEnum.getDescriptionResource()));
       // Converts alpha to a rounded percentage: 128 gives 128 / 255 * 100 = 50.2, shown as "50%",
       // and 255 gives "100%".
       mBackgroundAlphaTextView.setText(String.format("%d%%", Math.round(mBackgroundAlpha / 255f * 100f)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item opens the full-screen Places autocomplete, limited to cities, with
        // request code 111, which onActivityResult matches. A failure to build the intent is only
        // printed, and the item still reports as handled.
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
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 111 is used; a cancelled search leaves the current
        // selection alone.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);

                // The coordinates are narrowed to float before being stored in the double fields.
                mCityName = place.getName().toString();
                mLat = (float) place.getLatLng().latitude;
                mLon = (float) place.getLatLng().longitude;
                mIsResultExist = true;

                // The adapter is rebuilt so that the new city takes the last slot, which is then
                // selected.
                resetAdapter();

                mLocationSpinner.setSelection(mLocationSpinner.getCount() - 1);
                setPreviewWidgetStyle();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing here keeps the cancelled result set in onCreate.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_button:

                // Style and icon fields come straight from the current state; the location fields
                // are filled below according to the selected spinner position.
                WidgetSettingModel widgetSettingModel = new WidgetSettingModel(mAppWidgetId, mIndexBackgroundStyle, mBackgroundAlpha,
                        mIsWidgetBackRadius, mIconStyleIndex, mIconAnotherAppStyleIndex);
                int value = mLocationSpinner.getSelectedItemPosition();

                // Position 0 is "current location" and is stored as no name, Integer.MIN_VALUE
                // coordinates and Integer.MIN_VALUE id. The last position with a custom city and
                // known coordinates stores that city. Any other position stores the id of
                // mLocationModels at that position.
                if(value != 0) {
                    if(mIsResultExist && value == mCountOfLocations - 1){
                        if(mLat != Integer.MIN_VALUE && mLon != Integer.MIN_VALUE) {
                            widgetSettingModel.setCityname(mCityName);
                            widgetSettingModel.setCityLat(mLat);
                            widgetSettingModel.setCityLon(mLon);
                            widgetSettingModel.setIdLocation(Integer.MIN_VALUE);
                        }
                        else{
                            widgetSettingModel.setCityname(null);
                            widgetSettingModel.setCityLat(Integer.MIN_VALUE);
                            widgetSettingModel.setCityLon(Integer.MIN_VALUE);
                            widgetSettingModel.setIdLocation(Integer.MIN_VALUE);
                        }
                    }
                    else{
                        long id = mLocationModels.get(value).getId();

                        widgetSettingModel.setCityname(null);
                        widgetSettingModel.setCityLat(Integer.MIN_VALUE);
                        widgetSettingModel.setCityLon(Integer.MIN_VALUE);
                        widgetSettingModel.setIdLocation(id);
                    }
                }
                else{
                    widgetSettingModel.setCityname(null);
                    widgetSettingModel.setCityLat(Integer.MIN_VALUE);
                    widgetSettingModel.setCityLon(Integer.MIN_VALUE);
                    widgetSettingModel.setIdLocation(Integer.MIN_VALUE);
                }

                try {
                    // Copying the saved row's id makes createOrUpdate update that row instead of
                    // adding a new one, and lastUpdateMillis is zeroed. A DAO failure is only
                    // printed, and the result is still OK.
                    if(settingModel != null) {
                        widgetSettingModel.setId(settingModel.getId());
                        widgetSettingModel.setLastUpdateMillis(0);
                    }
                    HelperFactory.getHelper().getWidgetSettingDAO().createOrUpdate(widgetSettingModel);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // RESULT_OK carries the widget id back to the host. The widget is then messaged so
                // it can pick up the new settings.
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                WidgetUtils.sendMessageToWidget(this, mAppWidgetId);
                finish();
                break;

            case R.id.widget_background_layout:
                // Each dialog opens with the current value and receives this activity as its
                // callback, so its choice arrives in one of the set methods below.
                ColorPickerDialog.newInstance(this, this, mIndexBackgroundStyle);
                break;

            case R.id.widget_style_icon:
                WidgetStyleIconDialog.newInstance(this, this, mIconStyleIndex, mIconAnotherAppStyleIndex);
                break;

            case R.id.widget_background_alpha_layout:
                DialogUtils.getWidgetBackgroundAlphaSelectionDialog(this, mBackgroundAlpha, this).show();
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
        // Indices below the number of built-in sets pick a built-in set and clear the other-app
        // choice. Higher indices map to other-app set (index minus that count); for example, an
        // index equal to the count selects other-app set 0, and mIconStyleIndex is kept.
        if(index < WidgetStyleIconEnum.values().length) {
            mIconStyleIndex = index;
            mIconAnotherAppStyleIndex = Integer.MIN_VALUE;
        }
        else{
            if(WeatherApplication.getResourcesUtils() != null &&
                    WeatherApplication.getResourcesUtils().getIconSets() != null) {
                mIconAnotherAppStyleIndex = WeatherApplication.getResourcesUtils()
                        .getId(index - WidgetStyleIconEnum.values().length);
            }
        }

        setPreviewWidgetStyle();
    }
}
