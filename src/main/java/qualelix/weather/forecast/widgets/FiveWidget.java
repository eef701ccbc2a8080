/*
 * Draws a compact widget with the current condition icon, description, temperature and city, plus
 * settings and refresh buttons. updateAppWidget fills a per-id cached RemoteViews from entry 0 of
 * the widget's list in the shared mHourlyForecastMap. While the refresh animation runs, it only
 * swaps the refresh-button frame. A refresh tap returns through onReceive, which resets that
 * widget's update time and starts the animation; when the animation finishes, every instance is
 * redrawn through onUpdate and the alarm is rescheduled. The loading callback stores each
 * current-weather list and redraws the widget.
 */
package qualelix.weather.forecast.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.activities.FiveWidgetConfigurateActivityNew;
import qualelix.weather.forecast.activities.MainActivity;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.enums.TempUnitsEnum;
import qualelix.weather.forecast.enums.WeatherApiEnum;
import qualelix.weather.forecast.enums.WidgetStyleEnum;
import qualelix.weather.forecast.interfaces.IWidgetLoadingDataCallback;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.models.LocalTimeModel;
import qualelix.weather.forecast.models.WidgetSettingModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.WidgetAnimationUtils;
import qualelix.weather.forecast.utils.WidgetUtils;

/**
 * Implementation of App Widget functionality.
 */
public class FiveWidget extends AbstractBaseWidget {

    /**
     * Pushes nothing when the widget id has no settings row. When data is missing, the cached
     * views are pushed with only the button state updated. During the animation, click handlers
     * are not re-attached.
     */
    @SuppressLint({"DefaultLocale", "SimpleDateFormat"})
    @Override
    protected synchronized void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        SharedPreferences.sharedPreferencesInit(context);
        // The stored API index is used as an ordinal, so it must lie within
        // WeatherApiEnum.values().
        WeatherApiEnum apiEnum = WeatherApiEnum.values()[SharedPreferences.getIndexWeatherApi()];

        //app widget layout
        if (!mapView.containsKey(appWidgetId)) {
            // Created once per widget id and reused, so earlier values and click handlers remain
            // when a pass skips them.
            mapView.put(appWidgetId, new RemoteViews(context.getPackageName(), R.layout.weather_five_widget));
        }
        RemoteViews mRemoteViews = mapView.get(appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);

