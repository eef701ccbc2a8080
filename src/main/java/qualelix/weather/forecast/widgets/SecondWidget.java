/*
 * Draws a widget showing the condition icon, description, temperature, city, week day and time
 * from the first hourly entry cached for each widget id, plus settings and refresh buttons. A tap
 * on refresh returns to onReceive as "action_appwidget_five_refresh", which resets that widget's
 * update time and runs a frame animation; when it ends, all widgets update and the alarm is
 * rearmed. While the animation runs, updateAppWidget shows the current frame instead of re-binding
 * click intents. The loading callback joins weather and local-time results, which may arrive in
 * either order, and writes them to mHourlyForecastMap and mLocalTimeMap before redrawing.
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
import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.activities.MainActivity;
import qualelix.weather.forecast.activities.SecondWidgetConfigurateActivityNew;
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
import qualelix.weather.forecast.utils.TextUtils;
import qualelix.weather.forecast.utils.TimeUtils;
import qualelix.weather.forecast.utils.WidgetAnimationUtils;
import qualelix.weather.forecast.utils.WidgetUtils;

public class SecondWidget extends AbstractBaseWidget {

    @Override
    @SuppressLint({"DefaultLocale", "SimpleDateFormat"})
    protected synchronized void updateAppWidget(Context pContext, AppWidgetManager pAppWidgetManager,
                                                int pAppWidgetId) {

        SharedPreferences.sharedPreferencesInit(pContext);
        // An out-of-range stored API index throws ArrayIndexOutOfBoundsException here.
        WeatherApiEnum mWeatherApiEnum = WeatherApiEnum.values()[SharedPreferences.getIndexWeatherApi()];

        // RemoteViews are cached per widget id, so views hidden or intents bound in one pass stay
        // in place on the next.
        if (!mapView.containsKey(pAppWidgetId)) {
            mapView.put(pAppWidgetId, new RemoteViews(pContext.getPackageName(), R.layout.weather_second_widget));
        }

        RemoteViews mRemoteViews = mapView.get(pAppWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(pContext, 0,
                new Intent(pContext, MainActivity.class), 0);
        HelperFactory.setHelper(pContext);
        if (HelperFactory.getHelper() != null && HelperFactory.getHelper().getWidgetSettingDAO() != null) {
            WidgetSettingModel mWidgetSettingModel = HelperFactory.getHelper().getWidgetSettingDAO()
                    .getWidgetSetting(pAppWidgetId);
            if (mWidgetSettingModel != null) {
                // display weather data if it exists and is valid
                if (isDataExistsAndValid(pAppWidgetId, true, false)) {
                    CurrentBaseWeatherModel currentBaseWeatherModel = mHourlyForecastMap.get(pAppWidgetId).get(0);
                    // This may be null when no local-time result was stored; the time branch below
                    // falls back to the device clock.
                    LocalTimeModel localTimeModel = mLocalTimeMap.get(pAppWidgetId);

                    // The no-data label is hidden only on this path; a failed data check leaves
                    // its visibility as it was.
                    mRemoteViews.setViewVisibility(R.id.no_data_text_view, View.GONE);
                    WidgetStyleEnum mWidgetStyleEnum = WidgetStyleEnum.getItemFromIndex(mWidgetSettingModel.getIndexStyle());
                    // The same stored unit index is read twice: the enum gives the label resource,
                    // the raw index drives the conversion.
                    TempUnitsEnum mTempUnitsEnum = TempUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsTemp());
                    int tempUnitIndex = SharedPreferences.getUnitsTemp();

                    mRemoteViews.setImageViewResource(R.id.widget_back_layout,
                            mWidgetStyleEnum.getBackgroundResource(mWidgetSettingModel.isWidgetBackRadius()));
                    mRemoteViews.setInt(R.id.widget_back_layout, "setImageAlpha",
                            mWidgetSettingModel.getAlphaBackground());
                    mRemoteViews.setTextColor(R.id.description_text_view,
                            pContext.getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
                    setWeatherConditionIcon(mRemoteViews, R.id.weather_icon_image_view, mWidgetSettingModel, mWeatherApiEnum, currentBaseWeatherModel);

                    mRemoteViews.setTextColor(R.id.temp_text_view,
                            pContext.getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
                    mRemoteViews.setTextColor(R.id.time_text_view,
                            pContext.getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
                    mRemoteViews.setTextColor(R.id.week_day_text_view,
                            pContext.getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
                    mRemoteViews.setTextColor(R.id.current_location_text_view,
                            pContext.getResources().getColor(mWidgetStyleEnum.getTextColorResource()));
                    mRemoteViews.setTextViewText(R.id.description_text_view, currentBaseWeatherModel.getDescription());
                    // The converted value is rounded and followed by the unit's string resource,
                    // so a converted 21.6 is shown as "22" plus that label.
                    mRemoteViews.setTextViewText(R.id.temp_text_view, String.format("%d%s",
                            Math.round(TempUnitsEnum.getConvertedValue(tempUnitIndex, currentBaseWeatherModel.getTemp())),
                            pContext.getResources().getString(mTempUnitsEnum.getStringResValue())));
                    mRemoteViews.setTextViewText(R.id.current_location_text_view, mWidgetSettingModel.getCityname());

                    // The week day always comes from the device clock, even when the time shown
                    // below is the location's local time, so the two can disagree near midnight.
                    String weekDayPattern = "EEEE";
                    SimpleDateFormat weekDayFormat = new SimpleDateFormat(weekDayPattern);
                    String weekDay = weekDayFormat.format(System.currentTimeMillis());
                    // The time pattern is the string resource chosen by the stored time-format
                    // index.
                    String timePattern = pContext.getResources().getString(
                            TimeFormatEnum.getItemFromIndex(SharedPreferences.getTimeFormatIndex()).getResTimeFormatPattern());
                    String localTime;
                    if (mWeatherApiEnum == WeatherApiEnum.OPENWEATHERMAP || localTimeModel == null) {
                        // device time if the api is openweathermap or there is no local time data
                        localTime = new SimpleDateFormat(timePattern).format(System.currentTimeMillis());
                    } else {
                        // local time of the location
                        localTime = TimeUtils.getLocalTime(localTimeModel, timePattern);
                    }
                    mRemoteViews.setTextViewText(R.id.time_text_view, localTime);
                    // "EEEE" gives the full day name in the default locale, and its first letter
                    // is then made upper case.
                    mRemoteViews.setTextViewText(R.id.week_day_text_view, TextUtils.firstSymbolToUpperCase(weekDay));
                }


                // This branch runs when animation frames redraw the widget, so the refresh icon
                // shows the current frame and the existing click intents are left untouched.
                if (mWidgetAnimationUtils != null && mWidgetAnimationUtils.isAnimationRunning()) {
                    //show current animation frame
                    mRemoteViews.setImageViewResource(R.id.refresh_image_view,
                            mWidgetAnimationUtils.getCurrentFrameResource());
                } else {
                    // no animation running
                    mRemoteViews.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
                    // The settings icon opens the configuration activity for this specific widget
                    // id.
                    mRemoteViews.setOnClickPendingIntent(R.id.setting_image_view,
                            WidgetUtils.getPendingIntentConfigurationActivity(pContext,
                                    SecondWidgetConfigurateActivityNew.class, pAppWidgetId));

                    // The refresh icon sends a broadcast back to this class carrying the widget
                    // id, which onReceive handles in its first case.
                    mRemoteViews.setOnClickPendingIntent(R.id.refresh_image_view,
                            WidgetUtils.getPendingIntentToWidget(pContext,
                                    SecondWidget.class, "action_appwidget_five_refresh", pAppWidgetId));
                    mRemoteViews.setOnClickPendingIntent(R.id.image, pendingIntent);
                    // Resetting to the first frame shows the idle refresh icon once the animation
                    // is over.
                    mRemoteViews.setImageViewResource(R.id.refresh_image_view, FRAME_IDS[0]);
                }
                // The push happens whether or not valid data was found, so the buttons stay usable
                // without data.
                pAppWidgetManager.updateAppWidget(pAppWidgetId, mRemoteViews);
            }
        }
    }

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        this.mContext = pContext;
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(pContext);
        ComponentName widgetName = new ComponentName(pContext, SecondWidget.class);
        // The id list is refreshed on each broadcast, and the animation is built or reinitialised
        // with it.
        mIdWidgets = widgetManager.getAppWidgetIds(widgetName);
        if (pIntent != null && pIntent.getAction() != null) {
            switch (pIntent.getAction()) {
                case "action_appwidget_five_refresh":
                    //request refresh data and start animation for this type widget
                    int mWidgetId = pIntent.getIntExtra("id", -1);
                    resetModelUpdateTime(pContext, mWidgetId);
                    // The animation helper is created once per instance; its done listener keeps
                    // the context and widget manager of the broadcast that created it.
                    if (mWidgetAnimationUtils == null) {
                        //init animation
                        mWidgetAnimationUtils = new WidgetAnimationUtils(pContext,
                                mIdWidgets, FRAME_IDS, this);
                        mWidgetAnimationUtils.setDoneListener(new WidgetAnimationUtils.OnDoneListener() {
                            @Override
                            public void onDone() {
                                //update all widget after animation is done
                                if (mIdWidgets != null && mIdWidgets.length > 0) {
                                    // The full update runs only after the animation finishes, not
                                    // when the refresh tap arrives.
                                    onUpdate(pContext, widgetManager, mIdWidgets);
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    WidgetUtils.refreshAlarm(pContext, SecondWidget.class);
                                }
                            }
                        });
                    } else {
                        //reinit animation
                        mWidgetAnimationUtils.reinit(mIdWidgets);
                    }
                    mWidgetAnimationUtils.startAnimation();
                    // Returning here skips the immediate update below; onDone performs it.
                    return;
                case "android.appwidget.action.INTERNET_CONNECTION":
                    // There is no break, so a connection broadcast also goes through the location
                    // case and resets the widget named by an "id" extra, if one is present.
                    mIsInternetConnection = true;
                case "action_location_changed":
                    // The Integer.MIN_VALUE default is never used, because the extra's presence is
                    // checked first.
                    if (pIntent.hasExtra("id")) {
                        //reset data of this widget
                        resetData(pIntent.getIntExtra("id", Integer.MIN_VALUE));
                    }
                    break;
                case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                    break;
                // Lifecycle actions go to their handlers and return without an update or alarm
                // refresh.
                case AppWidgetManager.ACTION_APPWIDGET_ENABLED:
                    onEnabled(pContext);
                    return;
                case AppWidgetManager.ACTION_APPWIDGET_DISABLED:
                    onDisabled(pContext);
                    return;
                case AppWidgetManager.ACTION_APPWIDGET_DELETED:
                    onDeleted(pContext, new int[]{pIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)});
                    return;
                // Unrecognised actions are dropped.
                default:
                    return;
            }
            //update all widget
            if (mIdWidgets != null && mIdWidgets.length > 0) {
                onUpdate(pContext, widgetManager, mIdWidgets);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WidgetUtils.refreshAlarm(pContext, SecondWidget.class);
            }
        }
    }

    @Override
    protected synchronized IWidgetLoadingDataCallback getIWidgetLoadingDataCallback() {
        return new IWidgetLoadingDataCallback() {
            // These fields belong to each callback object and let the weather and local-time
            // results, arriving separately, be combined.
            private CurrentBaseWeatherModel currentBaseWeatherModel;
            private LocalTimeModel mLocalTimeModel;

            @Override
            public void forecastWeatherDataLoaded(List<DailyWeatherModel> loadedData, int idWidget) {

            }

            @Override
            public void localTimeDataLoaded(LocalTimeModel loadedData, int idWidget) {
                // A local time that arrives before the weather is only held; nothing is stored or
                // drawn until a weather result exists.
                mLocalTimeModel = loadedData;
                updateData(idWidget);
            }

            @Override
            public void forecastWeatherDetailsedDataLoaded(List<CurrentBaseWeatherModel> loadedData, int idWidget) {
                if (loadedData != null && loadedData.size() > 0 && loadedData.get(0) != null) {
                    // Only the first entry is kept, so the map later holds a one-element list.
                    currentBaseWeatherModel = loadedData.get(0);
                    updateData(idWidget);
                }
            }

            @Override
            public void loadingFailed(int idWidget) {
                // Failure clears the update time and stops the queue, but any partly held results
                // stay in the callback's fields.
                resetModelUpdateTime(mContext, idWidget);
                if (mRequestQueue != null) {
                    mRequestQueue.stop();
                }
            }

            // This runs after each arrival once weather exists. If weather comes first it is
            // stored with a null local time, and a later local time stores and redraws again with
            // both.
            private synchronized void updateData(int pIdWidget) {
                if (currentBaseWeatherModel != null) {
                    // The queue is stopped on the first usable result, so a local-time request
                    // still pending at that point may be cancelled.
                    if (mRequestQueue != null) {
                        mRequestQueue.stop();
                    }
                    updateModelUpdateTime(mContext, pIdWidget);
                    List<CurrentBaseWeatherModel> currentBaseWeatherModelList = new ArrayList<>();
                    currentBaseWeatherModelList.add(currentBaseWeatherModel);
                    mHourlyForecastMap.put(pIdWidget, currentBaseWeatherModelList);
                    // A null local time is stored as is, which makes updateAppWidget use device
                    // time.
                    mLocalTimeMap.put(pIdWidget, mLocalTimeModel);

                    // mContext comes from the last onReceive; without it the data is stored but
                    // not drawn.
                    if (mContext != null) {
                        AppWidgetManager widgetManager = AppWidgetManager.getInstance(mContext);
                        updateAppWidget(mContext, widgetManager, pIdWidget);
                    }
                }
            }
        };
    }
}
