/*
 * Shows a forecast list built from the weather and daily lists held by MainActivity, with
 * pull-to-refresh. A pull asks the activity to refresh and arms a 10-second timeout on
 * mRefreshHandler. If updateSuccessful arrives first, it reloads the list and clears the timeout
 * and spinner. If the timeout fires first, it stops the spinner, reloads whatever data is held and
 * shows an error toast. onStop cancels a pending timeout, onStart arms a new one while the spinner
 * is still on, and onDestroyView asks the activity to cancel its download.
 */
package qualelix.weather.forecast.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.adapters.ForecastWeatherListViewAdapter;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import qualelix.weather.forecast.models.DailyWeatherModel;
import qualelix.weather.forecast.utils.CollectionUtils;
import qualelix.weather.forecast.utils.EventSenderUtils;

public class DetailedWeatherFragment extends BaseWeatherFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mForecastWeatherListView;
    private ForecastWeatherListViewAdapter mForecastWeatherListViewAdapter;
    private Handler mRefreshHandler;
    private Runnable mRefreshRunnable;

    /**
     * The list is rebuilt before the spinner and timeout are cleared.
     */
    @Override
    public void updateSuccessful() {
        updateData();
        removeRefreshHandler(true);
    }

    /**
     * Failure leaves the spinner and timeout alone and only redraws from the data the activity
     * still holds.
     */
    @Override
    public void updateFailure() {
        updateData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        mCurrentView = inflater.inflate(R.layout.fragment_forecast_weather, null);
        initView();
        return mCurrentView;
    }

    @Override
    protected void initView() {
        EventSenderUtils.sendEventOpenFrom(EventSenderUtils.prevFragment, mMainActivity.getCurrentFragmentEnum().toString());
        mSwipeRefreshLayout = (SwipeRefreshLayout) mCurrentView.findViewById(R.id.swipe_refresh_layout);
        mForecastWeatherListView = (ListView) mCurrentView.findViewById(R.id.daily_weather_list_view);
        // On the first view this adapter is still null, and updateData creates it. When the view
        // is recreated, the kept adapter is put on the new ListView before updateData calls
        // setData.
        mForecastWeatherListView.setAdapter(mForecastWeatherListViewAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRefreshHandler = new Handler();
        // Fires only if no success cleared it within the delay. It runs on the thread that called
        // initView, since new Handler() binds to that thread's looper.
        mRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
                mRefreshHandler.removeCallbacksAndMessages(null);
                mRefreshHandler.removeCallbacks(mRefreshRunnable, null);
                updateFailure();
                Toast.makeText(mCurrentView.getContext(), getResources().getString(R.string.refresh_error_text), Toast.LENGTH_SHORT).show();
            }
        };
        updateData();
    }

    /**
     * Passing true also stops the spinner; false only cancels the timeout. Nothing happens before
     * initView has built the handler and runnable.
     */
    private void removeRefreshHandler(boolean isRemoveAll) {
        if (mRefreshHandler != null && mRefreshRunnable != null) {
            if (isRemoveAll) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            mRefreshHandler.removeCallbacksAndMessages(null);
            mRefreshHandler.removeCallbacks(mRefreshRunnable, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A refresh still spinning from before a stop gets its timeout again, so it ends even if
        // its download failed while the screen was away.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mRefreshHandler.postDelayed(mRefreshRunnable, 10000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the timeout but leaves the spinner state as it is; onStart arms it again.
        removeRefreshHandler(false);
    }

    @Override
    public void onDestroyView() {
        mMainActivity.cancelDownload();
        removeRefreshHandler(true);
        mSwipeRefreshLayout.setRefreshing(false);
        super.onDestroyView();
    }

    /**
     * Does nothing without MainActivity. mForecastWeatherListView must already exist, so this may
     * run only after initView has found it.
     */
    private void updateData() {
        if (mMainActivity != null) {
            List<CurrentBaseWeatherModel> currentBaseWeatherModelList = CollectionUtils.getForecastListFromStartDay(mMainActivity.getCurrentBaseWeatherModelList());
            List<DailyWeatherModel> currentDailyWeatherModelList = CollectionUtils.getDailyListFromStartDay(mMainActivity.getDailyWeatherModelList());

            if (mForecastWeatherListViewAdapter == null) {
                mForecastWeatherListViewAdapter = new ForecastWeatherListViewAdapter(mCurrentView.getContext(),
                        currentBaseWeatherModelList, currentDailyWeatherModelList);
                mForecastWeatherListView.setAdapter(mForecastWeatherListViewAdapter);
            } else {
                mForecastWeatherListViewAdapter.setData(currentBaseWeatherModelList, currentDailyWeatherModelList);
            }
        }
    }

    /**
     * Clears any earlier timeout first, so repeated pulls keep one pending timeout that restarts
     * its 10000 ms from the latest pull.
     */
    @Override
    public void onRefresh() {
        removeRefreshHandler(false);
        long updateMaxMillis = 10000;
        mRefreshHandler.postDelayed(mRefreshRunnable, updateMaxMillis);
        mMainActivity.refresh();
    }

    /**
     * A retry runs the same path as a pull, so it also restarts the timeout. The spinner is not
     * switched on here.
     */
    @Override
    public void repeatDownload() {
        this.onRefresh();
    }
}
