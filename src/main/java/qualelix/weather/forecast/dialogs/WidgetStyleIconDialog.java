/*
 * Builds and shows an alert dialog that lists every built-in widget icon style, followed by every
 * icon set that the application's ResourcesUtils reports. Each row shows a title, a description
 * and five sample icons. Tapping a row passes that row's position to the IWidgetSettingCallback
 * and closes the dialog. The static newInstance methods construct the object and call createDialog
 * straight away. createDialog fills mRadioButtons and mAlertDialog, and the dismiss listener
 * clears them again, so the object serves a single showing.
 */
package qualelix.weather.forecast.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.WeatherApplication;
import qualelix.weather.forecast.enums.ThemesEnum;
import qualelix.weather.forecast.enums.WeatherConditionEnum;
import qualelix.weather.forecast.enums.WidgetStyleIconEnum;
import qualelix.weather.forecast.interfaces.IWidgetSettingCallback;
import qualelix.weather.forecast.sharedpreferences.SharedPreferences;
import qualelix.weather.forecast.utils.EventSenderUtils;
import qualelix.weather.forecast.utils.ResourcesUtils;
import qualelix.weather.forecast.utils.StyleUtils;

/**
 * Dialog that takes the selected icon style for the widget
 */

public class WidgetStyleIconDialog extends BaseDialog {

    private IWidgetSettingCallback mCallback;
    /**
     * One radio button per row, indexed by row position; it is null outside a showing.
     */
    private AppCompatRadioButton[] mRadioButtons;
    /**
     * Current selected icon style.
     */
    private int mCurrentSelectedIcons;

    /**
     * Package index of the selected icon set from another app; Integer.MIN_VALUE means none is
     * selected, as with the three-argument constructor.
     */
    private int mCurrentSelectedAnotherAppIcons = Integer.MIN_VALUE;

    private WidgetStyleIconDialog(Context context,
                                  IWidgetSettingCallback callback,
                                  int currentStyle) {
        super(context);
        mCurrentSelectedIcons = currentStyle;
        mCallback = callback;
    }

    /**
     * A real anotherAppIconStyle sets mCurrentSelectedIcons to -1. No row position is negative, so
     * the built-in check then matches no row, and the selection is marked only through the
     * package-index comparison made for the icon-set rows.
     */
    private WidgetStyleIconDialog(Context context,
                                  IWidgetSettingCallback callback,
                                  int currentStyle, int anotherAppIconStyle) {
        super(context);
        mCurrentSelectedIcons = currentStyle;
        mCurrentSelectedAnotherAppIcons = anotherAppIconStyle;
        if (anotherAppIconStyle != Integer.MIN_VALUE) {
            mCurrentSelectedIcons = -1;
        }
        mCallback = callback;
    }

    public static void newInstance(Context context,
                                   IWidgetSettingCallback callback,
                                   int currentStyle) {
        new WidgetStyleIconDialog(context, callback, currentStyle).createDialog();
    }

    public static void newInstance(Context context,
                                   IWidgetSettingCallback callback,
                                   int currentStyle, int anotherAppIconStyle) {
        new WidgetStyleIconDialog(context, callback, currentStyle, anotherAppIconStyle)
                .createDialog();
    }

