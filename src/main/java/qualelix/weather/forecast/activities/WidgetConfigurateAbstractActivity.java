/*
 * Drives the configuration screen for a home-screen weather widget, with the widget layout and its
 * preview supplied by a subclass. On creation it reads the widget id from the launching intent,
 * loads the saved settings and the stored locations through HelperFactory, and builds defaults if
 * nothing is saved. Choices from the dialogs, the corner switch, the location spinner and the city
 * search all write into the shared WidgetSettingModel and then redraw the preview through the
 * abstract hooks. Save stores the model, returns RESULT_OK with the widget id, notifies the widget
 * and closes the screen.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import qualelix.weather.forecast.utils.DialogUtils;
import qualelix.weather.forecast.utils.ResourcesUtils;
import qualelix.weather.forecast.utils.WidgetUtils;

/**
 * Subclasses build the preview with inflatePreviewView and addPreviewView, then fill it in
 * setPreviewDataIntoViews using the protected styling helpers below.
 */
public abstract class WidgetConfigurateAbstractActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IWidgetSettingCallback {
    private TextView mAlphaTextView,
            mStyleTextView,
            mIconsSetTextView;
    private SwitchCompat mRadiusSwitchCompat;
    /**
     * Single settings object edited by every control. It is persisted only when Save is pressed.
     */
    protected WidgetSettingModel mWidgetSettingsModel;
    protected List<LocationModel> mLocationModels;
    /**
     * The widget id stays INVALID_APPWIDGET_ID until initData reads it from the intent.
     * mCountOfLocations is the spinner item count, and its last position marks the searched city.
     */
    private int mAppWidgetId=AppWidgetManager.INVALID_APPWIDGET_ID, mCountOfLocations;
    /**
     * Full opacity on the 0–255 scale. It is also the divisor that turns the stored alpha into a
     * percentage.
     */
    public static final int DEFAULT_ALPHA_VALUE=255;
    private AppCompatSpinner mLocationSpinner;
    /**
     * True when the settings hold a city found by search rather than a stored location. That city
     * then takes an extra, last spinner entry.
     */
    private boolean mIsLocationAdded;
    protected RelativeLayout mWidgetPreviewRelativeLayout;

    /**
     * Adds a subclass preview view that fills the preview area's width and is centred in it.
     */
    protected void addPreviewView(View view){
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mWidgetPreviewRelativeLayout.addView(view, layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_widget_configurate);
        // A widget configuration activity that returns RESULT_CANCELED makes the host drop the new
        // widget. Setting it first means that backing out or crashing before Save cancels the
        // widget.
        setResult(RESULT_CANCELED);
        initViews();
    }

