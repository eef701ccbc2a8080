/*
 * Runs the settings screen for the ongoing weather notification. It has a master switch, three
 * switches that depend on it, and rows that open selection dialogs. The dialogs report back
 * through the callback interfaces this fragment implements. Switch changes and dialog results are
 * stored, and most of them then call refreshDrawingData, which recolors, relabels and enables the
 * views from SharedPreferences. startWeatherService then re-sends an intent to
 * WeatherNotificationService, optionally tagged with an action. Only the master switch starts or
 * stops the service directly. Analytics events go through EventSenderUtils for opening, closing,
 * row taps and each changed selection.
 */
package qualelix.weather.forecast.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.WeatherApplication;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.dialogs.RainNotificationSelectionDialog;
import qualelix.weather.forecast.dialogs.SettingLocationServiceSelectorDialog;
import qualelix.weather.forecast.dialogs.WidgetStyleIconDialog;
import qualelix.weather.forecast.enums.FragmentEnum;
import qualelix.weather.forecast.enums.NotificationBackEnum;
import qualelix.weather.forecast.enums.NotificationTextColorEnum;
import qualelix.weather.forecast.enums.RainNotificationEnum;
import qualelix.weather.forecast.enums.WidgetStyleIconEnum;
import qualelix.weather.forecast.interfaces.INotificationStyleCallback;
import qualelix.weather.forecast.interfaces.IRainServiceNotificationCallback;
import qualelix.weather.forecast.interfaces.IServiceLocationCallback;
import qualelix.weather.forecast.interfaces.IWidgetSettingCallback;
import qualelix.weather.forecast.models.LocationServiceModel;
import qualelix.weather.forecast.services.WeatherNotificationService;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.DialogUtils;
import qualelix.weather.forecast.utils.EventSenderUtils;
import qualelix.weather.forecast.utils.StyleUtils;

/**
 * Settings screen for the ongoing weather notification. It also receives the results of the
 * dialogs it opens. Each change is written to SharedPreferences first. The screen is then redrawn
 * from the stored values, and WeatherNotificationService is restarted only while notifications are
 * on, and stopped when they are switched off.
 */
