/*
 * Lists header icon sets as rows with a title, a preview image and a radio button, and lets the
 * user choose one. The chosen set is kept in two forms: an id, which is read from and written to
 * SharedPreferences, and a list index, which decides which radio button is checked. setIconSetList
 * works out the index again from the stored id whenever the list is replaced. A tap on a row moves
 * the check, reports the old and new ids through EventSenderUtils and saves the new id.
 */
package qualelix.weather.forecast.adapters;

import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.FragmentEnum;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.models.HeaderIconsSetModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.EventSenderUtils;
import qualelix.weather.forecast.utils.StyleUtils;

public class HeaderIconSetsRecyclerViewAdapter extends RecyclerView.Adapter<HeaderIconSetsRecyclerViewAdapter.IconsSet> {

    private List<HeaderIconsSetModel> mIconsSetModelList;
    /**
     * Position of the checked row. It is kept in step with mCurrentSelectedItemId, which is the
     * value that gets persisted.
     */
    private int mCurrentSelectedItem = 0;

    private long mCurrentSelectedItemId = 0;

    private ThemesEnum mThemesEnum;

    public HeaderIconSetsRecyclerViewAdapter(List<HeaderIconsSetModel> list, ThemesEnum themesEnum) {
        setIconSetList(list);
        mThemesEnum = themesEnum;
    }

    public void setIconSetList(List<HeaderIconsSetModel> list) {
        mIconsSetModelList = list;
        mCurrentSelectedItemId = SharedPreferences.getHeaderIconSetsId();
        // The index is looked up from the stored id rather than carried over from the previous
        // list, because positions in the new list need not match the old ones.
        mCurrentSelectedItem = HeaderIconsSetModel.getHeaderIdIndex(mCurrentSelectedItemId, list);
        notifyDataSetChanged();
    }

    @Override
    public IconsSet onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IconsSet(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_header_icons_set, null));
    }

    @Override
    public void onBindViewHolder(final IconsSet holder, int position) {
        holder.mTitleTextView.setText(mIconsSetModelList.get(position).getTitle());
        holder.mTitleTextView.setTextColor(holder.itemView.getResources().getColor(mThemesEnum.getTextColor()));
        StyleUtils.setColorStateRadioButton(holder.mHeaderSetSelector,
                holder.itemView.getResources().getColor(mThemesEnum.getColorAccent()),
                holder.itemView.getResources().getColor(mThemesEnum.getColorAccent()));
        // Only the first day link of a set is loaded as its preview, and the placeholder shows
        // until Picasso delivers the image.
        Picasso.get().load(mIconsSetModelList.get(position).getIconsSetDayLinks()[0])
                .placeholder(R.drawable.downloading_header).into(holder.mHeaderPreviewImageView);

        // This is set on every bind, to true or to false, because recycled holders keep the
        // checked state of the row they last showed.
        holder.mHeaderSetSelector.setChecked(position == mCurrentSelectedItem);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tapped after the list was replaced, before the next layout, has no
                // position yet; the tap is let go.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Redraws the previously checked row so its radio button is cleared. Together with
                // the call after saving, only the two affected rows rebind instead of the whole
                // list.
                notifyItemChanged(mCurrentSelectedItem);
                mCurrentSelectedItem = holder.getAdapterPosition();

                // The event is sent before mCurrentSelectedItemId is overwritten, so it still
                // carries the previous id as the old value.
                long currentId = mIconsSetModelList.get(mCurrentSelectedItem).getIconSetId();
                EventSenderUtils.sendEventSelector(FragmentEnum.HEADER_SETS_SETTING_FRAGMENT.toString(),
                        "header_icons_selector",
                        String.valueOf(currentId), String.valueOf(mCurrentSelectedItemId));

                mCurrentSelectedItemId = currentId;

                // Stores the id rather than the position, so the choice does not depend on list
                // order. setIconSetList reads it back.
                SharedPreferences.setHeaderIconSetsIndex(mCurrentSelectedItemId);
                notifyItemChanged(mCurrentSelectedItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mIconsSetModelList == null ? 0 : mIconsSetModelList.size();
    }

    class IconsSet extends RecyclerView.ViewHolder {

        private TextView mTitleTextView;
        private ImageView mHeaderPreviewImageView;

        private AppCompatRadioButton mHeaderSetSelector;

        public IconsSet(View itemView) {
            super(itemView);
            mTitleTextView = itemView.findViewById(R.id.header_set_title);
            mHeaderPreviewImageView = itemView.findViewById(R.id.header_set_preview_image_view);
            mHeaderSetSelector = itemView.findViewById(R.id.header_set_selector);
        }
    }
}
