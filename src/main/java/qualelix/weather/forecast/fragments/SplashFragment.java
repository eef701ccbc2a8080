/*
 * Shows a splash screen that hides the toolbar and navigation view, colours the title and, 3
 * seconds after resuming, sends the user on. With a launch count above 1 it goes to current
 * weather and may show the rate dialog. Otherwise it goes to the first-run units input screen. The
 * delayed runnable is posted in onResume and removed in onPause, so each pause restarts the full
 * delay.
 */
package qualelix.weather.forecast.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.dialogs.RateUsDialog;
import qualelix.weather.forecast.enums.FragmentEnum;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;

public class SplashFragment extends BaseFragment {

    /**
     * The no-argument Handler binds to the looper of the thread that runs initView, so the
     * runnable runs on that thread.
     */
    private Handler mSwitchFragmentHandler;
    private Runnable mSwitchFragmentRunnable;

    public SplashFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCurrentView = inflater.inflate(R.layout.fragment_splash, null);
        initView();
        return mCurrentView;
    }

    @Override
    protected void initView() {
        if (mMainActivity != null) {
            mMainActivity.showToolbarAndNavigationView(false);
        }
        ((TextView) mCurrentView.findViewById(R.id.splash_title_text_view)).setTextColor(
                getResources().getColor(mCurrentTheme.getTextColor()));
        mSwitchFragmentHandler = new Handler();
        mSwitchFragmentRunnable = new Runnable() {
            @Override
            public void run() {
                // Pending posts are cleared first, so a second queued copy cannot switch fragments
                // again.
                mSwitchFragmentHandler.removeCallbacksAndMessages(null);
                mSwitchFragmentHandler.removeCallbacks(mSwitchFragmentRunnable, null);
                if (mMainActivity != null) {
                    //загрузка banner в основную активность
                    mMainActivity.loadBanner();
                    // A count above 1 means this is not the first launch.
                    if (SharedPreferences.getLaunchCount() > 1) {
                        mMainActivity.showToolbarAndNavigationView(true);
                        switchFragment(FragmentEnum.CURRENT_WEATHER_FRAGMENT);
                        // For example, count 10 with the flag true shows the dialog, while count 7
                        // does not; the dialog appears only when getRateUsDialogShown returns
                        // true.
                        if (SharedPreferences.getLaunchCount() % 5 == 0 && SharedPreferences.getRateUsDialogShown()) {
                            RateUsDialog.newInstance(mMainActivity, mCurrentTheme);
                        }
                    } else {
                        //для первого запуска пользователь вводит единицы измерения
                        switchFragment(FragmentEnum.INPUT_UNITS_SETTINGS_FRAGMENT);
                    }
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        long postDelayHandlerMillis = 3000L;
        // Each resume posts the runnable again, measured from the moment of resuming.
        mSwitchFragmentHandler.postDelayed(mSwitchFragmentRunnable, postDelayHandlerMillis);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops the screen from switching fragments while the fragment is paused.
        mSwitchFragmentHandler.removeCallbacksAndMessages(null);
        mSwitchFragmentHandler.removeCallbacks(mSwitchFragmentRunnable, null);
    }

    @Override
    public boolean onBackPressed() {
        // Back returns false and does nothing else on the splash screen.
        return false;
    }
}
