/*
 * Feeds a ListView navigation panel whose rows come in three runs. Three fixed rows sit at the top
 * (current location, add location, and a show/hide toggle for saved locations), then one row per
 * saved LocationModel, then two fixed rows at the bottom (maps and settings). getView picks the
 * layout and content for a position from that arithmetic, and getLocationId maps a position back
 * to a location. Theme, location list and visibility flag are fields, and each setter or toggle
 * calls notifyDataSetChanged so the ListView rebuilds its rows from them. Menu choices on a
 * location row go to the INavigationViewCallback given at construction.
 */
package qualelix.weather.forecast.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.interfaces.INavigationViewCallback;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.EventSenderUtils;

public class NavigationViewAdapter extends BaseAdapter {

    /**
     * These tags record which kind of row a recycled view was built for, so viewHolderCreate only
     * reuses a view of the same kind.
     */
    private static final String MAP_VIEW_TAG = "map_tag";
    private static final String SETTINGS_VIEW_TAG = "settings_tag";
    private static final String CURRENT_LOCATION_VIEW_TAG = "current_location";
    private static final String ADD_LOCATION_VIEW_TAG = "add_location";
    private static final String LOCATION_VIEW_TAG = "location_tag";
    private static final String SHOW_HIDE_LOCATIONS_VIEW_TAG = "show_hide_locations";

    /**
     * Number of fixed rows before the saved locations; a position minus this value is the index
     * into mLocationModelList.
     */
    private static final int COUNT_STATIC_ELEMENT_IN_TOP = 3;
    private static final int COUNT_STATIC_ELEMENT_IN_BOTTOM = 2;

    /**
     * Maps a location id to a temperature. setLocationTempMap swaps in the caller's map, and
     * refreshLocationTemp writes into whichever map is current.
     */
    private Map<Long, Double> mLocationTempMap;

    /**
     * Whether saved-location rows are shown. It is toggled by showHideLocation and read when
     * binding the location rows and the toggle arrow.
     */
    private boolean mIsLocationVisible = true;

    private ThemesEnum mTheme;

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private List<LocationModel> mLocationModelList;

    private INavigationViewCallback mClickListener;

    public NavigationViewAdapter(Context context, INavigationViewCallback clickListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mClickListener = clickListener;

        mLocationModelList = new ArrayList<>();
        mLocationTempMap = new HashMap<>();

        // The theme is read once here; later changes arrive through redraw.
        mTheme = SharedPreferences.getTheme();
    }

    public void setLocations(List<LocationModel> list) {
        mLocationModelList = list;
        notifyDataSetChanged();
    }

    public void showHideLocation() {
        // The toggle happens if there are saved locations or if the rows are currently hidden, so
        // a hidden state can always be undone. With a null or empty list and rows visible, the
        // call does nothing.
        if ((mLocationModelList != null && mLocationModelList.size() > 0) || !mIsLocationVisible) {
            // The event gets the state after the toggle as its current value and the state before
            // it as the previous value. For example, visible rows give a current value of "gone"
            // and a previous value of "visible".
            String currentValue = !mIsLocationVisible ? "visible" : "gone";
            String prevValue = mIsLocationVisible ? "visible" : "gone";
            EventSenderUtils.sendEventSelector("NAVIGATION_PANEL",
                    "my_location_selector", currentValue, prevValue);
            mIsLocationVisible = !mIsLocationVisible;
            notifyDataSetChanged();
        }
    }

    public void redraw(ThemesEnum themesEnum) {
        mTheme = themesEnum;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: with 4 saved locations, getPositionAfterList is 7 and the count is 9, so
        // positions 7 and 8 are maps and settings.
        return getPositionAfterList() + COUNT_STATIC_ELEMENT_IN_BOTTOM;
    }

    public int getPositionAfterList() {
        // First position after the saved locations. A null list counts as empty, which gives 3.
        return (mLocationModelList == null ? 0 : mLocationModelList.size()) + COUNT_STATIC_ELEMENT_IN_TOP;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no model object, so the position itself is returned here and also by
        // getItemId.
        return position;
    }