public class NotificationSettingsFragment extends BaseFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        INotificationStyleCallback, IServiceLocationCallback,
        IRainServiceNotificationCallback, IWidgetSettingCallback {

    /**
     * Title and value text views of each row, found once in initView and recolored by
     * refreshDrawingData on each redraw.
     */
    private TextView mNotificationTitleTextView;
    private TextView mNotificationSubTitleTextView;
    private TextView mNotificationBackTextView;
    private TextView mNotificationBackTitleTextView;
    private TextView mNotificationTextTitleColorTextView;
    private TextView mNotificationTextColorTextView;
    private TextView mNotificationIconsTitleTextView;
    private TextView mNotificationIconsTextView;
    private TextView mServiceLocationsTextView;
    private TextView mServiceRainTextView;
    private TextView mServiceRainValueTextView;
    private TextView mNotificationSoundTextView;
    private TextView mNotificationVibrateTextView;
    private TextView mTempCurrentLocationTextView;
    /**
     * Tappable rows that open the selection dialogs; refreshDrawingData sets this fragment as
     * their click listener only while notifications are on.
     */
    private LinearLayout mNotificationBackLayout;
    private LinearLayout mNotificationTextColorLayout;
    private LinearLayout mNotificationIconsLayout;
    private LinearLayout mServiceLocationsLayout;
    private LinearLayout mServiceRainLayout;

    /**
     * The master switch plus three that depend on it; they reach onCheckedChanged only after
     * initView attaches the listener at its end.
     */
    private SwitchCompat notificationSwitch;
    private SwitchCompat mTempCurrentLocationSwitch;
    private SwitchCompat mSoundSwitch;
    private SwitchCompat mVibrateSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container are applied; initView
        // must run before returning because it fills every view field the other methods use.
        mCurrentView = inflater.inflate(R.layout.fragment_notification_settings, null);
        initView();
        return mCurrentView;
    }

    @Override
    protected void initView() {
        // Records where the screen was opened from, using the fragment name held in
        // EventSenderUtils.prevFragment.
        EventSenderUtils.sendEventOpenFrom(EventSenderUtils.prevFragment, FragmentEnum.NOTIFICATION_SETTINGS_FRAGMENT.toString());
        //Text Views
        mNotificationTitleTextView = mCurrentView.findViewById(R.id.notification_title); //on/off
        mNotificationSubTitleTextView = mCurrentView.findViewById(R.id.notification_subtitle); //on/off
        mNotificationBackTextView = mCurrentView.findViewById(R.id.notification_back_text_view);
        mNotificationBackTitleTextView = mCurrentView.findViewById(R.id.notification_back_text);
        mNotificationTextTitleColorTextView = mCurrentView.findViewById(R.id.notification_text_color_text); //on/off
        mNotificationTextColorTextView = mCurrentView.findViewById(R.id.notification_text_color_text_view);
        mNotificationIconsTitleTextView = mCurrentView.findViewById(R.id.notification_icons_text); //on/off
        mNotificationIconsTextView = mCurrentView.findViewById(R.id.notification_icons_text_view);
        mServiceLocationsTextView = mCurrentView.findViewById(R.id.service_locations_text_view);
        mServiceRainTextView = mCurrentView.findViewById(R.id.service_rain_text_view);
        mServiceRainValueTextView = mCurrentView.findViewById(R.id.service_rain_value_text_view);
        mNotificationSoundTextView = mCurrentView.findViewById(R.id.notification_sound_text_view);
        mNotificationVibrateTextView = mCurrentView.findViewById(R.id.notification_vibrate_text_view);
        mTempCurrentLocationTextView = mCurrentView.findViewById(R.id.temp_current_location_text_view);
        //Layouts
        mNotificationBackLayout = mCurrentView.findViewById(R.id.notification_back_layout);
        mNotificationTextColorLayout = mCurrentView.findViewById(R.id.notification_text_color_layout);
        mNotificationIconsLayout = mCurrentView.findViewById(R.id.notification_icons_layout);
        mServiceLocationsLayout = mCurrentView.findViewById(R.id.service_locations_layout);
        mServiceRainLayout = mCurrentView.findViewById(R.id.service_rain_layout);
        //Switches
        notificationSwitch = mCurrentView.findViewById(R.id.notification_switch);
        mTempCurrentLocationSwitch = mCurrentView.findViewById(R.id.temp_current_location_switch);
        mSoundSwitch = mCurrentView.findViewById(R.id.notification_sound_switch);
        mVibrateSwitch = mCurrentView.findViewById(R.id.notification_vibrate_switch);

        // Switch states are loaded before the listeners are attached at the end of this method, so
        // restoring them is not treated as a user change: no preference is rewritten, the service
        // is not restarted and no selector event is sent.
        switch (mCurrentTheme) {
            case BLACK :
                notificationSwitch.setChecked(SharedPreferences.isNotificationOn());
                mTempCurrentLocationSwitch.setChecked(SharedPreferences.isCurrentTempServiceShown());
                mSoundSwitch.setChecked(SharedPreferences.isRainNotificationSoundEnabled());
                mVibrateSwitch.setChecked(SharedPreferences.isRainNotificationVibrateEnabled());

                // In BLACK, checkTextState ignores the text view and does a full redraw, which
                // colors every row from the stored values at once.
                checkSwitchAndTextState(notificationSwitch, mNotificationTitleTextView, SharedPreferences.isNotificationOn());
                break;
            default:
                // Other themes color each title from its own stored flag: main text color when on,
                // second text color when off.
                checkSwitchAndTextState(notificationSwitch, mNotificationTitleTextView, SharedPreferences.isNotificationOn());
                checkSwitchAndTextState(mTempCurrentLocationSwitch, mNotificationTitleTextView, SharedPreferences.isCurrentTempServiceShown());
                checkSwitchAndTextState(mSoundSwitch, mNotificationSoundTextView, SharedPreferences.isRainNotificationSoundEnabled());
                checkSwitchAndTextState(mVibrateSwitch, mNotificationVibrateTextView, SharedPreferences.isRainNotificationVibrateEnabled());
                break;
        }

        // Runs after the switches are set so the enabled state and row listeners match the stored
        // master flag; setStyle then tints the switches in every theme.
        refreshDrawingData();
        setStyle();

        notificationSwitch.setOnCheckedChangeListener(this);
        mTempCurrentLocationSwitch.setOnCheckedChangeListener(this);
        mSoundSwitch.setOnCheckedChangeListener(this);
        mVibrateSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Sets the switch first, then gives the title the color for the same flag.
     */
    private void checkSwitchAndTextState(SwitchCompat valueSwitch, TextView titleTextView, boolean isSelected) {
        valueSwitch.setChecked(isSelected);
        checkTextState(titleTextView, isSelected);
    }

    /**
     * In BLACK the coloring rules live in refreshDrawingData, which reads the stored preferences
     * rather than isSelected; in other themes only this one title changes.
     */
    private void checkTextState(TextView titleTextView, boolean isSelected) {
        switch (mCurrentTheme) {
            case BLACK:
                refreshDrawingData();
                break;
            default:
                titleTextView.setTextColor(isSelected ? getResources().getColor(mCurrentTheme.getTextColor()) : getResources().getColor(mCurrentTheme.getSecondTextColor()));
                break;
        }
    }

    private void setStyle() {
        // Each switch gets the theme's on and off colors through StyleUtils.
        StyleUtils.setSwitchStyle(notificationSwitch, getResources().getColor(mCurrentTheme.getViewOnColor()), getResources().getColor(mCurrentTheme.getViewOffColor()));
        StyleUtils.setSwitchStyle(mTempCurrentLocationSwitch, getResources().getColor(mCurrentTheme.getViewOnColor()), getResources().getColor(mCurrentTheme.getViewOffColor()));
        StyleUtils.setSwitchStyle(mSoundSwitch, getResources().getColor(mCurrentTheme.getViewOnColor()), getResources().getColor(mCurrentTheme.getViewOffColor()));
        StyleUtils.setSwitchStyle(mVibrateSwitch, getResources().getColor(mCurrentTheme.getViewOnColor()), getResources().getColor(mCurrentTheme.getViewOffColor()));

        // BLACK needs nothing more here because refreshDrawingData sets all text colors for that
        // theme; other themes get fixed colors, with values and the subtitle in the second text
        // color and row titles in the main text color.
        switch (mCurrentTheme) {
            case BLACK:
                break;
            default:
                mNotificationBackTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
                mNotificationTextColorTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
                mNotificationIconsTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
                mServiceRainValueTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));

                ((TextView)mCurrentView.findViewById(R.id.notification_back_text)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
                ((TextView)mCurrentView.findViewById(R.id.notification_text_color_text)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
                ((TextView)mCurrentView.findViewById(R.id.notification_icons_text)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
                ((TextView)mCurrentView.findViewById(R.id.service_locations_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));

                ((TextView)mCurrentView.findViewById(R.id.notification_text_color_text)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
                ((TextView)mCurrentView.findViewById(R.id.notification_subtitle)).setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Stays null for any id not handled below, so no selector event is sent for it.
        String switchName = null;
        switch (compoundButton.getId()) {
            case R.id.notification_sound_switch :
                switchName = "notification_sound_switch";
                // Each dependent switch follows the same order: recolor its title, store the flag,
                // then call startWeatherService, which does nothing while the master switch is
                // off, so the flag only takes effect when the service next starts.
                checkTextState(mNotificationSoundTextView, isChecked);
                SharedPreferences.setIsRainNotificationSoundEnabled(isChecked);
                startWeatherService(null);
                break;
            case R.id.notification_switch :
                switchName = "notification_on_switch";
                checkTextState(mNotificationTitleTextView, isChecked);
                SharedPreferences.setIsNotificationOn(isChecked);
                // The master switch talks to the service directly instead of through
                // startWeatherService, because turning it off must stop the service and
                // startWeatherService would simply skip.
                Intent serviceIntent = new Intent(mCurrentView.getContext(), WeatherNotificationService.class);
                Log.d("SERVICE_INTENT", serviceIntent + " NotificationSettingsFragment onCheckedChanged");

                // Switching on starts the service; switching off stops it, and its onDestroy takes
                // its notifications down. From API 26, startForegroundService obliges the service
                // to call startForeground shortly after it starts.
                if (isChecked) if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) mCurrentView.getContext().startForegroundService(serviceIntent); else mCurrentView.getContext().startService(serviceIntent);
                else mCurrentView.getContext().stopService(serviceIntent);
                // Redraws after the flag is stored so the dependent switches are enabled or
                // disabled and the row listeners are attached or removed to match.
                refreshDrawingData();
                break;
            case R.id.temp_current_location_switch :
                switchName = "temp_current_location_switch";
                checkTextState(mTempCurrentLocationTextView, isChecked);
                SharedPreferences.setIsCurrentTempServiceShown(isChecked);
                startWeatherService(null);
                break;
            case R.id.notification_vibrate_switch :
                switchName = "notification_vibrate_switch";
                checkTextState(mNotificationVibrateTextView, isChecked);
                SharedPreferences.setIsRainNotificationVibrateEnabled(isChecked);
                startWeatherService(null);
                break;
        }
        // Sends the new value, then the previous one; turning a switch on reports "true" then
        // "false".
        if (switchName != null) EventSenderUtils.sendEventSelector(mMainActivity.getCurrentFragmentEnum().toString(), switchName, String.valueOf(isChecked), String.valueOf(!isChecked));
    }

    /**
     * Re-sends the start intent so the running service sees changed settings. A non-null action
     * tags the intent, as setServiceLocations and setRainServiceNotificationIndex do with
     * "location_update" and "rain_update". While notifications are off nothing is sent.
     */
    private void startWeatherService(String action) {
        if (SharedPreferences.isNotificationOn()) {
            Intent serviceIntent = new Intent(mCurrentView.getContext(), WeatherNotificationService.class);
            Log.d("SERVICE_INTENT", serviceIntent + " NotificationSettingsFragment");
            if (action != null) serviceIntent.setAction(action);
            // Uses the same API 26 split as the master switch: startForegroundService from Oreo
            // on, startService below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) mCurrentView.getContext().startForegroundService(serviceIntent); else mCurrentView.getContext().startService(serviceIntent);
        }
    }

    @Override
    public void onClick(View view) {
        // Reached only while notifications are on, since refreshDrawingData removes these row
        // listeners otherwise. Each row logs a button event and an open-to event, then shows a
        // dialog with this fragment as its callback.
        switch (view.getId()) {
            case R.id.notification_back_layout: {
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(), "notification_back_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(), mMainActivity.getCurrentFragmentEnum().toString() + ".NOTIFICATION_BACK_DIALOG");
                // The dialog gets the label resources and the currently stored index.
                DialogUtils.getNotifBackSelectionDialog(mCurrentView.getContext(), NotificationBackEnum.getStringResValues(), SharedPreferences.getNotificationBackIndex(), this).show();
                break;
            }
            case R.id.notification_text_color_layout: {
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(), "notification_text_color_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(), mMainActivity.getCurrentFragmentEnum().toString() + ".NOTIFICATION_TEXT_COLOR_DIALOG");
                DialogUtils.getNotifTextColorSelectionDialog(mCurrentView.getContext(), NotificationTextColorEnum.getStringResValues(), SharedPreferences.getNotificationTextIndex(), this).show();
                break;
            }
            case R.id.notification_icons_layout: {
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(), "notification_icons_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(), mMainActivity.getCurrentFragmentEnum().toString() + ".NOTIFICATION_ICONS_DIALOG");
                int id = SharedPreferences.getIndexAnotherAppIcons();
                // Integer.MIN_VALUE marks no another-app icon set; a set no longer installed is
                // reset to it. The dialog receives the value read before any reset below.
                if (id != Integer.MIN_VALUE && WeatherApplication.getResourcesUtils().getIconSetFromIndex(id) == null) {
                    SharedPreferences.setIndexAnotherAppIcons(Integer.MIN_VALUE);
                }
                // Gets the stored built-in index and the another-app value, with this fragment as
                // the IWidgetSettingCallback that receives the pick.
                WidgetStyleIconDialog.newInstance(mCurrentView.getContext(), this, SharedPreferences.getIndexNotificationIcons(), id);
                break;
            }
            case R.id.service_locations_layout: {
                // Opens only when both location tables are available; otherwise the tap does
                // nothing and no event is logged.
                if (HelperFactory.getHelper().getLocationServiceDAO() != null && HelperFactory.getHelper().getLocationDAO() != null) {
                    EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(), "service_locations_button");
                    EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(), mMainActivity.getCurrentFragmentEnum().toString() + ".SERVICE_LOCATIONS_DIALOG");
                    SettingLocationServiceSelectorDialog.newInstance(mCurrentView.getContext(), this);
                }
                break;
            }
            case R.id.service_rain_layout: {
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(), "service_rain_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(), mMainActivity.getCurrentFragmentEnum().toString() + ".SERVICE_RAIN_DIALOG");
                RainNotificationSelectionDialog.newInstance(mCurrentView.getContext(), this);
                break;
            }
        }
    }

    /**
     * Integer.MIN_VALUE, or a set no longer installed, selects the built-in title; any other value
     * is looked up as an another-app icon set.
     */
    private void checkIconTextViewState() {
        int anotherAppIconsIndex = SharedPreferences.getIndexAnotherAppIcons();
        //check another app icons
        String title;
        if (anotherAppIconsIndex != Integer.MIN_VALUE && WeatherApplication.getResourcesUtils().getIconSetFromIndex(anotherAppIconsIndex) != null) {
            title = WeatherApplication.getResourcesUtils().getIconSetFromIndex(anotherAppIconsIndex).getTitle();
        } else {
            // The built-in title is looked up from the stored notification icon index through
            // WidgetStyleIconEnum.
            title = getResources().getString(WidgetStyleIconEnum.getIconsConstant(SharedPreferences.getIndexNotificationIcons()).getTitleResId());
        }
        mNotificationIconsTextView.setText(title);
    }

    private void refreshDrawingData() {
        // Everything here is read from SharedPreferences, not from the switches, so it can be
        // called after any stored change and on first display alike.
        boolean isNotificationOn = SharedPreferences.isNotificationOn();

        RainNotificationEnum rainNotificationEnum = RainNotificationEnum.getItemFromIndex(SharedPreferences.getRainServiceNotificationIndex());
        // Rain options count as active only when a rain mode other than NEVER is chosen and
        // notifications are on; for example, notifications on with NEVER gives false, which
        // disables the sound and vibrate switches below.
        boolean isRainNotificationChecked = (rainNotificationEnum != RainNotificationEnum.NEVER) && isNotificationOn;

        mNotificationBackTextView.setText(NotificationBackEnum.getItemFromIndex(SharedPreferences.getNotificationBackIndex()).getStringResValue());
        mNotificationTextColorTextView.setText(NotificationTextColorEnum.getItemFromIndex(SharedPreferences.getNotificationTextIndex()).getStringResValue());
        // The built-in icon title is written first; both theme branches then call
        // checkIconTextViewState, which replaces it when an installed another-app set is selected.
        mNotificationIconsTextView.setText(WidgetStyleIconEnum.getIconsConstant(SharedPreferences.getIndexNotificationIcons()).getTitleResId());
        mServiceRainValueTextView.setText(rainNotificationEnum.getDescriptionRes());

        // Asks the main activity to refresh its navigation menu on every redraw.
        mMainActivity.refreshNavigationViewMenu();

        switch (mCurrentTheme) {
            case BLACK:
                // BLACK uses three color tiers: active, not active for a switch that is just off,
                // and not enabled for rows that cannot be used while notifications are off.
                int titleOnColor = getResources().getColor(R.color.dark_theme_active_title_text_color);
                int subtitleOnColor = getResources().getColor(R.color.dark_theme_active_subtitle_text_color);

                int titleOffColor = getResources().getColor(R.color.dark_theme_not_active_title_text_color);
                int subtitleOffColor = getResources().getColor(R.color.dark_theme_not_active_subtitle_text_color);

                int titleNotEnabledColor = getResources().getColor(R.color.dark_theme_not_enable_title_text_color);
                int subtitleNotEnabledColor = getResources().getColor(R.color.dark_theme_not_enable_subtitle_text_color);

                // An active another-app icon set replaces the built-in title set above.
                checkIconTextViewState();

                mNotificationTitleTextView.setTextColor((isNotificationOn ? titleOnColor : titleOffColor)); //on/off title
                mNotificationSubTitleTextView.setTextColor((isNotificationOn ? subtitleOnColor : subtitleOffColor)); //on/off subtitle

                mNotificationBackTitleTextView.setTextColor((isNotificationOn ? titleOnColor : titleNotEnabledColor)); //back title
                mNotificationBackTextView.setTextColor((isNotificationOn ? subtitleOnColor : subtitleNotEnabledColor)); //back value

                mNotificationTextTitleColorTextView.setTextColor((isNotificationOn ? titleOnColor : titleNotEnabledColor)); //color title
                mNotificationTextColorTextView.setTextColor((isNotificationOn ? subtitleOnColor : subtitleNotEnabledColor)); //color value

                mNotificationIconsTitleTextView.setTextColor((isNotificationOn ? titleOnColor : titleNotEnabledColor)); //icons title
                mNotificationIconsTextView.setTextColor((isNotificationOn ? subtitleOnColor : subtitleNotEnabledColor)); //icons value

                mServiceLocationsTextView.setTextColor((isNotificationOn ? titleOnColor : titleNotEnabledColor)); //locations title

                mServiceRainValueTextView.setTextColor((isNotificationOn ? subtitleOnColor : subtitleNotEnabledColor)); //rain value
                mServiceRainTextView.setTextColor((isNotificationOn ? titleOnColor : titleNotEnabledColor)); //rain title

                mTempCurrentLocationTextView.setTextColor((isNotificationOn ? titleOnColor : titleNotEnabledColor)); //temp in notification setting

                // Sound and vibrate titles reflect their own flags only when rain options are
                // active; otherwise both take the not-enabled color whatever their flags are.
                if (isNotificationOn && isRainNotificationChecked) {
                    mNotificationSoundTextView.setTextColor((SharedPreferences.isRainNotificationSoundEnabled() ? titleOnColor : titleOffColor)); //sound in notification
                    mNotificationVibrateTextView.setTextColor((SharedPreferences.isRainNotificationVibrateEnabled() ? titleOnColor : titleOffColor)); //vibrate in notification
                } else {
                    mNotificationSoundTextView.setTextColor(titleNotEnabledColor); //sound in notification
                    mNotificationVibrateTextView.setTextColor(titleNotEnabledColor); //vibrate in notification
                }
                break;
            default:
                checkIconTextViewState();

                // Other themes use two tiers: the main text color when notifications are on and
                // the second text color when they are off.
                int viewColor = (isNotificationOn) ? mCurrentTheme.getTextColor() : mCurrentTheme.getSecondTextColor();

                mNotificationTitleTextView.setTextColor(getResources().getColor(viewColor)); //on/off title

                mTempCurrentLocationTextView.setTextColor(getResources().getColor(viewColor)); //temp in notification setting

                mServiceLocationsTextView.setTextColor(getResources().getColor(viewColor)); //locations
                mServiceRainTextView.setTextColor(getResources().getColor(viewColor)); //rain title

                mNotificationSoundTextView.setTextColor(getResources().getColor(viewColor)); //sound in notification
                mNotificationVibrateTextView.setTextColor(getResources().getColor(viewColor)); //vibrate in notification

                mNotificationTitleTextView.setTextColor(getResources().getColor(viewColor)); //on/off title

                mTempCurrentLocationSwitch.setEnabled(isNotificationOn);
                // Sound and vibrate are recolored from the rain condition, overriding the
                // notification-based color set just above.
                viewColor = (isRainNotificationChecked) ? mCurrentTheme.getTextColor() : mCurrentTheme.getSecondTextColor();
                mNotificationSoundTextView.setTextColor(getResources().getColor(viewColor)); //sound in notification
                mNotificationVibrateTextView.setTextColor(getResources().getColor(viewColor)); //vibrate in notification
                break;
        }
        // Applied in every theme: each dependent switch is enabled only when its condition holds.
        mTempCurrentLocationSwitch.setEnabled(isNotificationOn);
        mSoundSwitch.setEnabled(isRainNotificationChecked);
        mVibrateSwitch.setEnabled(isRainNotificationChecked);

        // Passing null removes the listener, so the dialog rows ignore taps while notifications
        // are off; this is what keeps onClick from running in that state.
        mNotificationBackLayout.setOnClickListener((isNotificationOn) ? this : null);
        mNotificationTextColorLayout.setOnClickListener((isNotificationOn) ? this : null);
        mNotificationIconsLayout.setOnClickListener((isNotificationOn) ? this : null);
        mServiceLocationsLayout.setOnClickListener((isNotificationOn) ? this : null);
        mServiceRainLayout.setOnClickListener((isNotificationOn) ? this : null);
    }

    @Override
    public void setNotifBackIndex(int value) {
        // Dialog results are stored, the labels are redrawn from storage, and the service is
        // restarted so it uses the new style; while notifications are off only the stored value
        // changes.
        SharedPreferences.setNotificationBackIndex(value);
        refreshDrawingData();
        startWeatherService(null);
    }

    @Override
    public void setNotifTextColorIndex(int value) {
        SharedPreferences.setNotificationTextIndex(value);
        refreshDrawingData();
        startWeatherService(null);
    }

    @Override
    public void setServiceLocations(List<LocationServiceModel> locationServiceModelList) {
        // A null list or a missing table leaves the stored locations as they are; otherwise the
        // table is emptied and refilled, so the new list replaces the old selection entirely.
        if (HelperFactory.getHelper().getLocationServiceDAO() != null && locationServiceModelList != null) {
            HelperFactory.getHelper().getLocationServiceDAO().clearTable();
            for (LocationServiceModel item : locationServiceModelList) {
                // An item whose insert throws is dropped, and the loop goes on with the next one.
                try {
                    HelperFactory.getHelper().getLocationServiceDAO().create(item);
                } catch (Exception e) {}
            }
        }
        // Runs even when nothing was stored; the "location_update" intent goes out only if
        // notifications are on.
        startWeatherService("location_update");
    }

    @Override
    public void setRainServiceNotificationIndex(int index) {
        // Redrawing after the store recomputes whether sound and vibrate are enabled, since they
        // depend on this index not being NEVER.
        SharedPreferences.setRainServiceNotificationIndex(index);
        refreshDrawingData();
        startWeatherService("rain_update");
    }

    @Override
    public void setBackgroundStyle(int index) {

    }

    @Override
    public void setBackgroundAlpha(int alpha) {

    }

    @Override
    public void setIconStyleIndex(int index) {
        // prev is what gets reported as the old selection: the another-app value when one is set,
        // otherwise the built-in index.
        int prev = SharedPreferences.getIndexNotificationIcons();
        int prevAnotherIcons = SharedPreferences.getIndexAnotherAppIcons();
        if (prevAnotherIcons != Integer.MIN_VALUE) prev = prevAnotherIcons;
        // The index space is combined. Values below the number of built-in styles pick a built-in
        // set, and higher values pick the getIconSets entry at index minus that number. For
        // example, with 5 built-in styles, index 6 selects the list entry at position 1.
        if (index < WidgetStyleIconEnum.values().length) {
            SharedPreferences.setIndexNotificationIcons(index);
            // Choosing a built-in set clears the another-app value to Integer.MIN_VALUE, so
            // checkIconTextViewState falls back to the built-in title.
            SharedPreferences.setIndexAnotherAppIcons(Integer.MIN_VALUE);
            if (WeatherApplication.getResourcesUtils() != null) WeatherApplication.getResourcesUtils().resetCurrentIconsAppIndex();
            EventSenderUtils.sendEventSelector(mMainActivity.getCurrentFragmentEnum().toString(), "icons_selector", String.valueOf(prev), String.valueOf(index));
        } else {
            if (WeatherApplication.getResourcesUtils() != null && WeatherApplication.getResourcesUtils().getIconSets() != null) {
                int anotherAppIndex = index - WidgetStyleIconEnum.values().length;
                // An index past the end of the list stores nothing, yet the redraw and service
                // restart below still run.
                if (WeatherApplication.getResourcesUtils() != null && anotherAppIndex >= 0 && WeatherApplication.getResourcesUtils().getIconSets() != null && WeatherApplication.getResourcesUtils().getIconSets().size() > anotherAppIndex) {
                    // Stores the set's package index rather than its list position; that is the
                    // value getIconSetFromIndex later resolves.
                    SharedPreferences.setIndexAnotherAppIcons(WeatherApplication.getResourcesUtils().getIconSets().get(anotherAppIndex).getPackageIndex());
                    WeatherApplication.getResourcesUtils().resetCurrentAppIndex();
                    EventSenderUtils.sendEventSelector(mMainActivity.getCurrentFragmentEnum().toString(), "icons_selector", String.valueOf(prev), String.valueOf(SharedPreferences.getIndexAnotherAppIcons()));
                }
            }
        }
        // Runs for every branch, so the label and service are refreshed even when no selection was
        // stored.
        refreshDrawingData();
        startWeatherService(null);
    }

    @Override
    public boolean onBackPressed() {
        // Logs navigation back to the fragment named in prevFragment, then switches to
        // SETTING_FRAGMENT.
        EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(), EventSenderUtils.prevFragment);
        switchFragment(FragmentEnum.SETTING_FRAGMENT);
        return false;
    }
}