    private void initViews(){
        mWidgetPreviewRelativeLayout=(RelativeLayout) findViewById(R.id.widget_preview_layout);
        mLocationSpinner=(AppCompatSpinner) findViewById(R.id.location_spinner);

        mStyleTextView=(TextView) findViewById(R.id.style_text_view);
        mAlphaTextView=(TextView) findViewById(R.id.widget_background_alpha_text_view);
        mIconsSetTextView=(TextView) findViewById(R.id.icons_text_view);
        mRadiusSwitchCompat=(SwitchCompat) findViewById(R.id.radius_back_switch);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        WallpaperManager wallpaperManager=WallpaperManager.getInstance(this);
        ((ImageView)findViewById(R.id.wallpaper_image_view)).setImageDrawable(wallpaperManager.getFastDrawable());
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        findViewById(R.id.style_layout).setOnClickListener(this);
        findViewById(R.id.alpha_layout).setOnClickListener(this);
        findViewById(R.id.icons_layout).setOnClickListener(this);

        findViewById(R.id.save_button).setOnClickListener(this);
        // initData runs before the switch and spinner listeners are attached, so its initial
        // setChecked and adapter setup do not fire the change callbacks.
        initData();

        mRadiusSwitchCompat.setOnCheckedChangeListener(this);
        mLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Copies the selected entry's label into the model as the city name, so the
                // preview shows it. Save later derives the real location from the position.
                mWidgetSettingsModel.setCityname(mLocationSpinner.getAdapter().getItem(position).toString());
                setPreviewDataIntoViews();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @SuppressLint("DefaultLocale")
    private void resetDrawingData(){
        if(mWidgetSettingsModel!=null) {
            mStyleTextView.setText(WidgetStyleEnum.getItemFromIndex(mWidgetSettingsModel.getIndexStyle()).getDescriptionResource());
            // Example: a stored alpha of 128 gives round(100 × 128 / 255) = round(50.2), shown as
            // "50%".
            mAlphaTextView.setText(String.format("%d%%",
                    Math.round(100 * mWidgetSettingsModel.getAlphaBackground() / (double) DEFAULT_ALPHA_VALUE)));
            ResourcesUtils.IconSet iconSet=null;
            if(WeatherApplication.getResourcesUtils()!=null) {
                iconSet = WeatherApplication.getResourcesUtils().getIconSetFromIndex(mWidgetSettingsModel.getIndexIconsAnotherApp());
            }
            if(iconSet!=null){
                mIconsSetTextView.setText(iconSet.getTitle());
            }else{
                mIconsSetTextView.setText(WidgetStyleIconEnum.getIconsConstant(mWidgetSettingsModel.getIndexStyleIcon()).getTitleResId());
                mWidgetSettingsModel.setIndexIconsAnotherApp(Integer.MIN_VALUE);
            }
        }
        setPreviewDataIntoViews();
    }

    private void initData(){
        // The preview is inflated first because resetDrawingData, called at the end, fills the
        // preview views.
        inflatePreviewView(LayoutInflater.from(this));

        Intent intent=getIntent();
        if(intent!=null){
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                mAppWidgetId=bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                Intent intentCancel=new Intent();
                intentCancel.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                // The cancel result now carries the widget id, so the host knows which widget was
                // cancelled.
                setResult(RESULT_CANCELED, intentCancel);
            }
        }

        if(mAppWidgetId==AppWidgetManager.INVALID_APPWIDGET_ID){
            finish();
        }

        // The helper is set to this activity before the settings DAO and the location DAO are
        // read.
        HelperFactory.setHelper(this);
        if(HelperFactory.getHelper()!=null) {
            if (HelperFactory.getHelper().getWidgetSettingDAO() != null) {
                mWidgetSettingsModel = HelperFactory.getHelper().getWidgetSettingDAO().getWidgetSetting(mAppWidgetId);
            }
            if (HelperFactory.getHelper().getLocationDAO().getLocationList() != null) {
                mLocationModels = HelperFactory.getHelper().getLocationDAO().getLocationList();
            }
        }
        if(mWidgetSettingsModel ==null){
            // A new widget defaults to the dark style, full opacity (255), rounded corners and the
            // first stored location, or the current location when none is stored.
            LocationModel first = mLocationModels != null && !mLocationModels.isEmpty() ? mLocationModels.get(0) : null;
            mWidgetSettingsModel =new WidgetSettingModel(WidgetStyleEnum.DARK.getIndex(), DEFAULT_ALPHA_VALUE, true, first == null ? null : first.getTitle(),
                    0.0, 0.0,  first == null ? Integer.MIN_VALUE : first.getId(),
                    WidgetStyleIconEnum.DEFAULT_STATIC_ICONS.ordinal(), 0);
        }else{
            // A searched city is stored with the "no location" id and real coordinates
            if(mWidgetSettingsModel.getIdLocation()==Integer.MIN_VALUE
                    &&mWidgetSettingsModel.getCityLon()!= Integer.MIN_VALUE&&mWidgetSettingsModel.getCityLat()!= Integer.MIN_VALUE){
                mIsLocationAdded=true;
            }
        }
        // Alpha and icon labels are refreshed before the spinner is built.
        mRadiusSwitchCompat.setChecked(mWidgetSettingsModel.isWidgetBackRadius());
        resetDrawingData();
        resetAdapter();
    }

