/*
 * Draws a home-screen widget showing the current temperature and condition for one saved location,
 * plus weekday rows for the next four days. onReceive handles broadcasts: on update-type actions
 * it redraws every instance of this provider through the inherited onUpdate and, on newer systems,
 * reschedules the refresh alarm. updateAppWidget reads the widget's saved settings and its entries
 * in the shared mDailyForecastMap and mHourlyForecastMap, then fills a RemoteViews cached per
 * widget id. The loading callback holds daily and current results until both have arrived, stores
 * them into those maps and calls updateAppWidget directly.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.activities.MainActivity;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.enums.TempUnitsEnum;
import qualelix.weather.forecast.enums.WeatherApiEnum;
import qualelix.weather.forecast.enums.WeatherConditionEnum;
import qualelix.weather.forecast.enums.WidgetStyleEnum;
import qualelix.weather.forecast.enums.WidgetStyleIconEnum;
import qualelix.weather.forecast.interfaces.IWidgetLoadingDataCallback;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.models.LocalTimeModel;
import qualelix.weather.forecast.models.WidgetSettingModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.TextUtils;
import qualelix.weather.forecast.utils.WidgetUtils;

/**
 * Implementation of App Widget functionality.
 */
public class DailyForecastWidget extends AbstractBaseWidget {

    /**
     * Number of daily entries the layout needs: index 0 feeds the current-day min/max row and
     * indices 1 to 4 feed the four weekday rows, so drawing only happens when the daily list holds
     * at least this many items.
     */
    public static final int DRAWING_DAY_COUNT = 5;

    /**
     * Synchronized on the provider instance, so a callback-triggered redraw and a
     * broadcast-triggered redraw do not interleave edits to the shared cached RemoteViews. With no
     * settings row nothing is pushed. With missing or short data the cached views are pushed with
     * only visibility and click handling reapplied, so the widget keeps its last drawn content.
     */
    @SuppressLint({"DefaultLocale", "SimpleDateFormat"})
    @Override
    protected synchronized void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // Initialised first because getUnitsTemp and getIndexWeatherApi are read from it below.
        SharedPreferences.sharedPreferencesInit(context);

        //app widget layout
        if (!mapView.containsKey(appWidgetId)) {
            // Created on first use and reused afterwards, so values set on earlier passes persist
            // whenever a pass skips drawing.
            mapView.put(appWidgetId, new RemoteViews(context.getPackageName(), R.layout.weather_daily_forecast_widget));
        }
        RemoteViews mRemoteViews = mapView.get(appWidgetId);
        // Request code 0 and no flags, so every instance gets the same intent that opens
        // MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);

