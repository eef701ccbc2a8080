/*
 * Shows a single-choice list of every ThemesEnum value so the user can switch the app theme. It
 * reuses the rain-notification layout and radio group, building one tinted button per theme with
 * the current theme pre-checked. On the first change it logs the old and new ordinals, passes the
 * chosen enum to the callback and dismisses. Dismissal releases the context and dialog.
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
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.interfaces.IThemeSelectionCallback;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.EventSenderUtils;
import qualelix.weather.forecast.utils.StyleUtils;

public class ThemeSelectionDialog extends BaseDialog {

    /**
     * Gets the chosen theme; when null, a change only closes the dialog.
     */
    private IThemeSelectionCallback mCallback;

    public ThemeSelectionDialog(Context context, IThemeSelectionCallback callback) {
        super(context);
        this.mCallback = callback;
    }

    public static void newInstance(Context context, IThemeSelectionCallback callback) {
        (new ThemeSelectionDialog(context, callback)).createDialog();
    }

    @Override
    void createDialog() {
        if (mContext != null) {
            // Preferences are initialised with this context before the stored theme is read.
            SharedPreferences.sharedPreferencesInit(mContext);
            ThemesEnum theme = SharedPreferences.getTheme();

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, SharedPreferences.getTheme().getDialogStyle());

            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            // Shares the rain notification layout; only its radio group is used here, filled with
            // theme buttons.
            View dialogView = layoutInflater.inflate(R.layout.dialog_rain_notification_selection, null);
            RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.units_radio_group);

            theme = SharedPreferences.getTheme();

            for (int i = 0; i < ThemesEnum.values().length; i++) {
                AppCompatRadioButton tempRadioButton = (AppCompatRadioButton) layoutInflater.inflate(R.layout.dialog_radiobutton_layout, null);
                tempRadioButton.setTextColor(mContext.getResources().getColor(theme.getTextColor()));
                StyleUtils.setColorStateRadioButton(tempRadioButton, mContext.getResources().getColor(theme.getColorAccent()), mContext.getResources().getColor(theme.getColorAccent()));
                // Ids equal ordinals, so a checked id indexes ThemesEnum.values() directly; e.g.
                // id 1 maps to the second declared theme.
                tempRadioButton.setId(i);

                tempRadioButton.setText(mContext.getResources().getString(ThemesEnum.values()[i].getThemeTitleResourceId()));
                // The active theme's button is checked before the listener exists, so opening the
                // dialog reports nothing.
                if (theme.ordinal() == i) {
                    tempRadioButton.setChecked(true);
                }
                radioGroup.addView(tempRadioButton);
            }


            // Effectively final copy of the theme at opening, captured for the event as the
            // previous value.
            ThemesEnum finalTheme = theme;
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (ThemeSelectionDialog.this.mCallback != null) {
                    // Tapping the already active theme raises no change event, so the callback
                    // only ever sees a different theme.
                    EventSenderUtils.sendEventSelector(EventSenderUtils.currentFragment, "themesRadioGroup", String.valueOf(checkedId), String.valueOf(finalTheme.ordinal()));
                    EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                    // The callback runs before dismissal, while the context is still held.
                    ThemeSelectionDialog.this.mCallback.onThemeSelected(ThemesEnum.values()[radioGroup.getCheckedRadioButtonId()]);
                }

                if (ThemeSelectionDialog.this.mAlertDialog != null) {
                    ThemeSelectionDialog.this.mAlertDialog.dismiss();
                }
                }
            });

            builder.setTitle(mContext.getResources().getString(R.string.style_app_text));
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
                    // Clears context and dialog on cancel, selection or back.
                    release();
                }
            });

            mAlertDialog.show();
        }
    }
}
