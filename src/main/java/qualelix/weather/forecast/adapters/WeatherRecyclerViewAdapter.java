/*
 * Shows a list of weather entries, one row each with a rounded temperature, an optional
 * rain-probability label, a condition animation and date or time labels. Both constructors read
 * the weather source, temperature units, icon set and theme once from shared preferences and the
 * application's resources, so a later change to those settings only shows in a new adapter.
 * setWeatherList replaces the list and redraws every row; the first constructor leaves the list
 * null, so no rows appear until it is called. The view holder reads the adapter's layout id and
 * typeface when it is built.
 */
package qualelix.weather.forecast.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import java.text.SimpleDateFormat;
import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.WeatherApplication;
import qualelix.weather.forecast.enums.TempUnitsEnum;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.enums.WeatherApiEnum;
import qualelix.weather.forecast.enums.WeatherConditionEnum;
import qualelix.weather.forecast.enums.WeatherConditionIconsEnum;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.ResourcesUtils;
import qualelix.weather.forecast.utils.StyleUtils;
import qualelix.weather.forecast.utils.TimeUtils;

public class WeatherRecyclerViewAdapter extends RecyclerView.Adapter<WeatherRecyclerViewAdapter.WeatherViewHolder> {

    private List<CurrentBaseWeatherModel> mWeatherList;

    private boolean mWithDegree = true;
    /**
     * Integer.MIN_VALUE means no layout was chosen, and onCreateViewHolder then falls back to the
     * default item layout.
     */
    private int mLayoutId = Integer.MIN_VALUE;

    private Context mContext;

    /**
     * Formats a day number, short month name and short weekday in the default locale.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("d MMM, E");
    private WeatherApiEnum mWeatherApiEnum;
    private Typeface mRobotoLightTypeface;
    private WeatherConditionIconsEnum mAnimationEnum;
    private ThemesEnum mTheme;
    private TempUnitsEnum mTempUnitsEnum;
    /**
     * Stays null when the application has no current animation icon set; binding then takes icons
     * from mAnimationEnum instead.
     */
    private ResourcesUtils.IconSet mIconSet = null;
    private boolean mIsAnimated = false;

    public WeatherRecyclerViewAdapter(Context context, int layoutId) {
        this.mContext = context;

        // The stored index is used directly as a position among the enum's constants, so it must
        // lie within their count.
        this.mWeatherApiEnum = WeatherApiEnum.values()[SharedPreferences.getIndexWeatherApi()];
        mTempUnitsEnum = TempUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsTemp());

