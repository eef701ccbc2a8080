/*
 * Draws a one-temperature widget from the first hourly forecast entry cached for each widget id,
 * and keeps it current from broadcasts. onReceive records the context and the current widget ids,
 * then runs the inherited onUpdate for update and connection broadcasts and rearms the refresh
 * alarm. The loading callback stores fresh data in mHourlyForecastMap before calling
 * updateAppWidget, because updateAppWidget reads only that map and never loads anything itself.
 * updateAppWidget is synchronized, so a render started by a broadcast and one started by the
 * callback on the same instance cannot interleave.
 */
package qualelix.weather.forecast.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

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

public class FourthWeatherWidget extends AbstractBaseWidget {

    @Override
    @SuppressLint({"DefaultLocale", "SimpleDateFormat"})
    protected synchronized void updateAppWidget(Context pContext, AppWidgetManager pAppWidgetManager,
                                                int pAppWidgetId) {
        SharedPreferences.sharedPreferencesInit(pContext);
        // The stored API index is used directly as an array index, so a value outside the enum's
        // range throws ArrayIndexOutOfBoundsException.
        WeatherApiEnum mWeatherApiEnum = WeatherApiEnum.values()[SharedPreferences.getIndexWeatherApi()];
        // One RemoteViews per widget id is built once and reused on later passes, so settings
        // applied in earlier renders stay on it.
        if (!mapView.containsKey(pAppWidgetId)) {
            mapView.put(pAppWidgetId, new RemoteViews(pContext.getPackageName(), R.layout.weather_fourth_widget));
        }
        RemoteViews mRemoteViews = mapView.get(pAppWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(pContext, 0,
                new Intent(pContext, MainActivity.class), 0);
        HelperFactory.setHelper(pContext);
        // Nothing is pushed to the launcher unless the database helper, its DAO and a stored
        // setting for this id all exist.
        if (HelperFactory.getHelper() != null && HelperFactory.getHelper().getWidgetSettingDAO() != null) {
            WidgetSettingModel mWidgetSettingModel = HelperFactory.getHelper().getWidgetSettingDAO()
                    .getWidgetSetting(pAppWidgetId);
            if (mWidgetSettingModel != null) {
                // display weather data if it exists and is valid
                if (isDataExistsAndValid(pAppWidgetId, true, false)) {
                    // Reading index 0 is only reached after isDataExistsAndValid has passed for
                    // this id.
                    CurrentBaseWeatherModel currentBaseWeatherModel = mHourlyForecastMap.get(pAppWidgetId).get(0);
                    WidgetStyleEnum mWidgetStyleEnum = WidgetStyleEnum.getItemFromIndex(mWidgetSettingModel.getIndexStyle());
                    int tempUnitIndex = SharedPreferences.getUnitsTemp();

                    mRemoteViews.setImageViewResource(R.id.widget_back_layout,
                            mWidgetStyleEnum.getBackgroundResource(mWidgetSettingModel.isWidgetBackRadius()));
                    mRemoteViews.setInt(R.id.widget_back_layout, "setImageAlpha",
                            mWidgetSettingModel.getAlphaBackground());
                    setWeatherConditionIcon(mRemoteViews, R.id.weather_icon_image_view, mWidgetSettingModel, mWeatherApiEnum, currentBaseWeatherModel);
                    mRemoteViews.setTextColor(R.id.temp_text_view,
                            pContext.getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
                    // The converted temperature is rounded and followed by the unit_degree string,
                    // so a converted 21.6 is shown as "22" plus that string.
                    mRemoteViews.setTextViewText(R.id.temp_text_view, String.format("%d%s",
                            Math.round(TempUnitsEnum.getConvertedValue(tempUnitIndex, currentBaseWeatherModel.getTemp())),
                            pContext.getResources().getString(R.string.unit_degree)));
                }
                // This runs even when the data check fails, so the widget still opens MainActivity
                // and shows whatever the cached RemoteViews last held.
                mRemoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
                pAppWidgetManager.updateAppWidget(pAppWidgetId, mRemoteViews);
            }
        }
    }

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        // Stored so the loading callback, which has no context parameter, can render later.
        this.mContext = pContext;
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(pContext);
        ComponentName widgetName = new ComponentName(pContext, FourthWeatherWidget.class);
        // The id list is re-read on every broadcast so added or removed widgets are picked up.
        mIdWidgets = widgetManager.getAppWidgetIds(widgetName);
        if (pIntent != null && pIntent.getAction() != null) {
            switch (pIntent.getAction()) {
                // A connection broadcast sets the flag and then falls out of the switch into the
                // full update below.
                case "android.appwidget.action.INTERNET_CONNECTION":
                    mIsInternetConnection = true;
                    break;
                case "action_location_changed":
                case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                    break;
                // Lifecycle actions are handed to their handlers and return early, skipping the
                // update and the alarm refresh.
                case AppWidgetManager.ACTION_APPWIDGET_ENABLED:
                    onEnabled(pContext);
                    return;
                case AppWidgetManager.ACTION_APPWIDGET_DISABLED:
                    onDisabled(pContext);
                    return;
                case AppWidgetManager.ACTION_APPWIDGET_DELETED:
                    // If the extra is missing, INVALID_APPWIDGET_ID is passed to onDeleted.
                    onDeleted(pContext, new int[]{pIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)});
                    return;
                // Any other action is ignored, with no update and no alarm change.
                default:
                    return;
            }
            //update all widget
            if (mIdWidgets != null && mIdWidgets.length > 0) {
                onUpdate(pContext, widgetManager, mIdWidgets);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WidgetUtils.refreshAlarm(pContext, FourthWeatherWidget.class);
            }
        }
    }

    // callback onendLoading weather data (forecast or current weather)
    @Override
    protected synchronized IWidgetLoadingDataCallback getIWidgetLoadingDataCallback() {
        // Only the detailed forecast result is used; the daily forecast and local time results are
        // ignored for this widget.
        return new IWidgetLoadingDataCallback() {

            @Override
            public void forecastWeatherDataLoaded(List<DailyWeatherModel> loadedData, int idWidget) {

            }

            @Override
            public void localTimeDataLoaded(LocalTimeModel loadedData, int idWidget) {

            }

            @Override
            public void forecastWeatherDetailsedDataLoaded(List<CurrentBaseWeatherModel> loadedData, int idWidget) {
                // The queue is stopped before the data is checked, so even an empty result ends
                // the pending requests.
                if (mRequestQueue != null) {
                    mRequestQueue.stop();
                }
                if (loadedData != null && loadedData.size() > 0 && loadedData.get(0) != null) {
                    updateModelUpdateTime(mContext, idWidget);
                    mHourlyForecastMap.put(idWidget, loadedData);

                    // The check is on the whole id list being non-empty, yet only the widget whose
                    // data arrived is redrawn.
                    if (mContext != null && mIdWidgets != null && mIdWidgets.length > 0) {
                        AppWidgetManager widgetManager = AppWidgetManager.getInstance(mContext);
                        updateAppWidget(mContext, widgetManager, idWidget);
                    }
                }
            }

            @Override
            public void loadingFailed(int idWidget) {
                // A failed load clears the update time through resetModelUpdateTime and stops the
                // queue; it does not redraw.
                resetModelUpdateTime(mContext, idWidget);
                if (mRequestQueue != null) {
                    mRequestQueue.stop();
                }
            }
        };
    }
}
