/*
 * Binds a list of daily forecast models into RecyclerView rows, each showing a day label, an
 * optional precipitation percentage, a Lottie weather icon, two rounded temperatures and a
 * description. The constructor reads the weather source, temperature units, icon constant and
 * theme from SharedPreferences once, and setDataList re-reads only the icon constant. Icons come
 * from the application-wide icon set when ResourcesUtils provides one, otherwise from the
 * preference-selected WeatherConditionIconsEnum. Until setDataList is called the adapter reports
 * zero items, so onBindViewHolder never sees a null list.
 */
package qualelix.weather.forecast.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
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
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.ResourcesUtils;
import qualelix.weather.forecast.utils.StyleUtils;
import qualelix.weather.forecast.utils.TextUtils;

public class DailyWeatherRecyclerViewAdapter extends RecyclerView.Adapter<DailyWeatherRecyclerViewAdapter.VH> {

    /**
     * Held by reference as passed to setDataList; null until then, which getItemCount turns into
     * zero rows.
     */
    private List<DailyWeatherModel> mDataList;
    private View.OnClickListener mListener;
    /**
     * Fixed in the constructor from whichever icon source wins there; decides whether each bound
     * icon starts playing.
     */
    private boolean mIsAnimated = false;
    private Context mContext;
    private WeatherApiEnum mWeatherApiEnum;
    /**
     * The "EEEE" pattern formats only the full weekday name in the default locale, and is used for
     * positions 2 and up.
     */
    private SimpleDateFormat mSimpleDateFormat;
    private TempUnitsEnum mTempUnitsEnum;
    private WeatherConditionIconsEnum mAnimationEnum;
    private Typeface mRobotoLightTypeface;
    /**
     * When non-null this set supplies every icon and mAnimationEnum is ignored for icon JSON.
     */
    private ResourcesUtils.IconSet mIconSet = null;
    private ThemesEnum mTheme;

    @SuppressLint("SimpleDateFormat")
    public DailyWeatherRecyclerViewAdapter(Context context) {
        mContext = context;
        // The stored preference index is used directly as an array index, so it must lie within
        // WeatherApiEnum.values() or this throws ArrayIndexOutOfBoundsException.
        mWeatherApiEnum = WeatherApiEnum.values()[SharedPreferences.getIndexWeatherApi()];
        mSimpleDateFormat = new SimpleDateFormat("EEEE");
        mTempUnitsEnum = TempUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsTemp());
        mAnimationEnum = WeatherConditionIconsEnum.getIconsConstant(SharedPreferences.getIndexWeatherAnimatedIcons());
        mRobotoLightTypeface = StyleUtils.getTypeface(mContext, "fonts/fontRobotoLight.ttf");

        // Both calls must be non-null before the icon set is used; otherwise the animated flag
        // falls back to the preference-selected icon constant.
        if(WeatherApplication.getResourcesUtils() != null && WeatherApplication.getResourcesUtils().getCurrentAnimationAppIconSet() != null){
            mIconSet = WeatherApplication.getResourcesUtils().getCurrentAnimationAppIconSet();
            mIsAnimated = mIconSet.isAnimated();
        } else {
            mIsAnimated = mAnimationEnum.isAnimatedIcons();
        }

