/*
 * Draws a home-screen widget showing a clock, a date, a weather icon and a line with the city name
 * and the rounded current temperature, styled from each widget's stored settings. onReceive maps
 * update, location, connectivity and options-changed broadcasts onto onUpdate for all widget ids
 * of this provider. The loading callback collects a daily item, a current-weather item and an
 * optional local-time model, stores them in the inherited per-widget maps, and redraws that one
 * widget through updateAppWidget. The clock and date come from the local-time model when one is
 * stored and the API is not OPENWEATHERMAP, and from the device clock otherwise.
 */
package qualelix.weather.forecast.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.activities.MainActivity;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.enums.TempUnitsEnum;
import qualelix.weather.forecast.enums.TimeFormatEnum;
import qualelix.weather.forecast.enums.WeatherApiEnum;
import qualelix.weather.forecast.enums.WidgetStyleEnum;
import qualelix.weather.forecast.interfaces.IWidgetLoadingDataCallback;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.models.LocalTimeModel;
import qualelix.weather.forecast.models.WidgetSettingModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.TimeUtils;
import qualelix.weather.forecast.utils.WidgetUtils;

public class WeatherWidget extends AbstractBaseWidget {

    @Override
    @SuppressLint({"DefaultLocale", "SimpleDateFormat"})
    protected synchronized void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId) {

        SharedPreferences.sharedPreferencesInit(context);

        // Views are cached per widget id, so the else branch further down re-pushes whatever was
        // last set on this same object.
        if (!mapView.containsKey(appWidgetId)) {
            mapView.put(appWidgetId, new RemoteViews(context.getPackageName(), R.layout.weather_widget));
        }
        RemoteViews mRemoteViews = mapView.get(appWidgetId);

        // Create an Intent to launch MainActivity
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);


        // Without a helper, a DAO or a settings row for this id, the method ends without pushing
        // anything to the widget manager.
        HelperFactory.setHelper(context);
        if (HelperFactory.getHelper() != null && HelperFactory.getHelper().getWidgetSettingDAO() != null) {
            WidgetSettingModel mWidgetSettingModel =
                    HelperFactory.getHelper().getWidgetSettingDAO().getWidgetSetting(appWidgetId);

            if (mWidgetSettingModel != null) {

                // Inside this branch element 0 of the hourly list is read, while the local-time
                // entry may be null, which the clock logic below allows for.
                if (isDataExistsAndValid(appWidgetId, true, true)) {

                    TempUnitsEnum tempUnitsEnum = TempUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsTemp());

                    CurrentBaseWeatherModel currentBaseWeatherModel = mHourlyForecastMap.get(appWidgetId).get(0);
                    LocalTimeModel localTimeModel = mLocalTimeMap.get(appWidgetId);
                    // The enum constant is chosen by stored position; an index outside the
                    // constant range throws.
                    WeatherApiEnum apiEnum = WeatherApiEnum.values()[SharedPreferences.getIndexWeatherApi()];

                    WidgetStyleEnum widgetStyleEnum = WidgetStyleEnum.getItemFromIndex(mWidgetSettingModel.getIndexStyle());

                    mRemoteViews.setViewVisibility(R.id.no_data_text_view, View.GONE);
                    //Style
                    mRemoteViews.setTextColor(R.id.time_text_view,
                            context.getResources().getColor(widgetStyleEnum.getTextColorResource()));
                    mRemoteViews.setTextColor(R.id.date_text_view,
                            context.getResources().getColor(widgetStyleEnum.getTextColorResource()));
                    mRemoteViews.setTextColor(R.id.description_text_view,
                            context.getResources().getColor(widgetStyleEnum.getTextColorResource()));

                    mRemoteViews.setImageViewResource(R.id.widget_back_layout,
                            widgetStyleEnum.getBackgroundResource(mWidgetSettingModel.isWidgetBackRadius()));
                    // The alpha from the widget's settings goes to ImageView.setImageAlpha, which
                    // accepts 0 to 255.
                    mRemoteViews.setInt(R.id.widget_back_layout, "setImageAlpha", mWidgetSettingModel.getAlphaBackground());

                    setWeatherConditionIcon(mRemoteViews, R.id.weather_icon_image_view,
                            mWidgetSettingModel, apiEnum, currentBaseWeatherModel);

                    // With a city name the line reads city, a space, then the temperature and
                    // degree string; without one only the temperature is shown. A converted 7.5
                    // shows as 8.
                    mRemoteViews.setTextViewText(R.id.description_text_view, mWidgetSettingModel.getCityname() != null ?
                            String.format("%s %d%s",mWidgetSettingModel.getCityname(),
                            Math.round(tempUnitsEnum.getConvertedValue(currentBaseWeatherModel.getTemp())), context.getResources().getString(R.string.unit_degree)) :
                            String.format("%d%s", Math.round(tempUnitsEnum.getConvertedValue(currentBaseWeatherModel.getTemp())), context.getResources().getString(R.string.unit_degree) ));
                    // The time pattern is a string resource chosen by the stored time-format
                    // index, so the displayed time follows that preference.
                    String pattern = context.getResources().getString(TimeFormatEnum.getItemFromIndex(SharedPreferences.getTimeFormatIndex()).getResTimeFormatPattern());
                    // In SimpleDateFormat syntax this gives an abbreviated weekday, the day of
                    // month without padding and an abbreviated month.
                    String patternDate = "EEE, d MMM";
                    String localTime, date;
                    // For OPENWEATHERMAP, or when no local-time model was stored, both strings
                    // come from the device clock in the default time zone and locale; otherwise
                    // TimeUtils formats them from the model.
                    if (apiEnum == WeatherApiEnum.OPENWEATHERMAP || localTimeModel == null) {
                        localTime = new SimpleDateFormat(pattern).format(System.currentTimeMillis());
                        date = new SimpleDateFormat(patternDate).format(System.currentTimeMillis());
                    } else {
                        localTime = TimeUtils.getLocalTime(localTimeModel, pattern);
                        date = TimeUtils.getLocalTime(localTimeModel, patternDate) ;
                    }
                    mRemoteViews.setTextViewText(R.id.time_text_view, localTime);
                    mRemoteViews.setTextViewText(R.id.date_text_view, date);

                    // Widget 's touch handling
                    mRemoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
                    // Instruct the widget manager to update the widget
                    appWidgetManager.updateAppWidget(appWidgetId, mRemoteViews);
                } else {
                    // Widget 's touch handling
                    mRemoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
                    // Instruct the widget manager to update the widget
                    appWidgetManager.updateAppWidget(appWidgetId, mRemoteViews);
                }
            }
        }
    }

    /**
     * Dispatches broadcasts itself after saving the context for the callback and reading all ids
     * placed for this provider.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisAppWidgetComponentName =
                new ComponentName(context, WeatherWidget.class);
        mIdWidgets = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);

        if (intent != null && intent.getAction() != null) {

            switch (intent.getAction()) {
                case "action_location_changed":
                case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                // Three actions share one path; only the connectivity action sets
                // mIsInternetConnection, and it does so before onUpdate.
                case "android.appwidget.action.INTERNET_CONNECTION":
                    if (intent.getAction().equals("android.appwidget.action.INTERNET_CONNECTION"))
                        mIsInternetConnection = true;
                    // Skipped when no widgets exist; the alarm refresh after it still runs on API
                    // 19 and above.
                    if (mIdWidgets != null && mIdWidgets.length > 0)
                        onUpdate(context, appWidgetManager, mIdWidgets);
                    // If API >= 19, refresh alarm
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) WidgetUtils.refreshAlarm(context, WeatherWidget.class);
                    break;
                case AppWidgetManager.ACTION_APPWIDGET_ENABLED:
                    onEnabled(context);
                    break;
                case AppWidgetManager.ACTION_APPWIDGET_DISABLED:
                    onDisabled(context);
                    break;
                case AppWidgetManager.ACTION_APPWIDGET_DELETED:
                    // A missing id extra becomes INVALID_APPWIDGET_ID inside a one-element array.
                    onDeleted(context, new int[]{intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)});
                    break;
                // After the new options for the changed id are forwarded, every widget of this
                // provider is redrawn, not only that one; with no extras nothing happens.
                case AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED:
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                        onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, extras);
                        if (mIdWidgets != null && mIdWidgets.length > 0)
                            onUpdate(context, appWidgetManager, mIdWidgets);
                    }
                    break;
            }
        }
    }

    @Override
    protected synchronized IWidgetLoadingDataCallback getIWidgetLoadingDataCallback() {
        // Results are held in the callback's fields across calls, so the daily and current items
        // may arrive in any order; each arrival calls updateData, which goes ahead once both are
        // set.
        return new IWidgetLoadingDataCallback() {
            private CurrentBaseWeatherModel currentBaseWeatherModel;
            private DailyWeatherModel dailyWeatherModel;
            private LocalTimeModel mLocalTimeModel;

            @Override
            public void forecastWeatherDataLoaded(List<DailyWeatherModel> loadedData, int idWidget) {

                // A null or empty list leaves the earlier item in place, yet updateData is still
                // called, so a previously stored pair can be published again.
                if (loadedData != null && loadedData.size() > 0) {
                    dailyWeatherModel = loadedData.get(0);
                }

                updateData(idWidget);
            }

            @Override
            public void localTimeDataLoaded(LocalTimeModel loadedData, int idWidget) {
                // The local time may be null; it is published as it is, and updateAppWidget then
                // falls back to the device clock.
                mLocalTimeModel = loadedData;
                updateData(idWidget);
            }

            @Override
            public void forecastWeatherDetailsedDataLoaded(List<CurrentBaseWeatherModel> loadedData, int idWidget) {

                if (loadedData != null && loadedData.size() > 0) {
                    currentBaseWeatherModel = loadedData.get(0);
                }

                updateData(idWidget);
            }

            @Override
            public void loadingFailed(int idWidget) {
                // Failure resets this id's update time and stops queued requests without
                // redrawing.
                resetModelUpdateTime(mContext, idWidget);
                if (mRequestQueue != null) mRequestQueue.stop();
            }

            private synchronized void updateData(int idWidget) {

                // Local time does not gate the update; only the two weather items must be present.
                if (dailyWeatherModel == null || currentBaseWeatherModel == null) return;
                if (mRequestQueue != null) mRequestQueue.stop();

                updateModelUpdateTime(mContext, idWidget);

                // Only the first daily item is kept, each item wrapped in a one-element list to
                // match the element-0 reads in updateAppWidget.
                List<DailyWeatherModel> dailyWeatherModelList = new ArrayList<>();
                List<CurrentBaseWeatherModel> hourlyWeatherModelList = new ArrayList<>();
                dailyWeatherModelList.add(dailyWeatherModel);
                hourlyWeatherModelList.add(currentBaseWeatherModel);

                mDailyForecastMap.put(idWidget, dailyWeatherModelList);
                mHourlyForecastMap.put(idWidget, hourlyWeatherModelList);
                // This overwrites any earlier local-time entry for the id, with null as well.
                mLocalTimeMap.put(idWidget, mLocalTimeModel);

                // mContext is set in onReceive; if it is null the data is stored but the widget is
                // not redrawn.
                if (mContext != null) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
                    updateAppWidget(mContext, appWidgetManager, idWidget);
                }
            }
        };
    }
}
