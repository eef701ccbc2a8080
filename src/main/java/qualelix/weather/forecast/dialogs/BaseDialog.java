/*
 * Shared base for the dialogs: holds their context and built AlertDialog, which release drops;
 * subclasses build and show via createDialog.
 */
package qualelix.weather.forecast.dialogs;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public abstract class BaseDialog {

    protected AlertDialog mAlertDialog;

    protected Context mContext;

    public BaseDialog(Context context) {
        this.mContext = context;
    }

    protected void release() {
        mContext = null;
        mAlertDialog = null;
    }

    abstract void createDialog();
}
