/*
 * Shows the main weather screen by copying the data held by the host activity (hourly and daily
 * lists, sunset, local time, air pollution and moon phase) into themed views and horizontal lists.
 * onCreateView inflates the layout, and initView binds views, builds the adapters, handlers and
 * listeners, applies the theme, then draws whatever data is already cached. A pull-to-refresh, or
 * a resume while the user-visible hint is set, arms a ten-second timeout and asks the host to
 * refresh. The host answers through updateSuccessful or updateFailure, which cancel that timeout
 * and redraw. While the fragment is resumed, a one-minute ticker keeps the "last updated" label
 * current; mIsUpdatedDone records whether any update has finished.
 */
package qualelix.weather.forecast.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.adapters.DailyWeatherRecyclerViewAdapter;
import qualelix.weather.forecast.adapters.RainRecyclerViewAdapter;
import qualelix.weather.forecast.adapters.WeatherRecyclerViewAdapter;
import qualelix.weather.forecast.adapters.WindRecyclerViewAdapter;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.enums.AirPollutionEnum;
import qualelix.weather.forecast.enums.DistanceUnitsEnum;
import qualelix.weather.forecast.enums.FragmentEnum;
import qualelix.weather.forecast.enums.MoonPhasesEnum;
import qualelix.weather.forecast.enums.PressureUnitsEnum;
import qualelix.weather.forecast.enums.TempUnitsEnum;
import qualelix.weather.forecast.enums.TimeFormatEnum;
import qualelix.weather.forecast.enums.VisibilityStateEnum;
import qualelix.weather.forecast.enums.WeatherApiEnum;
import qualelix.weather.forecast.enums.WeatherConditionEnum;
import qualelix.weather.forecast.enums.WindDirectionEnum;
import qualelix.weather.forecast.enums.WindSpeedEnum;
import qualelix.weather.forecast.enums.WindUnitsEnum;
import qualelix.weather.forecast.models.AirPollutionModel;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.models.HeaderIconsSetModel;
import qualelix.weather.forecast.models.LocalTimeModel;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.models.MoonPhasesModel;
import qualelix.weather.forecast.models.SunsetModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.CollectionUtils;
import qualelix.weather.forecast.utils.EventSenderUtils;
import qualelix.weather.forecast.utils.TimeUtils;
import qualelix.weather.forecast.views.AirPollutionView;
import qualelix.weather.forecast.views.PrecipitationGraphView;
import qualelix.weather.forecast.views.SunsetView;

/**
 * Acts both as the refresh listener of the swipe layout and as the shared click listener of the
 * rate, share, forecast and map blocks, with onClick dispatching on view id.
 */
