/*
 * Binds a list of CurrentBaseWeatherModel entries to rain rows, each showing a raindrop icon, the
 * rain volume to one decimal place and a time label from TimeUtils. Volumes below
 * MIN_DRAWING_RAIN_VOLUME are shown as a dash with the zero-raindrop icon. The theme is read once
 * in the constructor and used for icons and text colours on every bind. setWeatherModelList
 * replaces the data and refreshes all rows.
 */
package qualelix.weather.forecast.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.TimeUtils;

public class RainRecyclerViewAdapter extends RecyclerView.Adapter<RainRecyclerViewAdapter.VH> {

    /**
     * Threshold for printing a volume. For example, 0.05 shows "-", while 0.1 and above are
     * printed, so 1.24 appears as "1.2".
     */
    private static final float MIN_DRAWING_RAIN_VOLUME = 0.1f;

    private Context mContext;
    private List<CurrentBaseWeatherModel> mWeatherModelList;

    private ThemesEnum mTheme;

    public RainRecyclerViewAdapter(Context context) {
        mContext = context;
        mTheme = SharedPreferences.getTheme();
    }

    public void setWeatherModelList(List<CurrentBaseWeatherModel> weatherModelList) {
        mWeatherModelList = weatherModelList;
        notifyDataSetChanged();
    }

    @Override
    public RainRecyclerViewAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_rain, parent, false));
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.mRainVolumeTextView.setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
        if (mWeatherModelList.get(holder.getAdapterPosition()).getRainVolume() >= MIN_DRAWING_RAIN_VOLUME) {
            Picasso.get().load(mTheme.getRaindropIconId()).into(holder.mDropImageView);
            // %.1f uses the default locale, so the decimal separator follows the device settings.
            holder.mRainVolumeTextView.setText(String.format("%.1f", mWeatherModelList.get(holder.getAdapterPosition()).getRainVolume()));
        } else {
            holder.mRainVolumeTextView.setText("-");
            Picasso.get().load(mTheme.getRaindropZeroIconId()).into(holder.mDropImageView);
        }

        // The date view is looked up by id and can be absent from the layout, so it is filled only
        // when it was found.
        if (holder.mDateTextView != null) {
            holder.mDateTextView.setTextColor(mContext.getResources().getColor(mTheme.getSecondTextColor()));
            holder.mDateTextView.setText(TimeUtils.getTimeToString(mContext, mWeatherModelList.get(holder.getAdapterPosition()).getDateMillis()));
        }
    }

    @Override
    public int getItemCount() {
        return mWeatherModelList == null ? 0 : mWeatherModelList.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        private ImageView mDropImageView;
        private TextView mRainVolumeTextView;
        private TextView mDateTextView;

        public VH(View itemView) {
            super(itemView);
            // Width follows the content and height fills the parent, replacing whatever params the
            // inflater set.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mDropImageView = itemView.findViewById(R.id.raindrop_image_view);
            mRainVolumeTextView = itemView.findViewById(R.id.rain_volume_text_view);
            mDateTextView = itemView.findViewById(R.id.date_text_view);
        }
    }
}