        mLayoutId = layoutId;
        mAnimationEnum = WeatherConditionIconsEnum.getIconsConstant(SharedPreferences.getIndexWeatherAnimatedIcons());
        mRobotoLightTypeface = StyleUtils.getTypeface(context, "fonts/fontRobotoLight.ttf");
        // An icon set from the application wins over the preference, and its own flag then decides
        // whether icons play; otherwise the preference's flag decides.
        if (WeatherApplication.getResourcesUtils() != null &&
            WeatherApplication.getResourcesUtils().getCurrentAnimationAppIconSet() != null) {
            mIconSet = WeatherApplication.getResourcesUtils().getCurrentAnimationAppIconSet();
            mIsAnimated = mIconSet.isAnimated();
        } else {
            mIsAnimated = mAnimationEnum.isAnimatedIcons();
        }
        mTheme = SharedPreferences.getTheme();
    }

    public WeatherRecyclerViewAdapter(Context context, List<CurrentBaseWeatherModel> weatherList, int layoutId) {
        this.mContext = context;

        mTempUnitsEnum = TempUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsTemp());
        this.mWeatherApiEnum = WeatherApiEnum.values()[SharedPreferences.getIndexWeatherApi()];
        this.mWeatherList = weatherList;

        mLayoutId = layoutId;
        mAnimationEnum = WeatherConditionIconsEnum.getIconsConstant(SharedPreferences.getIndexWeatherAnimatedIcons());
        mRobotoLightTypeface = StyleUtils.getTypeface(context, "fonts/fontRobotoLight.ttf");
        if (WeatherApplication.getResourcesUtils() != null &&
                WeatherApplication.getResourcesUtils().getCurrentAnimationAppIconSet() != null) {
            mIconSet = WeatherApplication.getResourcesUtils().getCurrentAnimationAppIconSet();
            mIsAnimated = mIconSet.isAnimated();
        } else {
            mIsAnimated = mAnimationEnum.isAnimatedIcons();
        }
        mTheme = SharedPreferences.getTheme();
    }

    /**
     * Only rows bound after the call use the new setting, since nothing here asks for a redraw.
     */
    public void setWithDegree(boolean withDegree) {
        mWithDegree = withDegree;
    }

    public void setWeatherList(List<CurrentBaseWeatherModel> currentList){
        this.mWeatherList = currentList;
        notifyDataSetChanged();
    }

    @Override
    public WeatherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (mLayoutId != Integer.MIN_VALUE) ?
                new WeatherViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutId, null)) :
                new WeatherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_weather, null));

    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onBindViewHolder(WeatherViewHolder holder, int position) {
        // Marks the holder as not recyclable, so RecyclerView does not hand it back to the pool
        // for reuse at another position.
        holder.setIsRecyclable(false);

        boolean isDay = WeatherConditionEnum.isDay(mWeatherList.get(holder.getAdapterPosition()), mWeatherApiEnum);

        holder.mTempTextView.setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));

        // The converted value is rounded to the nearest whole number: 21.6 becomes 22 and shows as
        // 22 followed by the degree string, or just 22 when mWithDegree is false.
        if (mWithDegree) {
            holder.mTempTextView.setText(String.format("%d%s", Math.round(mTempUnitsEnum.getConvertedValue(mWeatherList.get(holder.getAdapterPosition()).getTemp())),
                    mContext.getResources().getString(R.string.unit_degree)));
        } else {
            holder.mTempTextView.setText(String.format("%d", Math.round(mTempUnitsEnum.getConvertedValue(mWeatherList.get(holder.getAdapterPosition()).getTemp()))));
        }

        WeatherConditionEnum weatherConditionEnum = WeatherConditionEnum.getCurrentCondition(mWeatherList.get(position),
                mWeatherApiEnum);

        // OpenWeatherMap rows hide the precipitation label entirely. For other sources the label
        // is shown, but text is written only for a positive rain probability on a rain or
        // shower-rain condition, for example 40 showing as 40%; in any other case the label keeps
        // whatever text it already holds.
        switch (mWeatherApiEnum) {
            case OPENWEATHERMAP:
                holder.mPrecipitationTextView.setVisibility(View.GONE);
                break;
            default:
                holder.mPrecipitationTextView.setTextColor(mContext.getResources().getColor(mTheme.getPrecipitationColor()));
                holder.mPrecipitationTextView.setVisibility(View.VISIBLE);

                if (mWeatherList.get(position).getRainProbability() > 0 &&
                        (weatherConditionEnum == WeatherConditionEnum.RAIN ||
                                (weatherConditionEnum == WeatherConditionEnum.SHOWER_RAIN))) {
                    holder.mPrecipitationTextView.setText(String.format("%d%%", mWeatherList.get(position).getRainProbability()));
                }

                break;
        }

        // The icon set's array is indexed by the condition's ordinal, so its entries must follow
        // the order of WeatherConditionEnum's constants.
        if (mIconSet != null) {
            holder.mImageView.setAnimation(mIconSet.getJson(isDay)[weatherConditionEnum.ordinal()]);
        } else {
            holder.mImageView.setAnimation(mAnimationEnum.getAnimationIconJson(weatherConditionEnum, isDay));
        }

        // When icons are not animated, the animation is loaded but not started.
        if (mIsAnimated) {
            holder.mImageView.playAnimation();
        }

        // This label is looked up only for the header forecast layout and is null for every other
        // layout.
        if (holder.mDateTimeTextView != null) {
            holder.mDateTimeTextView.setText(mDateFormat.format(mWeatherList.get(position).getDateMillis()));
            holder.mDateTimeTextView.setTextColor(mContext.getResources().getColor(mTheme.getSecondTextColor()));
        }

        // Null when the inflated layout has no date view, so such rows skip this label.
        if (holder.mDateTextView != null) {
            holder.mDateTextView.setText(TimeUtils.getTimeToString(mContext, mWeatherList.get(holder.getAdapterPosition()).getDateMillis()));
            holder.mDateTextView.setTextColor(mContext.getResources().getColor(mTheme.getSecondTextColor()));
        }

    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as zero rows instead of failing.
        return mWeatherList == null ? 0 : mWeatherList.size();
    }

    /**
     * Non-static, so it reads the adapter's mLayoutId and mRobotoLightTypeface when built; the
     * precipitation label's typeface is set once here rather than on each bind.
     */
    class WeatherViewHolder extends RecyclerView.ViewHolder {

        private TextView mTempTextView;
        private TextView mDateTextView;
        private TextView mPrecipitationTextView;
        private TextView mDateTimeTextView;

        private LottieAnimationView mImageView;

        public WeatherViewHolder(View itemView) {
            super(itemView);

            mTempTextView = itemView.findViewById(R.id.temp_text_view);
            mDateTextView = itemView.findViewById(R.id.date_text_view);
            mImageView = itemView.findViewById(R.id.image_view);
            mPrecipitationTextView = itemView.findViewById(R.id.precipitation_text_view);

            if (mLayoutId == R.layout.adapter_item_header_weather_forecast) {
                mDateTimeTextView = itemView.findViewById(R.id.date_time_text_view);
            }

            mPrecipitationTextView.setTypeface(mRobotoLightTypeface);
        }
    }
}