public class WeatherFragment extends BaseWeatherFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Interval of 60 * 1000 = 60000 ms (one minute) that mLastUpdateTimeRunnable waits before it
     * runs again.
     */
    public static final long LAST_UPDATE_TIME_REFRESHING_DELAY = 60 * 1000L;

    /**
     * Taken once when the view is built, so it holds the date of view creation rather than the
     * date of the latest redraw.
     */
    private Calendar mCurrentCalendar;
    /**
     * False until updateSuccessful or updateFailure runs; while false, updateWeatherData leaves
     * the current-date header alone and reveals the hourly header list only if the user-visible
     * hint is off.
     */
    private boolean mIsUpdatedDone;

    private ScrollView mScrollView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mCurrentDateTextView;
    private TextView mLastUpdateTimeTextView;
    private TextView mGraphNaTextView;
    private ImageView mHeaderTopImageView;
    private TextView mTempTextView;
    private TextView mTempUnitTextView;
    private TextView mDescriptionTextView;
    private TextView mMinMaxTempTextView;
    private TextView mHumidityTextView;
    private TextView mPressureTextView;
    private TextView mCloudsTextView;
    private TextView mRealFeelTextView;
    private TextView mDewPointTextView;
    private TextView mUvIndexTextView;

    private ImageView mWindArrowImageView;
    private TextView mWindSpeedTextView;
    private TextView mWindUnitTextView;
    private TextView mWindDirectionTextView;
    private TextView mStateWindTextView;

    private TextView mVisibilityDistanceTextView;
    private TextView mVisibilityUnitsTextView;
    private TextView mVisibilityDescriptionTextView;

    private TextView mDailyRainVolumeTextView;
    private TextView mSunriseTextView;
    private TextView mSunsetTextView;
    private TextView mDawnTextView;
    private TextView mSolarNoonTextView;
    private TextView mDuskTextView;
    private TextView mDayLenghtTextView;
    private TextView mTimeBeforeSunsetTextView;

    private TextView mAirPollutionTextView;
    private TextView mAirPollutionTitleTextView;
    private TextView mAirPollutionDescriptionTextView;
    private TextView mPmTwoFiveTextView;
    private TextView mNoTwoTextView;
    private TextView mCoTextView;
    private TextView mPmTenTextView;
    private TextView mSoTwoTextView;
    private TextView mOThreeTextView;
    private TextView mStationNameTextView;

    private TextView mMoonPhaseValueTextView;
    private TextView mMoonPhaseDescriptionTextView;
    private ImageView mMoonPhaseImageView;

    private TextView mNullDataTextView;
    private LinearLayout mInfoLayout;

    private RecyclerView mTodayWeatherRecyclerView;
    private RecyclerView mWindRecyclerView;
    private WeatherRecyclerViewAdapter mTodayWeatherRecyclerViewAdapter;
    private WindRecyclerViewAdapter mWindRecyclerViewAdapter;
    private RainRecyclerViewAdapter mRainRecyclerViewAdapter;
    private DailyWeatherRecyclerViewAdapter mDailyWeatherRecyclerViewAdapter;

    private SunsetView mSunsetView;
    private PrecipitationGraphView mPrecipitationGraphView;
    private AirPollutionView mAirPollutionView;

    /**
     * Both handlers are created in initView on the thread that builds the view, so their runnables
     * touch views on that same thread.
     */
    private Handler mRefreshHandler;
    private Runnable mRefreshRunnable;
    private Handler mLastUpdateTimeHandler;
    private Runnable mLastUpdateTimeRunnable;

    /**
     * One-shot flags that make the wind and sunset animations run only the first time their views
     * scroll into sight for this view instance.
     */
    private boolean mIsWindAnimationShown;
    private boolean mIsSunsetAnimationShown;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null root, so layout params on its root element are not
        // resolved against the container; the returned view is attached by the framework
        // afterwards.
        mCurrentView = inflater.inflate(R.layout.fragment_weather, null);
        // initView has to run before the view is returned, because it binds every field that later
        // lifecycle callbacks (onResume, onStop, onDestroyView) use without null checks.
        initView();
        return mCurrentView;
    }

    @Override
    protected void initView() {
        // Records an analytics event for arriving at this screen from the fragment stored in
        // EventSenderUtils.prevFragment.
        EventSenderUtils.sendEventOpenFrom(EventSenderUtils.prevFragment, mMainActivity.getCurrentFragmentEnum().toString());

        // Must happen before updateWeatherData at the end of this method, which reads the header
        // icon set through HelperFactory.getHelper().
        HelperFactory.setHelper(mMainActivity);

        // The flags are reset on every view creation, so a rebuilt view replays its animations and
        // waits again for a finished update before showing the date header.
        mCurrentCalendar = Calendar.getInstance();
        mIsWindAnimationShown = false;
        mIsSunsetAnimationShown = false;
        mIsUpdatedDone = false;

        mSwipeRefreshLayout = (SwipeRefreshLayout) mCurrentView.findViewById(R.id.swipe_refresh_layout);
        mScrollView = (ScrollView) mCurrentView.findViewById(R.id.scroll_view);
        LinearLayout mRateUsLayout = (LinearLayout) mCurrentView.findViewById(R.id.rate_us_layout);
        LinearLayout mShareLayout = (LinearLayout) mCurrentView.findViewById(R.id.share_layout);

        mHeaderTopImageView = (ImageView) mCurrentView.findViewById(R.id.header_top_image_view);
        mInfoLayout = (LinearLayout) mCurrentView.findViewById(R.id.info_layout);
        mNullDataTextView = (TextView) mCurrentView.findViewById(R.id.no_data_text_view);
        mCurrentDateTextView = (TextView) mCurrentView.findViewById(R.id.current_date_text_view);
        mLastUpdateTimeTextView = (TextView) mCurrentView.findViewById(R.id.last_update_time_text_view);
        mMinMaxTempTextView = (TextView) mCurrentView.findViewById(R.id.min_max_temp);
        mTempTextView = (TextView) mCurrentView.findViewById(R.id.current_temp_text_view);
        mTempUnitTextView = (TextView) mCurrentView.findViewById(R.id.temp_unit);
        mDescriptionTextView = (TextView) mCurrentView.findViewById(R.id.description_text_view);
        mHumidityTextView = (TextView) mCurrentView.findViewById(R.id.humidity_text_view);
        mVisibilityDistanceTextView = (TextView) mCurrentView.findViewById(R.id.visibility_distance_text_view);
        mVisibilityUnitsTextView = (TextView) mCurrentView.findViewById(R.id.visibility_units_text_view);
        mVisibilityDescriptionTextView = (TextView) mCurrentView.findViewById(R.id.visibility_description_text_view);
        mPressureTextView = (TextView) mCurrentView.findViewById(R.id.pressure_text_view);
        mCloudsTextView = (TextView) mCurrentView.findViewById(R.id.clouds_text_view);
        mRealFeelTextView = (TextView) mCurrentView.findViewById(R.id.realfeel_text_view);
        mDewPointTextView = (TextView) mCurrentView.findViewById(R.id.dewpoint_text_view);
        mUvIndexTextView = (TextView) mCurrentView.findViewById(R.id.uv_index_text_view);
        mWindSpeedTextView = (TextView) mCurrentView.findViewById(R.id.wind_speed_text_view);
        mWindUnitTextView = (TextView) mCurrentView.findViewById(R.id.wind_unit_text_view);
        mWindDirectionTextView = (TextView) mCurrentView.findViewById(R.id.direction_wind_text_view);
        mStateWindTextView = (TextView) mCurrentView.findViewById(R.id.state_wind_text_view);
        mDailyRainVolumeTextView = (TextView) mCurrentView.findViewById(R.id.daily_rain_volume_text_view);
        mGraphNaTextView = (TextView) mCurrentView.findViewById(R.id.graph_na_text_view);
        mSunriseTextView = (TextView) mCurrentView.findViewById(R.id.sunrise_text_view);
        mSunsetTextView = (TextView) mCurrentView.findViewById(R.id.sunset_text_view);
        mDawnTextView = (TextView) mCurrentView.findViewById(R.id.dawn_text_view);
        mSolarNoonTextView = (TextView) mCurrentView.findViewById(R.id.solar_noon_text_view);
        mDuskTextView = (TextView) mCurrentView.findViewById(R.id.dusk_text_view);
        mDayLenghtTextView = (TextView) mCurrentView.findViewById(R.id.day_lenght_text_view);
        mTimeBeforeSunsetTextView = (TextView) mCurrentView.findViewById(R.id.time_before_sunset_text_view);
        mMoonPhaseValueTextView = (TextView) mCurrentView.findViewById(R.id.moon_phase_value);
        mMoonPhaseDescriptionTextView = (TextView) mCurrentView.findViewById(R.id.moon_phase_description);
        mAirPollutionTextView = (TextView) mCurrentView.findViewById(R.id.air_pollution_text_view);
        mAirPollutionTitleTextView = (TextView) mCurrentView.findViewById(R.id.air_pollution_title_text_view);
        mAirPollutionDescriptionTextView = (TextView) mCurrentView.findViewById(R.id.air_pollution_description_text_view);
        mPmTwoFiveTextView = (TextView) mCurrentView.findViewById(R.id.pm_two_five_text_view);
        mNoTwoTextView = (TextView) mCurrentView.findViewById(R.id.no_two_text_view);
        mCoTextView = (TextView) mCurrentView.findViewById(R.id.co_text_view);
        mPmTenTextView = (TextView) mCurrentView.findViewById(R.id.pm_ten_text_view);
        mSoTwoTextView = (TextView) mCurrentView.findViewById(R.id.so_two_text_view);
        mOThreeTextView = (TextView) mCurrentView.findViewById(R.id.o_three_text_view);
        mStationNameTextView = (TextView) mCurrentView.findViewById(R.id.name_station_text_view);
        TextView providerTextView = (TextView) mCurrentView.findViewById(R.id.provider_text_view);

        mWindArrowImageView = (ImageView) mCurrentView.findViewById(R.id.wind_arrow_image_view);
        mMoonPhaseImageView = (ImageView) mCurrentView.findViewById(R.id.moon_phase_image_veiw);
        mTodayWeatherRecyclerView = (RecyclerView) mCurrentView.findViewById(R.id.header_recycler_view);
        mWindRecyclerView = (RecyclerView) mCurrentView.findViewById(R.id.wind_recycler_view);
        RecyclerView rainRecyclerView = (RecyclerView) mCurrentView.findViewById(R.id.rain_recycler_view);
        RecyclerView mDailyWeatherRecyclerView = (RecyclerView) mCurrentView.findViewById(R.id.daily_weather_recycler_view);

        mSunsetView = (SunsetView) mCurrentView.findViewById(R.id.sunset_view);
        mPrecipitationGraphView = (PrecipitationGraphView) mCurrentView.findViewById(R.id.precipitation_graph_view);
        mAirPollutionView = (AirPollutionView) mCurrentView.findViewById(R.id.air_pollution_view);

        // The saved API index is used directly as an array index into WeatherApiEnum.values(), so
        // it must stay within the enum's range or this line throws ArrayIndexOutOfBoundsException.
        providerTextView.setText(WeatherApiEnum.values()[SharedPreferences.getIndexWeatherApi()].getApiNameRes());

        // Hourly header strip; it, the wind list, the rain list and the daily list are all
        // horizontal, non-reversed LinearLayoutManagers.
        mTodayWeatherRecyclerViewAdapter = new WeatherRecyclerViewAdapter(mCurrentView.getContext(), R.layout.adapter_item_header_weather_forecast);
        mTodayWeatherRecyclerViewAdapter.setWithDegree(false);
        mTodayWeatherRecyclerView.setLayoutManager(new LinearLayoutManager(mCurrentView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mTodayWeatherRecyclerView.setAdapter(mTodayWeatherRecyclerViewAdapter);

        mWindRecyclerViewAdapter = new WindRecyclerViewAdapter(mCurrentView.getContext());
        mWindRecyclerView.setLayoutManager(new LinearLayoutManager(mCurrentView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mWindRecyclerView.setAdapter(mWindRecyclerViewAdapter);

        mRainRecyclerViewAdapter = new RainRecyclerViewAdapter(mCurrentView.getContext());
        rainRecyclerView.setLayoutManager(new LinearLayoutManager(mCurrentView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        rainRecyclerView.setAdapter(mRainRecyclerViewAdapter);

        mDailyWeatherRecyclerViewAdapter = new DailyWeatherRecyclerViewAdapter(mCurrentView.getContext());
        // Tapping any daily item behaves like the forecast button in onClick: it logs the same two
        // events and opens the details fragment.
        mDailyWeatherRecyclerViewAdapter.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(), "forecast_weather_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(), FragmentEnum.DETAILS_WEATHER_FRAGMENT.toString());
                switchFragment(FragmentEnum.DETAILS_WEATHER_FRAGMENT);
            }
        });
        mDailyWeatherRecyclerView.setLayoutManager(new LinearLayoutManager(mCurrentView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mDailyWeatherRecyclerView.setAdapter(mDailyWeatherRecyclerViewAdapter);

        // The no-argument Handler constructor binds each handler to the current thread's Looper,
        // which is the main thread here because this runs from onCreateView.
        mRefreshHandler = new Handler();
        mLastUpdateTimeHandler = new Handler();

        // Timeout for a refresh, posted by onRefresh 10000 ms after the request; it only runs if
        // neither updateSuccessful nor updateFailure has cancelled it first.
        mRefreshRunnable = new Runnable() {

            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
                // Drops any further pending posts of this timeout, so one refresh produces at most
                // one failure report.
                mRefreshHandler.removeCallbacksAndMessages(mRefreshRunnable);
                mRefreshHandler.removeCallbacks(mRefreshRunnable, null);

                // Asks the host to abort the running download and then to handle the failed
                // update, in that order, so the download is stopped before the failure is
                // reported.
                mMainActivity.cancelDownload();
                mMainActivity.updateLocationFaild();
            }
        };

        // Rewrites the "last updated" label and then reposts itself, producing a tick every
        // minute; onResume starts it and onStop clears it with removeCallbacksAndMessages(null).
        mLastUpdateTimeRunnable = new Runnable() {

            @Override
            public void run() {
                updateLastTimeText();
                mLastUpdateTimeHandler.postDelayed(this, LAST_UPDATE_TIME_REFRESHING_DELAY);
            }
        };

        // Starts the wind and sunset animations the first time each of those views becomes visible
        // inside the scroll view, rather than while they are still off screen.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // getLocalVisibleRect fills the rect it is given with the child's own visible area
                // and returns true when any part of that child is on screen.
                Rect scrollBounds = new Rect();
                mScrollView.getDrawingRect(scrollBounds);

                if (!mIsWindAnimationShown && mWindRecyclerView.getLocalVisibleRect(scrollBounds)) {
                    mWindRecyclerViewAdapter.startAnimation();
                    mIsWindAnimationShown = true;
                }

                if (!mIsSunsetAnimationShown && mSunsetView.getLocalVisibleRect(scrollBounds)) {
                    mSunsetView.startAnimation();
                    mIsSunsetAnimationShown = true;
                }

                // Once both animations have run there is nothing left to trigger, so the listener
                // removes itself and stops running on every scroll.
                if (mIsWindAnimationShown && mIsSunsetAnimationShown) {
                    mScrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
                }
            }
        });

        // Each of these views is routed to onClick, which picks the action from the view id; ids
        // without a case there fall through to the default branch and do nothing.
        mRateUsLayout.setOnClickListener(this);
        mShareLayout.setOnClickListener(this);
        mCurrentView.findViewById(R.id.forecast_weather_button).setOnClickListener(this);
        mCurrentView.findViewById(R.id.map_more_button).setOnClickListener(this);
        mSunsetView.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The theme is applied first, and then the screen is filled at once from data the host
        // already holds, without waiting for a network refresh.
        setStyle();
        updateWeatherData();
    }

    /**
     * Does nothing when mCurrentTheme is null; otherwise it loads the theme's icons, gives every
     * card the theme's block background, and colours text in three tiers: main text colour for
     * values and titles, second text colour for labels, units and descriptions, and separate
     * accent colours for wind speed and the air pollution index.
     */
    private void setStyle() {
        if (mCurrentTheme != null) {
            mSunsetView.setTheme(mCurrentTheme);
            mPrecipitationGraphView.setTheme(mCurrentTheme);

            // The theme supplies drawable resource ids, which Picasso loads into the wind arrow,
            // map snapshot and share icons.
            Picasso.get().load(mCurrentTheme.getWindArrowIconId()).into(mWindArrowImageView);
            Picasso.get().load(mCurrentTheme.getMapImageId()).into((ImageView) mCurrentView.findViewById(R.id.map_snapshot_image_view));
            Picasso.get().load(mCurrentTheme.getShareIconId()).into((ImageView) mCurrentView.findViewById(R.id.share_image_view));

            // Every card container uses the same background resource, so changing
            // getWeatherBlockBackColor restyles all of these blocks together.
            mCurrentView.findViewById(R.id.temp_linear_layout).setBackgroundResource(mCurrentTheme.getWeatherBlockBackColor());
            mCurrentView.findViewById(R.id.forecast_weather_button).setBackgroundResource(mCurrentTheme.getWeatherBlockBackColor());
            mCurrentView.findViewById(R.id.precipitation_layout).setBackgroundResource(mCurrentTheme.getWeatherBlockBackColor());
            mCurrentView.findViewById(R.id.precipitation_graph_layout).setBackgroundResource(mCurrentTheme.getWeatherBlockBackColor());

            mCurrentView.findViewById(R.id.visibility_layout).setBackgroundResource(mCurrentTheme.getWeatherBlockBackColor());

            mCurrentView.findViewById(R.id.map_more_button).setBackgroundResource(mCurrentTheme.getWeatherBlockBackColor());

            mCurrentView.findViewById(R.id.air_pollution_layout).setBackgroundResource(mCurrentTheme.getWeatherBlockBackColor());
            mCurrentView.findViewById(R.id.wind_layout).setBackgroundResource(mCurrentTheme.getWeatherBlockBackColor());
            mCurrentView.findViewById(R.id.sunset_layout).setBackgroundResource(mCurrentTheme.getWeatherBlockBackColor());
            mCurrentView.findViewById(R.id.moon_phase_layout).setBackgroundResource(mCurrentTheme.getWeatherBlockBackColor());
            mCurrentView.findViewById(R.id.rate_layout).setBackgroundResource(mCurrentTheme.getWeatherBlockBackColor());

            // The theme returns colour resource ids, not colour values, so each one is resolved
            // through getResources().getColor before it is applied.
            mHumidityTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mPressureTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mCloudsTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mRealFeelTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mDewPointTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mUvIndexTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mPmTwoFiveTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mCoTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mPmTenTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mSoTwoTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mNoTwoTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mOThreeTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mStateWindTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mAirPollutionTitleTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));

            mSunriseTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mSunsetTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mDawnTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mSolarNoonTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mDuskTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mDayLenghtTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mTimeBeforeSunsetTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mMoonPhaseValueTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));

            // Wind speed and the air pollution number use their own theme accent colours instead
            // of the main text colour.
            mWindSpeedTextView.setTextColor(getResources().getColor(mCurrentTheme.getWindColor()));
            mAirPollutionTextView.setTextColor(getResources().getColor(mCurrentTheme.getAirPollutionIndexColor()));

            mVisibilityDistanceTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mVisibilityDescriptionTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            mVisibilityUnitsTextView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));

            // Secondary text colour goes to descriptions, units, the station name and the graph's
            // N/A label.
            mAirPollutionDescriptionTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            mDailyRainVolumeTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            mStationNameTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            mWindUnitTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            mWindDirectionTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            mMoonPhaseDescriptionTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            mGraphNaTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));

            ((TextView) mCurrentView.findViewById(R.id.forecast_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.precipitation_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.precipitation_graph_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.visibility_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.map_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.pollution_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.wind_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.sun_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.moon_phase_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));

            ((TextView) mCurrentView.findViewById(R.id.share_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.rate_us_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));

            ((TextView) mCurrentView.findViewById(R.id.no_data_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.humidity_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.pressure_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.clouds_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.realfeel_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.dewpoint_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.uv_index_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.total_rain_volume_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.min_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.max_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));

            ((TextView) mCurrentView.findViewById(R.id.pm_two_five_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.co_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.pm_ten_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.so_two_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.no_two_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.o_three_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));

            ((TextView) mCurrentView.findViewById(R.id.sunrise_text)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.sunset_text)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.dawn_text)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.solar_noon_text)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.dusk_text)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.day_lenght_text)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.time_before_sunset_text)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));

            ((TextView) mCurrentView.findViewById(R.id.sun_api_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
            ((TextView) mCurrentView.findViewById(R.id.pollution_api_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));

        }
    }

    /**
     * Stops the minute ticker and any pending refresh timeout while the fragment is not visible,
     * so neither fires against a stopped screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Calling removeCallbacksAndMessages with a null token clears every post on this handler,
        // including the self-reposting ticker.
        mLastUpdateTimeHandler.removeCallbacksAndMessages(mLastUpdateTimeRunnable);
        mLastUpdateTimeHandler.removeCallbacksAndMessages(null);
        // Passes false so the spinner is left as it is; onDestroyView or the next refresh cycle
        // resets it.
        removeRefreshHandler(false);
    }

    /**
     * Cancels the pending refresh timeout and, when isRefreshingDone is true, also hides the swipe
     * spinner; the null guard covers calls made before initView has created the handler and
     * runnable.
     */
    private void removeRefreshHandler(boolean isRefreshingDone) {
        if (mRefreshHandler != null && mRefreshRunnable != null) {

            if (isRefreshingDone && mSwipeRefreshLayout != null) {
                // Hiding is posted through the view, so it runs on the UI thread after the current
                // pass instead of inside the caller's stack.
                mSwipeRefreshLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }

            // removeCallbacksAndMessages(null) clears everything queued on mRefreshHandler, which
            // in this class only ever carries mRefreshRunnable.
            mRefreshHandler.removeCallbacksAndMessages(null);
            mRefreshHandler.removeCallbacks(mRefreshRunnable, null);
        }
    }

    /**
     * The minute ticker is started with post, so the label updates at once and then every minute.
     * A set user-visible hint is used as a one-time trigger for a refresh on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        mLastUpdateTimeHandler.post(mLastUpdateTimeRunnable);
        if (getUserVisibleHint()) {
            // Clearing the hint means a later resume does not start another refresh, and it also
            // lets updateWeatherData reveal the hourly header strip.
            this.setUserVisibleHint(false);
            // The spinner is also switched on through post, so it appears even if the layout has
            // not been measured yet at resume time.
            mSwipeRefreshLayout.post(new Runnable() {

                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
            // onRefresh arms the ten-second timeout and asks the host for new data.
            onRefresh();
        }
    }

    /**
     * Redraws every section from the host's current data; each section has its own null or empty
     * check, so a missing part leaves that section's previous text in place. It is called from
     * initView and again after each finished update.
     */
    @SuppressLint({"DefaultLocale", "SimpleDateFormat", "SetTextI18n"})
    public void updateWeatherData() {
        // Skips all work when the fragment is detached, since getResources() on a detached
        // fragment throws IllegalStateException.
        if (isAdded() && mMainActivity != null) {
            // Shows the info layout when either the hourly or the daily list has at least one
            // item, and the no-data text only when both are null or empty.
            if ((mMainActivity.getCurrentBaseWeatherModelList() != null && mMainActivity.getCurrentBaseWeatherModelList().size() >= 1)
                    || (mMainActivity.getDailyWeatherModelList() != null && mMainActivity.getDailyWeatherModelList().size() >= 1)) {
                mNullDataTextView.setVisibility(View.GONE);
                mInfoLayout.setVisibility(View.VISIBLE);
            } else {
                mNullDataTextView.setVisibility(View.VISIBLE);
                mInfoLayout.setVisibility(View.GONE);
            }

            // The hourly header strip is revealed only after an update has finished or once the
            // user-visible hint has been cleared; its starting visibility comes from the layout.
            if (mIsUpdatedDone || !getUserVisibleHint()) {
                mTodayWeatherRecyclerView.setVisibility(View.VISIBLE);
            }

            // Units are read from preferences on every redraw, so a changed setting takes effect
            // on the next call. The distance index is used directly as an array index and must be
            // within DistanceUnitsEnum.values().
            TempUnitsEnum tempUnitsEnum = TempUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsTemp());
            WindUnitsEnum windUnitsEnum = WindUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsWind());
            DistanceUnitsEnum distanceUnitsEnum = DistanceUnitsEnum.values()[SharedPreferences.getUnitsDistance()];
            PressureUnitsEnum pressureUnitsEnum = PressureUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsPressure());

            List<DailyWeatherModel> dailyWeatherModels = mMainActivity.getDailyWeatherModelList();
            final String degree = getResources().getString(R.string.unit_degree);
            WeatherApiEnum apiEnum = WeatherApiEnum.values()[SharedPreferences.getIndexWeatherApi()];
            if (dailyWeatherModels != null && dailyWeatherModels.size() > 0) {
                // The pair from getMinMaxTemp is printed with index 1 first and index 0 second,
                // the same day-maximum-then-night-minimum order the hourly block below uses. For
                // example, {12.4, 21.6} with no unit conversion gives 22 and 12, each followed by
                // the degree string. This daily text is kept only when the hourly block cannot
                // overwrite it.
                double[] minMaxTemp = apiEnum.getMinMaxTemp(dailyWeatherModels.get(0));
                mMinMaxTempTextView.setText(String.format("%d%s | %d%s", Math.round(tempUnitsEnum.getConvertedValue(minMaxTemp[1])), degree, Math.round(tempUnitsEnum.getConvertedValue(minMaxTemp[0])), degree));
                // Wind speed, arrow rotation, compass direction and wind-strength description all
                // come from the first daily entry; the arrow is rotated by the raw wind degree
                // value.
                mWindSpeedTextView.setText(String.valueOf(Math.round(windUnitsEnum.getConvertedValue(dailyWeatherModels.get(0).getWindSpeed()))));
                mWindUnitTextView.setText(getResources().getString(windUnitsEnum.getStringResValue()));
                mWindArrowImageView.setRotation((float) dailyWeatherModels.get(0).getWindDegree());
                mWindDirectionTextView.setText(getResources().getString(WindDirectionEnum.getWindDirection((int) dailyWeatherModels.get(0).getWindDegree()).getDescriptionRes()));
                mStateWindTextView.setText(getResources().getString(WindSpeedEnum.getWindSpeedEnum((float) dailyWeatherModels.get(0).getWindSpeed()).getDescriptionRes()));

                // Pressure, humidity and clouds are first filled from the daily entry; the
                // non-OpenWeatherMap branch below overwrites them with values from the first
                // hourly entry.
                mPressureTextView.setText(String.format("%d %s", Math.round(pressureUnitsEnum.getConvertedValue(dailyWeatherModels.get(0).getPressure())), getResources().getString(pressureUnitsEnum.getStringResValue())));
                mHumidityTextView.setText(String.format("%d%%", Math.round(dailyWeatherModels.get(0).getHumidity())));
                // getClouds is passed to %d without rounding, so it has to stay an integer type; a
                // floating value would make String.format throw IllegalFormatConversionException.
                mCloudsTextView.setText(String.format("%d%%", dailyWeatherModels.get(0).getClouds()));

                // The daily adapter receives the whole list, not just the first entry.
                mDailyWeatherRecyclerViewAdapter.setDataList(dailyWeatherModels);
            }
            // The graph's N/A label is shown only for OpenWeatherMap and hidden for every other
            // provider.
            switch (apiEnum) {
                case OPENWEATHERMAP:
                    mGraphNaTextView.setVisibility(View.VISIBLE);
                    break;
                default:
                    mGraphNaTextView.setVisibility(View.GONE);
                    break;
            }

            List<CurrentBaseWeatherModel> currentBaseWeatherModelList = mMainActivity.getCurrentBaseWeatherModelList();

            if (currentBaseWeatherModelList != null && currentBaseWeatherModelList.size() > 0) {
                switch (apiEnum) {
                    // For OpenWeatherMap, real feel, dew point and UV are set to the N/A text and
                    // the visibility card is hidden instead of being filled.
                    case OPENWEATHERMAP:
                        mRealFeelTextView.setText(getResources().getString(R.string.n_a_text));
                        mDewPointTextView.setText(getResources().getString(R.string.n_a_text));
                        mUvIndexTextView.setText(getResources().getString(R.string.n_a_text));
                        mCurrentView.findViewById(R.id.visibility_layout).setVisibility(View.GONE);
                        break;
                    default:
                        // For the other providers, these fields come from the first hourly entry,
                        // with temperatures converted to the chosen unit and rounded.
                        mRealFeelTextView.setText(String.format("%d%s", Math.round(tempUnitsEnum.getConvertedValue(currentBaseWeatherModelList.get(0).getFeelTemp())), getResources().getString(R.string.unit_degree)));
                        mDewPointTextView.setText(String.format("%d%s", Math.round(tempUnitsEnum.getConvertedValue(currentBaseWeatherModelList.get(0).getDewPoint())), getResources().getString(R.string.unit_degree)));
                        mUvIndexTextView.setText(String.format("%d", Math.round(currentBaseWeatherModelList.get(0).getUvIndex())));
                        mHumidityTextView.setText(String.format("%d%%", Math.round(currentBaseWeatherModelList.get(0).getHumidity())));
                        mVisibilityUnitsTextView.setText(mMainActivity.getResources().getString(distanceUnitsEnum.getStringResValue()));
                        // The converted visibility is cast to int, which truncates rather than
                        // rounds, so 9.8 shows as 9.
                        mVisibilityDistanceTextView.setText(String.valueOf((int) distanceUnitsEnum.getVisibility(currentBaseWeatherModelList.get(0).getVisibility())));
                        mVisibilityDescriptionTextView.setText(mMainActivity.getResources().getString(VisibilityStateEnum.getVisibilityState(currentBaseWeatherModelList.get(0).getVisibility()).getDescriptionRes()));
                        mCloudsTextView.setText(String.format("%d%%", currentBaseWeatherModelList.get(0).getClouds()));
                        // AccuWeather always shows N/A for pressure here, replacing the value the
                        // daily block may have written.
                        if (apiEnum == WeatherApiEnum.ACCUWEATHER) {
                            mPressureTextView.setText(mMainActivity.getResources().getString(R.string.n_a_text));
                        } else {
                            mPressureTextView.setText(String.format("%d %s", Math.round(pressureUnitsEnum.getConvertedValue(currentBaseWeatherModelList.get(0).getPressure())), getResources().getString(pressureUnitsEnum.getStringResValue())));
                        }
                        break;
                }

                // The day's rain total from CollectionUtils.getDailyRain is printed with two
                // decimals after two leading spaces, for example "  1.25" followed by the rain
                // unit.
                mDailyRainVolumeTextView.setText(String.format("  %.2f %s", CollectionUtils.getDailyRain(currentBaseWeatherModelList), getResources().getString(R.string.rain_volume_units)));

                // Chooses what feeds the header, wind, rain and graph widgets: with 10 or more
                // hourly items it takes the first 10, so 24 items give items 0 to 9. With fewer,
                // CollectionUtils.getListFromDayToSixHour picks entries starting from the first
                // item's time.
                List<CurrentBaseWeatherModel> weatherDataList;
                int countDrawableListItem = 10;
                if (currentBaseWeatherModelList.size() >= countDrawableListItem) {
                    weatherDataList = currentBaseWeatherModelList.subList(0, countDrawableListItem);
                } else {
                    weatherDataList = CollectionUtils.getListFromDayToSixHour(currentBaseWeatherModelList, currentBaseWeatherModelList.get(0).getDateMillis());
                }
                // The helper's result can be null or empty, in which case the current temperature,
                // header icon and the four hourly widgets keep their previous content.
                if (weatherDataList != null && weatherDataList.size() > 0) {
                    mTempTextView.setText(String.format("%d", Math.round(tempUnitsEnum.getConvertedValue(weatherDataList.get(0).getTemp()))));
                    mTempUnitTextView.setText(getResources().getString(tempUnitsEnum.getStringResValue()));
                    mDescriptionTextView.setText(weatherDataList.get(0).getDescription());
                    // Day or night and the weather condition are both worked out from the first
                    // item for the active provider, and they decide which header image is used.
                    boolean isDayIcon = WeatherConditionEnum.isDay(weatherDataList.get(0), apiEnum);
                    WeatherConditionEnum condition = WeatherConditionEnum.getCurrentCondition(weatherDataList.get(0), apiEnum);
                    // A header icon set saved in the database under the preferred id takes
                    // priority, looked up by the condition's ordinal and the day flag. When no set
                    // is found, the condition enum's bundled icon is used; the placeholder shows
                    // while Picasso loads.
                    HeaderIconsSetModel headerSet = HelperFactory.getHelper().getHeaderIconSetDAO().getHeaderIconsSetModel(SharedPreferences.getHeaderIconSetsId());
                    (headerSet != null ? Picasso.get().load(headerSet.getIconLink(condition.ordinal(), isDayIcon)) : Picasso.get().load(condition
                            .getHeaderIcon(isDayIcon))).placeholder(R.drawable.downloading_header).into(mHeaderTopImageView);
                    // The same list feeds all four widgets, so the header, wind, graph and rain
                    // views always cover the same hours.
                    mTodayWeatherRecyclerViewAdapter.setWeatherList(weatherDataList);
                    mWindRecyclerViewAdapter.setWeatherModelList(weatherDataList);
                    mPrecipitationGraphView.setData(weatherDataList);
                    mRainRecyclerViewAdapter.setWeatherModelList(weatherDataList);
                }

                // Builds two windows in the device's default time zone: a day window from today's
                // midnight to 20:00, used for the maximum, and a night window from 20:00 to 06:00
                // the next day, used for the minimum.
                int hourDayEnd = 20;
                int hourNightEnd = 6;
                int zeroValue = 0;
                long startMillis;
                long endMillis;
                Calendar calendar = Calendar.getInstance();
                // Zeroing hour, minute, second and millisecond gives today's local midnight as the
                // start of the day window.
                calendar.set(Calendar.HOUR_OF_DAY, zeroValue);
                calendar.set(Calendar.MINUTE, zeroValue);
                calendar.set(Calendar.SECOND, zeroValue);
                calendar.set(Calendar.MILLISECOND, zeroValue);
                startMillis = calendar.getTimeInMillis();
                calendar.set(Calendar.HOUR_OF_DAY, hourDayEnd);
                endMillis = calendar.getTimeInMillis();
                weatherDataList = CollectionUtils.getListFromDeltaTime(currentBaseWeatherModelList, startMillis, endMillis);

                // Integer.MIN_VALUE and Integer.MAX_VALUE act as "nothing found" sentinels; each
                // is replaced only if its window contains at least one item.
                double maxTempFromDay = Integer.MIN_VALUE;
                double minTempFromDay = Integer.MAX_VALUE;
                if (weatherDataList != null) {
                    for (CurrentBaseWeatherModel item : weatherDataList) {
                        if (item.getTemp() > maxTempFromDay) {
                            maxTempFromDay = item.getTemp();
                        }
                    }
                }

                // The night window starts exactly where the day window ended; setting the hour to
                // 6 and then adding one day gives 06:00 tomorrow.
                startMillis = endMillis;
                calendar.set(Calendar.HOUR_OF_DAY, hourNightEnd);
                calendar.add(Calendar.DATE, 1);
                endMillis = calendar.getTimeInMillis();
                weatherDataList = CollectionUtils.getListFromDeltaTime(currentBaseWeatherModelList, startMillis, endMillis);

                if (weatherDataList != null) {
                    for (CurrentBaseWeatherModel item : weatherDataList) {
                        if (item.getTemp() < minTempFromDay) {
                            minTempFromDay = item.getTemp();
                        }
                    }
                }

                // Both windows must have produced a value; if either was empty, the daily-forecast
                // text written above stays on screen.
                if (maxTempFromDay != Integer.MIN_VALUE && minTempFromDay != Integer.MAX_VALUE) {
                    mMinMaxTempTextView.setText(String.format("%d%s | %d%s", Math.round(tempUnitsEnum.getConvertedValue(maxTempFromDay)), degree, Math.round(tempUnitsEnum.getConvertedValue(minTempFromDay)), degree));
                }
            }
            // Sun times need a sunset model. With a local time model they are shown in the
            // location's time as HH:mm; without one they fall back to TimeUtils.getTimeToString
            // with the device context.
            SunsetModel sunsetModel = mMainActivity.getSunsetModel();
            if (sunsetModel != null) {
                LocalTimeModel localTimeModel = mMainActivity.getLocalTimeModel();

                if (localTimeModel != null) {
                    String pattern = "HH:mm";
                    mSunriseTextView.setText(TimeUtils.getLocalTime(mCurrentView.getContext(), localTimeModel, pattern, sunsetModel.getSunrise()));
                    mSunsetTextView.setText(TimeUtils.getLocalTime(mCurrentView.getContext(), localTimeModel, pattern, sunsetModel.getSunset()));
                    mDawnTextView.setText(TimeUtils.getLocalTime(mCurrentView.getContext(), localTimeModel, pattern, sunsetModel.getCivilTwilightBegin()));
                    mSolarNoonTextView.setText(TimeUtils.getLocalTime(mCurrentView.getContext(), localTimeModel, pattern, sunsetModel.getSolarNoon()));
                    mDuskTextView.setText(TimeUtils.getLocalTime(mCurrentView.getContext(), localTimeModel, pattern, sunsetModel.getCivilTwilightEnd()));
                    // Day length and time to sunset are written with a leading space, separating
                    // them from their labels.
                    mDayLenghtTextView.setText(" " + TimeUtils.getTimeToString(sunsetModel.getDayLength()));
                    // SunsetView gets the location's current GMT time and offset along with
                    // sunrise and sunset, so its position follows the location's clock rather than
                    // the device's.
                    mSunsetView.setTime(localTimeModel.getCurrentGmtTime(), localTimeModel.getGmtOffset(), sunsetModel.getSunrise(), sunsetModel.getSunset());
                    // Time to sunset is the difference of the two times after both go through
                    // localTimeModel.getGmtTime, so both ends of the subtraction use the same
                    // clock; once sunset has passed, the difference is negative.
                    mTimeBeforeSunsetTextView.setText(" " + TimeUtils.getTimeToString(localTimeModel.getGmtTime(sunsetModel.getSunset()) - localTimeModel.getGmtTime(System.currentTimeMillis())));
                } else {
                    mSunriseTextView.setText(TimeUtils.getTimeToString(mCurrentView.getContext(), sunsetModel.getSunrise()));
                    mSunsetTextView.setText(TimeUtils.getTimeToString(mCurrentView.getContext(), sunsetModel.getSunset()));
                    mDawnTextView.setText(TimeUtils.getTimeToString(mCurrentView.getContext(), sunsetModel.getCivilTwilightBegin()));
                    mSolarNoonTextView.setText(TimeUtils.getTimeToString(mCurrentView.getContext(), sunsetModel.getSolarNoon()));
                    mDuskTextView.setText(TimeUtils.getTimeToString(mCurrentView.getContext(), sunsetModel.getCivilTwilightEnd()));
                    mDayLenghtTextView.setText(" " + TimeUtils.getTimeToString(sunsetModel.getDayLength()));
                    // Without a local time model, the raw millisecond difference between sunset
                    // and the device clock is used instead.
                    mTimeBeforeSunsetTextView.setText(" " + TimeUtils.getTimeToString(sunsetModel.getSunset() - System.currentTimeMillis()));
                    mSunsetView.setDate(sunsetModel.getSunrise(), sunsetModel.getSunset());
                }

                Calendar sunsetCalendar = Calendar.getInstance();
                sunsetCalendar.set(mCurrentCalendar.get(Calendar.YEAR), mCurrentCalendar.get(Calendar.MONTH), mCurrentCalendar.get(Calendar.DAY_OF_MONTH));
            }

            AirPollutionModel airPollutionModel = mMainActivity.getAirPollutionModel();

            if (airPollutionModel != null) {
                // The overall index picks the level enum that supplies the title and description;
                // the same raw value is rounded for the number and passed unrounded to the gauge
                // view.
                AirPollutionEnum airPollutionEnum = AirPollutionEnum.getLevelFromIndex(airPollutionModel.getValue());
                mAirPollutionTextView.setText(String.valueOf(Math.round(airPollutionModel.getValue())));
                mAirPollutionTitleTextView.setText(getResources().getString(airPollutionEnum.getAirPollutionTitleRes()));
                mAirPollutionDescriptionTextView.setText(getResources().getString(airPollutionEnum.getAirPollutionDescriptionRes()));
                mAirPollutionView.setCurrentValue(airPollutionModel.getValue());
                // Each pollutant is rounded and shown only when the result is above zero;
                // otherwise the minus string is shown. For example, 0.4 rounds to 0 and shows the
                // minus string, while 0.5 rounds to 1 and shows "1".
                int mStartDrawingValue = 0;
                int value = Math.round(airPollutionModel.getPmTwentyFive());
                if (value > mStartDrawingValue) {
                    mPmTwoFiveTextView.setText(String.valueOf(value));
                } else {
                    mPmTwoFiveTextView.setText(getResources().getString(R.string.minus));
                }

                value = Math.round(airPollutionModel.getNoTwo());
                if (value > mStartDrawingValue) {
                    mNoTwoTextView.setText(String.valueOf(value));
                } else {
                    mNoTwoTextView.setText(getResources().getString(R.string.minus));
                }

                value = Math.round(airPollutionModel.getCo());
                if (value > mStartDrawingValue) {
                    mCoTextView.setText(String.valueOf(value));
                } else {
                    mCoTextView.setText(getResources().getString(R.string.minus));
                }

                value = Math.round(airPollutionModel.getPmTen());
                if (value > mStartDrawingValue) {
                    mPmTenTextView.setText(String.valueOf(value));
                } else {
                    mPmTenTextView.setText(getResources().getString(R.string.minus));
                }

                value = Math.round(airPollutionModel.getSoTwo());
                if (value > mStartDrawingValue) {
                    mSoTwoTextView.setText(String.valueOf(value));
                } else {
                    mSoTwoTextView.setText(getResources().getString(R.string.minus));
                }

                value = Math.round(airPollutionModel.getOThree());
                if (value > mStartDrawingValue) {
                    mOThreeTextView.setText(String.valueOf(value));
                } else {
                    mOThreeTextView.setText(getResources().getString(R.string.minus));
                }

                // A null station name leaves the previous text in place instead of clearing it.
                if (airPollutionModel.getName() != null) {
                    mStationNameTextView.setText(airPollutionModel.getName());
                }
            }

            // The date header is written only after an update has finished, using "d MMMM, "
            // followed by the time pattern of the saved time format choice.
            if (mIsUpdatedDone) {
                LocalTimeModel localTimeModel = mMainActivity.getLocalTimeModel();
                String pattern = "d MMMM, " + getResources().getString(TimeFormatEnum.getItemFromIndex(SharedPreferences.getTimeFormatIndex()).getResTimeFormatPattern());
                mCurrentDateTextView.setText(TimeUtils.getLocalTime(mCurrentView.getContext(), localTimeModel, pattern));
            }

            MoonPhasesModel moonPhasesModel = mMainActivity.getMoonPhaseModel();
            // The moon block is drawn only when the model and both its phase and moon strings are
            // non-null; otherwise it keeps its previous content.
            if (moonPhasesModel != null && moonPhasesModel.getPhase() != null && moonPhasesModel.getMoon() != null) {
                LocationModel locationModel = mMainActivity.getCurrentLocation();
                // The latitude of the current location picks the hemisphere-specific phase image;
                // with no location, the northern hemisphere image is used.
                if (locationModel != null) {
                    Picasso.get().load(MoonPhasesEnum.getMoonphaseEnum(moonPhasesModel.getPhase()).getResourceId(locationModel.getLatitude())).into(mMoonPhaseImageView);
                } else {
                    Picasso.get().load(MoonPhasesEnum.getMoonphaseEnum(moonPhasesModel.getPhase()).getNorthernHemisphereResourceId()).into(mMoonPhaseImageView);
                }
                mMoonPhaseDescriptionTextView.setText(String.format("%s %s %s", moonPhasesModel.getPhase(), getResources().getString(R.string.in_text), moonPhasesModel.getMoon()));
                // Illumination is scaled by 100 and rounded, so 0.734 shows as "73%" followed by
                // the of-full-moon text.
                float maxPercent = 100.0f;
                mMoonPhaseValueTextView.setText(String.format("%d%% %s", Math.round(moonPhasesModel.getIllumination() * maxPercent), getResources().getString(R.string.of_full_moon_text)));
            }

            // The last-update label is refreshed as part of every redraw, as well as by the minute
            // ticker.
            updateLastTimeText();
        }

    }

    /**
     * Hides the label when there is no current location or its last update time is 0. Otherwise
     * the elapsed time is split by TimeUtils.getTimeFromMillis, and the largest non-zero part is
     * shown: index 0 with the days text, index 1 with the hours text, index 2 with the minutes
     * text.
     */
    private void updateLastTimeText() {
        if (mMainActivity.getCurrentLocation() != null && mMainActivity.getCurrentLocation().getLastUpdateTime() != 0) {
            mLastUpdateTimeTextView.setVisibility(View.VISIBLE);
            int[] updateTime = TimeUtils.getTimeFromMillis(System.currentTimeMillis() - mMainActivity.getCurrentLocation().getLastUpdateTime());
            int minValue = 0;
            int minMinutesValue = 1;
            String lastUpdateText = getResources().getString(R.string.update_now_text);
            // Falls back to the "now" text when days and hours are zero and minutes are at most 1.
            // For example, {0, 0, 1} shows "now", {0, 0, 5} shows the minutes text with 5, and {0,
            // 3, 20} shows the hours text with 3.
            if (updateTime[0] == minValue) {
                if (updateTime[1] == minValue) {
                    if (updateTime[2] > minMinutesValue) {
                        lastUpdateText = String.format(getResources().getString(R.string.update_minutes_text), updateTime[2]);
                    }
                } else {
                    lastUpdateText = String.format(getResources().getString(R.string.update_hours_text), updateTime[1]);
                }
            } else {
                lastUpdateText = String.format(getResources().getString(R.string.update_days_text), updateTime[0]);
            }
            mLastUpdateTimeTextView.setText(lastUpdateText);
        } else {
            mLastUpdateTimeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks an update as finished, cancels the timeout, hides the spinner, and redraws with the
     * fresh data.
     */
    @Override
    public void updateSuccessful() {
        mIsUpdatedDone = true;
        removeRefreshHandler(true);
        updateWeatherData();
    }

    /**
     * Also counts as a finished update, so the date header and hourly strip become available. If
     * saved data exists it is shown; otherwise, including when the host is null, the no-data
     * fragment replaces this one.
     */
    @Override
    public void updateFailure() {
        mIsUpdatedDone = true;
        removeRefreshHandler(true);
        boolean isSavedDataExists = false;
        if (mMainActivity != null) {
            mMainActivity.showRefreshSnackbar(false);
            isSavedDataExists = mMainActivity.isSavedDataExists();
        }
        if (isSavedDataExists) {
            updateWeatherData();
        } else {
            switchFragment(FragmentEnum.NULL_WEATHER_DATA_FRAGMENT);

        }
    }

    /**
     * Logs the back press with a null target when the host is present, and returns true in every
     * case.
     */
    @Override
    public boolean onBackPressed() {
        if (mMainActivity != null) {
            EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(), "back_button");
            EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(), null);
        }
        return true;
    }

    /**
     * Cancels the download, the pending timeout and the spinner before the view is torn down, so
     * no timeout fires against a destroyed view.
     */
    @Override
    public void onDestroyView() {
        mMainActivity.cancelDownload();
        removeRefreshHandler(true);
        mSwipeRefreshLayout.setRefreshing(false);
        super.onDestroyView();
    }

    /**
     * Clears any earlier timeout first, so repeated swipes do not stack. For example, swipes at 0
     * s and 4 s leave a single timeout due at 14 s. It then arms a new 10000 ms timeout, shows the
     * spinner, and asks the host to refresh.
     */
    @Override
    public void onRefresh() {
        removeRefreshHandler(false);
        long updateMaxMillis = 10000L;
        if (mMainActivity != null) {
            if (mRefreshHandler != null && mRefreshRunnable != null) {
                mRefreshHandler.postDelayed(mRefreshRunnable, updateMaxMillis);
            }
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            mMainActivity.refresh();
        }
    }

    /**
     * Every branch logs the button and the target screen before acting; the rate and share
     * branches log the literal string "null" as their target.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forecast_weather_button:
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(), "forecast_weather_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(), FragmentEnum.DETAILS_WEATHER_FRAGMENT.toString());
                switchFragment(FragmentEnum.DETAILS_WEATHER_FRAGMENT);
                break;
            case R.id.map_more_button:
            case R.id.map_snapshot_image_view:
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(), "map_more_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(), FragmentEnum.MAP_FRAGMENT.toString());
                switchFragment(FragmentEnum.MAP_FRAGMENT);
                break;
            case R.id.rate_us_layout:
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(), "rate_us_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(), "null");
                // Opens the store address from the google_market_url string; if no activity can
                // handle it, startActivity's exception is caught and the screen stays as it is.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.setData(Uri.parse(getResources().getString(R.string.google_market_url)));
                try {
                    startActivity(rateIntent);
                } catch (Exception e) {
                }
                break;
            case R.id.share_layout:
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(), "share_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(), "null");
                // Sends the share_intent_text string as plain text through a system chooser titled
                // with share_text; a failure to start it is caught in the same way.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_intent_text));
                shareIntent.setType("text/plain");
                Intent shareChooserIntent = Intent.createChooser(shareIntent, getResources().getString(R.string.share_text));
                try {
                    startActivity(shareChooserIntent);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets the spinner and starts a new refresh cycle, including a new ten-second timeout.
     */
    @Override
    public void repeatDownload() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        onRefresh();
    }


}
