/*
 * Draws a home-screen widget showing the current weather description, a rounded temperature with
 * its unit label, a two-value temperature range and a feels-like temperature, styled from each
 * widget's stored settings. onReceive turns update, location and connectivity broadcasts into
 * onUpdate for every widget id placed for this provider. The loading callback collects a
 * current-weather item and a daily list, stores them in the inherited per-widget maps keyed by
 * widget id, and then calls updateAppWidget to redraw that one widget. Each id's RemoteViews is
 * cached in mapView and reused, so values set in one pass stay until they are overwritten.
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

import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.R;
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
import qualelix.weather.forecast.utils.WidgetUtils;

public class ThirdWidget extends AbstractBaseWidget {

    /**
     * Calls to this method on one widget object run one at a time, so the callback's redraw and a
     * broadcast-driven redraw cannot build views together.
     */
    @Override
    @SuppressLint({"DefaultLocale", "SimpleDateFormat"})
    protected synchronized void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                                int appWidgetId) {

        // Preferences are initialised first because the API index and the temperature unit below
        // are read from them.
        SharedPreferences.sharedPreferencesInit(context);

        // The stored API index picks an enum constant by position; an index outside the constant
        // range throws ArrayIndexOutOfBoundsException.
        WeatherApiEnum apiEnum = WeatherApiEnum.values()[SharedPreferences.getIndexWeatherApi()];

        // One RemoteViews per widget id is created on first use and cached, so later passes change
        // the same object and keep earlier values where nothing new is set.
        if (!mapView.containsKey(appWidgetId)) {
            mapView.put(appWidgetId, new RemoteViews(context.getPackageName(), R.layout.weather_third_widget));
        }
        RemoteViews mRemoteViews = mapView.get(appWidgetId);

        // Create an Intent to launch MainActivity
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);


        // The database helper is set from this context before the settings lookup; without a
        // helper or a DAO nothing is drawn or pushed.
        HelperFactory.setHelper(context);
        if (HelperFactory.getHelper() != null && HelperFactory.getHelper().getWidgetSettingDAO() != null) {
            WidgetSettingModel mWidgetSettingModel =
                    HelperFactory.getHelper().getWidgetSettingDAO().getWidgetSetting(appWidgetId);

            // A widget id with no stored settings row is left untouched: no views change and the
            // widget manager is not called.
            if (mWidgetSettingModel != null) {

                // When this check passes, element 0 of both the daily and hourly lists for this id
                // is read, so both lists must hold at least one item.
                if (isDataExistsAndValid(appWidgetId, true, true)) {

                    DailyWeatherModel dailyWeatherModel = mDailyForecastMap.get(appWidgetId).get(0);
                    CurrentBaseWeatherModel currentBaseWeatherModel = mHourlyForecastMap.get(appWidgetId).get(0);

                    mRemoteViews.setViewVisibility(R.id.no_data_text_view, View.GONE);

                    WidgetStyleEnum widgetStyleEnum = WidgetStyleEnum.getItemFromIndex(mWidgetSettingModel.getIndexStyle());

                    TempUnitsEnum tempUnitsEnum = TempUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsTemp());
                    // The same stored unit index is also kept as an int because the static
                    // getConvertedValue overload used below takes the index, not the enum.
                    int tempUnitIndex = SharedPreferences.getUnitsTemp();

                    double[] minMaxTemp = apiEnum.getMinMaxTemp(dailyWeatherModel);

                    String degreeString = context.getResources().getString(R.string.unit_degree);

                    // The background drawable depends on both the style and the rounded-corner
                    // flag; the alpha is applied through ImageView.setImageAlpha, which takes 0 to
                    // 255.
                    mRemoteViews.setImageViewResource(R.id.widget_back_layout,
                            widgetStyleEnum.getBackgroundResource(mWidgetSettingModel.isWidgetBackRadius()));
                    mRemoteViews.setInt(R.id.widget_back_layout, "setImageAlpha", mWidgetSettingModel.getAlphaBackground());

                    setWeatherConditionIcon(mRemoteViews, R.id.weather_icon_image_view,
                            mWidgetSettingModel, apiEnum, currentBaseWeatherModel);

                    //Style
                    mRemoteViews.setTextColor(R.id.description_text_view,
                            context.getResources().getColor(widgetStyleEnum.getTextColorResource()));
                    mRemoteViews.setTextColor(R.id.temp_text_view,
                            context.getResources().getColor(widgetStyleEnum.getTextColorResource()));
                    mRemoteViews.setTextColor(R.id.min_max_temp_text_view,
                            context.getResources().getColor(widgetStyleEnum.getTextColorResource()));
                    mRemoteViews.setTextColor(R.id.temp_unit_text_view,
                            context.getResources().getColor(widgetStyleEnum.getTextColorResource()));

                    mRemoteViews.setTextViewText(R.id.description_text_view, currentBaseWeatherModel.getDescription());
                    // Math.round returns a long, which matches %d; a converted 21.6 shows as 22
                    // and -0.5 as 0, because halves round toward positive infinity.
                    mRemoteViews.setTextViewText(R.id.temp_text_view, String.format("%d%s",
                            Math.round(TempUnitsEnum.getConvertedValue(tempUnitIndex, currentBaseWeatherModel.getTemp())),
                            context.getResources().getString(R.string.unit_degree)));
                    mRemoteViews.setTextViewText(R.id.temp_unit_text_view,
                            context.getResources().getString(tempUnitsEnum.getStringShortUnitRes()));
                    // Element 1 of the range array is printed before element 0, followed by the
                    // real-feel label and the feels-like value, each rounded and followed by the
                    // degree string; converted values 18.4, 9.7 and 16.5 give 18, 10 and 17.
                    mRemoteViews.setTextViewText(R.id.min_max_temp_text_view, String.format("%d%s/%d%s %s %d%s",
                            Math.round(TempUnitsEnum.getConvertedValue(tempUnitIndex, minMaxTemp[1])), degreeString,
                            Math.round(TempUnitsEnum.getConvertedValue(tempUnitIndex, minMaxTemp[0])),
                            degreeString, context.getResources().getString(R.string.realfeel_text),
                            Math.round(TempUnitsEnum.getConvertedValue(tempUnitIndex, currentBaseWeatherModel.getFeelTemp())),
                            degreeString));
                }

                // Widget 's touch handling
                mRemoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetId, mRemoteViews);

            }
        }
    }

    /**
     * Handles every broadcast itself: it saves the context for the loading callback and reads all
     * widget ids of this provider before switching on the action.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisAppWidgetComponentName =
                new ComponentName(context, ThirdWidget.class);
        mIdWidgets = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);

        if (intent != null && intent.getAction() != null) {

            switch (intent.getAction()) {
                // A location change, a system update request and the connectivity action share one
                // path; only the connectivity action sets mIsInternetConnection, and it does so
                // before onUpdate runs.
                case "action_location_changed":
                case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                case "android.appwidget.action.INTERNET_CONNECTION":
                    if (intent.getAction().equals("android.appwidget.action.INTERNET_CONNECTION"))
                        mIsInternetConnection = true;
                    // With no placed widgets onUpdate is skipped, but the alarm is still refreshed
                    // on API 19 and above.
                    if (mIdWidgets != null && mIdWidgets.length > 0)
                        onUpdate(context, appWidgetManager, mIdWidgets);
                    // If API >= 19, refresh alarm
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) WidgetUtils.refreshAlarm(context, ThirdWidget.class);
                    break;
                case AppWidgetManager.ACTION_APPWIDGET_ENABLED:
                    onEnabled(context);
                    break;
                case AppWidgetManager.ACTION_APPWIDGET_DISABLED:
                    onDisabled(context);
                    break;
                case AppWidgetManager.ACTION_APPWIDGET_DELETED:
                    // The single deleted id is wrapped in an array; if the extra is absent,
                    // INVALID_APPWIDGET_ID is passed on.
                    onDeleted(context, new int[]{intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)});
                    break;
            }
        }
    }

    @Override
    protected IWidgetLoadingDataCallback getIWidgetLoadingDataCallback() {
        // The callback keeps the latest results in its own fields, so the two loads may finish in
        // either order and the one that completes the pair triggers the redraw; a later single
        // load reuses the other stored value.
        return new IWidgetLoadingDataCallback() {

            private CurrentBaseWeatherModel mCurrentBaseWeatherModel;
            private List<DailyWeatherModel> mDailyWeatherModels;

            @Override
            public void forecastWeatherDataLoaded(List<DailyWeatherModel> loadedData, int idWidget) {

                // Null or empty lists, or a null first element, are ignored and cause no redraw;
                // the whole daily list is kept, though only element 0 is drawn.
                if (loadedData != null && loadedData.size() > 0
                        && loadedData.get(0) != null) {
                    mDailyWeatherModels = loadedData;
                    updateData(idWidget);
                }
            }

            @Override
            public void localTimeDataLoaded(LocalTimeModel loadedData, int idWidget) {}

            @Override
            public void forecastWeatherDetailsedDataLoaded(List<CurrentBaseWeatherModel> loadedData, int idWidget) {

                if (loadedData != null && loadedData.size() > 0
                        && loadedData.get(0) != null) {
                    mCurrentBaseWeatherModel = loadedData.get(0);
                    updateData(idWidget);
                }
            }

            @Override
            public void loadingFailed(int idWidget) {
                // On failure this id's stored update time is reset and queued requests are
                // stopped; nothing is redrawn, so the widget keeps its previous views.
                resetModelUpdateTime(mContext, idWidget);
                if (mRequestQueue != null) mRequestQueue.stop();
            }

            private synchronized void updateData(int idWidget) {

                if (mCurrentBaseWeatherModel == null || mDailyWeatherModels == null) return;
                // Once both halves are present, queued requests are stopped, the update time is
                // recorded and the data goes into the maps that updateAppWidget reads.
                if (mRequestQueue != null) mRequestQueue.stop();

                updateModelUpdateTime(mContext, idWidget);

                List<CurrentBaseWeatherModel> currentBaseWeatherModelList = new ArrayList<>();
                currentBaseWeatherModelList.add(mCurrentBaseWeatherModel);

                // The current item is wrapped in a one-element list so that updateAppWidget finds
                // it as element 0 of the hourly map.
                mHourlyForecastMap.put(idWidget, currentBaseWeatherModelList);
                mDailyForecastMap.put(idWidget, mDailyWeatherModels);

                // mContext comes from onReceive; if it is still null the maps are filled but no
                // redraw happens.
                if (mContext != null) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
                    updateAppWidget(mContext, appWidgetManager, idWidget);
                }
            }
        };
    }
}
