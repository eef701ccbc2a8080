/*
 * Shows a units settings screen for temperature, wind, distance and pressure, each row displaying
 * the unit whose index is stored in SharedPreferences. Tapping a row opens a DialogUtils selection
 * dialog built from that unit enum's string resources, preselected with the stored index and using
 * this fragment as the IUnitsCallback. Each callback setter stores the chosen index and redraws
 * all four labels. Temperature and wind changes also notify the widget and, when notifications are
 * on, start WeatherNotificationService so displayed values use the new unit. Back logs an event
 * and switches to the settings fragment.
 */
package qualelix.weather.forecast.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.DistanceUnitsEnum;
import qualelix.weather.forecast.enums.FragmentEnum;
import qualelix.weather.forecast.enums.PressureUnitsEnum;
import qualelix.weather.forecast.enums.TempUnitsEnum;
import qualelix.weather.forecast.enums.WindUnitsEnum;
import qualelix.weather.forecast.interfaces.IUnitsCallback;
import qualelix.weather.forecast.services.WeatherNotificationService;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.DialogUtils;
import qualelix.weather.forecast.utils.EventSenderUtils;
import qualelix.weather.forecast.utils.WidgetUtils;

public class UnitsSettingsFragment extends BaseFragment implements View.OnClickListener, IUnitsCallback {

