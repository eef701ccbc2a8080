/*
 * Shows a dialog where the user picks a widget background color index, with a given index
 * preselected. Picking a color passes its index to the callback and dismisses the dialog.
 * Dismissal by any route releases the context, the dialog and the callback.
 */
package qualelix.weather.forecast.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.interfaces.IWidgetSettingCallback;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.views.ColorPickerView;

public class ColorPickerDialog extends BaseDialog {

    private IWidgetSettingCallback mCallback;

    /**
     * Index preselected in the picker view when the dialog opens.
     */
    private int mIndex;

    public ColorPickerDialog(Context context,
                             IWidgetSettingCallback callback, int defaultColorIndex) {
        super(context);
        this.mCallback = callback;
        this.mIndex = defaultColorIndex;
    }

    /**
     * Builds and shows the dialog at once; callers keep no reference, so the dismiss listener does
     * the cleanup.
     */
    public static void newInstance(Context context,
                                   IWidgetSettingCallback callback, int defaultColorIndex) {
        (new ColorPickerDialog(context, callback,
                defaultColorIndex)).createDialog();
    }

    @Override
    void createDialog() {
        // With a released or null context nothing is shown.
        if (mContext != null) {
            // The dialog style comes from the theme stored in preferences.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, SharedPreferences.getTheme().getDialogStyle());
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View dialogView = layoutInflater.inflate(R.layout.dialog_background_color_layout, null);

            final ColorPickerView colorPickerView = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
            colorPickerView.setSelection(mIndex);
            colorPickerView.setColorPickerListener(new ColorPickerView.IColorPickerListener() {
                @Override
                public void onSelected(int index) {
                    if (mCallback != null) {
                        mCallback.setBackgroundStyle(index);
                    }
                    // mAlertDialog is assigned further down before show, so it is set by the time
                    // a user can pick.
                    mAlertDialog.dismiss();
                }
            });

            builder.setTitle(mContext.getResources().getString(R.string.widget_back_dialog_title));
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
                    // Runs for the cancel button, a pick, and back or outside touches alike,
                    // dropping the context, dialog and callback references.
                    release();
                    mCallback = null;
                }
            });

            mAlertDialog.show();
        }
    }
}