        HelperFactory.setHelper(context);
        if (HelperFactory.getHelper() != null && HelperFactory.getHelper().getWidgetSettingDAO() != null) {
            WidgetSettingModel mWidgetSettingModel = HelperFactory.getHelper().getWidgetSettingDAO().getWidgetSetting(appWidgetId);
            if (mWidgetSettingModel != null) {
                //check and display weather data
                if (isDataExistsAndValid(appWidgetId, true, false)) {
                    // Only the hourly map is consulted here. Its first model supplies the icon,
                    // description and temperature.
                    CurrentBaseWeatherModel model = mHourlyForecastMap.get(appWidgetId).get(0);
                    mRemoteViews.setViewVisibility(R.id.no_data_text_view, View.GONE);
                    WidgetStyleEnum widgetStyleEnum = WidgetStyleEnum.getItemFromIndex(mWidgetSettingModel.getIndexStyle());
                    int tempUnitIndex = SharedPreferences.getUnitsTemp();
                    mRemoteViews.setImageViewResource(R.id.widget_back_layout, widgetStyleEnum.getBackgroundResource(mWidgetSettingModel.isWidgetBackRadius()));
                    mRemoteViews.setInt(R.id.widget_back_layout, "setImageAlpha", mWidgetSettingModel.getAlphaBackground());
                    setWeatherConditionIcon(mRemoteViews, R.id.weather_icon_image_view, mWidgetSettingModel, apiEnum, model);
                    mRemoteViews.setTextColor(R.id.description_text_view, context.getResources().getColor(widgetStyleEnum.getTextColorResource()));
                    mRemoteViews.setTextColor(R.id.temp_text_view, context.getResources().getColor(widgetStyleEnum.getTextColorResource()));
                    mRemoteViews.setTextColor(R.id.current_location_text_view, context.getResources().getColor(widgetStyleEnum.getTextColorResource()));
                    mRemoteViews.setTextViewText(R.id.description_text_view, model.getDescription());
                    // Converted to the chosen unit and rounded. For example, a converted value of
                    // 18.5 rounds to 19 and shows as "19°".
                    mRemoteViews.setTextViewText(R.id.temp_text_view, String.format("%d%s",
                            Math.round(TempUnitsEnum.getConvertedValue(tempUnitIndex, model.getTemp())), context.getResources().getString(R.string.unit_degree)));
                    mRemoteViews.setTextViewText(R.id.current_location_text_view, mWidgetSettingModel.getCityname());
                }
                // While frames run, only the refresh image changes. Click handlers set on earlier
                // passes stay in the cached views.
                if (mWidgetAnimationUtils != null && mWidgetAnimationUtils.isAnimationRunning()) {
                    //refreshButton animation frame
                    mRemoteViews.setImageViewResource(R.id.refresh_image_view, mWidgetAnimationUtils.getCurrentFrameResource());
                } else {
                    // Tapping the body opens MainActivity, and the settings icon opens the
                    // configuration screen for this widget id.
                    mRemoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
                    mRemoteViews.setOnClickPendingIntent(R.id.setting_image_view, WidgetUtils.getPendingIntentConfigurationActivity(context,
                            FiveWidgetConfigurateActivityNew.class, appWidgetId));
                    // The refresh tap broadcasts a custom action back to this provider, carrying
                    // the widget id, and onReceive handles it.
                    mRemoteViews.setOnClickPendingIntent(R.id.refresh_image_view, WidgetUtils.getPendingIntentToWidget(context,
                            FiveWidget.class, "action_appwidget_five_refresh", appWidgetId));
                    // Shows the first animation frame as the idle refresh icon.
                    mRemoteViews.setImageViewResource(R.id.refresh_image_view, FRAME_IDS[0]);
                }
                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetId, mRemoteViews);
            }
        }
    }

    /**
     * Only current-weather results are used. The request queue is stopped before the content
     * check, so an empty result also stops it. The whole list is stored, though updateAppWidget
     * reads entry 0.
     */
    @Override
    protected synchronized IWidgetLoadingDataCallback getIWidgetLoadingDataCallback() {
        return new IWidgetLoadingDataCallback() {
            @Override
            public void localTimeDataLoaded(LocalTimeModel loadedData, int idWidget) {
                // Unused Method
            }

            @Override
            public void forecastWeatherDataLoaded(List<DailyWeatherModel> models, int idWidget) {
                // Unused Method
            }

            @Override
            public void forecastWeatherDetailsedDataLoaded(List<CurrentBaseWeatherModel> loadedData, int idWidget) {
                if (mRequestQueue != null) mRequestQueue.stop();
                if (loadedData != null && loadedData.size() > 0 && loadedData.get(0) != null) {
                    updateModelUpdateTime(mContext, idWidget);
                    mHourlyForecastMap.put(idWidget, loadedData);
                    if (mContext != null) {
                        AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
                        updateAppWidget(mContext, manager, idWidget);
                    }
                }
            }

            @Override
            public void loadingFailed(int idWidget) {
                // Clears the stored update time and stops pending requests, leaving the shown data
                // unchanged.
                resetModelUpdateTime(mContext, idWidget);
                if (mRequestQueue != null) mRequestQueue.stop();
            }
        };
    }

    /**
     * Handles the refresh tap specially: it returns after starting the animation, and the redraw
     * happens later in the animation's done listener. Other update-type actions redraw all
     * instances immediately.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        mContext = context;
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, FiveWidget.class);
        mIdWidgets = manager.getAppWidgetIds(provider);
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case "action_appwidget_five_refresh": {
                // A missing extra gives -1, which is passed on to resetModelUpdateTime unchanged.
                int idWidget = intent.getIntExtra("id", -1);
                resetModelUpdateTime(context, idWidget);
                // The animation helper is created once per provider instance. Its done listener
                // keeps the context and manager from this first call, and later refreshes only
                // hand it the current widget ids.
                if (mWidgetAnimationUtils == null) {
                    mWidgetAnimationUtils = new WidgetAnimationUtils(context, mIdWidgets, FRAME_IDS, this);
                    mWidgetAnimationUtils.setDoneListener(new WidgetAnimationUtils.OnDoneListener() {
                        @Override
                        public void onDone() {
                            if (mIdWidgets != null && mIdWidgets.length > 0) {
                                onUpdate(context, manager, mIdWidgets);
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                WidgetUtils.refreshAlarm(context, FiveWidget.class);
                            }
                        }
                    });
                } else {
                    mWidgetAnimationUtils.reinit(mIdWidgets);
                }
                // Returns without redrawing; onDone performs the redraw and alarm refresh once the
                // animation completes.
                mWidgetAnimationUtils.startAnimation();
                return;
            }
            case "android.appwidget.action.INTERNET_CONNECTION":
                mIsInternetConnection = true;
                // falls through: the widget's data is reset as on a location change
            case "action_location_changed": {
                // Only the widget named in the "id" extra has its data reset. The
                // Integer.MIN_VALUE default is never reached because of the hasExtra check.
                if (intent.hasExtra("id")) {
                    resetData(intent.getIntExtra("id", Integer.MIN_VALUE));
                }
                break;
            }
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE: {
                break;
            }
            case AppWidgetManager.ACTION_APPWIDGET_ENABLED: {
                onEnabled(context);
                return;
            }
            case AppWidgetManager.ACTION_APPWIDGET_DISABLED: {
                onDisabled(context);
                return;
            }
            case AppWidgetManager.ACTION_APPWIDGET_DELETED: {
                onDeleted(context, new int[]{intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)});
                return;
            }
            default:
                return;
        }
        // Redraws every instance of this provider. The alarm is rescheduled only on API 19
        // (KitKat) and later.
        if (mIdWidgets != null && mIdWidgets.length > 0) {
            onUpdate(context, manager, mIdWidgets);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WidgetUtils.refreshAlarm(context, FiveWidget.class);
        }
    }
}