        mTheme = SharedPreferences.getTheme();
    }

    /**
     * Re-reading the icon constant lets a changed icon preference reach rows bound after this
     * call, while the animated flag and the other settings stay as the constructor read them.
     */
    public void setDataList(List<DailyWeatherModel> mDataList) {
        this.mDataList = mDataList;
        mAnimationEnum = WeatherConditionIconsEnum.getIconsConstant(SharedPreferences.getIndexWeatherAnimatedIcons());
        notifyDataSetChanged();
    }

    public void setListener(View.OnClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row root's layout_ attributes from XML are not
        // applied as layout params.
        return new VH(View.inflate(mContext, R.layout.adapter_item_weather_daily, null));
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Marking each holder non-recyclable keeps RecyclerView from reusing bound rows, so every
        // row keeps the views it was bound with.
        holder.setIsRecyclable(false);
        String date;
        // Positions 0 and 1 are labelled today and tomorrow without checking the model's date;
        // from position 2 the timestamp is formatted as a weekday and its first letter raised,
        // e.g. "wednesday" becomes "Wednesday".
        switch (position){
            case 0:
                date = mContext.getResources().getString(R.string.today_text);
                break;
            case 1:
                date = mContext.getResources().getString(R.string.tommorow_text);
                break;
            default:
                date = TextUtils.firstSymbolToUpperCase(mSimpleDateFormat.format(mDataList.get(position)
                        .getDateMillis()));
        }
        holder.mDateTextView.setText(date);
        // Element 1 of this pair is shown first and element 0 second, so converted values of 11.6
        // and 3.4 print as "12° | 3°".
        double[] minMaxTemp = mWeatherApiEnum.getMinMaxTemp(mDataList.get(position));
        WeatherConditionEnum conditionEnum = WeatherConditionEnum
                .getCurrentCondition(mDataList.get(position), mWeatherApiEnum);

        // OPENWEATHERMAP rows hide the precipitation view; every other source shows it in the
        // theme's precipitation colour.
        switch (mWeatherApiEnum){
            case OPENWEATHERMAP:
                holder.mPrecipitationTextView.setVisibility(View.GONE);
                break;
            default:
                holder.mPrecipitationTextView.setVisibility(View.VISIBLE);
                holder.mPrecipitationTextView.setTextColor(mContext.getResources().getColor(mTheme.getPrecipitationColor()));

                // The percentage text is written only when the probability is above zero and the
                // condition is RAIN or SHOWER_RAIN; otherwise the visible view keeps the text it
                // was inflated with.
                if(mDataList.get(position).getPrecipProbability() > 0 && (conditionEnum == WeatherConditionEnum.RAIN
                    || conditionEnum == WeatherConditionEnum.SHOWER_RAIN)) {
                    holder.mPrecipitationTextView.setText(String.format("%d%%",mDataList.get(position).getPrecipProbability()));
                }
                break;
        }

        if(mIconSet != null){
            // The icon set's day array is indexed by the condition's ordinal, so its order must
            // follow WeatherConditionEnum's declaration order.
            holder.mWeatherIconImageView.setAnimation(mIconSet.getDayJson()[conditionEnum.ordinal()]);
        } else {
            holder.mWeatherIconImageView.setAnimation(mAnimationEnum
                    .getAnimationIconJson(conditionEnum, true));
        }

        if(mIsAnimated) holder.mWeatherIconImageView.playAnimation();

        holder.mTempTextView.setText(String.format("%d\u00B0 | %d\u00B0",
                Math.round(mTempUnitsEnum.getConvertedValue(minMaxTemp[1])),
                Math.round(mTempUnitsEnum.getConvertedValue(minMaxTemp[0]))));
        holder.mDescriptionTextView.setText(mDataList.get(position).getDescription());
        // One listener is shared by all rows, so it must work out which row was clicked from the
        // View it receives.
        if(mListener != null) holder.itemView.setOnClickListener(mListener);

        // Theme colours are applied on every bind rather than in the layout.
        holder.mDateTextView.setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
        holder.mTempTextView.setTextColor(mContext.getResources().getColor(mTheme.getSecondTextColor()));
        holder.mDescriptionTextView.setTextColor(mContext.getResources().getColor(mTheme.getSecondTextColor()));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return mDataList == null ? 0 : mDataList.size();
    }


    /**
     * Non-static inner class so the constructor can reach the adapter's typeface field.
     */
    class VH extends RecyclerView.ViewHolder{
        
        private TextView mDateTextView;
        private TextView mPrecipitationTextView;
        private LottieAnimationView mWeatherIconImageView;
        private TextView mTempTextView;
        private TextView mDescriptionTextView;
        
        public VH(View itemView) {
            super(itemView);
            mDateTextView = (TextView) itemView.findViewById(R.id.date_text_view);
            mPrecipitationTextView = (TextView) itemView.findViewById(R.id.precipitation_text_view);
            mWeatherIconImageView = (LottieAnimationView) itemView.findViewById(R.id.weather_icon_image_view);
            mTempTextView = (TextView) itemView.findViewById(R.id.temp_text_view);
            mDescriptionTextView = (TextView) itemView.findViewById(R.id.description_text_view);

            // Only the precipitation text receives the light typeface; the other views keep the
            // layout's font.
            mPrecipitationTextView.setTypeface(mRobotoLightTypeface);
        }
    }
}
