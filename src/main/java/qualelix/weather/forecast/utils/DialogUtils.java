/*
 * Builds themed AlertDialog objects for the settings screens: renaming a location, picking one
 * option from a list (temperature, wind, distance and pressure units, notification background and
 * text color, time format, widget background), and choosing widget background alpha with a
 * SeekBar. Each list dialog inflates the same dialog_unit_selection layout, and
 * putDataOnRadioGroup fills its RadioGroup with one button per string, using the option's index as
 * the button id. A tap on an option hands that index to the caller's callback, logs analytics
 * through EventSenderUtils using its shared static currentFragment and prevFragment fields, and
 * closes the dialog. The dialog style is read from SharedPreferences.getTheme() on every call, so
 * a theme change applies to the next dialog built. Every method returns the dialog without showing
 * it, so the caller must call show().
 */
package qualelix.weather.forecast.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.activities.MainActivity;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.interfaces.INotificationStyleCallback;
import qualelix.weather.forecast.interfaces.IRenameLocationDalogCallback;
import qualelix.weather.forecast.interfaces.ITimeFormatCallback;
import qualelix.weather.forecast.interfaces.IUnitsCallback;
import qualelix.weather.forecast.interfaces.IWidgetSettingCallback;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;

/**
 * This just set of functions needed for initialisation dialogs in app.
 */
public class DialogUtils {

