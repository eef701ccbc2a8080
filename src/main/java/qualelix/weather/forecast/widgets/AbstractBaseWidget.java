package qualelix.weather.forecast.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RemoteViews;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.WeatherApplication;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.enums.WeatherApiEnum;
import qualelix.weather.forecast.enums.WeatherConditionEnum;
import qualelix.weather.forecast.enums.WidgetStyleIconEnum;
import qualelix.weather.forecast.interfaces.IWidgetLoadingDataCallback;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.models.LocalTimeModel;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.models.WidgetSettingModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.ApiVolleyUtils;
import qualelix.weather.forecast.utils.ResourcesUtils;
import qualelix.weather.forecast.utils.WidgetAnimationUtils;
import qualelix.weather.forecast.utils.WidgetUtils;

/**
 * Miscellaneous functions needed for widgets
 */
public abstract class AbstractBaseWidget extends AppWidgetProvider {

	/**
	 * 4 hours in milliseconds, 14,400,000.
	 */
	protected static final long DELTA_TIME_UPDATE = 4 * 60 * 60 * 1000;

	// Widget animation settings
	protected static final int[] FRAME_IDS = { R.drawable.widget_refresh_1,
			R.drawable.widget_refresh_2, R.drawable.widget_refresh_3,
			R.drawable.widget_refresh_4, R.drawable.widget_refresh_5,
			R.drawable.widget_refresh_6, R.drawable.widget_refresh_7,
			R.drawable.widget_refresh_8, R.drawable.widget_refresh_9,
			R.drawable.widget_refresh_10, R.drawable.widget_refresh_11,
			R.drawable.widget_refresh_12 };

	/**
	 * Check Internet Connection
	 */
	protected static boolean mIsInternetConnection = false;

	/**
	 * Set of remoteViews in widgets
	 */
	protected static Map<Integer, RemoteViews> mapView = new HashMap<Integer, RemoteViews>();

	/**
	 * Setting with forecast data
	 */
	protected static Map<Integer, List<DailyWeatherModel>> mDailyForecastMap = new HashMap<Integer, List<DailyWeatherModel>>();
	/**
	 * Static maps keyed by appWidgetId, shared by all widget subclasses and kept for the life of
	 * the process. Instance fields do not survive between broadcasts, because a new provider
	 * instance handles each one.
	 */
	protected static Map<Integer, List<CurrentBaseWeatherModel>> mHourlyForecastMap = new HashMap<Integer, List<CurrentBaseWeatherModel>>();

	/**
	 * Local time of the widgets
	 */
	protected static Map<Integer, LocalTimeModel> mLocalTimeMap = new HashMap<Integer, LocalTimeModel>();

	/**
	 * Data request queue
	 */
	protected RequestQueue mRequestQueue;

	protected Context mContext;

	/**
	 * Array with the widget id
	 */
	protected int[] mIdWidgets;

	/**
	 * Animation utilities
	 */
	protected WidgetAnimationUtils mWidgetAnimationUtils;

	/**
	 * Intent action for refreshing the widget
	 */
	protected final String ACTION_APPWIDGET_REFRESH = "action_appwidget_five_refresh";

