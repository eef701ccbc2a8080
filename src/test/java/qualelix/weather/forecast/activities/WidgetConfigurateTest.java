/*
 * Drives each home-screen widget's configuration screen against a database holding one saved
 * place, then checks what was stored and what the widget shows. setUp prepares AppHost and stores
 * the place before each test, and tearDown releases the database helper. open launches a screen
 * for a widget id, configure taps through its spinner, colour, alpha and icon dialogs and its
 * corner switch, and save presses save and checks the result intent and the stored
 * WidgetSettingModel. The main looper is idled after taps so posted dialog and view work has run
 * before the next step reads views.
 */
package qualelix.weather.forecast.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import qualelix.weather.forecast.AppHost;
import qualelix.weather.forecast.GeocoderShadow;
import qualelix.weather.forecast.R;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.models.LocationModel;
import qualelix.weather.forecast.models.WidgetSettingModel;
import qualelix.weather.forecast.widgets.DailyForecastWidget;
import qualelix.weather.forecast.widgets.FiveWidget;
import qualelix.weather.forecast.widgets.FourthWeatherWidget;
import qualelix.weather.forecast.widgets.SecondWidget;
import qualelix.weather.forecast.widgets.ThirdWidget;
import qualelix.weather.forecast.widgets.WeatherWidget;
import standin.StandInServer;