    private TextView mTempTextView;
    private TextView mWindTextView;
    private TextView mDistanceTextView;
    private TextView mPressureTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstantState) {
        // Inflating with a null root leaves the layout's root without parent layout params;
        // initView then reads every view through mCurrentView.
        mCurrentView = inflater.inflate(R.layout.fragment_unit_settings, null);

        initView();
        return mCurrentView;
    }

    @Override
    protected void initView() {
        // Logs the screen opening from EventSenderUtils.prevFragment, which requires mMainActivity
        // to be set before the view is created.
        EventSenderUtils.sendEventOpenFrom(EventSenderUtils.prevFragment,
                mMainActivity.getCurrentFragmentEnum().toString());

        mTempTextView = mCurrentView.findViewById(R.id.temp_text_view);
        mWindTextView = mCurrentView.findViewById(R.id.wind_text_view);
        mDistanceTextView = mCurrentView.findViewById(R.id.distance_text_view);
        mPressureTextView = mCurrentView.findViewById(R.id.pressure_text_view);

        // Called after the four text views are found, because refreshDrawingData writes into each
        // of them.
        refreshDrawingData();

        mCurrentView.findViewById(R.id.temp_layout).setOnClickListener(this);
        mCurrentView.findViewById(R.id.wind_layout).setOnClickListener(this);
        mCurrentView.findViewById(R.id.distance_layout).setOnClickListener(this);
        mCurrentView.findViewById(R.id.pressure_layout).setOnClickListener(this);

        setStyle();
    }

    private void setStyle(){
        // Unit values use the theme's secondary text color and row titles its main text color,
        // both from inherited mCurrentTheme.
        mTempTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
        mWindTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
        mDistanceTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
        mPressureTextView.setTextColor(getResources().getColor(mCurrentTheme.getSecondTextColor()));
        ((TextView) mCurrentView.findViewById(R.id.temp_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        ((TextView) mCurrentView.findViewById(R.id.wind_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        ((TextView) mCurrentView.findViewById(R.id.distance_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
        ((TextView) mCurrentView.findViewById(R.id.pressure_title_text_view)).setTextColor(getResources().getColor(mCurrentTheme.getTextColor()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.distance_layout:
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(), "distance_units_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(),
                        mMainActivity.getCurrentFragmentEnum().toString()+".DISTANCE_UNITS_DIALOG");
                // Each dialog gets the enum's string resources, the stored index to preselect, and
                // this fragment, whose matching set method receives the picked index; show() is
                // called at once.
                DialogUtils.getDistanceUnitSelectionDialog(mCurrentView.getContext(),
                        DistanceUnitsEnum.getStringResValues(), SharedPreferences.getUnitsDistance(),this).show();
                break;
            case R.id.pressure_layout:
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(), "pressure_units_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(),
                        mMainActivity.getCurrentFragmentEnum().toString()+".PRESSURE_UNITS_DIALOG");
                DialogUtils.getPressureUnitSelectionDialog(mCurrentView.getContext(),
                        PressureUnitsEnum.getStringResValues(), SharedPreferences.getUnitsPressure(),this).show();
                break;
            case R.id.temp_layout:
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(), "temp_units_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(),
                        mMainActivity.getCurrentFragmentEnum().toString()+".TEMP_UNITS_DIALOG");
                DialogUtils.getTempUnitSelectionDialog(mCurrentView.getContext(),
                        TempUnitsEnum.getStringResValues(), SharedPreferences.getUnitsTemp(),this).show();
                break;
            case R.id.wind_layout:
                EventSenderUtils.sendEventButton(mMainActivity.getCurrentFragmentEnum().toString(), "wind_units_button");
                EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(),
                        mMainActivity.getCurrentFragmentEnum().toString()+".WIND_UNITS_DIALOG");
                DialogUtils.getWindUnitSelectionDialog(mCurrentView.getContext(),
                        WindUnitsEnum.getStringResValues(), SharedPreferences.getUnitsWind(),this).show();
                break;
        }
    }

    private void refreshDrawingData(){
        mTempTextView.setText(TempUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsTemp()).getStringResValue());
        mWindTextView.setText(WindUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsWind()).getStringResValue());
        // Distance looks up by ordinal directly, so its stored index must lie within
        // DistanceUnitsEnum.values(); the other three go through getItemFromIndex.
        mDistanceTextView.setText(DistanceUnitsEnum.values()[SharedPreferences.getUnitsDistance()].getStringResValue());
        mPressureTextView.setText(PressureUnitsEnum.getItemFromIndex(SharedPreferences.getUnitsPressure()).getStringResValue());

        // Called on every redraw, including from initView, with no null check, so mMainActivity
        // must be non-null here.
        mMainActivity.refreshNavigationViewMenu();
    }

    @Override
    public void setTempUnits(int index) {
        SharedPreferences.setUnitsTemp(index);
        // Guarded against a detached activity, yet refreshDrawingData calls the same method
        // unguarded right after, so a temperature change refreshes the menu twice.
        if(mMainActivity!=null){
            mMainActivity.refreshNavigationViewMenu();
        }

        refreshDrawingData();

        // A null action leaves the service intent without an action, so the service starts with a
        // plain intent.
        startWeatherService(null);
    }
    @Override
    public void setWindUnits(int index) {
        SharedPreferences.setUnitsWind(index);

        refreshDrawingData();

        startWeatherService(null);
    }

    @Override
    public void setDistanceUnits(int index) {
        // Distance and pressure changes only redraw; they neither notify the widget nor start the
        // service.
        SharedPreferences.setUnitsDistance(index);

        refreshDrawingData();
    }

    @Override
    public void setPressureUnits(int index) {
        SharedPreferences.setUnitsPressure(index);

        refreshDrawingData();
    }

    private void startWeatherService(String action){
        // The widget is notified on every call, whether or not notifications are enabled.
        WidgetUtils.sendMessageToWidget(mMainActivity);
        if(SharedPreferences.isNotificationOn()){
            Intent serviceIntent = new Intent(mCurrentView.getContext(), WeatherNotificationService.class);
            // Debug-only log line of the intent being sent.
            Log.d("SERVICE_INTENT", serviceIntent+" UnitsSettingsFragment");

            if(action!=null){
                serviceIntent.setAction(action);
            }

            // From Android O, a service started with startForegroundService must call
            // startForeground shortly after starting, or the system stops the app; older versions
            // use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mCurrentView.getContext().startForegroundService(serviceIntent);
            }
            else {
                mCurrentView.getContext().startService(serviceIntent);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // The logged destination is EventSenderUtils.prevFragment, while the navigation target is
        // always SETTING_FRAGMENT.
        EventSenderUtils.sendEventOpenTo(mMainActivity.getCurrentFragmentEnum().toString(),
                EventSenderUtils.prevFragment);
        switchFragment(FragmentEnum.SETTING_FRAGMENT);
        return false;
    }
}
