package qualelix.weather.forecast.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the app's controls and bars at run time, from the current theme's colours.
 */
public class StyleUtils {

    /**
     * The track is the thumb colour at this alpha (about 30 %), as in the Material switch.
     */
    private static final int TRACK_ALPHA = 0x4D;

    /**
     * assetPath is relative to the assets folder, e.g. "fonts/fontRobotoLight.ttf".
     */
    public static Typeface getTypeface(Context context, String assetPath) {
        return Typeface.createFromAsset(context.getAssets(), assetPath);
    }

    public static void setColorStateRadioButton(AppCompatRadioButton radioButton, int checkedColor, int uncheckedColor) {
        radioButton.setSupportButtonTintList(getCheckedColorStateList(checkedColor, uncheckedColor));
    }

    public static void setColorStateCheckBox(AppCompatCheckBox checkBox, int checkedColor, int uncheckedColor) {
        checkBox.setSupportButtonTintList(getCheckedColorStateList(checkedColor, uncheckedColor));
    }

    public static void setSwitchStyle(SwitchCompat switchCompat, int onColor, int offColor) {
        switchCompat.setThumbTintList(getCheckedColorStateList(onColor, offColor));
        switchCompat.setTrackTintList(getCheckedColorStateList(withTrackAlpha(onColor), withTrackAlpha(offColor)));
    }

    /**
     * Both arguments after resources are colour resource ids.
     */
    public static void setToolBarColor(Window window, Toolbar toolbar, Resources resources, int toolbarColorRes, int statusBarColorRes) {
        toolbar.setBackgroundColor(resources.getColor(toolbarColorRes));
        setStatusBarColor(window, resources, statusBarColorRes);
    }

    /**
     * The status bar can be coloured from Lollipop on; older systems keep theirs.
     */
    public static void setStatusBarColor(Window window, Resources resources, int statusBarColorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(resources.getColor(statusBarColorRes));
        }
    }

    private static ColorStateList getCheckedColorStateList(int checkedColor, int uncheckedColor) {
        return new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {-android.R.attr.state_checked}},
                new int[]{checkedColor, uncheckedColor});
    }

    private static int withTrackAlpha(int color) {
        return Color.argb(TRACK_ALPHA, Color.red(color), Color.green(color), Color.blue(color));
    }
}