/**
 * The widgets' configuration screens opened with a widget id as the host opens them: a saved
 * place, style, alpha, icons and corners picked and saved; the widget updated with the place's
 * weather; the standalone screens reopened on the widget's saved choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GeocoderShadow.class, WidgetConfigurateTest.WallpaperShadow.class})
public class WidgetConfigurateTest {

    /**
     * Robolectric's own WallpaperManager shadow needs a class SDK 35 lacks; this one stands in
     * for it, the wallpaper a plain colour.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        @Implementation
        protected Drawable getFastDrawable() {
            // A fixed colour drawable gives any code reading the wallpaper a non-null Drawable.
            return new ColorDrawable(Color.DKGRAY);
        }
    }

    // The same point goes to AppHost.prepare and to StandInServer.tempC in temp, so the expected
    // temperature is computed where the app locates itself.
    private static final double LAT = 41.39, LON = 2.17;
    private static final String CITY = "Barcelona";

    private Application mApp;
    private ShadowAppWidgetManager mWidgets;
    // Id of the place created in setUp; save asserts that every stored widget setting points at
    // it.
    private long mPlace;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare(LAT, LON, CITY, "Spain", "ES");
        mApp = RuntimeEnvironment.getApplication();
        mWidgets = shadowOf(AppWidgetManager.getInstance(mApp));
        // The place saved in the app, listed after the current location.
        LocationModel place = new LocationModel(LON, LAT);
        place.setCityName(CITY);
        // The helper must be set before getHelper is used; tearDown releases it after each test.
        HelperFactory.setHelper(mApp);
        HelperFactory.getHelper().getLocationDAO().create(place);
        // Read after create, so save compares against the id the row was stored with.
        mPlace = place.getId();
    }

    @After
    public void tearDown() {
        HelperFactory.releaseHelper();
    }

    private Activity open(Class<? extends Activity> screen, int id) {
        // setup() runs the screen through create, start and resume, so its views exist before
        // configure looks them up; the id travels in EXTRA_APPWIDGET_ID as the host passes it.
        return Robolectric.buildActivity(screen, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
    }

    /** Picks the saved place, the second style, alpha 128, the second icon set and square corners, and saves. */
    private void configure(Activity screen, int[] layouts, int id) {
        ((Spinner) screen.findViewById(R.id.location_spinner)).setSelection(1);
        // layouts[0] is the row that opens the colour dialog; the other two entries open the alpha
        // and icon dialogs.
        View colours = dialog(screen, layouts[0]).findViewById(R.id.color_picker_view);
        // The picker is treated as a grid four square cells wide, so a cell is a quarter of the
        // view's width.
        float cell = colours.getWidth() / 4f;
        // A tap at 1.5 cells across and half a cell down hits the middle of the second cell of the
        // first row, index 1, the style save expects; a 400-pixel-wide view gives cells of 100 and
        // a tap at (150, 50).
        colours.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cell * 1.5f, cell / 2, 0));
        AlertDialog alpha = dialog(screen, layouts[1]);
        ((SeekBar) alpha.findViewById(R.id.alpha_seek_bar)).setProgress(128);
        // The positive button commits the seek bar value, which save then reads back as 128.
        alpha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((ViewGroup) dialog(screen, layouts[2]).findViewById(R.id.weather_icon_radio_group_layout)).getChildAt(1).performClick();
        // One click flips the switch, and save expects no rounded corners, so the screen has to
        // open with it on.
        screen.findViewById(R.id.radius_back_switch).performClick();
        // Lets work posted by the clicks finish before save reads the screen's state.
        shadowOf(Looper.getMainLooper()).idle();
        save(screen, id);
    }

    private AlertDialog dialog(Activity screen, int layout) {
        // getLatestDialog returns the newest dialog shown, so each call must directly follow the
        // click that opens its dialog, with the looper idled between.
        screen.findViewById(layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void save(Activity screen, int id) {
        screen.findViewById(R.id.save_button).performClick();
        // Saving has to finish the screen with RESULT_OK and hand the same widget id back to the
        // host.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The settings are looked up by widget id, so each widget's saved row is checked on its
        // own.
        WidgetSettingModel saved = HelperFactory.getHelper().getWidgetSettingDAO().getWidgetSetting(id);
        assertEquals(mPlace, saved.getIdLocation());
        // Style index 1 comes from the tap on the second colour cell in configure.
        assertEquals(1, saved.getIndexStyle());
        assertEquals(128, saved.getAlphaBackground());
        assertEquals(1, saved.getIndexStyleIcon());
        assertFalse(saved.isWidgetBackRadius());
    }

    private static String temp(long hour) {
        // Rounds the temperature for a time given in seconds to whole degrees and adds the degree
        // sign, as the widget's text shows it: 21.6 becomes "22°".
        return Math.round(StandInServer.tempC(LAT, LON, hour)) + "°";
    }

    @Test
    public void eachWidgetConfiguredShowsItsPlacesWeather() {
        // Each row gives the widget provider class and its layout for createWidget, then the
        // configuration screen that widget uses.
        Object[][] widgets = {
                {WeatherWidget.class, R.layout.weather_widget, WidgetConfigurateActivityNew.class},
                {SecondWidget.class, R.layout.weather_second_widget, SecondWidgetConfigurateActivityNew.class},
                {ThirdWidget.class, R.layout.weather_third_widget, ThirdWidgetConfigurateActivityNew.class},
                {FourthWeatherWidget.class, R.layout.weather_fourth_widget, FourWidgetConfigurateActivityNew.class},
                {FiveWidget.class, R.layout.weather_five_widget, FiveWidgetConfigurateActivityNew.class},
                {DailyForecastWidget.class, R.layout.weather_daily_forecast_widget, DailyWidgetConfigurateActivityNew.class}};
        for (Object[] widget : widgets) {
            int id = mWidgets.createWidget((Class) widget[0], (int) widget[1]);
            // The New screens open their dialogs from style_layout, alpha_layout and icons_layout.
            configure(open((Class) widget[2], id), new int[]{R.id.style_layout, R.id.alpha_layout, R.id.icons_layout}, id);
            // Loaded, the widget notes the time and shows the place's weather of this hour.
            assertTrue(AppHost.runUntil(() -> HelperFactory.getHelper().getWidgetSettingDAO().getWidgetSetting(id).getLastUpdateMillis() > 0, 30000));
            String shown = String.join("|", AppHost.texts(mWidgets.getViewFor(id)));
            // Start of the current hour in seconds: 7,205,000 ms divides to 2 whole hours, times
            // 3600 gives 7200.
            long hour = System.currentTimeMillis() / 3600000 * 3600;
            // The previous hour's value is accepted too, for an update made just before the hour
            // turned.
            assertTrue(widget[0] + " " + shown, shown.contains(temp(hour)) || shown.contains(temp(hour - 3600)));
        }
    }

    /** Six colours in rows of four: a tap on an empty cell of the last row picks nothing. */
    @Test
    public void colourPickersEmptyCellPicksNothing() {
        int id = mWidgets.createWidget(WeatherWidget.class, R.layout.weather_widget);
        AlertDialog colours = dialog(open(WidgetConfigurateActivityNew.class, id), R.id.style_layout);
        View picker = colours.findViewById(R.id.color_picker_view);
        float cell = picker.getWidth() / 4f;
        // At 3.5 cells across and 1.5 down the tap hits the fourth cell of the second row; with
        // six colours that row holds two, so the cell is empty and the dialog must stay open.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cell * 3.5f, cell * 1.5f, 0));
        assertTrue(colours.isShowing());
    }

    @Test
    public void newWidgetWithNoStoredLocationIsSavedForTheCurrentLocation() throws Exception {
        // With every saved place deleted the spinner can only hold the current location.
        HelperFactory.getHelper().getLocationDAO().delete(HelperFactory.getHelper().getLocationDAO().getLocationList());
        // Id 200 belongs to no created widget; the screen is opened with it directly.
        Activity screen = open(WidgetConfigurateActivityNew.class, 200);
        screen.findViewById(R.id.save_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Integer.MIN_VALUE is stored as the location id of a widget that follows the current
        // location.
        assertEquals(Integer.MIN_VALUE, HelperFactory.getHelper().getWidgetSettingDAO().getWidgetSetting(200).getIdLocation());
    }

    @Test
    public void standaloneScreensSaveAndReopenWithTheWidgetsSettings() {
        // The standalone screens, each with the same controls under different ids.
        Class[] screens = {WidgetConfigurateActivity.class, SecondWidgetConfigurateActivity.class,
                ThirdWidgetConfigurateActivity.class, FourthWidgetConfigurateActivity.class,
                FiveWidgetConfigurateActivity.class, DailyWidgetConfigurateActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Fixed ids 100 to 105, one per screen.
            int id = 100 + i;
            configure(open(screens[i], id), new int[]{R.id.widget_background_layout, R.id.widget_background_alpha_layout, R.id.widget_style_icon}, id);
            // Reopening with the same id must load the saved choice: position 1 is the saved
            // place, after the current location at 0.
            Activity again = open(screens[i], id);
            assertEquals(screens[i].getName(), 1, ((Spinner) again.findViewById(R.id.location_spinner)).getSelectedItemPosition());
            // Saving again without touching anything must store the same values, so every control
            // was restored on reopen.
            save(again, id);
        }
    }
}
