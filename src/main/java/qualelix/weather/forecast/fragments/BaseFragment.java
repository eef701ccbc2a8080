/*
 * Base for the app's screens. On attach it keeps the host MainActivity and loads the theme from
 * preferences once, and it routes navigation through that activity. Subclasses inflate
 * mCurrentView and call initView themselves.
 */
package qualelix.weather.forecast.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qualelix.weather.forecast.activities.MainActivity;
import qualelix.weather.forecast.enums.FragmentEnum;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;

public abstract class BaseFragment extends Fragment {

    protected View mCurrentView;
    protected MainActivity mMainActivity;
    protected ThemesEnum mCurrentTheme;

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initView();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not MainActivity leaves mMainActivity null. switchFragment then does
        // nothing and onBackPressed returns true.
        if (context instanceof MainActivity) {
            mMainActivity = (MainActivity) context;
        }
        // The theme is loaded only while the field is null, so a fragment attached again keeps its
        // first theme. Preferences are initialised with this context before getTheme is called.
        if (mCurrentTheme == null) {
            SharedPreferences.sharedPreferencesInit(context);
            mCurrentTheme = SharedPreferences.getTheme();
        }
    }

    protected void switchFragment(FragmentEnum fragmentEnum) {
        if (fragmentEnum != null && mMainActivity != null) {
            mMainActivity.switchFragment(fragmentEnum);
        }
    }

    /**
     * Default back action: switch to the weather screen and return false. It returns true only
     * when no MainActivity is attached.
     */
    public boolean onBackPressed() {
        boolean isNeedCloseApp = true;
        if (mMainActivity != null) {
            mMainActivity.switchFragment(FragmentEnum.WEATHER_FRAGMENT);
            isNeedCloseApp = false;
        }
        return isNeedCloseApp;
    }
}