    /**
     * The field is prefilled with the location's custom name, or its city name when none is set.
     * OK applies the edited text only when it is non-empty and a listener was given. With empty
     * text nothing changes and nothing is logged, but the dialog still closes, because AlertDialog
     * buttons dismiss by default.
     */
    public static AlertDialog getLocationRenameDialog(final MainActivity context, final LocationModel location, final IRenameLocationDalogCallback listener) {
        final String currentName;
        // The null check must come before isEmpty() to avoid a NullPointerException. An empty
        // custom name is treated like a missing one, so "" falls back to the city name.
        if (location.getCustomLocationName() != null && !location.getCustomLocationName().isEmpty()) {
            currentName = location.getCustomLocationName();
        } else {
            currentName = location.getCityName();
        }
        // No parent is passed because the view is attached later through builder.setView.
        final View dialogView =  LayoutInflater.from(context).inflate(R.layout.dialog_rename_layout, null);
        final EditText nameEditText = dialogView.findViewById(R.id.name_location_edit_text);
        nameEditText.setText(currentName);

        // Posting defers the keyboard request to a later main-thread pass instead of running it
        // while the dialog is still being built and not yet shown.
        nameEditText.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(context, nameEditText);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, SharedPreferences.getTheme().getDialogStyle());
        builder.setView(dialogView);
        builder.setPositiveButton(context.getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read when OK is clicked, not when the dialog is built. It is not
                // trimmed, so a name made only of spaces passes the isEmpty check and is stored.
                String name = nameEditText.getText().toString();
                if (!name.isEmpty() && listener != null) {
                    // The passed LocationModel is changed in place before the callback runs, so
                    // the caller's object already holds the new name when nameIsSetted is called.
                    location.setCustomLocationName(name);
                    listener.nameIsSetted(location);
                    // The button and open-from events are sent only after a successful rename.
                    EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "okButton");
                    EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                }
            }
        });
        // Cancel logs the same two analytics events as the other dialogs, then closes without
        // touching the location.
        builder.setNegativeButton(context.getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "cancelButton");
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * unitValues holds string resource ids that CollectionUtils turns into labels. selectedValue
     * is the index of the option shown as checked. There is no OK button: choosing a different
     * option commits it at once, and the listener must not be null.
     */
    public static AlertDialog getTempUnitSelectionDialog(final Context context, List<Integer> unitValues, final int selectedValue, final IUnitsCallback listener) {
        final View dialogView =  LayoutInflater.from(context).inflate(R.layout.dialog_unit_selection, null);
        final RadioGroup unitsRadioGroup = dialogView.findViewById(R.id.units_radio_group);
        ThemesEnum theme = SharedPreferences.getTheme();

        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme.getDialogStyle());
        builder.setTitle(context.getResources().getString(R.string.temp_text));

        // For example, with three resource ids and selectedValue 1, the buttons get ids 0, 1 and
        // 2, and the second one starts checked.
        putDataOnRadioGroup(context, theme, CollectionUtils.getStringArrayFromRes(context, unitValues), selectedValue, unitsRadioGroup);

        builder.setView(dialogView);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "cancelButton");
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                dialog.dismiss();
            }
        });
        // The dialog is created before the change listener is attached so the listener can capture
        // resultDialog and dismiss it.
        final AlertDialog resultDialog = builder.create();

        // The listener is attached only after putDataOnRadioGroup has checked the initial button,
        // so that initial check does not trigger the callback or close the dialog. Tapping the
        // option that is already checked raises no change event, so the dialog stays open until
        // Cancel is pressed.
        unitsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The event carries the newly checked index and the starting index, both as
                // strings. getCheckedRadioButtonId() matches checkedId here because each button's
                // id is its index.
                EventSenderUtils.sendEventSelector(EventSenderUtils.currentFragment, "unit_selector", String.valueOf(unitsRadioGroup.getCheckedRadioButtonId()), String.valueOf(selectedValue));
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                // The index is passed on as-is. Mapping it to an actual unit is left to the
                // IUnitsCallback implementation.
                listener.setTempUnits(unitsRadioGroup.getCheckedRadioButtonId());
                resultDialog.dismiss();
            }
        });
        return resultDialog;
    }

    /**
     * Works like the temperature dialog but uses the wind speed title and reports through
     * setWindUnits. The listener must not be null.
     */
    public static AlertDialog getWindUnitSelectionDialog(final Context context, List<Integer> unitValues, final int selectedValue, final IUnitsCallback listener) {
        final View dialogView =  LayoutInflater.from(context).inflate(R.layout.dialog_unit_selection, null);
        final RadioGroup unitsRadioGroup = dialogView.findViewById(R.id.units_radio_group);

        ThemesEnum theme = SharedPreferences.getTheme();

        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme.getDialogStyle());
        builder.setTitle(context.getResources().getString(R.string.wind_speed));

        // The index stored in selectedValue decides which wind unit starts checked. Values outside
        // the list leave no option checked.
        putDataOnRadioGroup(context, theme, CollectionUtils.getStringArrayFromRes(context, unitValues), selectedValue, unitsRadioGroup);

        builder.setView(dialogView);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "cancelButton");
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                dialog.dismiss();
            }
        });
        final AlertDialog resultDialog = builder.create();

        unitsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                EventSenderUtils.sendEventSelector(EventSenderUtils.currentFragment, "unit_selector", String.valueOf(unitsRadioGroup.getCheckedRadioButtonId()), String.valueOf(selectedValue));
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                // The index is reported before dismiss so the callback runs while the dialog is
                // still open.
                listener.setWindUnits(unitsRadioGroup.getCheckedRadioButtonId());
                resultDialog.dismiss();
            }
        });
        return resultDialog;
    }

    /**
     * Follows the same pattern with the distance title and reports through setDistanceUnits. The
     * listener must not be null.
     */
    public static AlertDialog getDistanceUnitSelectionDialog(final Context context, List<Integer> unitValues, final int selectedValue, final IUnitsCallback listener) {
        final View dialogView =  LayoutInflater.from(context).inflate(R.layout.dialog_unit_selection, null);
        final RadioGroup unitsRadioGroup = dialogView.findViewById(R.id.units_radio_group);

        ThemesEnum theme = SharedPreferences.getTheme();

        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme.getDialogStyle());
        builder.setTitle(context.getResources().getString(R.string.distance_text));

        // The labels come from resource ids in list order, so index 0 is the first id passed in.
        putDataOnRadioGroup(context, theme, CollectionUtils.getStringArrayFromRes(context, unitValues), selectedValue, unitsRadioGroup);

        builder.setView(dialogView);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "cancelButton");
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                dialog.dismiss();
            }
        });
        final AlertDialog resultDialog = builder.create();

        unitsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                EventSenderUtils.sendEventSelector(EventSenderUtils.currentFragment, "unit_selector", String.valueOf(unitsRadioGroup.getCheckedRadioButtonId()), String.valueOf(selectedValue));
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                // The distance index goes to the same IUnitsCallback interface the other unit
                // dialogs use, through its own setter.
                listener.setDistanceUnits(unitsRadioGroup.getCheckedRadioButtonId());
                resultDialog.dismiss();
            }
        });
        return resultDialog;
    }


    /**
     * Same pattern with the pressure title, reporting through setPressureUnits. The listener must
     * not be null.
     */
    public static AlertDialog getPressureUnitSelectionDialog(final Context context, List<Integer> unitValues, final int selectedValue, final IUnitsCallback listener) {
        final View dialogView =  LayoutInflater.from(context).inflate(R.layout.dialog_unit_selection, null);
        final RadioGroup unitsRadioGroup = dialogView.findViewById(R.id.units_radio_group);

        ThemesEnum theme = SharedPreferences.getTheme();

        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme.getDialogStyle());
        builder.setTitle(context.getResources().getString(R.string.pressure_text));

        putDataOnRadioGroup(context, theme, CollectionUtils.getStringArrayFromRes(context, unitValues), selectedValue, unitsRadioGroup);

        builder.setView(dialogView);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "cancelButton");
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                dialog.dismiss();
            }
        });
        final AlertDialog resultDialog = builder.create();
        // The listener is attached after create() and after the radio buttons are filled, for the
        // same reasons as in the temperature dialog.
        unitsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                EventSenderUtils.sendEventSelector(EventSenderUtils.currentFragment, "unit_selector", String.valueOf(unitsRadioGroup.getCheckedRadioButtonId()), String.valueOf(selectedValue));
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                listener.setPressureUnits(unitsRadioGroup.getCheckedRadioButtonId());
                resultDialog.dismiss();
            }
        });
        return resultDialog;
    }


    /**
     * Picks the notification background option. Unlike the unit dialogs, the listener may be null
     * here. The choice is then only logged, and the dialog still closes.
     */
    public static AlertDialog getNotifBackSelectionDialog(final Context context, List<Integer> values, final int selectedValue, final INotificationStyleCallback listener) {
        final View dialogView =  LayoutInflater.from(context).inflate(R.layout.dialog_unit_selection, null);
        final RadioGroup unitsRadioGroup = dialogView.findViewById(R.id.units_radio_group);

        ThemesEnum theme = SharedPreferences.getTheme();

        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme.getDialogStyle());
        builder.setTitle(context.getResources().getString(R.string.notification_back_text));

        putDataOnRadioGroup(context, theme, CollectionUtils.getStringArrayFromRes(context, values), selectedValue, unitsRadioGroup);

        builder.setView(dialogView);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "cancelButton");
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                dialog.dismiss();
            }
        });
        final AlertDialog resultDialog = builder.create();
        unitsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The analytics label "back_selector" sets these events apart from the unit
                // selector events.
                EventSenderUtils.sendEventSelector(EventSenderUtils.currentFragment, "back_selector", String.valueOf(unitsRadioGroup.getCheckedRadioButtonId()), String.valueOf(selectedValue));
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                // Without a listener the choice is dropped, but the event is still sent and the
                // dialog still dismissed.
                if (listener != null) {
                    listener.setNotifBackIndex(unitsRadioGroup.getCheckedRadioButtonId());
                }
                resultDialog.dismiss();
            }
        });
        return resultDialog;
    }


    /**
     * Picks the notification text color option. It uses the same layout and null-tolerant listener
     * handling as the background dialog.
     */
    public static AlertDialog getNotifTextColorSelectionDialog(final Context context, List<Integer> values, final int selectedValue, final INotificationStyleCallback listener) {
        final View dialogView =  LayoutInflater.from(context).inflate(R.layout.dialog_unit_selection, null);
        final RadioGroup unitsRadioGroup = dialogView.findViewById(R.id.units_radio_group);

        ThemesEnum theme = SharedPreferences.getTheme();

        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme.getDialogStyle());
        builder.setTitle(context.getResources().getString(R.string.notification_text_color_text));

        putDataOnRadioGroup(context, theme, CollectionUtils.getStringArrayFromRes(context, values), selectedValue, unitsRadioGroup);

        builder.setView(dialogView);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "cancelButton");
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                dialog.dismiss();
            }
        });
        final AlertDialog resultDialog = builder.create();
        unitsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The selector events are labeled "text_color_selector".
                EventSenderUtils.sendEventSelector(EventSenderUtils.currentFragment, "text_color_selector", String.valueOf(unitsRadioGroup.getCheckedRadioButtonId()), String.valueOf(selectedValue));
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                if (listener != null) {
                    listener.setNotifTextColorIndex(unitsRadioGroup.getCheckedRadioButtonId());
                }
                resultDialog.dismiss();
            }
        });
        return resultDialog;
    }

    /**
     * Picks the time format option by index through ITimeFormatCallback. The listener must not be
     * null.
     */
    public static AlertDialog getTimeFormatSelectionDialog(final Context context, List<Integer> values, final int selectedValue, final ITimeFormatCallback listener) {
        final View dialogView =  LayoutInflater.from(context).inflate(R.layout.dialog_unit_selection, null);
        final RadioGroup unitsRadioGroup = dialogView.findViewById(R.id.units_radio_group);

        ThemesEnum theme = SharedPreferences.getTheme();

        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme.getDialogStyle());
        builder.setTitle(context.getResources().getString(R.string.time_format_text));

        putDataOnRadioGroup(context, theme, CollectionUtils.getStringArrayFromRes(context, values), selectedValue, unitsRadioGroup);

        builder.setView(dialogView);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "cancelButton");
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                dialog.dismiss();
            }
        });
        final AlertDialog resultDialog = builder.create();
        unitsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The new and starting indices are logged before the callback, so the event is
                // still sent if the callback throws.
                EventSenderUtils.sendEventSelector(EventSenderUtils.currentFragment, "time_format_selector", String.valueOf(unitsRadioGroup.getCheckedRadioButtonId()), String.valueOf(selectedValue));
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                listener.setTimeFormatIndex(unitsRadioGroup.getCheckedRadioButtonId());
                resultDialog.dismiss();
            }
        });
        return resultDialog;
    }

    /**
     * Picks the widget background style option by index through IWidgetSettingCallback. The
     * listener must not be null.
     */
    public static AlertDialog getWidgetBackgroundSelectionDialog(final Context context, List<Integer> values, final int selectedValue, final IWidgetSettingCallback listener) {
        final View dialogView =  LayoutInflater.from(context).inflate(R.layout.dialog_unit_selection, null);
        final RadioGroup unitsRadioGroup = dialogView.findViewById(R.id.units_radio_group);

        ThemesEnum theme = SharedPreferences.getTheme();

        AlertDialog.Builder builder = new AlertDialog.Builder(context, theme.getDialogStyle());
        builder.setTitle(context.getResources().getString(R.string.widget_back_dialog_title));

        putDataOnRadioGroup(context, theme, CollectionUtils.getStringArrayFromRes(context, values), selectedValue, unitsRadioGroup);

        builder.setView(dialogView);
        builder.setNegativeButton(context.getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "cancelButton");
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                dialog.dismiss();
            }
        });
        final AlertDialog resultDialog = builder.create();
        unitsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The selector events are labeled "widget_background_selector".
                EventSenderUtils.sendEventSelector(EventSenderUtils.currentFragment, "widget_background_selector", String.valueOf(unitsRadioGroup.getCheckedRadioButtonId()), String.valueOf(selectedValue));
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                listener.setBackgroundStyle(unitsRadioGroup.getCheckedRadioButtonId());
                resultDialog.dismiss();
            }
        });
        return resultDialog;
    }


    /**
     * Lets the user drag a widget background alpha between 0 and 255. The value is applied only
     * when OK is pressed, and the listener must not be null.
     */
    public static AlertDialog getWidgetBackgroundAlphaSelectionDialog(final Context context, int selectedValue, final IWidgetSettingCallback listener) {
        final View dialogView =  LayoutInflater.from(context).inflate(R.layout.dialog_widget_alpha_selection, null);

        final SeekBar alphaSeekBar = dialogView.findViewById(R.id.alpha_seek_bar);
        // The max is set before the progress because SeekBar's default max is 100. Setting
        // progress first would clamp a saved value such as 200 down to 100.
        alphaSeekBar.setMax(255);
        // SeekBar clamps out-of-range values, so a selectedValue of -5 shows 0 and 300 shows 255.
        alphaSeekBar.setProgress(selectedValue);


        AlertDialog.Builder builder = new AlertDialog.Builder(context, SharedPreferences.getTheme().getDialogStyle());
        builder.setTitle(context.getResources().getString(R.string.widget_back_alpha_dialog_title));

        builder.setView(dialogView);
        // The button label is a literal string, not a resource. This OK handler sends no analytics
        // events, unlike the Cancel handler.
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress is read at click time, so only the final thumb position is
                // reported, not the values passed through while dragging.
                listener.setBackgroundAlpha(alphaSeekBar.getProgress());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling logs the events and drops any slider movement, because the listener
                // is never called.
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "cancelButton");
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Inflates one themed radio button for each label, in array order, and gives each the index of
     * its label as its view id. The button whose index equals selectedValue is checked. If
     * selectedValue is outside 0 to length-1, no button is checked, and an empty array leaves the
     * group with no options. The ids are what every selection callback receives, so changing them
     * changes the values stored by callers.
     */
    private static void putDataOnRadioGroup(final Context contexts, ThemesEnum theme, String[] unitValues, int selectedValue, RadioGroup radioGroup) {
        AppCompatRadioButton unitRadioButton;
        LayoutInflater layoutInflater = LayoutInflater.from(contexts);
        for (int i = 0; i < unitValues.length; i++) {
            // A new button is inflated with no parent for each label, because RadioGroup.addView
            // attaches it below.
            unitRadioButton = (AppCompatRadioButton) layoutInflater.inflate(R.layout.dialog_radiobutton_layout, null);
            // The theme accent color is passed for both color arguments, so the button's accent
            // does not change with its checked state.
            StyleUtils.setColorStateRadioButton(unitRadioButton, contexts.getResources().getColor(theme.getColorAccent()), contexts.getResources().getColor(theme.getColorAccent()));
            // The text color comes from the theme, keeping labels readable on both light and dark
            // dialog styles.
            unitRadioButton.setTextColor(contexts.getResources().getColor(theme.getTextColor()));
            // The loop index is the id, so ids run 0, 1, 2 and so on. The callbacks rely on this
            // to treat the checked id as an index into the list.
            unitRadioButton.setId(i);
            unitRadioButton.setText(unitValues[i]);
            radioGroup.addView(unitRadioButton);
            // The initial check is made before the change listener is attached, so it does not
            // count as a user choice.
            if (selectedValue == i) {
                unitRadioButton.setChecked(true);
            }
        }
    }
}