    @Override
    void createDialog() {
        // Without a context nothing is built or shown, and the callback is never invoked.
        if (mContext != null) {
            // Preferences are initialised before reading the theme, which supplies the dialog
            // style and every colour used below.
            SharedPreferences.sharedPreferencesInit(mContext);
            ThemesEnum theme = SharedPreferences.getTheme();
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                    theme.getDialogStyle());
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            final View dialogView = layoutInflater.inflate(R.layout.dialog_widget_icons_settings, null);
            final LayoutInflater inflater = LayoutInflater.from(dialogView.getContext());
            final LinearLayout radioGroup = (LinearLayout) dialogView.findViewById(R.id.weather_icon_radio_group_layout);

            // Row count is the built-in style count plus the icon-set count. For example, 3 styles
            // and 2 sets give 5 rows. If ResourcesUtils or its list is null, only the built-in
            // rows appear, so the icon-set branch below is never reached.
            int length = WidgetStyleIconEnum.values().length;
            if (WeatherApplication.getResourcesUtils() != null
                    && WeatherApplication.getResourcesUtils().getIconSets() != null) {
                length += WeatherApplication.getResourcesUtils().getIconSets().size();
            }
            mRadioButtons = new AppCompatRadioButton[length];
            for (int i = 0; i < mRadioButtons.length; i++) {
                final View iconsView = inflater.inflate(R.layout.container_item_icons_widget, null);
                // The view id equals the row position.
                iconsView.setId(i);
                mRadioButtons[i] = (AppCompatRadioButton) iconsView.findViewById(R.id.selection_radio_button);
                StyleUtils.setColorStateRadioButton(mRadioButtons[i],
                        mContext.getResources().getColor(theme.getColorAccent()),
                        mContext.getResources().getColor(theme.getColorAccent()));
                TextView titleTextView = (TextView) iconsView.findViewById(R.id.title_text_view);
                TextView descriptionTextView = (TextView) iconsView.findViewById(R.id.description_text_view);
                titleTextView.setTextColor(
                        mContext.getResources().getColor(theme.getTextColor()));
                descriptionTextView.setTextColor(
                        mContext.getResources().getColor(theme.getSecondTextColor()));
                final ImageView clearSkyView = (ImageView) iconsView.findViewById(R.id.clear_sky_view);
                final ImageView clearSkyNightView = (ImageView) iconsView.findViewById(R.id.clear_sky_night_view);
                final ImageView fewCloudsView = (ImageView) iconsView.findViewById(R.id.few_clouds_view);
                final ImageView rainView = (ImageView) iconsView.findViewById(R.id.rain_view);
                final ImageView thunderstormView = (ImageView) iconsView.findViewById(R.id.thunderstorm_view);

                // Applies to every row. For icon-set rows, the check here is then replaced by the
                // package-index comparison in the else branch.
                mRadioButtons[i].setChecked(i == mCurrentSelectedIcons);
                // Captured copy of the loop index, because the click listener needs a final value.
                final int finalI = i;
                if (i < WidgetStyleIconEnum.values().length) {
                    WidgetStyleIconEnum iconStyleEnum = WidgetStyleIconEnum.getIconsConstant(i);
                    titleTextView.setText(mContext.getResources().getString(iconStyleEnum.getTitleResId()));
                    descriptionTextView.setText(mContext.getResources().getString(iconStyleEnum.getDetailResId()));
                    // The day icon is used for every sample except clear sky at night, which
                    // passes false.
                    clearSkyView.setImageResource(iconStyleEnum.getIdIcon(WeatherConditionEnum.CLEAR_SKY, true));
                    clearSkyNightView.setImageResource(iconStyleEnum.getIdIcon(WeatherConditionEnum.CLEAR_SKY, false));
                    fewCloudsView.setImageResource(iconStyleEnum.getIdIcon(WeatherConditionEnum.FEW_CLOUDS, true));
                    rainView.setImageResource(iconStyleEnum.getIdIcon(WeatherConditionEnum.RAIN, true));
                    thunderstormView.setImageResource(iconStyleEnum.getIdIcon(WeatherConditionEnum.THUNDERSTORM, true));
                } else {
                    // Maps the row position to a position in the icon-set list. With 3 built-in
                    // styles, row 4 maps to set 1.
                    int index = i - WidgetStyleIconEnum.values().length;
                    ResourcesUtils.IconSet iconSet =
                            WeatherApplication.getResourcesUtils().getIconSetFromIndex(index);
                    // Icon sets are matched by package index, not by row position, so the value
                    // passed to the four-argument constructor is a package index.
                    mRadioButtons[i].setChecked(mCurrentSelectedAnotherAppIcons == iconSet.getPackageIndex());
                    titleTextView.setText(iconSet.getTitle());
                    descriptionTextView.setText(iconSet.getDetails());
                    // Icon sets are addressed by the WeatherConditionEnum ordinal and return
                    // drawables, whereas built-in styles return resource ids.
                    clearSkyView.setImageDrawable(iconSet.getDrawable(true, WeatherConditionEnum.CLEAR_SKY.ordinal()));
                    clearSkyNightView.setImageDrawable(iconSet.getDrawable(false, WeatherConditionEnum.CLEAR_SKY.ordinal()));
                    fewCloudsView.setImageDrawable(iconSet.getDrawable(true, WeatherConditionEnum.FEW_CLOUDS.ordinal()));
                    rainView.setImageDrawable(iconSet.getDrawable(true, WeatherConditionEnum.RAIN.ordinal()));
                    thunderstormView.setImageDrawable(iconSet.getDrawable(true, WeatherConditionEnum.THUNDERSTORM.ordinal()));
                }
                // Waits for layout so that the measured width of the clear-sky view is known. That
                // width then sizes all five samples as equal squares.
                iconsView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onGlobalLayout() {
                                final int containerSize = clearSkyView.getMeasuredWidth();
                                // One sixth of the side is used as padding on every edge. For
                                // example, a width of 96 gives 96 by 96 squares with 16 pixels of
                                // padding.
                                final int padding = containerSize / 6;
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(containerSize, containerSize);
                                //clearSkyView
                                clearSkyView.setPadding(padding, padding, padding, padding);
                                clearSkyView.setLayoutParams(params);
                                //clearSkyNightView
                                clearSkyNightView.setPadding(padding, padding, padding, padding);
                                clearSkyNightView.setLayoutParams(params);
                                //fewCloudsView
                                fewCloudsView.setPadding(padding, padding, padding, padding);
                                fewCloudsView.setLayoutParams(params);
                                //rainView
                                rainView.setPadding(padding, padding, padding, padding);
                                rainView.setLayoutParams(params);
                                //thunderstormView
                                thunderstormView.setPadding(padding, padding, padding, padding);
                                thunderstormView.setLayoutParams(params);

                                // The listener removes itself, so the resizing runs once rather
                                // than on every later layout pass.
                                iconsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                );
                iconsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The event records the new row position and the previous one, so it is
                        // sent before mCurrentSelectedIcons is overwritten.
                        EventSenderUtils.sendEventSelector(EventSenderUtils.currentFragment, "icon_selector",
                                String.valueOf(finalI), String.valueOf(mCurrentSelectedIcons));
                        WidgetStyleIconDialog.this.mCurrentSelectedIcons = finalI;
                        // The callback receives the row position. For icon-set rows this is the
                        // built-in count plus the list position, not the package index.
                        mCallback.setIconStyleIndex(mCurrentSelectedIcons);
                        // Moves the check mark to the tapped row only. Null entries are skipped.
                        for (int j = 0; j < mRadioButtons.length; j++) {
                            if (mRadioButtons[j] != null) {
                                mRadioButtons[j].setChecked(mCurrentSelectedIcons == j);
                            }
                        }
                        // Dismissing triggers the listener below, which resets the state.
                        mAlertDialog.dismiss();
                    }
                });
                radioGroup.addView(iconsView);
            }

            builder.setTitle(mContext.getResources().getString(R.string.icons_text));
            builder.setView(dialogView);
            builder.setNegativeButton(mContext.getResources().getString(R.string.cancel_text),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancel closes the dialog without calling the callback, but it still
                            // passes through the dismiss listener.
                            dialogInterface.dismiss();
                        }
                    }
            );
            mAlertDialog = builder.create();
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // After release, the selection returns to 0 and the buttons are dropped. A
                    // later showing therefore starts from the constructor values only if a new
                    // object is made, which newInstance always does.
                    release();
                    mCurrentSelectedIcons = 0;
                    mRadioButtons = null;
                }
            });
            mAlertDialog.show();
        }
    }
}
