/*
 * Lets the user choose which saved locations a background service covers, one checkbox per
 * location. newInstance loads the location list and the current service-location list from the
 * database helper. createDialog checks the boxes whose location already has a service entry and
 * keeps a working copy that each toggle edits. OK hands that copy to the callback, cancel discards
 * it, and any dismissal releases all references.
 */
package qualelix.weather.forecast.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.interfaces.IServiceLocationCallback;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.models.LocationServiceModel;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.EventSenderUtils;
import qualelix.weather.forecast.utils.StyleUtils;

public class SettingLocationServiceSelectorDialog extends BaseDialog {

    /**
     * Locations shown as checkboxes; position in this list is the checkbox id.
     */
    private List<LocationModel> mLocationModelList;
    /**
     * Service entries loaded from the database; left unmodified, as toggles edit a separate copy.
     */
    private List<LocationServiceModel> mLocationServiceModelList;

    private IServiceLocationCallback mCallback;

    public SettingLocationServiceSelectorDialog(Context context, List<LocationModel> locationModelList, List<LocationServiceModel> locationServiceModelList, IServiceLocationCallback callback) {
        super(context);
        this.mLocationModelList = locationModelList;
        this.mLocationServiceModelList = locationServiceModelList;
        this.mCallback = callback;
    }

    public static void newInstance(Context context, IServiceLocationCallback callback) {
        // Either list stays null when its DAO is unavailable; createDialog then shows no boxes or
        // starts with nothing checked.
        List<LocationModel> tempLocationModelList = null;
        if (HelperFactory.getHelper().getLocationDAO() != null) {
            tempLocationModelList = HelperFactory.getHelper().getLocationDAO().getLocationList();
        }

        List<LocationServiceModel> tempLocationServiceModelList = null;
        if (HelperFactory.getHelper().getLocationServiceDAO() != null) {
            tempLocationServiceModelList = HelperFactory.getHelper().getLocationServiceDAO().getLocationServiceModelList();
        }

        (new SettingLocationServiceSelectorDialog(context, tempLocationModelList, tempLocationServiceModelList, callback)).createDialog();
    }

