/*
 * Lets the user configure a five-day weather home-screen widget: a location, a background style
 * and transparency, rounded corners and an icon set, with a live preview built from fixed sample
 * temperatures. onCreate loads any saved WidgetSettingModel for the widget id, falling back to
 * shared-preference defaults, fills the location spinner through resetAdapter and renders the
 * preview with setPreviewWidgetStyle. Each later change arrives through a dialog callback, the
 * search result in onActivityResult, the corner switch or a spinner selection; it updates a field
 * and re-renders the preview. Save writes the row through the widget-setting DAO, returns
 * RESULT_OK with the widget id, notifies the widget and closes.
 */
package qualelix.weather.forecast.activities;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

public class DailyWidgetConfigurateActivity extends AppCompatActivity implements View.OnClickListener, IWidgetSettingCallback{

    /**
     * Id of the widget being configured, taken from the launching intent; it stays
     * INVALID_APPWIDGET_ID when the intent carries none.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private ImageView mWidgetLayout;
    private AppCompatSpinner mLocationSpinner;
    private TextView mBackgroundTextView;
    private TextView mBackgroundAlphaTextView;
    /**
     * Background opacity in the 0–255 range that setImageAlpha takes; the preview shows it as a
     * percentage.
     */
    private int mBackgroundAlpha;
    private WidgetStyleEnum mWidgetStyleEnum;
    private TextView mCurrentTempTextView;
    private TextView mCurrentDayNightTempTextView;
    private ImageView mCurrentConditionImageView;
    private TextView mSecondTempTextView;
    private TextView mSecondDayNightTempTextView;
    private ImageView mSecondConditionImageView;
    private TextView mThirdTempTextView;
    private TextView mThirdDayNightTempTextView;
    private ImageView mThirdConditionImageView;
    private TextView mFourthTempTextView;
    private TextView mFourthDayNightTempTextView;
    private ImageView mFourthConditionImageView;
    private TextView mFifthTempTextView;
    private TextView mFifthDayNightTempTextView;
    private ImageView mFifthConditionImageView;
    private TextView mLocationTextView;
    private TextView mWidgetStyleIconTextView;

