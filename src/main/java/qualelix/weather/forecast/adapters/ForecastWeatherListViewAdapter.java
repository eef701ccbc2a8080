/*
 * Fills a ListView with one row per daily forecast: a summary with date, icon, high and low
 * temperatures, wind, humidity, clouds and four part-of-day temperatures, plus an expandable
 * section whose open state is kept per position. The constructor reads units, weather source, icon
 * source and theme from SharedPreferences and finds the index of today's entry by calendar date.
 * For each row getView picks the matching entries from the current-weather list through
 * CollectionUtils.getListFromDay and shows them in a nested horizontal RecyclerView. A click runs
 * a ShowHideViewAnimator on the expandable layout, whose end callback writes the new state into
 * mLayoutStateSparseBooleanArray for that position. setData swaps both lists, recomputes today's
 * index and refreshes the list.
 */
package qualelix.weather.forecast.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.WeatherApplication;
import qualelix.weather.forecast.enums.TempUnitsEnum;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.enums.WeatherApiEnum;
import qualelix.weather.forecast.enums.WeatherConditionEnum;
import qualelix.weather.forecast.enums.WeatherConditionIconsEnum;
import qualelix.weather.forecast.enums.WindDirectionEnum;
import qualelix.weather.forecast.enums.WindUnitsEnum;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.CollectionUtils;
import qualelix.weather.forecast.utils.ResourcesUtils;
import qualelix.weather.forecast.utils.ShowHideViewAnimator;
import qualelix.weather.forecast.utils.StyleUtils;
import qualelix.weather.forecast.utils.TextUtils;

public class ForecastWeatherListViewAdapter extends BaseAdapter {

    private LayoutInflater lInflater;
    private Context mContext;

    private List<CurrentBaseWeatherModel> mCurrentBaseWeatherModels;
    private List<DailyWeatherModel> mDailyWeatherModels;
    /**
     * One flag per position, read in getView to show or hide the expandable layout; the
     * constructor seeds false for each daily entry, and any position without an entry also reads
     * false.
     */
    private SparseBooleanArray mLayoutStateSparseBooleanArray = new SparseBooleanArray();
    private TempUnitsEnum mTempUnitsEnum;
    private WindUnitsEnum mWindUnitsEnum;
    @SuppressLint("SimpleDateFormat")
    private DateFormat mDateFormat = new SimpleDateFormat("EEEE, dd MMMM");
    private WeatherConditionIconsEnum mAnimationEnum;
    private WeatherApiEnum mApiEnum;
    private Typeface mRobotoLightTypeface;
    private ResourcesUtils.IconSet mIconSet = null;
    /**
     * Index of the entry falling on today's calendar date, or -1 when none does; getView compares
     * it with the position being drawn.
     */
    private int mPositionCurrentDay;
    boolean mIsAnimated = false;
    private ThemesEnum mTheme;