	/**
	 * Check the existence and correctness of the data for the widget
	 * 
	 * @param isForecastNeed
	 *            need forecast data
	 * @param isDailyNeed
	 *            need daily forecast data
	 * @return data exists and valid
	 */
	protected boolean isDataExistsAndValid(int appWidgetId,
			boolean isForecastNeed, boolean isDailyNeed) {
		// Returns false when neither kind of data is requested. When both are requested, both
		// lists must be non-empty.
		boolean result = false;
		if (isForecastNeed) {
			if (mHourlyForecastMap.containsKey(appWidgetId)
					&& mHourlyForecastMap.get(appWidgetId) != null
					&& mHourlyForecastMap.get(appWidgetId).size() > 0) {
				result = true;
			} else {
				result = false;
			}
		}
		// The daily check is skipped once the hourly check has failed, so the result stays false.
		if (isDailyNeed && (!isForecastNeed || result)) {
			if (mDailyForecastMap.containsKey(appWidgetId)
					&& mDailyForecastMap.get(appWidgetId) != null
					&& mDailyForecastMap.get(appWidgetId).size() > 0) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Method to request data about the current location
	 */
	protected synchronized void updateCurrentLocation(Context context,
			WidgetSettingModel widgetSettingModel) {

		// Initializing DBHelper
		HelperFactory.setHelper(context);
		// Without a helper or location DAO nothing is requested and the method returns silently.
		if (HelperFactory.getHelper() == null
				|| HelperFactory.getHelper().getLocationDAO() == null) {
			return;
		}

		// Receive settings from the database
		LocationModel mCurrentLocation = HelperFactory.getHelper()
				.getLocationDAO().getCurrentLocation();

		// If the current location is known
		if (mCurrentLocation != null) {

			mIsInternetConnection = false;

			// The settings are copied from the location and saved. A save failure is only logged,
			// and the request is still sent.
			try {
				widgetSettingModel.setCityname(mCurrentLocation.getCityName());
				widgetSettingModel.setCityLat(mCurrentLocation.getLatitude());
				widgetSettingModel.setCityLon(mCurrentLocation.getLongitude());
				widgetSettingModel.setIdLocation(mCurrentLocation.getId());
				HelperFactory.getHelper().getWidgetSettingDAO()
						.createOrUpdate(widgetSettingModel);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Request the current location
			requestData(context, mCurrentLocation, widgetSettingModel);

		}
	}

	/**
	 * No-op by default.
	 */
	protected void resetData(int idWidget) {
	}

	/**
	 * Method for updating the location specified by the coordinates
	 */
	protected synchronized void updateCustomLocation(Context context,
			WidgetSettingModel widgetSettingModel) {

		// Writing a temporary record locations
		LocationModel customLocation = new LocationModel();
		// Id -1 marks a location that is not in the database. This record is never saved.
		customLocation.setId(-1L);
		customLocation.setCityName(widgetSettingModel.getCityname());
		customLocation.setLatitude(widgetSettingModel.getCityLat());
		customLocation.setLongitude(widgetSettingModel.getCityLon());

		// Data request
		mIsInternetConnection = false;
		requestData(context, customLocation, widgetSettingModel);
	}

	/**
	 * Method to request data about the saved location in the database, as well
	 * as information on custom widget
	 */
	protected synchronized void updateSavedLocation(Context context,
			long locationId, WidgetSettingModel widgetSettingModel) {

		// Initializing DBHelper
		HelperFactory.setHelper(context);
		if (HelperFactory.getHelper() == null
				|| HelperFactory.getHelper().getLocationDAO() == null) {
			return;
		}

		// Receive settings from the database
		LocationModel savedLocation = HelperFactory.getHelper()
				.getLocationDAO().getLocationModel(locationId);

		// If the saved location is found
		if (savedLocation != null) {

			try {
				widgetSettingModel.setCityname(savedLocation.getCityName());
				widgetSettingModel.setCityLat(savedLocation.getLatitude());
				widgetSettingModel.setCityLon(savedLocation.getLongitude());
				widgetSettingModel.setIdLocation(savedLocation.getId());
				HelperFactory.getHelper().getWidgetSettingDAO()
						.createOrUpdate(widgetSettingModel);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Request data for the saved location
			mIsInternetConnection = false;
			requestData(context, savedLocation, widgetSettingModel);

		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		mContext = context;
		SharedPreferences.sharedPreferencesInit(context);

		if (appWidgetIds != null) {

			// Initializing DBHelper
			HelperFactory.setHelper(context);

			WidgetSettingModel widgetSettingModel;
			// for each widget set its own settings
			mIdWidgets = appWidgetIds;
			// Each widget is drawn first with whatever data it has, and its data is requested
			// afterwards.
			for (int id : mIdWidgets) {

				// Drawing widget
				updateAppWidget(context, appWidgetManager, id);

				widgetSettingModel = HelperFactory.getHelper()
						.getWidgetSettingDAO().getWidgetSetting(id);

				// If widget is not deleted
				if (widgetSettingModel != null) {

					long locationId = widgetSettingModel.getIdLocation();
					double lat = widgetSettingModel.getCityLat();
					double lon = widgetSettingModel.getCityLon();

					// Check whether the current location widget, a custom
					// location or saved location in the database
					boolean isSavedLocation = (locationId != Integer.MIN_VALUE);
					boolean isCustomLocation = ((lat != Integer.MIN_VALUE) && (lon != Integer.MIN_VALUE));

					if (isSavedLocation) {
						updateSavedLocation(context, locationId,
								widgetSettingModel);
					} else if (isCustomLocation) {
						updateCustomLocation(context, widgetSettingModel);
					} else {
						updateCurrentLocation(context, widgetSettingModel);
					}
				}
			}
		}
	}

	/**
	 * Common method for all sub-classes for data request
	 */
	private synchronized void requestData(Context context,
			LocationModel location,
			WidgetSettingModel widgetSettingModel) {

		// Skips the request if the last update was under 4 hours ago and either map already holds
		// data for this widget. For example, 3 hours with cached hourly data means no request.
		// After a process restart the maps are empty, so a request is sent anyway.
		if ((System.currentTimeMillis() - widgetSettingModel
				.getLastUpdateMillis()) < DELTA_TIME_UPDATE
				&& (mHourlyForecastMap.containsKey(widgetSettingModel
						.getIdWidget()) || mDailyForecastMap
						.containsKey(widgetSettingModel.getIdWidget()))) {
			return;
		}
		// The time is set on the model only and is not written to the database here.
		widgetSettingModel.setLastUpdateMillis(System.currentTimeMillis());

		// Initialize data Volley requests
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context);
		}
		mRequestQueue.start();

		// Determine the widget and send a request to receive data
		if (this instanceof DailyForecastWidget) {
			ApiVolleyUtils.getDailyWidgetRequest(mRequestQueue, context,
					getIWidgetLoadingDataCallback(), location,
					widgetSettingModel.getIdWidget());
		} else if (this instanceof FiveWidget || this instanceof SecondWidget
				|| this instanceof ThirdWidget || this instanceof WeatherWidget) {
			ApiVolleyUtils.getWidgetRequest(mRequestQueue, context,
					getIWidgetLoadingDataCallback(), location,
					widgetSettingModel.getIdWidget());
		} else if (this instanceof FourthWeatherWidget) {
			ApiVolleyUtils.getWidgetSingleRequest(mRequestQueue, context,
					getIWidgetLoadingDataCallback(), location,
					widgetSettingModel.getIdWidget());
		}
	}

	/**
	 * Method for drawing the widget
	 */
	protected abstract void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId);

	/**
	 * Determine which widget set its own settings when the request result is
	 * received
	 */
	protected abstract IWidgetLoadingDataCallback getIWidgetLoadingDataCallback();

	/**
	 * Method which is called when a new widget placed on the screen
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		mContext = context;

		WidgetUtils.onEnabled(context, getClass());
	}

	/**
	 * Method which is called when an existing widget is removed from the screen
	 */
	@Override
	public void onDisabled(Context context) {
		mContext = context;
		WidgetUtils.onDisabled(context, getClass());
	}

	/**
	 * Method which is called when an existing widget is restored on the screen
	 */
	@Override
	public void onRestored(Context context, int[] oldWidgetIds,
			int[] newWidgetIds) {
		super.onRestored(context, oldWidgetIds, newWidgetIds);

		mContext = context;

		mIdWidgets = newWidgetIds;
		for (int idWidget : newWidgetIds) {
			// mapView may hold no entry for a restored id, in which case null is passed.
			WidgetUtils.onRestored(context, getClass(), mapView.get(idWidget));
		}
	}

	/**
	 * Method which is called when the widget is deleted from the screen
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		for (int idWidget : appWidgetIds) {
			mapView.remove(idWidget);
		}

		// If no widget ids are tracked
		if (mIdWidgets == null || mIdWidgets.length < 1) {
			WidgetUtils.onDisabled(context, getClass());
		}
	}

	/**
	 * Daily data has no day or night state, so the day icon is always used. An icon set chosen
	 * from another app takes priority, and its drawable is expected to be a BitmapDrawable.
	 */
	protected void setWeatherConditionIcon(RemoteViews viewInfoPart,
			int imageViewId, WidgetSettingModel settingModel,
			WeatherApiEnum apiEnum, DailyWeatherModel dailyWeatherModel) {

		ResourcesUtils.IconSet iconSet = null;
		if (WeatherApplication.getResourcesUtils() != null) {
			iconSet = WeatherApplication.getResourcesUtils()
					.getIconSetFromIndex(
							settingModel.getIndexIconsAnotherApp());
		}

		if (iconSet == null) {
			viewInfoPart.setImageViewResource(imageViewId,
					WidgetStyleIconEnum.getIconsConstant(
							settingModel.getIndexStyleIcon()).getIdIcon(
							WeatherConditionEnum.getCurrentCondition(
									dailyWeatherModel, apiEnum), true));
		} else {

			viewInfoPart.setImageViewBitmap(imageViewId,
					((BitmapDrawable) iconSet.getDrawable(true,
							WeatherConditionEnum.getCurrentCondition(
									dailyWeatherModel, apiEnum).ordinal()))
							.getBitmap());
		}
	}

	protected void setWeatherConditionIcon(RemoteViews viewInfoPart,
			int imageViewId, WidgetSettingModel settingModel,
			WeatherApiEnum apiEnum,
			CurrentBaseWeatherModel currentWeatherModel) {

		ResourcesUtils.IconSet iconSet = null;
		if (WeatherApplication.getResourcesUtils() != null) {
			iconSet = WeatherApplication.getResourcesUtils()
					.getIconSetFromIndex(
							settingModel.getIndexIconsAnotherApp());
		}

		if (iconSet == null) {
			viewInfoPart.setImageViewResource(imageViewId,
					WidgetStyleIconEnum.getIconsConstant(
							settingModel.getIndexStyleIcon()).getIdIcon(
							WeatherConditionEnum.getCurrentCondition(
									currentWeatherModel, apiEnum),
							WeatherConditionEnum.isDay(currentWeatherModel,
									apiEnum)));
		} else {

			viewInfoPart.setImageViewBitmap(imageViewId,
					((BitmapDrawable) iconSet.getDrawable(
							WeatherConditionEnum.isDay(currentWeatherModel,
									apiEnum), WeatherConditionEnum
									.getCurrentCondition(currentWeatherModel,
											apiEnum).ordinal())).getBitmap());
		}
	}

	private void setModelUpdateTime(Context context, int idWidget, long millis) {

		// With a null context, whatever helper was already set is used. If none was set, nothing
		// happens.
		if (context != null) {
			HelperFactory.setHelper(context);
		}

		if (HelperFactory.getHelper() != null
				&& HelperFactory.getHelper().getWidgetSettingDAO() != null) {
			WidgetSettingModel model = HelperFactory.getHelper()
					.getWidgetSettingDAO().getWidgetSetting(idWidget);
			if (model != null) {
				model.setLastUpdateMillis(millis);

				try {
					// update only changes an existing row; a missing setting was already skipped
					// above.
					HelperFactory.getHelper().getWidgetSettingDAO()
							.update(model);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void resetModelUpdateTime(Context context, int idWidget) {
		// Negative ids are ignored. A stored time of 0 makes the elapsed time exceed 4 hours, so
		// the next onUpdate requests data even when some is cached.
		if (idWidget >= 0) {
			setModelUpdateTime(context, idWidget, 0);
		}
	}

	protected void updateModelUpdateTime(Context context, int idWidget) {
		setModelUpdateTime(context, idWidget, System.currentTimeMillis());
	}

}
