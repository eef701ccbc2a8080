/*
 * Shows a style settings screen whose two rows display the current app theme and weather icon set
 * names, with a third row leading to header sets. Row labels come from the activity's current
 * theme and from an icon-set index read from SharedPreferences. Tapping the theme row opens
 * ThemeSelectionDialog with this fragment as its IThemeSelectionCallback, and onThemeSelected
 * applies the chosen theme through the activity and redraws the labels. The other rows and the
 * back action switch fragments, and most actions send an analytics event first.
 */
package qualelix.weather.forecast.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.dialogs.ThemeSelectionDialog;
import qualelix.weather.forecast.enums.FragmentEnum;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.enums.WeatherConditionIconsEnum;
import qualelix.weather.forecast.interfaces.IThemeSelectionCallback;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.EventSenderUtils;

public class StyleFragment extends BaseFragment implements View.OnClickListener, IThemeSelectionCallback {

    private TextView mAppThemeTextView;
    private TextView mIconsSetTextView;

    private WeatherConditionIconsEnum mWeatherIconsEnum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstantState) {
        // Inflating with a null root leaves the layout's root without parent layout params;
        // initView must run after this assignment because every lookup goes through mCurrentView.
        mCurrentView = inflater.inflate(R.layout.fragment_style, null);

        initView();
        return mCurrentView;
    }

    @Override
    protected void initView() {
        // Logs the screen opening from EventSenderUtils.prevFragment, so mMainActivity must
        // already be set when the view is created.
        EventSenderUtils.sendEventOpenFrom(EventSenderUtils.prevFragment,
                mMainActivity.getCurrentFragmentEnum().toString());

        mAppThemeTextView = mCurrentView.findViewById(R.id.app_style_text_view);
        mIconsSetTextView = mCurrentView.findViewById(R.id.icons_text_view);
        // The stored index is used directly as an ordinal, so it must lie within
        // WeatherConditionIconsEnum.values() or this throws ArrayIndexOutOfBoundsException.
        mWeatherIconsEnum = WeatherConditionIconsEnum.values()[SharedPreferences.getIndexWeatherAnimatedIcons()];

        // Runs only after both text views and mWeatherIconsEnum are assigned, since
        // refreshDrawingData reads all three.
        refreshDrawingData();

        mCurrentView.findViewById(R.id.app_style_layout).setOnClickListener(this);
        mCurrentView.findViewById(R.id.icons_layout).setOnClickListener(this);
        mCurrentView.findViewById(R.id.header_sets_layout).setOnClickListener(this);

        setStyle();
    }

    private void setStyle(){
        // Value labels get the theme's secondary text color and row titles its main text color,
        // both resolved from inherited mCurrentTheme.
        mAppThemeTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
        mIconsSetTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
        ((TextView) mCurrentView.findViewById(R.id.app_style_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        ((TextView) mCurrentView.findViewById(R.id.icons_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        ((TextView) mCurrentView.findViewById(R.id.header_sets_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.app_style_layout:
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(), "theme_selection_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(),
                        mMainActivity.getCurrentFragmentEnum().toString()+".THEME_SELECTION_DIALOG");
                ThemeSelectionDialog.newInstance(mMainActivity, this);
                break;
            case R.id.icons_layout:
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(), "icons_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(),
                        FragmentEnum.ICONS_SETTINGS_FRAGMENT.toString());
                switchFragment(FragmentEnum.ICONS_SETTINGS_FRAGMENT);
                break;
            case R.id.header_sets_layout:
                switchFragment(FragmentEnum.HEADER_SETS_SETTING_FRAGMENT);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        EventSenderUtils.sendEventOpenTo(FragmentEnum.STYLE_FRAGMENT.toString(), FragmentEnum.SETTING_FRAGMENT.toString());
        switchFragment(FragmentEnum.SETTING_FRAGMENT);
        return false;
    }

    private void refreshDrawingData(){
        ThemesEnum currentTheme = mMainActivity.getAppTheme();

        mAppThemeTextView.setText(getResources().getString(currentTheme.getThemeTitleResourceId()));
        mIconsSetTextView.setText(mMainActivity.getResources().getString(mWeatherIconsEnum.getTitleResId()));
    }

    @Override
    public void onThemeSelected(ThemesEnum theme) {
        // The event records the new theme next to mCurrentTheme, read before setAppTheme is
        // called.
        EventSenderUtils.sendEventSelector(mMainActivity.getCurrentFragmentEnum().toString(), "theme_selector",
                theme.toString(), mCurrentTheme.toString());
        mMainActivity.setAppTheme(theme);
        // Only the labels are redrawn, taking the theme name from the activity; the text colors
        // set in setStyle are not reapplied.
        refreshDrawingData();
    }
}