    public ForecastWeatherListViewAdapter(Context context,
                                          List<CurrentBaseWeatherModel> currentBaseWeatherModelList,
                                          List<DailyWeatherModel> currentDailyWeatherModelList){
        this.mContext = context;

        mAnimationEnum = WeatherConditionIconsEnum.getIconsConstant(SharedPreferences.getIndexWeatherAnimatedIcons());
        // The stored preference index is used directly on values(), so it must be in range or this
        // throws ArrayIndexOutOfBoundsException.
        mApiEnum = WeatherApiEnum.values()[SharedPreferences.getIndexWeatherApi()];

        lInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mCurrentBaseWeatherModels = currentBaseWeatherModelList;
        this.mDailyWeatherModels = currentDailyWeatherModelList;
        mTempUnitsEnum = TempUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsTemp());
        mWindUnitsEnum = WindUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsWind());

        // The daily list passed here must be non-null, because its size is read before any null
        // check.
        for (int i = 0; i < currentDailyWeatherModelList.size(); i++) {
            mLayoutStateSparseBooleanArray.append(i, false);
        }

        resetPositionCurrentDay();

        mRobotoLightTypeface = StyleUtils.getTypeface(mContext, "fonts/fontRobotoLight.ttf");

        // The application-wide icon set takes precedence; without it the animated flag comes from
        // the preference-selected icon constant.
        if(WeatherApplication.getResourcesUtils() != null && WeatherApplication.getResourcesUtils().getCurrentAnimationAppIconSet() != null){
            mIconSet = WeatherApplication.getResourcesUtils().getCurrentAnimationAppIconSet();
            mIsAnimated = mIconSet.isAnimated();
        } else {
            mIsAnimated = mAnimationEnum.isAnimatedIcons();
        }

        mTheme = SharedPreferences.getTheme();
    }

    /**
     * Both lists are stored by reference; the per-position expand flags are left as they were.
     */
    public void setData(List<CurrentBaseWeatherModel> currentBaseWeatherModelList,
                        List<DailyWeatherModel> dailyWeatherModelList){
        this.mCurrentBaseWeatherModels = currentBaseWeatherModelList;
        this.mDailyWeatherModels = dailyWeatherModelList;
        resetPositionCurrentDay();
        notifyDataSetChanged();
    }

    /**
     * Both calendars use the default time zone and locale, so "today" is judged on device time; a
     * null list leaves the index at -1.
     */
    private void resetPositionCurrentDay(){
        mPositionCurrentDay = -1;
        if(mDailyWeatherModels != null){
            Calendar currentCalendar = Calendar.getInstance();
            Calendar itemCalendar = Calendar.getInstance();
            for (int i = 0; i < mDailyWeatherModels.size(); i++) {
                // Once a match is found the next pass breaks out, so with duplicate dates the
                // first matching index wins; a list with no match for today is scanned to the end
                // and keeps -1.
                if(mPositionCurrentDay < 0){
                    itemCalendar.setTimeInMillis(mDailyWeatherModels.get(i).getDateMillis());
                    //region Determinate current day
                    if((itemCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar.get(Calendar.DAY_OF_MONTH))
                            && itemCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)
                            && itemCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)){
                        mPositionCurrentDay = i;
                    }
                    //endregion
                } else {
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mDailyWeatherModels == null ? 0 : mDailyWeatherModels.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not a model; code needing the model
        // must index the lists directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reused views are not given a holder, so every child is looked up again on each call, and
        // each field below is reset so a reused row does not keep the previous row's values.
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.adapter_item_forecast, parent, false);
        }

        LottieAnimationView weatherIconImageView = (LottieAnimationView) view
                .findViewById(R.id.weather_icon_image_view);
        TextView mDateTextView = (TextView)view.findViewById(R.id.date_text_view);
        TextView precipitationTextView = (TextView)view.findViewById(R.id.precipitation_text_view);
        TextView mDescriptionTextView = (TextView)view.findViewById(R.id.description_text_view);
        TextView mDayTempTextView = (TextView)view.findViewById(R.id.day_temp_text_view);
        TextView mNightTempTextView = (TextView)view.findViewById(R.id.night_temp_text_view);
        TextView mWindTextView = (TextView)view.findViewById(R.id.wind_text_view);
        TextView mHumidityTextView = (TextView)view.findViewById(R.id.humidity_text_view);
        TextView mCloudsTextView = (TextView)view.findViewById(R.id.clouds_text_view);
        TextView mMorningMoreTextView = (TextView)view.findViewById(R.id.morning_more_temp_text_view);
        TextView mDayMoreTextView = (TextView)view.findViewById(R.id.day_more_temp_text_view);
        TextView mEveMoreTextView = (TextView)view.findViewById(R.id.eve_more_temp_text_view);
        TextView mNightMoreTextView = (TextView)view.findViewById(R.id.night_more_temp_text_view);
        final LinearLayout animationLayout = (LinearLayout)view.findViewById(R.id.animation_layout);
        final RecyclerView mDetailRecyclerView = (RecyclerView)view.findViewById(R.id.forecast_weather_recycler_view);

        mDateTextView.setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
        mDescriptionTextView.setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
        mDayTempTextView.setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
        mNightTempTextView.setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
        mWindTextView.setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
        mHumidityTextView.setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
        mCloudsTextView.setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
        mMorningMoreTextView.setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
        mDayMoreTextView.setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
        mEveMoreTextView.setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
        mNightMoreTextView.setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));

        ((TextView)view.findViewById(R.id.wind_title_text_view)).setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
        ((TextView)view.findViewById(R.id.humidity_title_text_view)).setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
        ((TextView)view.findViewById(R.id.clouds_title_text_view)).setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));

        ((TextView)view.findViewById(R.id.morning_title_text_view)).setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
        ((TextView)view.findViewById(R.id.day_title_text_view)).setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
        ((TextView)view.findViewById(R.id.evening_title_text_view)).setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
        ((TextView)view.findViewById(R.id.night_title_text_view)).setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));

        // Only the precipitation text receives the light typeface.
        precipitationTextView.setTypeface(mRobotoLightTypeface);

        WeatherConditionEnum conditionEnum = WeatherConditionEnum
                .getCurrentCondition(mDailyWeatherModels.get(position), mApiEnum);

        // Unlike the daily adapter, non-OPENWEATHERMAP rows set the precipitation view visible or
        // gone on every call, so a reused row never keeps a stale percentage.
        switch (mApiEnum){
            case OPENWEATHERMAP:
                precipitationTextView.setVisibility(View.GONE);
                break;
            default:
                if(mDailyWeatherModels.get(position).getPrecipProbability() > 0 &&
                        (conditionEnum == WeatherConditionEnum.RAIN || conditionEnum == WeatherConditionEnum.SHOWER_RAIN)) {
                    precipitationTextView.setTextColor(mContext.getResources().getColor(mTheme.getPrecipitationColor()));
                    precipitationTextView.setVisibility(View.VISIBLE);
                    // The probability is rounded before formatting, so a probability of 40.0
                    // prints as "40%".
                    precipitationTextView.setText(String.format("%d%%",Math.round(mDailyWeatherModels
                            .get(position).getPrecipProbability())));
                } else {
                    precipitationTextView.setVisibility(View.GONE);
                }
                break;
        }

        // The icon set's array, here taken from getJson(true), is indexed by the condition's
        // ordinal and must follow WeatherConditionEnum's declaration order.
        if(mIconSet != null){
            weatherIconImageView.setAnimation(mIconSet.getJson(true)[conditionEnum.ordinal()]);
        } else {
            weatherIconImageView.setAnimation(mAnimationEnum
                    .getAnimationIconJson(conditionEnum, true));
        }

        if(mIsAnimated){
            weatherIconImageView.playAnimation();
        }

        // Only the index found by resetPositionCurrentDay gets the today label; every other row,
        // earlier days included, shows its formatted date with the first letter raised.
        if(mPositionCurrentDay == position){
            mDateTextView.setText(view.getResources().getString(R.string.today_text));
        } else {
            mDateTextView.setText(TextUtils.firstSymbolToUpperCase(mDateFormat
                    .format(new Date(mDailyWeatherModels.get(position).getDateMillis()))));
        }

        mDescriptionTextView.setText(TextUtils.firstSymbolToUpperCase(mDailyWeatherModels
                .get(position).getDescription()));

        // Element 1 feeds the day temperature and element 0 the night temperature, each converted
        // into the chosen units and rounded before the degree sign is added.
        double[] minMaxTemp = mApiEnum.getMinMaxTemp(mDailyWeatherModels.get(position));

        mDayTempTextView.setText(String.format("%d%s",
                Math.round(mTempUnitsEnum.getConvertedValue(minMaxTemp[1])),
                mContext.getResources().getString(R.string.unit_degree)));
        mNightTempTextView.setText(String.format("%d%s",
                Math.round(mTempUnitsEnum.getConvertedValue(minMaxTemp[0])),
                mContext.getResources().getString(R.string.unit_degree)));

        // Speed is converted and rounded, and the bearing is rounded to whole degrees before
        // WindDirectionEnum picks the short direction label, so a converted speed of 4.6 with
        // bearing 92.5 prints as 5, the unit label, then the label for 93 degrees.
        mWindTextView.setText(String.format("%d %s, %s",
                Math.round(mWindUnitsEnum.getConvertedValue(mDailyWeatherModels.get(position)
                        .getWindSpeed())),
                mContext.getResources().getString(mWindUnitsEnum.getStringResValue()),
                mContext.getResources().getString(WindDirectionEnum
                        .getWindDirection((int)Math.round(mDailyWeatherModels.get(position)
                                .getWindDegree()))
                        .getShortDescriptionRes())));
        // The cloud value goes straight into %d, so it must be an integral type or the format call
        // throws.
        mCloudsTextView.setText(String.format("%d%%",mDailyWeatherModels.get(position).getClouds()));

        // OPENWEATHERMAP supplies humidity and morning, day, evening and night temperatures; other
        // sources show "n/a" for humidity, morning and evening and reuse the high and low pair for
        // day and night.
        switch (mApiEnum){
            case OPENWEATHERMAP:
                mHumidityTextView.setText(String.format("%d%%",
                        (int)mDailyWeatherModels.get(position).getHumidity()));
                mMorningMoreTextView.setText(String.format("%d%s",
                        Math.round(mTempUnitsEnum.getConvertedValue(mDailyWeatherModels.get(position).getMorn())),
                        mContext.getResources().getString(mTempUnitsEnum.getStringResValue())));
                mDayMoreTextView.setText(String.format("%d%s",
                        Math.round(mTempUnitsEnum.getConvertedValue(mDailyWeatherModels.get(position).getDay())),
                        mContext.getResources().getString(mTempUnitsEnum.getStringResValue())));
                mEveMoreTextView.setText(String.format("%d%s",
                        Math.round(mTempUnitsEnum.getConvertedValue(mDailyWeatherModels.get(position).getEve())),
                        mContext.getResources().getString(mTempUnitsEnum.getStringResValue())));
                mNightMoreTextView.setText(String.format("%d%s",
                        Math.round(mTempUnitsEnum.getConvertedValue(mDailyWeatherModels.get(position).getNight())),
                        mContext.getResources().getString(mTempUnitsEnum.getStringResValue())));
                break;
            default:
                mHumidityTextView.setText(mContext.getResources().getString(R.string.n_a_text));
                mMorningMoreTextView.setText(mContext.getResources().getString(R.string.n_a_text));
                mDayMoreTextView.setText(String.format("%d%s",
                        Math.round(mTempUnitsEnum.getConvertedValue(minMaxTemp[1])),
                        mContext.getResources().getString(mTempUnitsEnum.getStringResValue())));
                mEveMoreTextView.setText(mContext.getResources().getString(R.string.n_a_text));
                mNightMoreTextView.setText(String.format("%d%s",
                        Math.round(mTempUnitsEnum.getConvertedValue(minMaxTemp[0])),
                        mContext.getResources().getString(mTempUnitsEnum.getStringResValue())));
                break;
        }

        // A null or empty result hides the nested list for this day.
        List<CurrentBaseWeatherModel> data = CollectionUtils.getListFromDay(mCurrentBaseWeatherModels,
                mDailyWeatherModels.get(position).getDateMillis());
        if(data != null && data.size() > 0){
            mDetailRecyclerView.setVisibility(View.VISIBLE);
            // A new adapter and layout manager are built on every getView call, including for
            // reused rows.
            final WeatherRecyclerViewAdapter adapter = new WeatherRecyclerViewAdapter(mContext, data,
                    R.layout.adapter_item_weather_forecast);
            mDetailRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            // The list first wraps its content; the listener below then pins its height to the
            // first non-zero measured height and removes itself so the pin happens once per
            // registration.
            mDetailRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mDetailRecyclerView.setAdapter(adapter);

            mDetailRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mDetailRecyclerView.getMeasuredHeight() > 0) {
                        mDetailRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mDetailRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                mDetailRecyclerView.getMeasuredHeight()));
                    }
                }
            });
        } else {
            mDetailRecyclerView.setVisibility(View.GONE);
        }

        // The stored flag is applied on every call so a reused row shows this position's state,
        // not the previous one's.
        if(mLayoutStateSparseBooleanArray.get(position)){
            animationLayout.setVisibility(View.VISIBLE);
        } else {
            animationLayout.setVisibility(View.GONE);
        }

        // A fresh animator is made per call; its end callback stores the isHide value it reports
        // under this row's position.
        final ShowHideViewAnimator animator = new ShowHideViewAnimator(new ShowHideViewAnimator.OnAnimationChangeState() {
            @Override
            public void onAnimationEnd(boolean isHide) {
                mLayoutStateSparseBooleanArray.put(position, isHide);
            }

            @Override
            public void onAnimationStart(boolean isHiding) {

            }
        });

        // Posting defers animator setup until after getView returns and the row has been handed to
        // the ListView.
        view.post(new Runnable() {
            @Override
            public void run() {
                animator.setAnimatedView(animationLayout)
                        .initAllData(2, 3, 200L)
                        .setAnimationDirection(ShowHideViewAnimator.DIRECTION_VERTICAL);
            }
        });

        // The flag is read at click time, so it passes the state left by the last animation and
        // not the state seen when the row was bound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animator.startAnimation(mLayoutStateSparseBooleanArray.get(position));
            }
        });

        // The same view object passed in as convertView is returned when one was given.
        return view;
    }
}