    /**
     * Builds the spinner so that position 0 is the current-location label and a searched city,
     * when present, takes the last position. Position i otherwise corresponds to mLocationModels
     * index i. Example: three stored locations plus a searched city give four entries: the label,
     * the titles of list items 1 and 2, and the city name. It then selects the saved location or
     * the searched city.
     */
    private void resetAdapter(){
        String[] values;
        if(mLocationModels!=null&&mLocationModels.size()>0) {
            mCountOfLocations =mLocationModels.size();
            if(mIsLocationAdded){
                mCountOfLocations++;
            }
            values=new String[mCountOfLocations];
            // The loop starts at 1 because slot 0 is overwritten with the current-location label
            // below.
            for(int i=1; i<mLocationModels.size(); i++){
                values[i]=mLocationModels.get(i).getTitle();
            }
        }else {
            // With no stored locations, the spinner holds only the current-location entry, plus
            // the searched city when there is one.
            mCountOfLocations =1;
            if(mIsLocationAdded){
                mCountOfLocations++;
            }
            values=new String[mCountOfLocations];
        }
        if(mIsLocationAdded&&mWidgetSettingsModel!=null&&mWidgetSettingsModel.getCityname()!=null){
            values[mCountOfLocations-1]=mWidgetSettingsModel.getCityname();
        }
        // Written after the city name so that slot 0 is always the label, even when the array has
        // a single slot.
        values[0]=getResources().getString(R.string.current_location_text);
        ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, values);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_adapter_item);
        mLocationSpinner.setAdapter(arrayAdapter);

        boolean isSetted =false;
        // Selection matches the saved location id against the list index, which is the spinner
        // position. With no match, the spinner stays at its default position unless a searched
        // city exists.
        if(mLocationModels!=null&&mWidgetSettingsModel!=null&&mWidgetSettingsModel.getIdLocation()!=Integer.MIN_VALUE) {
            for (int i = 0; i < mLocationModels.size()&&!isSetted; i++) {
                if (mLocationModels.get(i).getId() == mWidgetSettingsModel.getIdLocation()) {
                    mLocationSpinner.setSelection(i);
                    isSetted =true;
                }
            }
        }
        if(!isSetted&&mIsLocationAdded){
            mLocationSpinner.setSelection(mCountOfLocations-1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A search item not handled here falls through to the superclass result.
        boolean isProcessedEvent=true;
        if(item.getItemId()==R.id.search) {
            try {
                // Restricts autocomplete results to cities. The result returns to onActivityResult
                // under request code 111.
                AutocompleteFilter typeFilter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build();

                Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                        .setFilter(typeFilter)
                        .build(this);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 111);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            isProcessedEvent=super.onOptionsItemSelected(item);
        }
        return isProcessedEvent;
    }

    /**
     * Only request 111 with RESULT_OK is handled, and any other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode){
            case 111:
                if(resultCode==RESULT_OK){
                    Place place = PlaceAutocomplete.getPlace(this, intent);
                    if(mWidgetSettingsModel!=null){
                        mWidgetSettingsModel.setCityname(place.getName().toString());
                        mWidgetSettingsModel.setCityLat((float) place.getLatLng().latitude);
                        mWidgetSettingsModel.setCityLon((float) place.getLatLng().longitude);
                        // The id is set to MIN_VALUE while real coordinates are kept, which is the
                        // pattern initData recognises as a searched city when the screen is
                        // reopened.
                        mWidgetSettingsModel.setIdLocation(Integer.MIN_VALUE);
                    }
                    mIsLocationAdded=true;
                    // The adapter is rebuilt with the extra last entry, and that entry is selected
                    // so the new city is the current choice.
                    resetAdapter();
                    mLocationSpinner.setSelection(mLocationSpinner.getCount()-1);
                    resetDrawingData();
                }
                break;

            default:
        }
    }

    /**
     * Every action is ignored while the model is null.
     */
    @Override
    public void onClick(View view) {
        if(mWidgetSettingsModel!=null) {
            switch (view.getId()) {
                // Converts the spinner position into the stored location fields. Position 0 clears
                // the id and coordinates, meaning current location. The last position with a
                // searched city keeps its coordinates. Any other position stores that list item's
                // id with cleared coordinates.
                case R.id.save_button:
                    int locationPosition= mLocationSpinner.getSelectedItemPosition();
                    if(locationPosition==0){
                        mWidgetSettingsModel.setCityLat(Integer.MIN_VALUE);
                        mWidgetSettingsModel.setCityLon(Integer.MIN_VALUE);
                        mWidgetSettingsModel.setIdLocation(Integer.MIN_VALUE);
                    }else{
                        if(mIsLocationAdded&&locationPosition==mCountOfLocations-1){
                            if(mWidgetSettingsModel.getCityLat()!=Integer.MIN_VALUE&&mWidgetSettingsModel.getCityLon()!=Integer.MIN_VALUE){
                                mWidgetSettingsModel.setIdLocation(Integer.MIN_VALUE);
                            }else{
                                mWidgetSettingsModel.setCityLat(Integer.MIN_VALUE);
                                mWidgetSettingsModel.setCityLon(Integer.MIN_VALUE);
                                mWidgetSettingsModel.setIdLocation(Integer.MIN_VALUE);
                            }
                        }else{
                            long id=mLocationModels.get(locationPosition).getId();
                            mWidgetSettingsModel.setCityLat(Integer.MIN_VALUE);
                            mWidgetSettingsModel.setCityLon(Integer.MIN_VALUE);
                            mWidgetSettingsModel.setIdLocation(id);
                        }
                    }
                    // The last-update time is zeroed before the widget is notified.
                    mWidgetSettingsModel.setLastUpdateMillis(0L);
                    mWidgetSettingsModel.setIdWidget(mAppWidgetId);
                    // The helper is set again before the write so the DAO is reachable at save
                    // time. A failed write is only printed, and the activity still returns
                    // RESULT_OK.
                    HelperFactory.setHelper(this);
                    try {
                        HelperFactory.getHelper().getWidgetSettingDAO().createOrUpdate(mWidgetSettingsModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    // RESULT_OK with the widget id tells the host to keep the widget.
                    setResult(RESULT_OK, resultValue);
                    WidgetUtils.sendMessageToWidget(this, mAppWidgetId);
                    finish();
                    break;
                case R.id.alpha_layout:
                    // Dialogs are skipped once the activity is finishing, for example after an
                    // invalid widget id.
                    if(!isFinishing()) {
                        DialogUtils.getWidgetBackgroundAlphaSelectionDialog(this, mWidgetSettingsModel.getAlphaBackground(), this).show();
                    }
                    break;
                case R.id.icons_layout:
                    if(!isFinishing()) {
                        WidgetStyleIconDialog.newInstance(this, this, mWidgetSettingsModel.getIndexStyleIcon(), mWidgetSettingsModel.getIndexIconsAnotherApp());
                    }
                    break;
                case R.id.style_layout:
                    if(!isFinishing()) {
                        ColorPickerDialog.newInstance(this, this, mWidgetSettingsModel.getIndexStyle());
                    }
                    break;
            }
        }
    }

    @Override
    public void setBackgroundStyle(int index) {
        mWidgetSettingsModel.setIndexStyle(index);
        resetDrawingData();
    }

    @Override
    public void setBackgroundAlpha(int alpha) {
        mWidgetSettingsModel.setAlphaBackground(alpha);
        resetDrawingData();
    }

    /**
     * Indices below the enum size select a built-in icon set and clear the external set. Higher
     * indices select an external set at index minus the enum size: if the enum had three
     * constants, index 4 would pick external entry 1. If the external sets are unavailable, the
     * index is ignored.
     */
    @Override
    public void setIconStyleIndex(int index) {
        if(index< WidgetStyleIconEnum.values().length){
            mWidgetSettingsModel.setIndexStyleIcon(index);
            mWidgetSettingsModel.setIndexIconsAnotherApp(Integer.MIN_VALUE);
        }else{
            if(WeatherApplication.getResourcesUtils()!=null&&WeatherApplication.getResourcesUtils().getIconSets()!=null) {
                mWidgetSettingsModel.setIndexIconsAnotherApp(WeatherApplication.getResourcesUtils().getId(index - WidgetStyleIconEnum.values().length));
            }
        }
        resetDrawingData();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the preview is redrawn, because the corner option has no label to refresh.
        mWidgetSettingsModel.setIsWidgetBackRadius(isChecked);
        setPreviewDataIntoViews();
    }

    /**
     * Shows the clear-sky daytime icon on each given view. It uses the external icon set when one
     * is chosen and resolvable, and the built-in set otherwise.
     */
    protected void setForecastConditionIcons(ImageView... imageViews){
        if(mWidgetSettingsModel!=null) {
            ResourcesUtils.IconSet iconSet=null;
            if(mWidgetSettingsModel.getIndexIconsAnotherApp()!=Integer.MIN_VALUE&&WeatherApplication.getResourcesUtils()!=null) {
                iconSet = WeatherApplication.getResourcesUtils().getIconSetFromIndex(mWidgetSettingsModel.getIndexIconsAnotherApp());
            }
            for(ImageView imageView:imageViews) {
                if(iconSet==null) {
                    imageView.setImageResource(WidgetStyleIconEnum.getIconsConstant(mWidgetSettingsModel.getIndexStyleIcon()).getIdIcon(WeatherConditionEnum.CLEAR_SKY, true));
                }else{
                    imageView.setImageDrawable(iconSet.getDrawable(true, WeatherConditionEnum.CLEAR_SKY.ordinal()));
                }
            }
        }
    }

    /**
     * Applies the style's text colour, picks the rounded or square background for that style, and
     * applies the stored 0–255 alpha to the background image.
     */
    protected void setWidgetStyle(ImageView backImageView, TextView... textViews){
        if(mWidgetSettingsModel!=null) {
            WidgetStyleEnum styleEnum = setWidgetTextStyle(textViews);
            backImageView.setImageResource(styleEnum.getBackgroundResource(mWidgetSettingsModel.isWidgetBackRadius()));
            backImageView.setAlpha(mWidgetSettingsModel.getAlphaBackground());
        }
    }

    /**
     * Null text views are skipped, so subclasses may pass views that their layout lacks. The model
     * must be non-null here, because it is read without a check.
     */
    protected WidgetStyleEnum setWidgetTextStyle(TextView... textViews){
        WidgetStyleEnum styleEnum = WidgetStyleEnum.getItemFromIndex(mWidgetSettingsModel.getIndexStyle());
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setTextColor(getResources().getColor(styleEnum.getTextColorResource()));
            }
        }
        return styleEnum;
    }

    /**
     * Subclasses must inflate their preview here, usually adding it through addPreviewView, before
     * any call to setPreviewDataIntoViews.
     */
    protected abstract void inflatePreviewView(LayoutInflater layoutInflater);
    protected abstract void setPreviewDataIntoViews();
}