        HelperFactory.setHelper(context);
        if (HelperFactory.getHelper() != null && HelperFactory.getHelper().getWidgetSettingDAO() != null) {
            // Null means the widget id has no saved configuration, and the method ends without
            // pushing any view.
            WidgetSettingModel mWidgetSettingModel = HelperFactory.getHelper().getWidgetSettingDAO().getWidgetSetting(appWidgetId);
            // Unit index passed to TempUnitsEnum.getConvertedValue for every temperature on the
            // widget.
            int tempUnitIndex = SharedPreferences.getUnitsTemp();
            if (mWidgetSettingModel != null) {
                // The size test guards the reads of daily indices 0 to 4 below, and entry 0 of the
                // hourly list supplies the current temperature.
                if (isDataExistsAndValid(appWidgetId, true, true) && mDailyForecastMap.get(appWidgetId).size() >= DRAWING_DAY_COUNT) {
                    List<DailyWeatherModel> dailyWeatherModelList = mDailyForecastMap.get(appWidgetId);
                    CurrentBaseWeatherModel currentBaseWeatherModel = mHourlyForecastMap.get(appWidgetId).get(0);
                    // The stored API index is used as an ordinal, so it must lie within
                    // WeatherApiEnum.values(). The chosen constant decides how temperatures and
                    // conditions are read from a daily model.
                    WeatherApiEnum apiEnum = WeatherApiEnum.values()[SharedPreferences.getIndexWeatherApi()];

                    mRemoteViews.setViewVisibility(R.id.no_data_text_view, View.GONE);
                    WidgetStyleEnum widgetStyleEnum = WidgetStyleEnum.getItemFromIndex(mWidgetSettingModel.getIndexStyle());
                    mRemoteViews.setImageViewResource(R.id.widget_back_layout, widgetStyleEnum.getBackgroundResource(mWidgetSettingModel.isWidgetBackRadius()));
                    // ImageView.setImageAlpha takes 0 (transparent) to 255 (opaque), taken from
                    // the widget's settings.
                    mRemoteViews.setInt(R.id.widget_back_layout, "setImageAlpha", mWidgetSettingModel.getAlphaBackground());

                    mRemoteViews.setTextViewText(R.id.current_location_text_view, mWidgetSettingModel.getCityname());


                    int day_index = 0;
                    String degree = context.getResources().getString(R.string.unit_degree);
                    // The row prints element 1 of the array first and element 0 second, each
                    // converted to the chosen unit and rounded. For example, converted values 21.6
                    // and 12.4 give "22° / 12°". Math.round on a double returns a long, which
                    // matches %d.
                    double[] minMaxTemp = apiEnum.getMinMaxTemp(dailyWeatherModelList.get(day_index));
                    mRemoteViews.setTextViewText(R.id.current_day_night_text_view,
                            String.format("%d%s / %d%s",
                                    Math.round(TempUnitsEnum.getConvertedValue(tempUnitIndex, minMaxTemp[1])),
                                    degree,
                                    Math.round(TempUnitsEnum.getConvertedValue(tempUnitIndex, minMaxTemp[0])),
                                    degree));


                    day_index = 1;
                    minMaxTemp = apiEnum.getMinMaxTemp(dailyWeatherModelList.get(day_index));
                    // Starts at the device's current time and is shifted one day ahead, so the
                    // label rows name tomorrow and the three days after it. Calendar.add rolls
                    // over month and year ends.
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_MONTH, day_index);
                    // "EEE" yields the short weekday name in the default locale. Each name then
                    // goes through TextUtils.firstSymbolToUpperCase.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE");

                    mRemoteViews.setTextViewText(R.id.second_day_text_view, TextUtils.firstSymbolToUpperCase(simpleDateFormat.format(calendar.getTimeInMillis())));
                    setWeatherConditionIcon(mRemoteViews, R.id.second_condition_image_view,
                            mWidgetSettingModel, apiEnum, dailyWeatherModelList.get(day_index));
                    mRemoteViews.setTextViewText(R.id.second_day_night_text_view,
                            String.format("%d%s / %d%s",
                                    Math.round(TempUnitsEnum.getConvertedValue(tempUnitIndex, minMaxTemp[1])),
                                    degree,
                                    Math.round(TempUnitsEnum.getConvertedValue(tempUnitIndex, minMaxTemp[0])),
                                    degree));

                    day_index = 2;
                    minMaxTemp = apiEnum.getMinMaxTemp(dailyWeatherModelList.get(day_index));
                    // Adds one day to the previous row's date rather than day_index, because
                    // calendar already carries the earlier offsets.
                    calendar.add(Calendar.DAY_OF_MONTH, 1);

                    mRemoteViews.setTextViewText(R.id.third_day_text_view, TextUtils.firstSymbolToUpperCase(simpleDateFormat.format(calendar.getTimeInMillis())));
                    setWeatherConditionIcon(mRemoteViews, R.id.third_condition_image_view,
                            mWidgetSettingModel, apiEnum, dailyWeatherModelList.get(day_index));
                    mRemoteViews.setTextViewText(R.id.third_day_night_text_view,
                            String.format("%d%s / %d%s",
                                    Math.round(TempUnitsEnum.getConvertedValue(tempUnitIndex, minMaxTemp[1])),
                                    degree,
                                    Math.round(TempUnitsEnum.getConvertedValue(tempUnitIndex, minMaxTemp[0])),
                                    degree));

                    day_index = 3;
                    minMaxTemp = apiEnum.getMinMaxTemp(dailyWeatherModelList.get(day_index));
                    calendar.add(Calendar.DAY_OF_MONTH, 1);

                    mRemoteViews.setTextViewText(R.id.fourth_day_text_view, TextUtils.firstSymbolToUpperCase(simpleDateFormat.format(calendar.getTimeInMillis())));
                    setWeatherConditionIcon(mRemoteViews, R.id.fourth_condition_image_view,
                            mWidgetSettingModel, apiEnum, dailyWeatherModelList.get(day_index));
                    mRemoteViews.setTextViewText(R.id.fourth_day_night_text_view,
                            String.format("%d%s / %d%s",
                                    Math.round(TempUnitsEnum.getConvertedValue(tempUnitIndex, minMaxTemp[1])),
                                    degree,
                                    Math.round(TempUnitsEnum.getConvertedValue(tempUnitIndex, minMaxTemp[0])),
                                    degree));

                    day_index = 4;
                    minMaxTemp = apiEnum.getMinMaxTemp(dailyWeatherModelList.get(day_index));
                    calendar.add(Calendar.DAY_OF_MONTH, 1);

                    mRemoteViews.setTextViewText(R.id.fifth_day_text_view, TextUtils.firstSymbolToUpperCase(simpleDateFormat.format(calendar.getTimeInMillis())));
                    setWeatherConditionIcon(mRemoteViews, R.id.fifth_condition_image_view,
                            mWidgetSettingModel, apiEnum, dailyWeatherModelList.get(day_index));
                    mRemoteViews.setTextViewText(R.id.fifth_day_night_text_view,
                            String.format("%d%s / %d%s",
                                    Math.round(TempUnitsEnum.getConvertedValue(tempUnitIndex, minMaxTemp[1])),
                                    degree,
                                    Math.round(TempUnitsEnum.getConvertedValue(tempUnitIndex, minMaxTemp[0])),
                                    degree));

                    // Every text view gets the same colour resource from the selected style.
                    mRemoteViews.setTextColor(R.id.current_location_text_view, context.getResources().getColor(widgetStyleEnum.getTextColorResource()));
                    mRemoteViews.setTextColor(R.id.current_temp_text_view, context.getResources().getColor(widgetStyleEnum.getTextColorResource()));
                    mRemoteViews.setTextColor(R.id.current_day_night_text_view, context.getResources().getColor(widgetStyleEnum.getTextColorResource()));

                    mRemoteViews.setTextColor(R.id.second_day_text_view, context.getResources().getColor(widgetStyleEnum.getTextColorResource()));
                    mRemoteViews.setTextColor(R.id.second_day_night_text_view, context.getResources().getColor(widgetStyleEnum.getTextColorResource()));

                    mRemoteViews.setTextColor(R.id.third_day_text_view, context.getResources().getColor(widgetStyleEnum.getTextColorResource()));
                    mRemoteViews.setTextColor(R.id.third_day_night_text_view, context.getResources().getColor(widgetStyleEnum.getTextColorResource()));

                    mRemoteViews.setTextColor(R.id.fourth_day_text_view, context.getResources().getColor(widgetStyleEnum.getTextColorResource()));
                    mRemoteViews.setTextColor(R.id.fourth_day_night_text_view, context.getResources().getColor(widgetStyleEnum.getTextColorResource()));

                    mRemoteViews.setTextColor(R.id.fifth_day_text_view, context.getResources().getColor(widgetStyleEnum.getTextColorResource()));
                    mRemoteViews.setTextColor(R.id.fifth_day_night_text_view, context.getResources().getColor(widgetStyleEnum.getTextColorResource()));

                    mRemoteViews.setViewVisibility(R.id.no_data_text_view, View.GONE);

                    // The current temperature comes from the single current-weather model held in
                    // the hourly map, not from the daily list.
                    mRemoteViews.setTextViewText(R.id.current_temp_text_view,
                            String.format("%d%s",
                                    Math.round(TempUnitsEnum.getConvertedValue(tempUnitIndex, currentBaseWeatherModel.getTemp())),
                                    context.getResources().getString(R.string.unit_degree)));
                    // The large icon is derived from daily entry 0 through getCurrentCondition for
                    // the active API. The icon set is picked by the widget's icon-style index.
                    mRemoteViews.setImageViewResource(R.id.current_condition_image_view,
                            WidgetStyleIconEnum.getIconsConstant(mWidgetSettingModel.getIndexStyleIcon()).
                                    getIdIcon(WeatherConditionEnum.getCurrentCondition(dailyWeatherModelList.get(0), apiEnum), true));
                }
                // Also runs when no data was drawn, so the widget stays tappable and is pushed
                // with whatever the cached views last held.
                mRemoteViews.setViewVisibility(R.id.widget_layout, View.VISIBLE);
                mRemoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetId, mRemoteViews);
            }
        }
    }

    /**
     * Dispatches broadcasts by action itself, with no super call. Enable, disable and delete are
     * delegated and return early. Connection, location and update actions fall through to one
     * shared redraw of all instances. Any other action is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, DailyForecastWidget.class);
        // The widget ids and mContext are refreshed before the null-intent check, so even an
        // ignored broadcast updates them.
        mIdWidgets = manager.getAppWidgetIds(provider);
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case "android.appwidget.action.INTERNET_CONNECTION": {
                // After setting the flag this case leaves the switch and reaches the shared redraw
                // below.
                mIsInternetConnection = true;
                break;
            }
            // A location change only triggers a redraw here; no per-widget data is reset first.
            case "action_location_changed":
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
                // A missing extra yields INVALID_APPWIDGET_ID, which is passed on inside a
                // one-element array.
                onDeleted(context, new int[]{intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)});
                return;
            }
            default:
                return;
        }
        // Redraws every instance of this provider, not only a widget named in the intent.
        if (mIdWidgets != null && mIdWidgets.length > 0) {
            onUpdate(context, manager, mIdWidgets);
        }
        // The alarm is rescheduled only on API 19 (KitKat) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WidgetUtils.refreshAlarm(context, DailyForecastWidget.class);
        }
    }

    /**
     * Each call returns a new callback with its own holder fields, so daily and current results
     * are combined only when both go to the same callback object.
     */
    @Override
    protected synchronized IWidgetLoadingDataCallback getIWidgetLoadingDataCallback() {
        return new IWidgetLoadingDataCallback() {

            // Last non-null current-weather model delivered to this callback; it stays null until
            // the detailed data arrives.
            private CurrentBaseWeatherModel currentBaseWeatherModel;

            // Last non-empty daily list delivered to this callback.
            private List<DailyWeatherModel> models;

            @Override
            public void localTimeDataLoaded(LocalTimeModel loadedData, int idWidget) {
            }

            @Override
            public void forecastWeatherDataLoaded(List<DailyWeatherModel> models, int idWidget) {
                // A null or empty list is ignored and any earlier held list is kept.
                if (models != null && models.size() > 0) {
                    this.models = models;
                    updateData(idWidget);
                }
            }

            @Override
            public void forecastWeatherDetailsedDataLoaded(List<CurrentBaseWeatherModel> loadedData, int idWidget) {
                // Only entry 0 is kept. A null first element is ignored like an empty list.
                if (loadedData != null && loadedData.size() > 0 && loadedData.get(0) != null) {
                    this.currentBaseWeatherModel = loadedData.get(0);
                    updateData(idWidget);
                }
            }

            @Override
            public void loadingFailed(int idWidget) {
                // Clears the stored update time for the widget and stops pending requests. The
                // maps and views are left as they were.
                resetModelUpdateTime(mContext, idWidget);
                if (mRequestQueue != null) mRequestQueue.stop();
            }

            // Proceeds only once both halves are held, whichever arrived first. A later delivery
            // of either half redraws again using the other held half. The current model is wrapped
            // in a one-element list because updateAppWidget reads entry 0.
            private synchronized void updateData(int idWidget) {
                if (models != null && currentBaseWeatherModel != null) {
                    if (mRequestQueue != null) mRequestQueue.stop();
                    updateModelUpdateTime(mContext, idWidget);
                    List<CurrentBaseWeatherModel> currentBaseWeatherModelList = new ArrayList<>();
                    currentBaseWeatherModelList.add(currentBaseWeatherModel);
                    mHourlyForecastMap.put(idWidget, currentBaseWeatherModelList);
                    mDailyForecastMap.put(idWidget, models);
                    // When mContext is null the maps are still filled, but no redraw happens from
                    // here.
                    if (mContext != null) {
                        AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
                        updateAppWidget(mContext, manager, idWidget);
                    }
                }
            }
        };
    }
}
