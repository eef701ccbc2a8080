/*
 * Configures one home-screen widget instance: it reads the widget id from the launching intent,
 * loads any saved WidgetSettingModel for that id, and falls back to shared-preference defaults
 * when none exists. It then shows a live preview over the current wallpaper. The location spinner,
 * background style, alpha, rounded-corner switch and icon style all write into activity fields and
 * then call setPreviewWidgetStyle to redraw the preview; dialog choices come back through the
 * IWidgetSettingCallback overrides. A Places autocomplete search can add a custom city, which
 * becomes the last spinner row. Saving writes the fields to the widget settings table, returns
 * RESULT_OK with the widget id and notifies the widget; leaving any other way keeps the
 * RESULT_CANCELED set at start.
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
import qualelix.weather.forecast.utils.DialogUtils;
import qualelix.weather.forecast.utils.ResourcesUtils;
import qualelix.weather.forecast.utils.WidgetUtils;

public class WidgetConfigurateActivity extends AppCompatActivity implements View.OnClickListener, IWidgetSettingCallback {

	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id; every saved record and
	 * result intent uses this value.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private AppCompatSpinner mLocationSpinner;
	/**
	 * Number of spinner rows built by resetAdapter, including the label row and, when
	 * mIsResultExist, the trailing custom-city row; onClick uses it to recognise that last row.
	 */
	private int mCountOfLocations;
	private List<LocationModel> mLocationModels;
	/**
	 * Integer.MIN_VALUE marks "no coordinates" here, in the saved model and in the save branches;
	 * mIsResultExist requires both coordinates to differ from it.
	 */
	private double mLat = Integer.MIN_VALUE;
	private double mLon = Integer.MIN_VALUE;
	private String mCityName;
	/**
	 * True when a custom city (from the saved setting, preferences or a search) is available,
	 * which adds one extra spinner row.
	 */
	private boolean mIsResultExist = false;
	private TextView mBackgroundAlphaTextView;
	private ImageView mWidgetLayout;
	private TextView mDescriptionTextView;
	private TextView mDateTextView;
	private TextView mLocationTimeTextView;
	/**
	 * The percentage label treats this as a 0–255 value.
	 */
	private int mBackgroundAlpha;
	private int mIndexBackgroundStyle;
	private TextView mBackgroundTextView;
	/**
	 * Saved setting row for this widget id, or null when the widget is being added; it decides
	 * defaults, the save button text and whether saving reuses an existing id.
	 */
	private WidgetSettingModel settingModel;
	private WidgetStyleEnum mWidgetStyleEnum;
	private boolean mIsWidgetBackRadius;
	private ImageView mWeatherIconView;
	private TextView mWidgetStyleIconTextView;
	private int mIconStyleIndex;
	/**
	 * Index of an icon set from another app, or Integer.MIN_VALUE when a built-in style
	 * (mIconStyleIndex) is used instead.
	 */
	private int mIconAnotherAppStyleIndex = Integer.MIN_VALUE;

	@Override
	@SuppressLint("DefaultLocale")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_configurate);

		// Setting a cancelled result first means backing out leaves the host with a cancelled
		// configuration, as the App Widget framework expects.
		setResult(RESULT_CANCELED);

		// Find the widget id from the intent.
		Intent intent = getIntent();
		if(intent != null) {
			Bundle extras = intent.getExtras();
			if(extras != null) {
				mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
				Intent cancelResultValue = new Intent();
				cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				// Repeats the cancelled result, now with the widget id attached.
				setResult(RESULT_CANCELED, cancelResultValue);
			}
		}

		// If they gave us an intent without the widget id, just bail.
		if(mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

		HelperFactory.setHelper(this);
		qualelix.weather.forecast.sharedpreferences.SharedPreferences.sharedPreferencesInit(this);

		if(HelperFactory.getHelper().getLocationDAO() != null) {
			mLocationModels = HelperFactory.getHelper().getLocationDAO().getLocationList();
		}

		// Returns the stored setting for this widget id, or null if the widget has none yet.
		settingModel = HelperFactory.getHelper().getWidgetSettingDAO().isWidgetSettingId(mAppWidgetId);
		if(settingModel == null) {
			mIconAnotherAppStyleIndex = Integer.MIN_VALUE;
		}
		else {
			mIconAnotherAppStyleIndex = settingModel.getIndexIconsAnotherApp();
		}

		// mIconAnotherAppStyleIndex can only differ from MIN_VALUE when settingModel was found, so
		// settingModel is non-null here. A stored external icon set that no longer resolves is
		// cleared and the cleared value is written back.
		if(mIconAnotherAppStyleIndex != Integer.MIN_VALUE
				&& WeatherApplication.getResourcesUtils().getIconSetFromIndex(mIconAnotherAppStyleIndex) == null) {
			mIconAnotherAppStyleIndex = Integer.MIN_VALUE;
			settingModel.setIndexIconsAnotherApp(mIconAnotherAppStyleIndex);
			try {
				HelperFactory.getHelper().getWidgetSettingDAO().update(settingModel);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

		// Each preview field comes from the saved setting when one exists, otherwise from the
		// shared-preference widget defaults; the built-in icon style has no preference and
		// defaults to 0.
		mCityName = settingModel == null
				? qualelix.weather.forecast.sharedpreferences.SharedPreferences.getWidgetCityName()
				: settingModel.getCityname();
		mLat = settingModel == null ? qualelix.weather.forecast.sharedpreferences.SharedPreferences.getWidgetCityLat()
				: settingModel.getCityLat();
		mLon = settingModel == null ? qualelix.weather.forecast.sharedpreferences.SharedPreferences.getWidgetCityLon()
				: settingModel.getCityLon();
		mIsWidgetBackRadius = settingModel == null
				? qualelix.weather.forecast.sharedpreferences.SharedPreferences.isWidgetBackRadius()
				: settingModel.isWidgetBackRadius();
		mIndexBackgroundStyle = settingModel == null
				? qualelix.weather.forecast.sharedpreferences.SharedPreferences.getWidgetStyleIndex()
				: settingModel.getIndexStyle();
		mBackgroundAlpha = settingModel == null
				? qualelix.weather.forecast.sharedpreferences.SharedPreferences.getWidgetBackAlpha()
				: settingModel.getAlphaBackground();
		mIconStyleIndex = settingModel == null ? 0 : settingModel.getIndexStyleIcon();

		mWidgetStyleEnum = WidgetStyleEnum.getItemFromIndex(mIndexBackgroundStyle);

		// A custom city counts only with a name and both coordinates set; this must be computed
		// before resetAdapter, because it changes the row count.
		mIsResultExist = mCityName != null && (mLat != Integer.MIN_VALUE && mLon != Integer.MIN_VALUE);

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

		mLocationSpinner = (AppCompatSpinner)findViewById(R.id.location_spinner);
		// Fires for programmatic setSelection calls as well as user picks. It copies the row's
		// text, including the label row's text, into mCityName and redraws the preview.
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

		mWidgetLayout = (ImageView)findViewById(R.id.widget_back_layout);
		LinearLayout mWidgetBackgroundLayout = (LinearLayout)findViewById(R.id.widget_background_layout);
		LinearLayout mWidgetBackgroundAlphaLayout = (LinearLayout)findViewById(R.id.widget_background_alpha_layout);
		LinearLayout mWidgetStyleIcon = (LinearLayout)findViewById(R.id.widget_style_icon);
		mBackgroundTextView = (TextView)findViewById(R.id.widget_background_text_view);
		mBackgroundAlphaTextView = (TextView)findViewById(R.id.widget_background_alpha_text_view);
		mWeatherIconView = (ImageView)findViewById(R.id.weather_icon_image_view);
		mDescriptionTextView = (TextView)findViewById(R.id.description_text_view);
		mDateTextView = (TextView)findViewById(R.id.date_text_view);
		mLocationTimeTextView = (TextView)findViewById(R.id.time_text_view);
		mWidgetStyleIconTextView = (TextView)findViewById(R.id.widget_style_icon_text_view);

		ImageView mWallpaperImageView = (ImageView)findViewById(R.id.wallpaper_image_view);
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		// The wallpaper is drawn behind the preview so the chosen alpha and style can be judged
		// against it.
		Drawable wallpaperDrawable = wallpaperManager.getFastDrawable();
		mWallpaperImageView.setImageDrawable(wallpaperDrawable);

		String previewDate = getResources().getString(R.string.preview_widget_date);
		String previewTime = getResources().getString(R.string.preview_widget_time);
		// With no saved setting, the label text stands in for the city in the preview description.
		String previewDescription = String.format("%s %s", settingModel == null
				? getResources().getString(R.string.current_location_text) : settingModel.getCityname(),
				getResources().getString(R.string.preview_widget_description));
		mDescriptionTextView.setText(previewDescription);
		mDateTextView.setText(previewDate);
		mLocationTimeTextView.setText(previewTime);

		setSupportActionBar(toolbar);

		setTitle("");

		resetAdapter();

		// Restores the saved selection. Spinner row i is mLocationModels index i, so a matching id
		// selects that row; Integer.MIN_VALUE means no stored location.
		long id = settingModel == null ? qualelix.weather.forecast.sharedpreferences.SharedPreferences.getWidgetLocationId()
				: settingModel.getIdLocation();
		boolean isSetted = false;
		if(mLocationModels != null && id != Integer.MIN_VALUE) {
			for(int i = 0; i < mLocationModels.size() && !isSetted; i++) {
				if(mLocationModels.get(i).getId() == id) {
					mLocationSpinner.setSelection(i);
					isSetted = true;
				}
			}
		}

		// If no stored location matched but a custom city exists, the last row, which holds that
		// city, is selected.
		if(!isSetted && mIsResultExist) {
			mLocationSpinner.setSelection(mCountOfLocations - 1);
		}

		findViewById(R.id.save_button).setOnClickListener(this);
		((TextView)findViewById(R.id.save_button)).setText(
				getResources().getString(settingModel == null ? R.string.save_text_add : R.string.save_text));

		mWidgetBackgroundLayout.setOnClickListener(this);
		mWidgetBackgroundAlphaLayout.setOnClickListener(this);
		mWidgetStyleIcon.setOnClickListener(this);

		SwitchCompat radiusBackSwitch = (SwitchCompat)findViewById(R.id.radius_back_switch);
		radiusBackSwitch.setChecked(mIsWidgetBackRadius);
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
	 * Builds the spinner rows. Example: 3 saved locations and a custom city give 4 rows, indexed 0
	 * label, 1 and 2 from the list, 3 city; with no saved locations the array has 1 row, or 2 with
	 * a city. Row indices line up with mLocationModels indices, which onClick relies on.
	 */
	private void resetAdapter() {
		String[] data;
		if(mLocationModels != null && mLocationModels.size() > 0) {
			mCountOfLocations = mLocationModels.size();
			if(mIsResultExist) {
				mCountOfLocations++;
			}

			data = new String[mCountOfLocations];
			for(int i = 1; i < mLocationModels.size(); i++) {
				data[i] = mLocationModels.get(i).getTitle();
			}
		}
		else {
			mCountOfLocations = 1;
			if(mIsResultExist) {
				mCountOfLocations++;
			}

			data = new String[mCountOfLocations];
		}

		// The custom city always takes the final slot, which is also why onActivityResult and
		// onCreate select getCount() - 1 or mCountOfLocations - 1.
		if(mIsResultExist && mCityName != null) {
			data[mCountOfLocations - 1] = mCityName;
		}

		// Row 0 is always the label.
		data[0] = getResources().getString(R.string.current_location_text);

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, data);
		adapter.setDropDownViewResource(R.layout.spinner_adapter_item);
		mLocationSpinner.setAdapter(adapter);
	}

	/**
	 * Redraws the whole preview from the current fields, so every control calls this after
	 * changing state. The style enum supplies the background (rounded or square), the text colour
	 * for all three texts and the style description.
	 */
	@SuppressLint("DefaultLocale")
	private void setPreviewWidgetStyle() {
		mWidgetLayout.setImageDrawable(
				getResources().getDrawable(mWidgetStyleEnum.getBackgroundResource(mIsWidgetBackRadius)));
		mDescriptionTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
		mDateTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
		mLocationTimeTextView.setTextColor(getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
		mBackgroundTextView.setText(getResources().getString(mWidgetStyleEnum.getDescriptionResource()));

		// An external icon set takes priority when its index resolves; otherwise the built-in
		// style's title and its CLEAR_SKY icon are shown.
		ResourcesUtils.IconSet iconSet = WeatherApplication.getResourcesUtils().getIconSetFromIndex(mIconAnotherAppStyleIndex);
		if(iconSet == null) {
			mWidgetStyleIconTextView.setText(
					WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex).getTitleResId());
			mWeatherIconView.setImageResource(WidgetStyleIconEnum.getIconsConstant(mIconStyleIndex)
					.getIdIcon(WeatherConditionEnum.CLEAR_SKY, true));
		}
		else {
			mWidgetStyleIconTextView.setText(iconSet.getTitle());
			mWeatherIconView.setImageDrawable(iconSet.getDrawable(true, WeatherConditionEnum.CLEAR_SKY.ordinal()));
		}

		mWidgetLayout.setImageAlpha(mBackgroundAlpha);
		if(mDescriptionTextView != null && !TextUtils.isEmpty(mCityName)) {
			mDescriptionTextView.setText(String.format("%s %s", mCityName,
					getResources().getString(R.string.preview_widget_description)));
		}
		// Converts the 0–255 alpha to a percentage, e.g. 128 → 128/255 × 100 ≈ 50.2 → rounds to 50
		// → "50%".
		mBackgroundAlphaTextView.setText(String.format("%d%%",
				Math.round(((float)mBackgroundAlpha / (float)255) * (float)100)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The search item opens the full-screen Places autocomplete limited to cities under request
	 * code 111; any failure is printed and the item still counts as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if(item.getItemId() == R.id.search) {
			try {
				AutocompleteFilter autocompleteFilter
						= new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build();

				Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setFilter(
						autocompleteFilter).build(this);
				startActivityForResult(intent, 111);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Only request 111 with RESULT_OK is handled. The picked place becomes the custom city, and
	 * the adapter is rebuilt so the city gets its own last row, which is then selected.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch(requestCode) {
		case 111:
			if(resultCode == RESULT_OK) {
				Place place = PlaceAutocomplete.getPlace(this, data);
				mCityName = place.getName().toString();
				mLat = (float)place.getLatLng().latitude;
				mLon = (float)place.getLatLng().longitude;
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
		// Ends without saving, so the cancelled result from onCreate stands.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.save_button:
			// Style, alpha, corner and icon fields are copied as they are; the location fields are
			// then set by which spinner row is selected.
			WidgetSettingModel widgetSettingModel = new WidgetSettingModel(mAppWidgetId, mIndexBackgroundStyle,
					mBackgroundAlpha, mIsWidgetBackRadius, mIconStyleIndex, mIconAnotherAppStyleIndex);

			int value = mLocationSpinner.getSelectedItemPosition();
			// Row 0 (label), or the last row without coordinates, saves no city and no location
			// id. The custom-city row saves name and coordinates, and any other row saves only
			// that saved location's id. Example with rows 0–3 and a custom city: value 3 saves the
			// city, value 2 saves mLocationModels.get(2).getId().
			if(value != 0) {
				if(mIsResultExist && value == mCountOfLocations - 1) {
					if(mLat != Integer.MIN_VALUE && mLon != Integer.MIN_VALUE) {
						widgetSettingModel.setCityname(mCityName);
						widgetSettingModel.setCityLat(mLat);
						widgetSettingModel.setCityLon(mLon);
						widgetSettingModel.setIdLocation(Integer.MIN_VALUE);
					}
					else {
						widgetSettingModel.setCityname(null);
						widgetSettingModel.setCityLat(Integer.MIN_VALUE);
						widgetSettingModel.setCityLon(Integer.MIN_VALUE);
						widgetSettingModel.setIdLocation(Integer.MIN_VALUE);
					}
				}
				else {
					long id = mLocationModels.get(value).getId();
					widgetSettingModel.setCityname(null);
					widgetSettingModel.setCityLat(Integer.MIN_VALUE);
					widgetSettingModel.setCityLon(Integer.MIN_VALUE);
					widgetSettingModel.setIdLocation(id);
				}
			}
			else {
				widgetSettingModel.setCityname(null);
				widgetSettingModel.setCityLat(Integer.MIN_VALUE);
				widgetSettingModel.setCityLon(Integer.MIN_VALUE);
				widgetSettingModel.setIdLocation(Integer.MIN_VALUE);
			}

			try {
				// Editing carries the existing record's id into createOrUpdate and resets the
				// last-update time to 0.
				if(settingModel != null) {
					widgetSettingModel.setId(settingModel.getId());
					widgetSettingModel.setLastUpdateMillis(0);
				}

				HelperFactory.getHelper().getWidgetSettingDAO().createOrUpdate(widgetSettingModel);
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			// The OK result and the widget notification happen even when the database write above
			// threw.
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);

			WidgetUtils.sendMessageToWidget(this, mAppWidgetId);

			finish();
			break;
		case R.id.widget_background_layout:
			// The activity is passed in and implements IWidgetSettingCallback; the overrides below
			// apply the choices.
			ColorPickerDialog.newInstance(this, this, mIndexBackgroundStyle);
			break;
		case R.id.widget_background_alpha_layout:
			DialogUtils.getWidgetBackgroundAlphaSelectionDialog(this, mBackgroundAlpha, this).show();
			break;
		case R.id.widget_style_icon:
			WidgetStyleIconDialog
					.newInstance(this, this, mIconStyleIndex, mIconAnotherAppStyleIndex);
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
		// Indices below the built-in style count are built-in styles. Higher ones map to an icon
		// set from another app through getId(index - count).
		if(index < WidgetStyleIconEnum.values().length) {
			mIconStyleIndex = index;
			mIconAnotherAppStyleIndex = Integer.MIN_VALUE;
		}
		else {
			if(WeatherApplication.getResourcesUtils() != null
					&& WeatherApplication.getResourcesUtils().getIconSets() != null) {
				mIconAnotherAppStyleIndex = WeatherApplication.getResourcesUtils().getId(
						index - WidgetStyleIconEnum.values().length);
			}
		}
		setPreviewWidgetStyle();
	}
}
