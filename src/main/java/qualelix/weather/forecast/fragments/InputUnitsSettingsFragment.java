/*
 * First-run units screen: the user picks one option in a RadioGroup and taps a next button to
 * continue to the current-weather screen. Any change to the checked option styles the button as
 * active and schedules a redraw of every option 350 ms later. On next, the first option leaves the
 * unit preferences untouched, while any other option writes miles, mph, AM/PM time, mm pressure
 * and Fahrenheit. The toolbar and navigation are then shown and the fragment is switched.
 */
package qualelix.weather.forecast.fragments;

import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.DistanceUnitsEnum;
import qualelix.weather.forecast.enums.FragmentEnum;
import qualelix.weather.forecast.enums.PressureUnitsEnum;
import qualelix.weather.forecast.enums.TempUnitsEnum;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.enums.TimeFormatEnum;
import qualelix.weather.forecast.enums.WindUnitsEnum;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.EventSenderUtils;
import qualelix.weather.forecast.utils.StyleUtils;

public class InputUnitsSettingsFragment extends BaseFragment implements View.OnClickListener {

    private RadioGroup mUnitsRadioGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCurrentView = inflater.inflate(R.layout.fragment_input_units_settings, null);
        initView();
        return mCurrentView;
    }

    @Override
    protected void initView() {
        EventSenderUtils.sendEventOpenFrom(EventSenderUtils.prevFragment, FragmentEnum.INPUT_UNITS_SETTINGS_FRAGMENT.toString());

        mUnitsRadioGroup = (RadioGroup) mCurrentView.findViewById(R.id.units_radiogroup);
        final LinearLayout mButton = (LinearLayout) mCurrentView.findViewById(R.id.next_button);
        final TextView mButtonTextView = (TextView) mCurrentView.findViewById(R.id.button_text);
        mButton.setOnClickListener(this);
        for (int i = 0; i < mUnitsRadioGroup.getChildCount(); i++) {
            // The options use the BLACK theme accent for both checked and unchecked states,
            // whatever theme the user has chosen.
            StyleUtils.setColorStateRadioButton((AppCompatRadioButton) mUnitsRadioGroup.getChildAt(i),
                    getResources().getColor(ThemesEnum.BLACK.getColorAccent()), getResources().getColor(ThemesEnum.BLACK.getColorAccent()));
        }
        // The button is restyled here but never reset, so after the first check it stays active;
        // its click handler still ignores taps until an option is checked.
        mUnitsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                mButton.setBackgroundResource(R.drawable.button_active_back);
                mButtonTextView.setTextColor(getResources().getColor(R.color.button_active_text));
                for (int num = 0; num < mUnitsRadioGroup.getChildCount(); num++) {
                    final int finalNum = num;
                    // Each child gets its own delayed refresh so its drawable state is redrawn
                    // after the check change; finalNum captures the loop index for the Runnable.
                    mUnitsRadioGroup.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mUnitsRadioGroup.getChildAt(finalNum).refreshDrawableState();
                            mUnitsRadioGroup.getChildAt(finalNum).invalidate();
                        }
                    }, 350);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_button:
                // -1 means nothing is checked, so tapping next before choosing an option does
                // nothing.
                if (mUnitsRadioGroup.getCheckedRadioButtonId() != -1) {
                    // The units are chosen by the checked button's position among the group's
                    // children, not by its id: position 0 is logged as Celsius and any other
                    // position as Fahrenheit.
                    int value = mUnitsRadioGroup.indexOfChild
                            (mUnitsRadioGroup.findViewById(mUnitsRadioGroup.getCheckedRadioButtonId()));

                    if (value == 0) {
                        EventSenderUtils.sendEventButton(FragmentEnum.INPUT_UNITS_SETTINGS_FRAGMENT.toString(), "Celsius_start_click");
                    } else {
                        EventSenderUtils.sendEventButton(FragmentEnum.INPUT_UNITS_SETTINGS_FRAGMENT.toString(), "Fahrenheit_start_click");
                    }
                    EventSenderUtils.sendEventButton(FragmentEnum.INPUT_UNITS_SETTINGS_FRAGMENT.toString(), "Next_start_click");

                    // Only a non-zero choice writes preferences; the first option keeps whatever
                    // values are already stored.
                    if (value != 0) {
                        SharedPreferences.setUnitsDistance(DistanceUnitsEnum.MILE.ordinal());
                        SharedPreferences.setUnitsWind(WindUnitsEnum.MH.ordinal());
                        SharedPreferences.setTimeFormatIndex(TimeFormatEnum.AM_PM_OF_DAY.ordinal());
                        SharedPreferences.setUnitsPressure(PressureUnitsEnum.MM.ordinal());
                        SharedPreferences.setUnitsTemp(TempUnitsEnum.FAHRENHEIT.ordinal());
                    }
                    // The toolbar and navigation are restored before this screen is left.
                    mMainActivity.showToolbarAndNavigationView(true);
                    EventSenderUtils.sendEventOpenTo(FragmentEnum.INPUT_UNITS_SETTINGS_FRAGMENT.toString(),
                            FragmentEnum.WEATHER_FRAGMENT.toString());
                    switchFragment(FragmentEnum.CURRENT_WEATHER_FRAGMENT);
                }
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is logged with the literal "null" as its destination; the method returns true and
        // switches no fragment itself.
        EventSenderUtils.sendEventButton(FragmentEnum.INPUT_UNITS_SETTINGS_FRAGMENT.toString(), "back_button");
        EventSenderUtils.sendEventOpenTo(FragmentEnum.INPUT_UNITS_SETTINGS_FRAGMENT.toString(), "null");
        return true;
    }
}
