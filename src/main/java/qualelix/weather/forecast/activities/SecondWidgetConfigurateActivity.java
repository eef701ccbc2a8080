/*
 * Configures one home-screen widget. It loads the saved setting for the widget, or uses
 * shared-preference defaults when none exists, and shows a static preview over the current
 * wallpaper. The user picks a location, background style, alpha, corner radius and icon set. Each
 * change comes from the spinner, the switch, or dialogs that call back through
 * IWidgetSettingCallback; it updates a field and redraws the whole preview through
 * setPreviewWidgetStyle. A place search adds a city as the last spinner entry. Saving writes a
 * WidgetSettingModel through the DAO, returns RESULT_OK with the widget id and notifies that
 * widget.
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

public class SecondWidgetConfigurateActivity extends AppCompatActivity implements View.OnClickListener, IWidgetSettingCallback {
    /**
     * Stays INVALID_APPWIDGET_ID unless the launch extras carry an id; onCreate finishes the
     * activity in that case.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private int mIconStyleIndex, mBackgroundAlpha, mIndexBackgroundStyle;
    /**
     * Integer.MIN_VALUE means no icon set from another app is chosen, so the built-in style in
     * mIconStyleIndex is used.
     */
    private int mIconAnotherAppStyleIndex = Integer.MIN_VALUE;
    private boolean mIsWidgetBackRadius;
    /**
     * Integer.MIN_VALUE marks coordinates as unset; onCreate and the save branch compare against
     * it.
     */
    private double mLat = Integer.MIN_VALUE, mLon = Integer.MIN_VALUE;

    private WidgetStyleEnum mWidgetStyleEnum;
    private AppCompatSpinner mLocationSpinner;
    private WidgetSettingModel settingModel;
    private TextView mBackgroundTextView, mBackgroundAlphaTextView, mDescriptionTextView, mTempTextView, mLocationTimeTextView,
            mTimeTextView, mWeekDayTextView, mWidgetStyleIconTextView;
    private String mCityName;
    private ImageView mWeatherIconView, mWidgetLayout;
    private List<LocationModel> mLocationModels;
    /**
     * True when a city name with both coordinates is known, from the saved setting or a place
     * search; the spinner then gets an extra last entry holding mCityName.
     */
    private boolean mIsResultExist = false;
    /**
     * Number of spinner entries built by resetAdapter; the searched city, when present, sits at
     * mCountOfLocations - 1.
     */
    private int mCountOfLocations;

    @SuppressLint("DefaultLocale")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_second_widget_configurate);

        // The result starts as cancelled, so backing out or finishing early does not confirm the
        // widget to the host.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                mAppWidgetId = extras.getInt(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);

                // The cancel result carries the widget id so the host knows which widget was not
                // configured.
                Intent cancelIntent = new Intent();
                cancelIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        mAppWidgetId);
                setResult(RESULT_CANCELED, cancelIntent);
            }
        }
        // Without a valid id there is nothing to configure; finish() does not return early, so the
        // rest of onCreate still runs.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        // The database helper and preferences must be set up before any DAO or SharedPreferences
        // read below.
        HelperFactory.setHelper(this);
        SharedPreferences.sharedPreferencesInit(this);

        if (HelperFactory.getHelper().getLocationDAO() != null) {
            mLocationModels = HelperFactory.getHelper().getLocationDAO()
                    .getLocationList();
        }
        // Returns the stored setting for this widget id or null; null means a new widget, and each
        // field below then falls back to a preference default.
        settingModel = HelperFactory.getHelper().getWidgetSettingDAO()
                .isWidgetSettingId(mAppWidgetId);

        mIconAnotherAppStyleIndex = settingModel == null ? Integer.MIN_VALUE : settingModel.getIndexIconsAnotherApp();
        // Besides the fallback, the cleared index is written back to the database so later loads
        // do not try the missing set again; a failed update is only logged.
        if (mIconAnotherAppStyleIndex != Integer.MIN_VALUE && WeatherApplication.getResourcesUtils().getIconSetFromIndex(mIconAnotherAppStyleIndex) == null) {
            mIconAnotherAppStyleIndex = Integer.MIN_VALUE; // this icon set is no longer available, set default one
            settingModel.setIndexIconsAnotherApp(mIconAnotherAppStyleIndex);
            try {
                HelperFactory.getHelper().getWidgetSettingDAO().update(settingModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mCityName = settingModel == null ? SharedPreferences
                .getWidgetCityName() : settingModel.getCityname();
        mLat = settingModel == null ? SharedPreferences.getWidgetCityLat()
                : settingModel.getCityLat();
        mLon = settingModel == null ? SharedPreferences.getWidgetCityLon()
                : settingModel.getCityLon();

        mIsWidgetBackRadius = settingModel == null ? SharedPreferences.isWidgetBackRadius() : settingModel
                .isWidgetBackRadius();
        mIndexBackgroundStyle = settingModel == null ? SharedPreferences.getWidgetStyleIndex() : settingModel
                .getIndexStyle();
        mBackgroundAlpha = settingModel == null ? SharedPreferences.getWidgetBackAlpha() : settingModel
                .getAlphaBackground();
        // New widgets start with built-in icon style 0.
        mIconStyleIndex = settingModel == null ? 0 : settingModel.getIndexStyleIcon();

        mWidgetStyleEnum = WidgetStyleEnum.getItemFromIndex(mIndexBackgroundStyle);
        // The searched city counts only when the name and both coordinates are set; this decides
        // whether resetAdapter adds the extra last entry.
        mIsResultExist = mCityName != null && mLat != Integer.MIN_VALUE && mLon != Integer.MIN_VALUE;

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        mLocationSpinner = (AppCompatSpinner) findViewById(R.id.location_spinner);

        // Choosing an entry only changes the location label in the preview; the chosen position is
        // read again on save to pick what gets stored.
        mLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCityName = mLocationSpinner.getAdapter().getItem(position)
                        .toString();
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
        mLocationTimeTextView = (TextView) findViewById(R.id.current_location_text_view);
        mTimeTextView = (TextView) findViewById(R.id.time_text_view);
        mWeekDayTextView = (TextView) findViewById(R.id.week_day_text_view);
        mWidgetStyleIconTextView = (TextView) findViewById(R.id.widget_style_icon_text_view);
        ImageView mWallpaperImageView = (ImageView) findViewById(R.id.wallpaper_image_view);

        // getFastDrawable gives the current wallpaper, so the preview looks as it would on the
        // home screen.
        mWallpaperImageView.setImageDrawable(WallpaperManager.getInstance(
                this).getFastDrawable());

        // Fixed sample values; the preview shows style and colors, not real weather.
        String description = "Clear sky";
        String temp = "2°C";
        String location;
        if (settingModel == null) {
            location = getResources().getString(R.string.current_location_text);
        } else {
            location = settingModel.getCityname();
        }
        String weekDay = "Monday";
        String time = "15:00";

        mDescriptionTextView.setText(description);
        mTempTextView.setText(temp);
        mLocationTimeTextView.setText(location);
        mWeekDayTextView.setText(weekDay);
        mTimeTextView.setText(time);

        setSupportActionBar(myToolbar);
        setTitle("");

        // Must run after mIsResultExist and mCityName are set, since the adapter size and last
        // entry depend on them.
        resetAdapter();

        // Restores the selection: the saved location id is matched against list positions, and the
        // same index is used as the spinner position. Example: locations with ids 4 and 9 and
        // saved id 9 select position 1. With no match, the searched city at the last position is
        // chosen when present; otherwise the spinner stays at position 0.
        long id = settingModel == null ? SharedPreferences.getWidgetLocationId() : settingModel.getIdLocation();

        boolean isSetted = false;
        if (mLocationModels != null && id != Integer.MIN_VALUE) {
            for (int i = 0; i < mLocationModels.size() && !isSetted; i++) {
                if (mLocationModels.get(i).getId() == id) {
                    mLocationSpinner.setSelection(i);

                    isSetted = true;
                }
            }
        }
        if (!isSetted) {
            if (mIsResultExist) {
                mLocationSpinner.setSelection(mCountOfLocations - 1);
            }
        }

        // The button text tells adding a new widget apart from saving an existing one.
        findViewById(R.id.save_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.save_button))
                .setText(getResources().getString(
                        settingModel == null ? R.string.save_text_add
                                : R.string.save_text));

        mWidgetBackgroundLayout.setOnClickListener(this);
        mWidgetBackgroundAlphaLayout.setOnClickListener(this);
        mWidgetStyleIcon.setOnClickListener(this);

        SwitchCompat radiusBackSwitch = (SwitchCompat) findViewById(R.id.radius_back_switch);
        radiusBackSwitch.setChecked(mIsWidgetBackRadius);
        // Toggles rounded corners on the preview background; the value is stored on save.
        radiusBackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsWidgetBackRadius = isChecked;
                setPreviewWidgetStyle();
            }
        });

        // First full preview draw, after every field and the spinner selection are in place.
        setPreviewWidgetStyle();
    }

    /**
     * Builds the spinner labels. Slot 0 is the current-location label, and for i from 1 slot i
     * holds the title of location i. When mIsResultExist is true, mCityName goes in the last slot.
     * Example: 3 saved locations plus a searched city give 4 entries with the city at index 3.
     * With no saved locations there is 1 entry, or 2 with the city.
     */
    private void resetAdapter() {
        String[] data;
        if (mLocationModels != null && mLocationModels.size() > 0) {
            mCountOfLocations = mLocationModels.size();
            if (mIsResultExist) {
                mCountOfLocations += 1;
            }

            data = new String[mCountOfLocations];

            for (int i = 1; i < mLocationModels.size(); i++) {
                data[i] = mLocationModels.get(i).getTitle();
            }
        } else {
            mCountOfLocations = 1;
            if (mIsResultExist) {
                mCountOfLocations += 1;
            }

            data = new String[mCountOfLocations];
        }

        // With mIsResultExist the count is at least 2, so the city never lands on slot 0, which
        // the next step overwrites.
        if (mIsResultExist && mCityName != null) {
            data[mCountOfLocations - 1] = mCityName;
        }
        // Slot 0 always shows the current location label.
        data[0] = getResources().getString(R.string.current_location_text);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, data);
        // The closed spinner uses the platform list-item layout, and the dropdown rows use the
        // app's own layout.
        adapter.setDropDownViewResource(R.layout.spinner_adapter_item);

        mLocationSpinner.setAdapter(adapter);
    }

    /**
     * Redraws the whole preview from the current fields; each setter and listener calls it after
     * changing state. The background drawable depends on the style and the radius flag, and alpha
     * 0 to 255 is applied to it directly.
     */
    @SuppressLint("DefaultLocale")
    private void setPreviewWidgetStyle() {
        mWidgetLayout.setImageDrawable(getResources().getDrawable(mWidgetStyleEnum.getBackgroundResource(mIsWidgetBackRadius)));
        mWidgetLayout.setImageAlpha(mBackgroundAlpha);
        mDescriptionTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mTempTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mLocationTimeTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        // The sample location label from onCreate stays when no city name is known.
        if (mLocationTimeTextView != null && !TextUtils.isEmpty(mCityName)) {
            mLocationTimeTextView.setText(mCityName);
        }
        mTimeTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mWeekDayTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));

        mWidgetStyleIconTextView.setText(WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex).getTitleResId());

        // An icon set from another app wins when it resolves; otherwise the built-in style is
        // shown. Either way the preview uses the clear-sky icon with the same true flag passed to
        // both lookups.
        ResourcesUtils.IconSet iconSet = WeatherApplication.getResourcesUtils().getIconSetFromIndex(mIconAnotherAppStyleIndex);
        if (iconSet == null) {
            mWidgetStyleIconTextView.setText(WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex).getTitleResId());
            mWeatherIconView.setImageResource(WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex).getIdIcon(WeatherConditionEnum.CLEAR_SKY, true));
        } else {
            mWidgetStyleIconTextView.setText(iconSet.getTitle());
            mWeatherIconView.setImageDrawable(iconSet.getDrawable(true, WeatherConditionEnum.CLEAR_SKY.ordinal()));
        }

        mBackgroundTextView.setText(getResources().getString(mWidgetStyleEnum.getDescriptionResource()));
        // Alpha as a percentage. Example: 128 gives 128 / 255 * 100 = 50.2, shown as "50%", and
        // 255 shows "100%".
        mBackgroundAlphaTextView.setText(String.format("%d%%", Math.round((mBackgroundAlpha / 255f) * 100)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The autocomplete is filtered to cities. Request code 111 must match the
            // one in onActivityResult.
            case R.id.search:
                // Building the autocomplete intent can throw when Google Play services is missing
                // or needs an update; the error is only logged and the item still counts as
                // handled.
                try {
                    // Construct an intent for the place autocomplete
                    AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                            .setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build();

                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setFilter(typeFilter)
                            .build(this);
                    startActivityForResult(intent, 111);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the place search is handled; a cancelled search leaves all state unchanged.
        switch (requestCode) {
            case 111:
                if (resultCode == RESULT_OK) {
                    Place place = PlaceAutocomplete.getPlace(this, data);
                    mCityName = place.getName().toString();
                    mLat = (float) place.getLatLng().latitude;
                    mLon = (float) place.getLatLng().longitude;
                    // Setting the flag before resetAdapter makes the adapter add the picked city
                    // as its last entry, which is then selected and previewed.
                    mIsResultExist = true;

                    resetAdapter();
                    mLocationSpinner.setSelection(mLocationSpinner.getCount() - 1);
                    setPreviewWidgetStyle();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing here keeps the cancelled result set in onCreate, so the widget is not
        // confirmed.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.widget_background_layout:
                // The dialogs report choices through the IWidgetSettingCallback methods below,
                // which store the value and redraw the preview.
                ColorPickerDialog.newInstance(this, this,
                        mIndexBackgroundStyle);
                break;

            case R.id.widget_background_alpha_layout:
                DialogUtils.getWidgetBackgroundAlphaSelectionDialog(this,
                        mBackgroundAlpha, this).show();
                break;

            case R.id.widget_style_icon:
                WidgetStyleIconDialog.newInstance(this, this, mIconStyleIndex, mIconAnotherAppStyleIndex);
                break;

            case R.id.save_button:
                // Style fields come from the current state; the location fields are filled below
                // according to the spinner position.
                WidgetSettingModel widgetSettingModel = new WidgetSettingModel(
                        mAppWidgetId, mIndexBackgroundStyle, mBackgroundAlpha,
                        mIsWidgetBackRadius, mIconStyleIndex, mIconAnotherAppStyleIndex);

                // Position 0 (current location) stores no city and no location id. A middle
                // position stores the id of mLocationModels at that position. The last position
                // with mIsResultExist stores the searched city's name and coordinates, or nothing
                // if the coordinates are unset. Example: 2 saved locations plus a city give 3
                // entries; position 2 stores the city and position 1 stores location 1.
                int value = mLocationSpinner.getSelectedItemPosition();
                if (value != 0) {
                    if (!mIsResultExist || value != mCountOfLocations - 1) {
                        long id = mLocationModels.get(value).getId();

                        widgetSettingModel.setCityname(null);
                        widgetSettingModel
                                .setCityLat(Integer.MIN_VALUE);
                        widgetSettingModel
                                .setCityLon(Integer.MIN_VALUE);
                        widgetSettingModel.setIdLocation(id);
                    } else if (mLat != Integer.MIN_VALUE
                            && mLon != Integer.MIN_VALUE) {
                        widgetSettingModel.setCityname(mCityName);
                        widgetSettingModel.setCityLat(mLat);
                        widgetSettingModel.setCityLon(mLon);
                        widgetSettingModel
                                .setIdLocation(Integer.MIN_VALUE);
                    } else {
                        widgetSettingModel.setCityname(null);
                        widgetSettingModel
                                .setCityLat(Integer.MIN_VALUE);
                        widgetSettingModel
                                .setCityLon(Integer.MIN_VALUE);
                        widgetSettingModel
                                .setIdLocation(Integer.MIN_VALUE);
                    }
                } else {
                    widgetSettingModel.setCityname(null);
                    widgetSettingModel
                            .setCityLat(Integer.MIN_VALUE);
                    widgetSettingModel
                            .setCityLon(Integer.MIN_VALUE);
                    widgetSettingModel
                            .setIdLocation(Integer.MIN_VALUE);
                }

                try {
                    // Reusing the stored row id makes createOrUpdate change the existing row
                    // instead of adding one; the stored update time is also reset to 0.
                    if (settingModel != null) {
                        widgetSettingModel.setId(settingModel.getId());

                        widgetSettingModel.setLastUpdateMillis(0);
                    }

                    // A database failure is only logged; the widget is still confirmed and
                    // notified below.
                    HelperFactory.getHelper().getWidgetSettingDAO()
                            .createOrUpdate(widgetSettingModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        mAppWidgetId);
                // RESULT_OK with the id confirms the widget to the host, and sendMessageToWidget
                // then notifies that widget before the screen closes.
                setResult(RESULT_OK, resultValue);
                WidgetUtils.sendMessageToWidget(this, mAppWidgetId);
                finish();
                break;
        }
    }

    @Override
    public void setBackgroundStyle(int index) {
        // Called from the color picker: the raw index is kept for saving and mapped to the enum
        // used by the preview.
        mIndexBackgroundStyle = index;
        mWidgetStyleEnum = WidgetStyleEnum.getItemFromIndex(index);
        setPreviewWidgetStyle();
    }

    @Override
    public void setBackgroundAlpha(int alpha) {
        // Alpha 0 to 255 from the alpha dialog, kept for saving and shown as a percentage.
        mBackgroundAlpha = alpha;
        setPreviewWidgetStyle();
    }

    @Override
    public void setIconStyleIndex(int index) {
        // Indices below the built-in count pick a built-in style and clear any icon set from
        // another app. Larger indices pick a set from another app, and mIconStyleIndex keeps its
        // old value. Example: with 5 built-in styles, index 7 passes 7 - 5 = 2 to getId. If no
        // icon sets are loaded, the choice is ignored.
        if (index < WidgetStyleIconEnum.values().length) {
            mIconStyleIndex = index;
            mIconAnotherAppStyleIndex = Integer.MIN_VALUE;
        } else {
            if (WeatherApplication.getResourcesUtils() != null && WeatherApplication.getResourcesUtils().getIconSets() != null) {
                mIconAnotherAppStyleIndex = WeatherApplication.getResourcesUtils().getId(index - WidgetStyleIconEnum.values().length);
            }
        }

        // The preview is redrawn even when an out-of-range choice was ignored.
        setPreviewWidgetStyle();
    }
}
