/*
 * Provides the main settings menu: a time-format switch plus five rows that open sub-screens.
 * initView binds the icon views, sets the switch from the stored time-format index, registers
 * listeners and then calls setStyle. setStyle loads theme icons with Picasso and colours the
 * labels and switch. Each row click logs a button event and a navigation event before
 * switchFragment. Back logs navigation to the weather screen and returns the base class result.
 */
package qualelix.weather.forecast.fragments;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.FragmentEnum;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.enums.TimeFormatEnum;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.EventSenderUtils;
import qualelix.weather.forecast.utils.StyleUtils;

public class SettingsFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * These are assigned in initView and filled in setStyle, so setStyle must run after they are
     * bound.
     */
    private ImageView mNotificationImageView, mProviderImageView, mUnitsImageView,
            mStyleImageView, mAboutImageView;
    /**
     * Kept as a field because setStyle also colours it.
     */
    private SwitchCompat mTimeFormatSwitch;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCurrentView = inflater.inflate(R.layout.fragment_setting, null);
        initView();
        return mCurrentView;
    }

    @Override
    protected void initView() {
        //send open event
        EventSenderUtils.sendEventOpenFrom(EventSenderUtils.prevFragment, mMainActivity.getCurrentFragmentEnum().toString());
        mNotificationImageView = mCurrentView.findViewById(R.id.notification_image_view);
        mProviderImageView = mCurrentView.findViewById(R.id.provider_image_view);
        // The units icon is looked up under R.id.units_text_view, while setStyle colours the label
        // found under R.id.units_text.
        mUnitsImageView = mCurrentView.findViewById(R.id.units_text_view);
        mStyleImageView = mCurrentView.findViewById(R.id.style_image_view);
        mAboutImageView = mCurrentView.findViewById(R.id.about_image_view);
        // The stored index is mapped to the enum through getItemFromIndex.
        TimeFormatEnum timeFormatEnum = TimeFormatEnum.getItemFromIndex(SharedPreferences.getTimeFormatIndex());
        TextView mTimeFormatTextView = mCurrentView.findViewById(R.id.time_format_text_view);
        // The label always shows the HOURS_OF_DAY string; the switch position carries the actual
        // choice.
        mTimeFormatTextView.setText(TimeFormatEnum.HOURS_OF_DAY.getStringResValue());
        mTimeFormatSwitch = mCurrentView.findViewById(R.id.time_format_switch);
        // The switch is checked exactly when the stored format is HOURS_OF_DAY.
        mTimeFormatSwitch.setChecked(timeFormatEnum == TimeFormatEnum.HOURS_OF_DAY);
        // The listener is attached after setChecked, so setting the initial state does not save a
        // preference or send an event.
        mTimeFormatSwitch.setOnCheckedChangeListener(this);
        mCurrentView.findViewById(R.id.units_layout).setOnClickListener(this);
        mCurrentView.findViewById(R.id.notification_layout).setOnClickListener(this);
        mCurrentView.findViewById(R.id.provider_layout).setOnClickListener(this);
        mCurrentView.findViewById(R.id.app_style_layout).setOnClickListener(this);
        mCurrentView.findViewById(R.id.about_app_layout).setOnClickListener(this);
        // setStyle runs last because it needs the image views and switch bound above.
        setStyle();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String switchName = null;
        switch (buttonView.getId()) {
            case R.id.time_format_switch:
                switchName = "time_format_switch";
                // A checked switch stores index 0 and an unchecked switch stores 1.
                SharedPreferences.setTimeFormatIndex(isChecked ? 0 : 1);
                break;
            default:
                break;
        }
        // Only a known switch sends an event; the new value is isChecked and the old value its
        // inverse. For example, turning the switch on sends "true" then "false".
        if (switchName != null) {
            EventSenderUtils.sendEventSelector(mMainActivity.getCurrentFragmentEnum().toString(),switchName,
                    String.valueOf(isChecked), String.valueOf(isChecked?false:true));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every case follows the same order: a button event, an open-to event from the current
            // fragment to the target, then switchFragment.
            case R.id.units_layout:
                //send button click
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(),"units_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(), FragmentEnum.UNITS_SETTINGS_FRAGMENT.toString());
                switchFragment(FragmentEnum.UNITS_SETTINGS_FRAGMENT);
                break;
            case R.id.notification_layout:
                //send button click
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(),"notification_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(), FragmentEnum.NOTIFICATION_SETTINGS_FRAGMENT.toString());
                switchFragment(FragmentEnum.NOTIFICATION_SETTINGS_FRAGMENT);
                break;
            case R.id.provider_layout:
                //send button click
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(),"provider_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(), FragmentEnum.PROVIDER_SETTINGS_FRAGMENT.toString());
                switchFragment(FragmentEnum.PROVIDER_SETTINGS_FRAGMENT);
                break;
            case R.id.app_style_layout:
                //send button click
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(),"decor_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(), FragmentEnum.STYLE_FRAGMENT.toString());
                switchFragment(FragmentEnum.STYLE_FRAGMENT);
                break;
            case R.id.about_app_layout:
                //send button click
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(),"about_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(), FragmentEnum.ABOUT_APP_FRAGMENT.toString());
                switchFragment(FragmentEnum.ABOUT_APP_FRAGMENT);
                break;
            default:
                break;
        }
    }

    /**
     * Icons and switch colours come from the activity's theme, while label colours come from the
     * mCurrentTheme field.
     */
    private void setStyle() {
        ThemesEnum themesEnum = mMainActivity.getAppTheme();
        Picasso.get().load(themesEnum.getSettingNotifIconId()).into(mNotificationImageView);
        Picasso.get().load(themesEnum.getSettingProviderIconId()).into(mProviderImageView);
        Picasso.get().load(themesEnum.getSettingUnitsIconId()).into(mUnitsImageView);
        Picasso.get().load(themesEnum.getSettingThemeIconId()).into(mStyleImageView);
        Picasso.get().load(themesEnum.getSettingAboutAppIconId()).into(mAboutImageView);
        TextView textView = mCurrentView.findViewById(R.id.notification_text_view);
        textView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        textView = mCurrentView.findViewById(R.id.provider_text_view);
        textView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        textView = mCurrentView.findViewById(R.id.units_text);
        textView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        textView = mCurrentView.findViewById(R.id.style_text_view);
        textView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        textView = mCurrentView.findViewById(R.id.about_text_view);
        textView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        textView = mCurrentView.findViewById(R.id.time_format_text);
        textView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        textView = mCurrentView.findViewById(R.id.time_format_text_view);
        textView.setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        // The switch receives the theme's on colour and off colour.
        StyleUtils.setSwitchStyle(mTimeFormatSwitch, getResources().getColor(themesEnum.getViewOnColor()),
                getResources().getColor(themesEnum.getViewOffColor()));
    }

    @Override
    public boolean onBackPressed() {
        // The navigation event is logged before the base class decides what back does.
        EventSenderUtils.sendEventOpenTo(FragmentEnum.SETTING_FRAGMENT.toString(), FragmentEnum.WEATHER_FRAGMENT.toString());
        return super.onBackPressed();
    }
}
