/*
 * Draws one row per weather entry with the rounded wind speed in the chosen units, an arrow
 * rotated by the wind degree, date and time labels, and a bar whose layout weight grows with
 * speed. setWeatherModelList derives a scale so the fastest entry fills the bar and resets one
 * shared animator; binding then either sets the bar width directly or, until startAnimation runs,
 * zeroes it and registers a listener that grows it. The expected order is setWeatherModelList,
 * binding of the visible rows, then startAnimation.
 */
package qualelix.weather.forecast.adapters;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.enums.WindUnitsEnum;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.TimeUtils;

public class WindRecyclerViewAdapter extends RecyclerView.Adapter<WindRecyclerViewAdapter.VH> {

    private List<CurrentBaseWeatherModel> mWeatherModelList;

    private Context mContext;
    private SimpleDateFormat mDateFormat;
    /**
     * One animator shared by all rows: it runs from 0 to mFactor after a 600 ms delay over one
     * second, and each row's listener multiplies the current value by that row's speed.
     */
    private ValueAnimator mValueAnimator;
    private ThemesEnum mTheme;

    private float mFactor;
    private boolean mIsNeedAnimation;

    @SuppressLint("SimpleDateFormat")
    public WindRecyclerViewAdapter(Context context) {
        mContext = context;

        mDateFormat = new SimpleDateFormat("d MMM, E");

        long timeAnimationInMillis = 1000L;
        mValueAnimator = new ValueAnimator();
        mValueAnimator.setStartDelay(600L);
        mValueAnimator.setDuration(timeAnimationInMillis);

        mIsNeedAnimation = true;

        mTheme = SharedPreferences.getTheme();
    }

    /**
     * The list must be non-null, since its entries are scanned here without a check.
     */
    public void setWeatherModelList(List<CurrentBaseWeatherModel> weatherModelList) {
        mWeatherModelList = weatherModelList;

        // The maximum is taken from the stored, unconverted speed and cut to an int, so a top
        // speed of 7.9 counts as 7 before conversion.
        int mMaxValue = 0;
        for (CurrentBaseWeatherModel item : mWeatherModelList) {
            if (mMaxValue < item.getWindSpeed()) {
                mMaxValue = (int) item.getWindSpeed();
            }
        }

        // This scale makes the fastest entry fill the bar. A converted maximum of 10 gives 0.1,
        // and a row at 5 then gets weight 0.5. A maximum below one unit scales as one.
        mFactor = (float) 1 / Math.max(1, (int) Math.round(WindUnitsEnum.getConvertedValue(SharedPreferences.getUnitsWind(), mMaxValue)));

        // A running animation is cancelled and the old rows' listeners removed, so stale bars stop
        // following the animator; the rebinds triggered below register fresh listeners while
        // animation is still pending.
        mValueAnimator.setFloatValues(0f, mFactor);
        if (mValueAnimator.isRunning()) {
            mValueAnimator.cancel();
        }
        mValueAnimator.removeAllUpdateListeners();

        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_wind, parent, false));
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // Speed is converted to the chosen units and rounded, and this same whole number drives
        // both the label and the bar width.
        final int windSpeed = (int) Math.round(WindUnitsEnum.getConvertedValue(SharedPreferences.getUnitsWind(),
                mWeatherModelList.get(holder.getAdapterPosition()).getWindSpeed()));

        holder.mGraph.setBackgroundColor(mContext.getResources().getColor(mTheme.getWindColor()));

        holder.mWindSpeedTextView.setText(String.valueOf(windSpeed));

        holder.mWindDegreeImageView.setImageResource(mTheme.getWindArrowIconId());
        holder.mWindDegreeImageView.setRotation((float) mWeatherModelList.get(holder.getAdapterPosition()).getWindDegree());

        LinearLayout.LayoutParams imageViewLayoutParams = (LinearLayout.LayoutParams)
                holder.mGraph.getLayoutParams();
        // The cap matters because the maximum was truncated: with no unit conversion, speeds of
        // 7.9 and 7 give a maximum of 7 and mFactor 1/7, while 7.9 rounds to 8, so that row's
        // weight of 8/7 is cut to 1.
        imageViewLayoutParams.weight = mFactor * windSpeed;
        if (imageViewLayoutParams.weight > 1) {
            imageViewLayoutParams.weight = 1;
        }
        holder.itemView.refreshDrawableState();

        holder.mDateTextView.setText(mDateFormat.format(mWeatherModelList.get(position).getDateMillis()));

        // The bar starts collapsed and this row's listener sets its weight to speed times the
        // animated value each frame, ending at the same capped value as the static path. Listeners
        // pile up on the shared animator, one per bound row, until the next setWeatherModelList
        // clears them.
        if (mIsNeedAnimation) {
            imageViewLayoutParams.weight = 0;
            holder.mGraph.setLayoutParams(imageViewLayoutParams);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float value = (Float) animation.getAnimatedValue();
                    LinearLayout.LayoutParams imageViewLayoutParams = (LinearLayout.LayoutParams)
                            holder.mGraph.getLayoutParams();
                    imageViewLayoutParams.weight = windSpeed * value;
                    if (imageViewLayoutParams.weight > 1) {
                        imageViewLayoutParams.weight = 1;
                    }
                    holder.mGraph.setLayoutParams(imageViewLayoutParams);

                }
            });
        }

        if (holder.mTimeTextView != null) {
            holder.mTimeTextView.setText(TimeUtils.getTimeToString(mContext,
                    mWeatherModelList.get(holder.getAdapterPosition()).getDateMillis()));
        }

        holder.mDateTextView.setText(mDateFormat.format(new Date(
                mWeatherModelList.get(holder.getAdapterPosition()).getDateMillis())));

        holder.mWindSpeedTextView.setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
        holder.mTimeTextView.setTextColor(mContext.getResources().getColor(mTheme.getSecondTextColor()));
        holder.mDateTextView.setTextColor(mContext.getResources().getColor(mTheme.getSecondTextColor()));
    }

    /**
     * Does nothing while the animator is running; otherwise it starts it, and from then on binding
     * sets bar widths directly.
     */
    public void startAnimation() {
        if (mValueAnimator != null && !mValueAnimator.isRunning()) {
            mValueAnimator.start();
            mIsNeedAnimation = false;
        }
    }

    @Override
    public int getItemCount() {
        return mWeatherModelList == null ? 0 : mWeatherModelList.size();
    }

    public class VH extends RecyclerView.ViewHolder {
        private TextView mWindSpeedTextView;
        private ImageView mWindDegreeImageView;
        private RelativeLayout mGraph;

        private TextView mTimeTextView;
        private TextView mDateTextView;

        public VH(View itemView) {
            super(itemView);

            mWindSpeedTextView = itemView.findViewById(R.id.wind_speed_text_view);
            mWindDegreeImageView = itemView.findViewById(R.id.wind_degree_image_view);
            // The bar is the view with id image_view; its parent must be a LinearLayout, because
            // binding casts its layout params to LinearLayout.LayoutParams.
            mGraph = itemView.findViewById(R.id.image_view);
            mTimeTextView = itemView.findViewById(R.id.time_text_view);
            mDateTextView = itemView.findViewById(R.id.date_text_view);
        }
    }
}
