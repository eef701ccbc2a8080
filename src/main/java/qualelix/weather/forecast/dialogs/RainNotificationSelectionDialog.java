/*
 * Shows a single-choice dialog for the rain notification setting, with one radio button per
 * RainNotificationEnum value. Buttons are built from a shared layout, tinted from the stored
 * theme, and pre-checked at the saved index. The first user change reports the new index to the
 * callback, logs selector events and dismisses. Dismissal releases the context and dialog.
 */
package qualelix.weather.forecast.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.RainNotificationEnum;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.interfaces.IRainServiceNotificationCallback;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.EventSenderUtils;
import qualelix.weather.forecast.utils.StyleUtils;

public class RainNotificationSelectionDialog extends BaseDialog {

    /**
     * Receives the chosen index; when null, a change only dismisses the dialog.
     */
    private IRainServiceNotificationCallback mCallback;

    public RainNotificationSelectionDialog(Context context,
                                           IRainServiceNotificationCallback callback) {
        super(context);
        this.mCallback = callback;
    }

    public static void newInstance(Context context,
                                   IRainServiceNotificationCallback callback) {
        (new RainNotificationSelectionDialog(context, callback)).createDialog();
    }

    @Override
    void createDialog() {
        if (mContext != null) {
            // Initialises preferences with this context before the theme and saved index are read
            // from them.
            SharedPreferences.sharedPreferencesInit(mContext);
            ThemesEnum theme = SharedPreferences.getTheme();

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, SharedPreferences.getTheme().getDialogStyle());

            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View dialogView = layoutInflater.inflate(R.layout.dialog_rain_notification_selection, null);
            RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.units_radio_group);

            // Saved index; if it matches no button, none starts checked.
            int index = SharedPreferences.getRainServiceNotificationIndex();

            for (int i = 0; i < RainNotificationEnum.values().length; i++) {
                AppCompatRadioButton tempRadioButton = (AppCompatRadioButton) layoutInflater.inflate(R.layout.dialog_radiobutton_layout, null);

                tempRadioButton.setTextColor(mContext.getResources().getColor(theme.getTextColor()));
                StyleUtils.setColorStateRadioButton(tempRadioButton, mContext.getResources().getColor(theme.getColorAccent()), mContext.getResources().getColor(theme.getColorAccent()));

                // The button id is the enum ordinal, so the group's checked id later maps straight
                // back to a RainNotificationEnum index; e.g. the third value gets id 2.
                tempRadioButton.setId(i);
                tempRadioButton.setText(mContext.getResources().getString(RainNotificationEnum.values()[i].getDescriptionRes()));
                if (index == i) {
                    // Checked before the group's listener is attached, so this preselection does
                    // not trigger the callback or dismiss.
                    tempRadioButton.setChecked(true);
                }
                radioGroup.addView(tempRadioButton);
            }

            // Any change of checked button counts as the choice; tapping the already checked one
            // raises no change, so cancel is the way to close without changing.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    if (RainNotificationSelectionDialog.this.mCallback != null) {
                        // Logs the new id alongside the previously saved index, e.g. "2" and "0"
                        // when moving from the first to the third value.
                        EventSenderUtils.sendEventSelector(EventSenderUtils.currentFragment, "rainRadioGroup", String.valueOf(checkedId), String.valueOf(index));
                        EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                        // getCheckedRadioButtonId equals checkedId here, the ordinal of the picked
                        // value.
                        RainNotificationSelectionDialog.this.mCallback.setRainServiceNotificationIndex(radioGroup.getCheckedRadioButtonId());
                    }

                    // Null-checked since release clears the field on dismiss.
                    if (RainNotificationSelectionDialog.this.mAlertDialog != null) {
                        RainNotificationSelectionDialog.this.mAlertDialog.dismiss();
                    }
                }
            });

            builder.setTitle(mContext.getResources().getString(R.string.learn_about_rain));
            builder.setView(dialogView);
            builder.setNegativeButton(mContext.getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            mAlertDialog = builder.create();
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs on cancel, selection or back, clearing context and dialog.
                    release();
                }
            });

            mAlertDialog.show();
        }
    }
}