    @Override
    void createDialog() {
        // Expects a live context: there is no null check here, so this must run before release.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogView = inflater.inflate(R.layout.dialog_location_selection_layout, null);

        ThemesEnum theme = SharedPreferences.getTheme();
        // Working copy returned on OK, seeded with the loaded entries so unchanged locations keep
        // their existing models.
        final List<LocationServiceModel> resultLocationServiceModelList = new ArrayList<>();
        if (mLocationServiceModelList != null && mLocationServiceModelList.size() > 0) {
            resultLocationServiceModelList.addAll(mLocationServiceModelList);
        }

        // A null location list leaves the container empty, showing only the title and buttons.
        if (mLocationModelList != null) {
            LinearLayout containerLayout = (LinearLayout) dialogView.findViewById(R.id.container);
            if (containerLayout != null) {

                inflater = LayoutInflater.from(mContext);
                for (int i = 0; i < mLocationModelList.size(); i++) {
                    AppCompatCheckBox checkBox = (AppCompatCheckBox) inflater.inflate(R.layout.dialog_checkbox_layout, null);
                    checkBox.setTextColor(mContext.getResources().getColor(theme.getTextColor()));
                    StyleUtils.setColorStateCheckBox(checkBox, mContext.getResources().getColor(theme.getColorAccent()), mContext.getResources().getColor(theme.getColorAccent()));
                    // The id is the list index, which the toggle listener uses to find this box's
                    // location.
                    checkBox.setId(i);

                    // The first location is always labeled as the current location, whatever its
                    // stored title.
                    if (i == 0) {
                        checkBox.setText(mContext.getResources().getString(R.string.current_location_text));
                    } else {
                        // A null or empty title leaves the box without text.
                        if (mLocationModelList.get(i).getTitle() != null && !mLocationModelList.get(i).getTitle().isEmpty()) {
                            checkBox.setText(mLocationModelList.get(i).getTitle());
                        }
                    }

                    checkBox.setChecked(false);
                    if (mLocationServiceModelList != null) {
                        // Stops at the first service entry whose locationId matches this
                        // location's id.
                        for (int j = 0; j < mLocationServiceModelList.size() && !checkBox.isChecked(); j++) {
                            if (mLocationServiceModelList.get(j).getLocationId() == mLocationModelList.get(i).getId()) {
                                // Checked before the change listener is attached, so the initial
                                // state does not edit the working copy.
                                checkBox.setChecked(true);
                            }
                        }
                    }

                    containerLayout.addView(checkBox, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // With no loaded service list, toggles change nothing and OK returns
                            // the empty copy.
                            if (mLocationServiceModelList != null) {
                                LocationServiceModel locationServiceModel = null;

                                // Reuses the loaded model for this location when one exists, so
                                // add and remove act on the same instance that seeded the working
                                // copy.
                                for (int i = 0; i < mLocationServiceModelList.size() && locationServiceModel == null; i++) {
                                    if (mLocationServiceModelList.get(i).getLocationId() == mLocationModelList.get(buttonView.getId()).getId()) {
                                        locationServiceModel = mLocationServiceModelList.get(i);
                                    }
                                }

                                // No loaded entry: a fresh model is made, and an entry with the
                                // same location id that an earlier toggle added is removed first.
                                // E.g. for unlisted location id 7, checking adds a new model for
                                // 7, unchecking removes it through the id loop, and checking again
                                // adds a fresh one, so entries do not stack.
                                if (locationServiceModel == null) {
                                    locationServiceModel = new LocationServiceModel(mLocationModelList.get(buttonView.getId()).getId());

                                    boolean isExists = false;
                                    for (int i = 0; i < resultLocationServiceModelList.size() && !isExists; i++) {
                                        if (resultLocationServiceModelList.get(i).getLocationId() == locationServiceModel.getLocationId()) {
                                            resultLocationServiceModelList.remove(i);
                                            isExists = true;
                                        }
                                    }
                                }

                                // For a loaded model, contains and remove rely on
                                // LocationServiceModel equality; for a fresh one, the removal
                                // above has already taken out any earlier entry.
                                if (isChecked) {
                                    if (!resultLocationServiceModelList.contains(locationServiceModel)) {
                                        resultLocationServiceModelList.add(locationServiceModel);
                                    }
                                } else {
                                    if (resultLocationServiceModelList.contains(locationServiceModel)) {
                                        resultLocationServiceModelList.remove(locationServiceModel);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, SharedPreferences.getTheme().getDialogStyle());
        builder.setTitle(mContext.getResources().getString(R.string.service_locations_text));

        builder.setView(dialogView);
        // Passes the working copy itself; the callback receives whatever the toggles left in it.
        builder.setPositiveButton(mContext.getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "okButton");
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                if (mCallback != null) {
                    mCallback.setServiceLocations(resultLocationServiceModelList);
                }
            }
        });
        builder.setNegativeButton(mContext.getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventSenderUtils.sendEventButton(EventSenderUtils.currentFragment, "cancelButton");
                EventSenderUtils.sendEventOpenFrom(EventSenderUtils.currentFragment, EventSenderUtils.prevFragment);
                // Cancel logs its event before dismissing; OK relies on the dialog closing itself
                // after a button click.
                dialog.dismiss();
            }
        });

        // This builder listener is carried into the created dialog, but the one set on
        // mAlertDialog below replaces it, so release runs once per dismissal.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                release();
            }
        });

        mAlertDialog = builder.create();

        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                release();
            }
        });
        mAlertDialog.show();
    }

    @Override
    protected void release() {
        // Extends the base release by dropping both lists and the callback held for the dialog's
        // lifetime.
        super.release();
        mLocationModelList = null;
        mLocationServiceModelList = null;
        mCallback = null;
    }

}