    public long getLocationId(int position) {
        // Integer.MIN_VALUE, widened to long, is returned for any position that is not a
        // saved-location row. For example, position 3 gives the id of the first location, while
        // positions 0 to 2 give MIN_VALUE.
        long id = Integer.MIN_VALUE;
        position = position - COUNT_STATIC_ELEMENT_IN_TOP;
        if (mLocationModelList != null && position >= 0 && position < mLocationModelList.size()) {
            id = mLocationModelList.get(position).getId();
        }
        return id;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        int positionAfterList = getPositionAfterList();

        // The title stays empty for any row that sets none, such as a location position outside
        // the list.
        String title = "";

        // Positions from positionAfterList onward are the bottom rows: offset 0 is maps and offset
        // 1 is settings.
        if (position >= positionAfterList) {
            switch (position - positionAfterList) {
                case 0:
                    view = viewHolderCreate(view, R.layout.item_navigation_main, MAP_VIEW_TAG);
                    ImageView mapImageView = view.findViewById(R.id.icon_image_view);
                    Picasso.get().load(mTheme.getNavMapIconId()).into(mapImageView);
                    title = mContext.getResources().getString(R.string.maps_text);
                    break;
                case 1:
                    view = viewHolderCreate(view, R.layout.item_navigation_main, SETTINGS_VIEW_TAG);
                    ImageView settingsImageView = view.findViewById(R.id.icon_image_view);
                    Picasso.get().load(mTheme.getNavSettingsIconId()).into(settingsImageView);
                    title = mContext.getResources().getString(R.string.settings_text);
                    break;
                default:
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    view = viewHolderCreate(view, R.layout.item_navigation_current_location, CURRENT_LOCATION_VIEW_TAG);
                    ImageView currentLocationImageView = view.findViewById(R.id.icon_image_view);
                    Picasso.get().load(mTheme.getNavCurrentLocIconId()).into(currentLocationImageView);
                    title = mContext.getResources().getString(R.string.current_location_text);

                    // The subtitle comes from the database helper's current location. It is set
                    // only when a helper and DAO exist and the location has a non-empty city name;
                    // otherwise the subtitle is left as it was inflated or recycled. The text
                    // shown is the location's title, not its city name.
                    if (HelperFactory.getHelper() != null && HelperFactory.getHelper().getLocationDAO() != null) {
                        LocationModel location = HelperFactory.getHelper().getLocationDAO().getCurrentLocation();
                        if (location != null && location.getCityName() != null && !location.getCityName().isEmpty()) {
                            final TextView subtitleTextView = view.findViewById(R.id.subtitle_text_view);
                            if (subtitleTextView != null) {
                                subtitleTextView.setTextColor(mContext.getResources().getColor(mTheme.getSecondTextColor()));
                                String subtitle = location.getTitle();
                                subtitleTextView.setText(subtitle);
                            }
                        }
                    }
                    break;
                case 1:
                    view = viewHolderCreate(view, R.layout.item_navigation_main, ADD_LOCATION_VIEW_TAG);
                    ImageView addLocationImageView = view.findViewById(R.id.icon_image_view);
                    Picasso.get().load(mTheme.getNavAddPlaceIconId()).into(addLocationImageView);
                    title = mContext.getResources().getString(R.string.add_location_text);
                    break;
                case 2:
                    view = viewHolderCreate(view, R.layout.item_navigation_my_locations, SHOW_HIDE_LOCATIONS_VIEW_TAG);
                    ImageView myLocationImageView = view.findViewById(R.id.icon_image_view);
                    final ImageView showLocationImageView = view.findViewById(R.id.show_hide_image_view);
                    // The toggle row itself is collapsed while there are no saved locations.
                    setVisibility(mLocationModelList != null && mLocationModelList.size()>0, view);

                    // The arrow shows the action that is available: the hide arrow while rows are
                    // visible, and the show arrow while they are hidden.
                    Picasso.get().load(mIsLocationVisible ? mTheme.getNavHideArrowIconId() : mTheme.getNavShowArrowIconId())
                            .into(showLocationImageView);
                    Picasso.get().load(mTheme.getNavMyPlacesIconId()).into(myLocationImageView);

                    title = mContext.getResources().getString(R.string.my_location_text);
                    break;
                default:
                    view = viewHolderCreate(view, R.layout.item_navigation_location, LOCATION_VIEW_TAG);

                    final ImageView placeImageView = view.findViewById(R.id.icon_image_view);
                    final ImageView moreImageView = view.findViewById(R.id.more_location_image_view);

                    Picasso.get().load(mTheme.getNavPlaceIconId()).into(placeImageView);
                    Picasso.get().load(mTheme.getNavMoreIconId()).into(moreImageView);

                    // If the position falls outside the list, the title stays empty.
                    if (mLocationModelList != null && (position - COUNT_STATIC_ELEMENT_IN_TOP) >= 0 &&
                            (position - COUNT_STATIC_ELEMENT_IN_TOP) < mLocationModelList.size()) {
                        LocationModel locationModel = mLocationModelList.get(position - COUNT_STATIC_ELEMENT_IN_TOP);
                        title = locationModel.getTitle();
                    }

                    if (moreImageView != null) {
                        // The listener captures the final position, so the menu acts on the
                        // location at the position this row had when it was bound.
                        moreImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventSenderUtils.sendEventButton("NAVIGATION_PANEL", "LOCATION_MENU");
                                MenuBuilder menuBuilder = new MenuBuilder(mContext);
                                MenuInflater inflater = new MenuInflater(mContext);
                                inflater.inflate(mTheme.getNavPopupMenuId(), menuBuilder);
                                // The popup is themed through a ContextThemeWrapper with the
                                // theme's popup style, anchored to the more icon, placed with
                                // right gravity, and shown with icons forced visible.
                                MenuPopupHelper optionsMenu = new MenuPopupHelper(
                                        new ContextThemeWrapper(mContext, mTheme.getPopupStyle()), menuBuilder, moreImageView);
                                optionsMenu.setGravity(Gravity.RIGHT);
                                optionsMenu.setForceShowIcon(true);
                                menuBuilder.setCallback(new MenuBuilder.Callback() {
                                    @Override
                                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                                        // Remove and rename each send two analytics events and
                                        // then hand the LocationModel to the callback. The
                                        // adapter's own list changes only when setLocations is
                                        // called.
                                        switch (item.getItemId()) {
                                            case R.id.remove_menu_item:
                                                EventSenderUtils.sendEventButton("LOCATION_MENU", "remove_location");
                                                EventSenderUtils.sendEventOpenTo("LOCATION_MENU", "NAVIGATION_PANEL");
                                                mClickListener.deleteLocation(mLocationModelList.get(position - COUNT_STATIC_ELEMENT_IN_TOP));
                                                break;
                                            case R.id.rename_menu_item:
                                                EventSenderUtils.sendEventButton("LOCATION_MENU", "rename_location");
                                                EventSenderUtils.sendEventOpenTo("LOCATION_MENU", "RENAME_LOCATION_DIALOG");
                                                mClickListener.renameLocation(mLocationModelList.get(position - COUNT_STATIC_ELEMENT_IN_TOP));
                                                break;
                                            default:
                                                break;
                                        }
                                        // Returning true marks every item, including unknown ones,
                                        // as handled.
                                        return true;
                                    }

                                    @Override
                                    public void onMenuModeChange(MenuBuilder menu) {
                                    }
                                });
                                optionsMenu.show();
                            }
                        });
                    }
                    // When hidden, location rows are collapsed rather than removed, so positions
                    // and getCount stay the same either way.
                    setVisibility(mIsLocationVisible, view);
                    break;
            }
        }

        // The title and its theme colour are applied last, for every kind of row. Layouts without
        // title_text_view are skipped.
        final TextView titleTextView = view.findViewById(R.id.title_text_view);
        if (titleTextView != null) {
            titleTextView.setTextColor(mContext.getResources().getColor(mTheme.getTextColor()));
            titleTextView.setText(title);
        }

        return view;
    }

    /**
     * Hiding sets GONE and replaces the layout params with a height of 1 pixel. Showing restores
     * MATCH_PARENT width and WRAP_CONTENT height, which recycled rows need because the params stay
     * on a view when it is reused.
     */
    private void setVisibility(boolean isVisible, View contentView) {
        if (isVisible) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        } else {
            contentView.setVisibility(View.GONE);
            contentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        }
    }

    private View viewHolderCreate(View view, int layout, String tag) {
        // A view is reused only when its tag equals the requested tag. A null view, a view without
        // a tag, or one built for another kind of row is inflated fresh, because the layouts
        // differ.
        if (view == null || view.getTag() == null || !tag.equals(String.valueOf(view.getTag()))) {
            view = mLayoutInflater.inflate(layout, null);
            view.setTag(tag);
        }
        return view;
    }

    public void setLocationTempMap(Map<Long, Double> locationTempMap) {
        mLocationTempMap = locationTempMap;
    }

    public void refreshLocationTemp(long locationId, double temp) {
        // Writes into the map last passed to setLocationTempMap, or into the empty map made in the
        // constructor.
        mLocationTempMap.put(locationId, temp);
    }
}
