/*
 * Shows the header icon sets in a two-column vertical grid, read from the database through
 * HelperFactory's DAO. When nothing is stored, the adapter starts with that null or empty list
 * while MainActivity is asked to load the sets. loadingDone then saves the loaded sets with
 * resetData and hands them to the adapter. A failed load leaves the grid as it was, and back
 * returns to the style screen.
 */
package qualelix.weather.forecast.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.adapters.HeaderIconSetsRecyclerViewAdapter;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.enums.FragmentEnum;
import qualelix.weather.forecast.interfaces.IHeaderIconSetsApiCallback;
import qualelix.weather.forecast.models.HeaderIconsSetModel;
import qualelix.weather.forecast.utils.EventSenderUtils;

public class HeaderSetsSettingsFragment extends BaseFragment implements IHeaderIconSetsApiCallback {

    private HeaderIconSetsRecyclerViewAdapter mIconSetsRecyclerViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        mCurrentView = inflater.inflate(R.layout.fragment_header_set_settings, null);
        initView();
        return mCurrentView;
    }

    @Override
    protected void initView() {
        EventSenderUtils.sendEventOpenFrom(EventSenderUtils.prevFragment, mMainActivity.getCurrentFragmentEnum().toString());
        // A null or empty result means no sets are stored yet. The activity is then asked to load
        // them, and the result arrives through loadingDone.
        List<HeaderIconsSetModel> headerIconsSetModels = HelperFactory.getHelper().getHeaderIconSetDAO().getHeaderIconSets();
        if (headerIconsSetModels == null || headerIconsSetModels.isEmpty()) {
            mMainActivity.loadHeaderIconSetsJsonData(this);
        }
        // The adapter is created even with a null or empty list; loadingDone later replaces that
        // list.
        mIconSetsRecyclerViewAdapter = new HeaderIconSetsRecyclerViewAdapter(headerIconsSetModels, mCurrentTheme);
        RecyclerView mIconsRecyclerView = (RecyclerView) mCurrentView.findViewById(R.id.header_recycler_view);
        mIconsRecyclerView.setLayoutManager(new GridLayoutManager(mMainActivity, 2, GridLayoutManager.VERTICAL, false));
        mIconsRecyclerView.setAdapter(mIconSetsRecyclerViewAdapter);
    }

    @Override
    public void loadingDone(List<HeaderIconsSetModel> headerIconsSetModels) {
        // Stores the loaded sets and replaces the adapter's list with them.
        HelperFactory.getHelper().getHeaderIconSetDAO().resetData(headerIconsSetModels);
        mIconSetsRecyclerViewAdapter.setIconSetList(headerIconsSetModels);

    }

    /**
     * On failure nothing is stored, and the grid keeps its first list.
     */
    @Override
    public void loadingFaild() {

    }

    /**
     * Logs only an open-to event, with the current fragment enum as the source, then switches to
     * the style screen. It returns false, as BaseFragment does after a switch.
     */
    @Override
    public boolean onBackPressed() {
        EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(), FragmentEnum.STYLE_FRAGMENT.toString());
        switchFragment(FragmentEnum.STYLE_FRAGMENT);
        return false;
    }
}
