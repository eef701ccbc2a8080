/*
 * Holds the shared selection logic for radio-list settings screens. Subclasses fill mRadioButtons
 * and call resetSelection from their click handlers. resetSelection checks the index, logs the
 * change, moves the check mark to the new option and schedules a redraw of every button.
 */
package qualelix.weather.forecast.fragments;

import android.support.v7.widget.AppCompatRadioButton;

import qualelix.weather.forecast.enums.FragmentEnum;
import qualelix.weather.forecast.utils.EventSenderUtils;

/**
 * Base for settings screens that pick one option from a list of radio buttons. mRadioButtons is
 * indexed by option index, and mCurrentSelectedIndex holds the selected index.
 */
public abstract class SelectionSettingFramgnet extends BaseFragment {

    protected AppCompatRadioButton[] mRadioButtons;
    protected int mCurrentSelectedIndex;


    /**
     * Returns true only when the array exists and 0 <= id < length. For example, with 3 buttons an
     * id of 3 or -1 returns false and changes nothing. The event records the new id and the
     * previous index before it is overwritten.
     */
    protected boolean resetSelection(int id, FragmentEnum currentFragment, String selector) {
        boolean isValid = mRadioButtons != null && id >= 0 && id < mRadioButtons.length;
        if (isValid) {
            EventSenderUtils.sendEventSelector(currentFragment.toString(), selector,
                    String.valueOf(id), String.valueOf(mCurrentSelectedIndex));
            // The field is updated before the loop so each button compares against the new index.
            mCurrentSelectedIndex = id;
            for (int i = 0; i < mRadioButtons.length; i++) {
                if (mRadioButtons[i] != null) {
                    mRadioButtons[i].setChecked(mCurrentSelectedIndex == i);
                    final int finalI = i;
                    // After 200 ms each non-null button refreshes its drawable state and redraws;
                    // finalI gives the anonymous Runnable a fixed copy of the loop index.
                    mRadioButtons[i].postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRadioButtons[finalI].refreshDrawableState();
                            mRadioButtons[finalI].invalidate();
                            mRadioButtons[finalI].postInvalidate();
                        }
                    }, 200);
                }
            }
        }
        return isValid;
    }

}