    /**
     * Integer.MIN_VALUE, stored as a double, marks "no coordinates" for both mLat and mLon; save
     * and onCreate compare against it.
     */
    private double mLat = Integer.MIN_VALUE;
    private double mLon = Integer.MIN_VALUE;
    private String mCityName;
    private int mIndexBackgroundStyle;
    private boolean mIsWidgetBackRadius;
    /**
     * Row already saved for this widget id, or null when the widget is being added; it decides
     * between saved values and preference defaults and gives the row id that save updates.
     */
    private WidgetSettingModel settingModel;
    private int mIconStyleIndex;
    private List<LocationModel> mLocationModels;
    /**
     * True when a searched or saved city with both coordinates exists; resetAdapter then adds an
     * extra last spinner slot for it.
     */
    private boolean mIsResultExist = false;
    /**
     * Spinner item count that resetAdapter computes; with a city present, its last index (count -
     * 1) is the city slot.
     */
    private int mCountOfLocations;
    /**
     * Index of an icon set from another app, or Integer.MIN_VALUE when the built-in style chosen
     * by mIconStyleIndex is used instead.
     */
    private int mIconAnotherAppStyleIndex = Integer.MIN_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_widget_configurate);

        // Starting with a canceled result means that leaving before save (back, or the invalid-id
        // finish) reports cancellation to the widget host.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                mAppWidgetId= extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                // The canceled result also carries the widget id, as the host expects for a
                // configuration activity.
                setResult(RESULT_CANCELED, resultValue);
            }
        }
        // check widget Id is invalid
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish() closes the activity with the canceled result, because there is no widget to
            // configure.
            finish();
        }

        // The database helper and preferences are initialised here, ahead of the DAO and
        // SharedPreferences reads below that depend on them.
        HelperFactory.setHelper(this);
        SharedPreferences.sharedPreferencesInit(this);

        if (HelperFactory.getHelper().getLocationDAO() != null) {
            mLocationModels = HelperFactory.getHelper().getLocationDAO().getLocationList();
        }

        // Looks up the saved settings row for this widget; null means first-time setup.
        settingModel = HelperFactory.getHelper().getWidgetSettingDAO().isWidgetSettingId(mAppWidgetId);
        mIconAnotherAppStyleIndex = settingModel == null ? Integer.MIN_VALUE : settingModel.getIndexIconsAnotherApp();

        // A saved icon set from another app that can no longer be resolved is reset to the
        // sentinel and written back, so both the row and the preview fall back to the built-in
        // style.
        if (mIconAnotherAppStyleIndex != Integer.MIN_VALUE && WeatherApplication.getResourcesUtils().getIconSetFromIndex(mIconAnotherAppStyleIndex) == null) {
            mIconAnotherAppStyleIndex = Integer.MIN_VALUE;
            settingModel.setIndexIconsAnotherApp(mIconAnotherAppStyleIndex);
            try {
                HelperFactory.getHelper().getWidgetSettingDAO().update(settingModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each setting comes from the saved row when editing, otherwise from the shared-preference
        // defaults; the built-in icon style defaults to index 0.
        mCityName = settingModel == null ? SharedPreferences.getWidgetCityName() : settingModel.getCityname();
        mLat = settingModel == null ? SharedPreferences.getWidgetCityLat() : settingModel.getCityLat();
        mLon = settingModel == null ? SharedPreferences.getWidgetCityLon() : settingModel.getCityLon();

        mIsWidgetBackRadius = settingModel == null ? SharedPreferences.isWidgetBackRadius() : settingModel.isWidgetBackRadius();
        mIndexBackgroundStyle = settingModel == null ? SharedPreferences.getWidgetStyleIndex() : settingModel.getIndexStyle();
        mBackgroundAlpha = settingModel == null ? SharedPreferences.getWidgetBackAlpha() : settingModel.getAlphaBackground();
        mIconStyleIndex = settingModel == null ? 0: settingModel.getIndexStyleIcon();
        mWidgetStyleEnum = WidgetStyleEnum.getItemFromIndex(mIndexBackgroundStyle);

        // Fixed sample values for the preview only: "11°" as today's temperature and "12° / 5°"
        // for every day's pair.
        String previewTemp = 11 + "\u00B0";
        String dayNightTemp = 12 +"\u00B0" +" / " + 5 + "\u00B0";
        String previewLocation = settingModel == null ? getResources().getString(R.string.current_location_text) : settingModel.getCityname();

        // Only a name with both coordinates counts as a usable city; one sentinel coordinate
        // leaves the flag false.
        mIsResultExist = mCityName != null && mLat != Integer.MIN_VALUE && mLon != Integer.MIN_VALUE;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);


        mLocationSpinner = (AppCompatSpinner) findViewById(R.id.location_spinner);

        mLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Any selection, including the "current location" slot, copies the item text into
                // mCityName, so the preview's location label follows the spinner.
                mCityName = mLocationSpinner.getAdapter()
                        .getItem(position).toString();
                setPreviewWidgetStyle();

            }
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });


        mWidgetLayout = (ImageView) findViewById(R.id.widget_back_layout);
        LinearLayout mWidgetBackgroundLayout = (LinearLayout) findViewById(R.id.widget_background_layout);
        LinearLayout mWidgetBackgroundAlphaLayout = (LinearLayout) findViewById(R.id.widget_background_alpha_layout);
        LinearLayout mWidgetStyleIcon = (LinearLayout) findViewById(R.id.widget_style_icon);

        mBackgroundTextView = (TextView) findViewById(R.id.widget_background_text_view);
        mBackgroundAlphaTextView = (TextView) findViewById(R.id.widget_background_alpha_text_view);

        mCurrentTempTextView = (TextView) findViewById(R.id.current_temp_text_view);
        mCurrentDayNightTempTextView = (TextView) findViewById(R.id.current_day_night_text_view);
        mCurrentConditionImageView = (ImageView) findViewById(R.id.current_condition_image_view);

        mSecondTempTextView = (TextView) findViewById(R.id.second_day_text_view);
        mSecondDayNightTempTextView = (TextView) findViewById(R.id.second_day_night_text_view);
        mSecondConditionImageView = (ImageView) findViewById(R.id.second_condition_image_view);

        mThirdTempTextView = (TextView) findViewById(R.id.third_day_text_view);
        mThirdDayNightTempTextView = (TextView) findViewById(R.id.third_day_night_text_view);
        mThirdConditionImageView = (ImageView) findViewById(R.id.third_condition_image_view);

        mFourthTempTextView = (TextView) findViewById(R.id.fourth_day_text_view);
        mFourthDayNightTempTextView = (TextView) findViewById(R.id.fourth_day_night_text_view);
        mFourthConditionImageView = (ImageView) findViewById(R.id.fourth_condition_image_view);

        mFifthTempTextView = (TextView) findViewById(R.id.fifth_day_text_view);
        mFifthDayNightTempTextView = (TextView) findViewById(R.id.fifth_day_night_text_view);
        mFifthConditionImageView = (ImageView) findViewById(R.id.fifth_condition_image_view);

        mLocationTextView = (TextView) findViewById(R.id.current_location_text_view);

        ImageView mWallpaperImageView = (ImageView) findViewById(R.id.wallpaper_image_view);
        // Shows the current wallpaper behind the preview so that transparency and colours can be
        // judged against it.
        mWallpaperImageView.setImageDrawable(WallpaperManager.getInstance(this).getFastDrawable());

        mWidgetStyleIconTextView = (TextView) findViewById(R.id.widget_style_icon_text_view);
        mWidgetStyleIconTextView.setText(WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex).getTitleResId());

        mCurrentTempTextView.setText(previewTemp);
        mCurrentDayNightTempTextView.setText(dayNightTemp);
        mSecondTempTextView.setText("Tu");
        mSecondDayNightTempTextView.setText(dayNightTemp);
        mThirdTempTextView.setText("We");
        mThirdDayNightTempTextView.setText(dayNightTemp);
        mFourthTempTextView.setText("Th");
        mFourthDayNightTempTextView.setText(dayNightTemp);
        mFifthTempTextView.setText("Fr");
        mFifthDayNightTempTextView.setText(dayNightTemp);
        mLocationTextView.setText(previewLocation);

        setSupportActionBar(toolbar);

        setTitle("");

        // Must run after mIsResultExist and mCityName are set, because the adapter size and last
        // slot depend on them.
        resetAdapter();

        // Restores the saved location: spinner position i matches list index i, so the first model
        // with the stored id picks its slot; Integer.MIN_VALUE means no saved location.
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


        // With no saved list location but a known city, the city slot is chosen; e.g. 2 locations
        // plus a city give count 3 and position 2.
        if (!isSetted && mIsResultExist) {
            mLocationSpinner.setSelection(mCountOfLocations - 1);
        }

        findViewById(R.id.save_button).setOnClickListener(this);
        ((TextView)findViewById(R.id.save_button)).setText(getResources().getString(settingModel == null ? R.string.save_text_add : R.string.save_text));
        mWidgetBackgroundLayout.setOnClickListener(this);
        mWidgetBackgroundAlphaLayout.setOnClickListener(this);
        mWidgetStyleIcon.setOnClickListener(this);

        SwitchCompat radiusBackSwitch = (SwitchCompat) findViewById(R.id.radius_back_switch);
        radiusBackSwitch.setChecked(mIsWidgetBackRadius);
        radiusBackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The corner choice is kept in the field and only saved when the save button is
                // pressed.
                mIsWidgetBackRadius = isChecked;
                setPreviewWidgetStyle();
            }
        });

        // Initial render, so the preview matches the loaded settings before any interaction.
        setPreviewWidgetStyle();
    }

    /**
     * Builds the spinner items: slot 0 is the current-location label, slots 1..size-1 are location
     * titles at the same index as in mLocationModels, and one extra last slot holds mCityName when
     * mIsResultExist. Example: 3 locations plus a city give count 4 and items [current, title1,
     * title2, city]; no locations and no city give a single current-location item.
     */
    private void resetAdapter() {

        String[] data = null;
        if (mLocationModels != null && mLocationModels.size() > 0) {
            mCountOfLocations = mLocationModels.size();

            if (mIsResultExist) {
                mCountOfLocations ++;
            }

            data = new String[mCountOfLocations];
            // The loop starts at 1 because slot 0 is overwritten with the current-location label
            // below.
            for (int i = 1; i < mLocationModels.size() ; i++) {
                data[i] = mLocationModels.get(i).getTitle();
            }
        } else {
            // With no saved locations there is still one slot, for current location.
            mCountOfLocations = 1;

            if (mIsResultExist) {
                mCountOfLocations ++;
            }

            data = new String[mCountOfLocations];
        }

        if (mIsResultExist && mCityName != null) {
            // The city always goes in the last slot, which save and the selection code treat as
            // the search-result slot.
            data[mCountOfLocations -1] = mCityName;
        }

        // Slot 0 always reads as current location.
        data[0] = getResources().getString(R.string.current_location_text);

        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, data);
        adapter.setDropDownViewResource(R.layout.spinner_adapter_item);
        mLocationSpinner.setAdapter(adapter);
    }

    @SuppressLint("DefaultLocale")
    private void setPreviewWidgetStyle() {
        // Re-applies every preview property from the current fields, so any callback can call it
        // after changing one value; the background drawable depends on both the style and the
        // corner flag.
        mWidgetLayout.setImageDrawable(getResources().getDrawable(
                mWidgetStyleEnum.getBackgroundResource(mIsWidgetBackRadius)));
        mWidgetLayout.setImageAlpha(mBackgroundAlpha);
        mCurrentTempTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mCurrentDayNightTempTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mSecondTempTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mSecondDayNightTempTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mThirdTempTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mThirdDayNightTempTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mFourthTempTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mFourthDayNightTempTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mFifthTempTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mFifthDayNightTempTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
        mLocationTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));

        // An icon set from another app takes precedence; when none resolves, the built-in style's
        // CLEAR_SKY icon is used for all five days.
        ResourcesUtils.IconSet iconSet = WeatherApplication.getResourcesUtils().getIconSetFromIndex(mIconAnotherAppStyleIndex);
        if (iconSet == null) {
            int iconId = WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex).getIdIcon(WeatherConditionEnum.CLEAR_SKY, true);
            mWidgetStyleIconTextView.setText(WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex).getTitleResId());
            mCurrentConditionImageView.setImageResource(iconId);
            mSecondConditionImageView.setImageResource(iconId);
            mThirdConditionImageView.setImageResource(iconId);
            mFourthConditionImageView.setImageResource(iconId);
            mFifthConditionImageView.setImageResource(iconId);

        } else {
            mWidgetStyleIconTextView.setText(iconSet.getTitle());

            Drawable drawable = iconSet.getDrawable(true, WeatherConditionEnum.CLEAR_SKY.ordinal());
            mCurrentConditionImageView.setImageDrawable(drawable);
            mSecondConditionImageView.setImageDrawable(drawable);
            mThirdConditionImageView.setImageDrawable(drawable);
            mFourthConditionImageView.setImageDrawable(drawable);
            mFifthConditionImageView.setImageDrawable(drawable);
        }

        // Leaves the initial preview label in place when no city name is known.
        if (mLocationTextView != null && !TextUtils.isEmpty(mCityName)) {
            mLocationTextView.setText(mCityName);
        }

        mBackgroundTextView.setText(getResources().getString(mWidgetStyleEnum.getDescriptionResource()));
        // Alpha is shown as a rounded percentage, e.g. 128 → 128/255 ≈ 0.502 → "50%", and 255 →
        // "100%".
        mBackgroundAlphaTextView.setText(String.format("%d%%", Math.round((mBackgroundAlpha/255f)*100)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Only the search item is handled here; other items go to the superclass.
        if (id == R.id.search) {

            try {
                // Search is limited to cities; request code 111 is matched in
                // onActivityResult.
                AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                        .setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES)
                        .build();

                Intent intent =
                        new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                .setFilter(typeFilter)
                                .build(this);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // If building the intent throws, the error is only printed and the item is still
                // reported as handled.
                startActivityForResult(intent, 111);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 111:
                // A cancelled search leaves every field and the spinner unchanged.
                if (resultCode == RESULT_OK) {
                    Place place = PlaceAutocomplete.getPlace(this, data);
                    mCityName = place.getName().toString();
                    // Coordinates pass through float before landing in the double fields, so they
                    // keep only float precision.
                    mLat = (float) place.getLatLng().latitude;
                    mLon = (float) place.getLatLng().longitude;
                    mIsResultExist = true;
                    // Rebuilding the adapter after setting mIsResultExist adds or replaces the
                    // last slot with the new city.
                    resetAdapter();
                    // Selects the slot just filled with the searched city, which the save branch
                    // for the last slot relies on.
                    mLocationSpinner.setSelection(mLocationSpinner.getCount() - 1);

                    setPreviewWidgetStyle();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes without saving; the host receives the canceled result set in onCreate.
        finish();
    }

    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.save_button:
                // Style and icon choices go in directly; the location fields are set below from
                // the spinner position.
                WidgetSettingModel widgetSettingModel = new WidgetSettingModel(mAppWidgetId,mIndexBackgroundStyle, mBackgroundAlpha, mIsWidgetBackRadius, mIconStyleIndex, mIconAnotherAppStyleIndex);

                int value = mLocationSpinner.getSelectedItemPosition();

                // Position 0 means current location, so every stored location field is set to null
                // or the sentinel.
                if (value != 0) {
                    // The last slot is the searched or saved city only when mIsResultExist;
                    // otherwise the last slot is an ordinary list entry.
                    if (mIsResultExist && value == mCountOfLocations -1) {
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
                        // Position maps straight to the list index, because resetAdapter puts list
                        // item i at slot i.
                        long idRow = mLocationModels.get(value).getId();
                        widgetSettingModel.setCityname(null);
                        widgetSettingModel.setCityLat(Integer.MIN_VALUE);
                        widgetSettingModel.setCityLon(Integer.MIN_VALUE);
                        widgetSettingModel.setIdLocation(idRow);
                    }

                } else {
                    widgetSettingModel.setCityname(null);
                    widgetSettingModel.setCityLat(Integer.MIN_VALUE);
                    widgetSettingModel.setCityLon(Integer.MIN_VALUE);
                    widgetSettingModel.setIdLocation(Integer.MIN_VALUE);
                }

                try {
                    if (settingModel != null) {
                        // Reusing the saved row id makes createOrUpdate update that row instead of
                        // adding a second one for this widget; the last-update time is reset to 0.
                        widgetSettingModel.setId(settingModel.getId());
                        widgetSettingModel.setLastUpdateMillis(0);
                    }
                    // A failed write is only printed; the activity still returns RESULT_OK and
                    // notifies the widget.
                    HelperFactory.getHelper().getWidgetSettingDAO().createOrUpdate(widgetSettingModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);

                // Sent after the write, so the widget is told to refresh only once the new
                // settings are stored.
                WidgetUtils.sendMessageToWidget(this, mAppWidgetId);

                finish();
                break;

            case R.id.widget_background_layout:
                // The dialog receives this activity as its callback and reports the choice back
                // through setBackgroundStyle.
                ColorPickerDialog.newInstance(this, this, mIndexBackgroundStyle);
                break;

            case R.id.widget_background_alpha_layout:
                // The chosen alpha comes back through setBackgroundAlpha.
                DialogUtils.getWidgetBackgroundAlphaSelectionDialog(this, mBackgroundAlpha, this).show();
                break;

            case R.id.widget_style_icon:
                // Both icon indexes are passed so the dialog can show the current choice; the
                // result arrives through setIconStyleIndex.
                WidgetStyleIconDialog.newInstance(this, this, mIconStyleIndex, mIconAnotherAppStyleIndex);
                break;
        }
    }

    @Override
    public void setBackgroundStyle(int index) {
        // The index is kept for saving and also resolved to the enum the preview draws from.
        mIndexBackgroundStyle = index;
        mWidgetStyleEnum = WidgetStyleEnum.getItemFromIndex(index);
        setPreviewWidgetStyle();
    }

    @Override
    public void setBackgroundAlpha(int alpha) {
        // Stored as given and only written to the database on save.
        mBackgroundAlpha = alpha;
        setPreviewWidgetStyle();
    }

    @Override
    public void setIconStyleIndex(int index) {
        // Indexes below the built-in style count pick a built-in style and clear any icon set from
        // another app; higher indexes map to another app's sets through getId with the index
        // minus the built-in count.
        if (index < WidgetStyleIconEnum.values().length) {
            mIconStyleIndex = index;
            mIconAnotherAppStyleIndex = Integer.MIN_VALUE;
        } else {
            // When the resources helper or its icon sets are missing, an out-of-range index
            // changes nothing and only the preview is redrawn.
            if (WeatherApplication.getResourcesUtils() != null && WeatherApplication.getResourcesUtils().getIconSets() != null) {
                mIconAnotherAppStyleIndex = WeatherApplication.getResourcesUtils().getId(index - WidgetStyleIconEnum.values().length);
            }
        }
        setPreviewWidgetStyle();
    }
}
