/*
 * Drives each home-screen widget provider through Robolectric's widget host. add creates the
 * widget, saves a WidgetSettingModel for Lyon through HelperFactory, fires the provider's alarm
 * and waits until the widget's hourly forecast appears in AbstractBaseWidget.mHourlyForecastMap.
 * The text checks compare the widget's views with the temperature StandInServer computes for the
 * time of the forecast entry the widget got. buttons exercises the settings and refresh buttons,
 * widgetsRemoved sends deleted broadcasts and watches the shared static map and the alarms, and
 * the last test lays out each widget at the minimum size from its provider XML.
 */
package qualelix.weather.forecast.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.Map;

import qualelix.weather.forecast.AppHost;
import qualelix.weather.forecast.GeocoderShadow;
import qualelix.weather.forecast.R;
import qualelix.weather.forecast.activities.FiveWidgetConfigurateActivityNew;
import qualelix.weather.forecast.activities.SecondWidgetConfigurateActivityNew;
import qualelix.weather.forecast.activities.WidgetConfigurateTest;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.models.WidgetSettingModel;
import standin.StandInServer;

/**
 * Each home-screen widget added for a place: its configuration saved, its minute alarm fired, it
 * shows the stand-in server's weather for that place; the refresh and settings buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GeocoderShadow.class, WidgetConfigurateTest.WallpaperShadow.class})
public class WidgetsTest {

    // The place every widget shows; the same values go into each saved setting and into
    // StandInServer's temperature lookups.
    private static final double LAT = 45.76, LON = 4.84;
    private static final String CITY = "Lyon";

    private Application mApp;
    // Shadows of the system services, used to place widgets, read their views and fire or inspect
    // scheduled alarms.
    private ShadowAppWidgetManager mWidgets;
    private ShadowAlarmManager mAlarms;

    @Before
    public void setUp() {
        AppHost.prepare(LAT, LON, CITY, "France", "FR");
        mApp = RuntimeEnvironment.getApplication();
        mWidgets = shadowOf(AppWidgetManager.getInstance(mApp));
        mAlarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        // The helper set in add is released after each test.
        HelperFactory.releaseHelper();
    }

    /** The host adds the widget, its configuration saves the place, the next minute's alarm fires. */
    private int add(Class<? extends AbstractBaseWidget> provider, int layout) throws Exception {
        int id = mWidgets.createWidget(provider, layout);
        // The broadcasts of the adding arrive while the configuration screen is open.
        shadowOf(Looper.getMainLooper()).idle();
        // The city and coordinates match CITY, LAT and LON, so the widget asks for the same place
        // the checks use.
        WidgetSettingModel setting = new WidgetSettingModel(0, 255, true, CITY, LAT, LON, Integer.MIN_VALUE, 0, Integer.MIN_VALUE);
        // The setting is tied to this widget's id before create stores it.
        setting.setIdWidget(id);
        HelperFactory.setHelper(mApp);
        HelperFactory.getHelper().getWidgetSettingDAO().create(setting);
        // Fires the alarm scheduled for this provider's class, as found by alarmOf.
        mAlarms.fireAlarm(alarmOf(provider));
        // Waits up to 30 s for the provider to store this id's hourly forecast; temp later reads
        // its first entry.
        assertTrue(AppHost.runUntil(() -> AbstractBaseWidget.mHourlyForecastMap.containsKey(id), 30000));
        // Updated, the widget sets its next alarm within the minute.
        assertTrue(alarmOf(provider).triggerAtTime - System.currentTimeMillis() <= 60000);
        return id;
    }

    private ShadowAlarmManager.ScheduledAlarm alarmOf(Class<?> provider) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms whose intent has no component are skipped. The first one aimed at the
            // provider's class is returned, or null when there is none.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(provider.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** The widget's texts. */
    private String shows(int id) {
        // AppHost.texts gives the texts of the widget's views, joined with | so tests can also
        // check their order, e.g. temperature then city.
        return String.join("|", AppHost.texts(mWidgets.getViewFor(id)));
    }

    /** The server's temperature at the place for the hour the widget got, as the widget shows it. */
    private String temp(int id) {
        // The time is taken from the widget's own first entry, so the expected temperature is for
        // the hour the widget shows, not for when the check runs.
        long t = AbstractBaseWidget.mHourlyForecastMap.get(id).get(0).getDateMillis() / 1000;
        // Rounded to a whole degree with a degree sign appended, e.g. 12.6 gives "13°".
        return Math.round(StandInServer.tempC(LAT, LON, t)) + "°";
    }

    @Test
    public void weatherWidget() throws Exception {
        int id = add(WeatherWidget.class, R.layout.weather_widget);
        // The message argument is the whole text, so a failure shows what the widget displayed.
        assertTrue(shows(id), shows(id).contains(CITY + " " + temp(id)));
    }

    @Test
    public void thirdWidget() throws Exception {
        int id = add(ThirdWidget.class, R.layout.weather_third_widget);
        assertTrue(shows(id), shows(id).startsWith(temp(id)));
    }

    @Test
    public void fourthWidget() throws Exception {
        int id = add(FourthWeatherWidget.class, R.layout.weather_fourth_widget);
        // This widget's only text is the temperature.
        assertEquals(temp(id), shows(id));
    }

    @Test
    public void dailyForecastWidget() throws Exception {
        int id = add(DailyForecastWidget.class, R.layout.weather_daily_forecast_widget);
        assertTrue(shows(id), shows(id).startsWith(temp(id) + "|" + CITY));
    }

    @Test
    public void secondWidget() throws Exception {
        // A second widget of the kind: its buttons must carry its own id.
        add(SecondWidget.class, R.layout.weather_second_widget);
        // The first widget of the kind is added and then ignored; only the second one's texts and
        // buttons are checked.
        int id = add(SecondWidget.class, R.layout.weather_second_widget);
        assertTrue(shows(id), shows(id).contains(temp(id)));
        assertTrue(shows(id), shows(id).contains(CITY));
        buttons(id, SecondWidgetConfigurateActivityNew.class);
    }

    @Test
    public void fiveWidget() throws Exception {
        // A second widget of the kind: its buttons must carry its own id.
        add(FiveWidget.class, R.layout.weather_five_widget);
        int id = add(FiveWidget.class, R.layout.weather_five_widget);
        assertTrue(shows(id), shows(id).contains(temp(id) + "|" + CITY));
        buttons(id, FiveWidgetConfigurateActivityNew.class);
    }

    /** Settings opens the widget's configuration screen on its place; refresh reloads this widget's weather. */
    private void buttons(int id, Class<? extends Activity> configuration) {
        // The click sends the button's intent, so the next started activity must be this widget's
        // configuration screen.
        mWidgets.getViewFor(id).findViewById(R.id.setting_image_view).performClick();
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(configuration.getName(), started.getComponent().getClassName());
        // The screen is built from the very intent the button sent, so whatever the button put in
        // it reaches the screen that shows the spinner.
        Activity screen = Robolectric.buildActivity(configuration, started).setup().get();
        assertEquals(CITY, ((Spinner) screen.findViewById(R.id.location_spinner)).getSelectedItem());

        // Time of the tap; the refresh counts as done once the stored setting's last update is at
        // or after it.
        long tap = System.currentTimeMillis();
        mWidgets.getViewFor(id).findViewById(R.id.refresh_image_view).performClick();
        assertTrue(AppHost.runUntil(() -> HelperFactory.getHelper().getWidgetSettingDAO().getWidgetSetting(id).getLastUpdateMillis() >= tap, 30000));
        assertTrue(shows(id), shows(id).contains(temp(id)));
    }

    /**
     * Two widgets of each kind placed, then removed one by one: as Android does, the host drops
     * each and sends the deleted broadcast to a new provider, with the removed id as the int extra
     * EXTRA_APPWIDGET_ID. The removed widget's views go; the other keeps them and its minute alarm
     * until it goes too.
     */
    @Test
    public void widgetsRemoved() throws Exception {
        // Reflection reaches the shadow's private widgetInfos map, from which each id is removed
        // just before its deleted broadcast.
        Field placed = ShadowAppWidgetManager.class.getDeclaredField("widgetInfos");
        placed.setAccessible(true);
        Object[][] widgets = {{WeatherWidget.class, R.layout.weather_widget},
                {SecondWidget.class, R.layout.weather_second_widget},
                {ThirdWidget.class, R.layout.weather_third_widget},
                {FourthWeatherWidget.class, R.layout.weather_fourth_widget},
                {FiveWidget.class, R.layout.weather_five_widget},
                {DailyForecastWidget.class, R.layout.weather_daily_forecast_widget}};
        for (Object[] widget : widgets) {
            Class<? extends AbstractBaseWidget> provider = (Class<? extends AbstractBaseWidget>) widget[0];
            // Two widgets of one provider, so deleting the first can be checked against the
            // second's state.
            int[] ids = mWidgets.createWidgets(provider, (Integer) widget[1], 2);
            for (int id : ids) {
                ((Map<?, ?>) placed.get(mWidgets)).remove(id);
                // A provider built with its no-argument constructor receives the broadcast
                // directly.
                provider.getDeclaredConstructor().newInstance().onReceive(mApp, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                        .setClass(mApp, provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
                String name = provider.getSimpleName();
                assertFalse(name, AbstractBaseWidget.mapView.containsKey(id));
                // After the first id is removed, the second widget must still have its views and
                // the provider its alarm. After the second, both must be gone, so true is expected
                // only when id equals ids[0].
                assertEquals(name, id == ids[0], AbstractBaseWidget.mapView.containsKey(ids[1]));
                assertEquals(name, id == ids[0], alarmOf(provider) != null);
            }
        }
    }

    /** Added before any data, each widget at its declared minimum size shows the whole no-data hint. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xhdpi")
    public void noDataHintWholeAtMinimumSize() throws Exception {
        Object[][] widgets = {{WeatherWidget.class, R.layout.weather_widget, R.xml.weather_widget_info},
                {SecondWidget.class, R.layout.weather_second_widget, R.xml.weather_second_widget_info},
                {FiveWidget.class, R.layout.weather_five_widget, R.xml.weather_five_widget_info},
                {ThirdWidget.class, R.layout.weather_third_widget, R.xml.weather_third_widget_info},
                {DailyForecastWidget.class, R.layout.weather_daily_forecast_widget, R.xml.weather_daily_forecast_widget_info}};
        for (Object[] widget : widgets) {
            // The loop skips to the first start tag, the root element whose minWidth and minHeight
            // are wanted.
            XmlResourceParser info = mApp.getResources().getXml((Integer) widget[2]);
            while (info.next() != XmlResourceParser.START_TAG) ;
            // The dimensions resolve for the xhdpi qualifier set on this test, and
            // getDimensionPixelSize gives 0 for a missing attribute.
            TypedArray size = mApp.obtainStyledAttributes(Xml.asAttributeSet(info), new int[]{android.R.attr.minWidth, android.R.attr.minHeight});
            View view = mWidgets.getViewFor(mWidgets.createWidget((Class<? extends AbstractBaseWidget>) widget[0], (Integer) widget[1]));
            // Exact measure specs force the view to the declared minimum size.
            view.measure(View.MeasureSpec.makeMeasureSpec(size.getDimensionPixelSize(0, 0), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size.getDimensionPixelSize(1, 0), View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            TextView hint = view.findViewById(R.id.no_data_text_view);
            String name = ((Class<?>) widget[0]).getSimpleName();
            // With no data yet, the hint must be visible.
            assertEquals(name, View.VISIBLE, hint.getVisibility());
            // The hint's own height must hold every line of its text layout, so no line is cut off
            // at its bottom.
            assertTrue(name + " hint " + hint.getHeight(), hint.getHeight() >= hint.getLayout().getHeight());
            // Its ancestors don't clip it either.
            int top = hint.getTop(), bottom = hint.getBottom();
            // Walks up to the widget root: at each parent, the span must lie within the parent's
            // height, and adding the parent's top then moves it into the next parent's
            // coordinates.
            for (View parent = (View) hint.getParent(); parent != view; parent = (View) parent.getParent()) {
                assertTrue(name, top >= 0 && bottom <= parent.getHeight());
                top += parent.getTop();
                bottom += parent.getTop();
            }
            // Finally the span, now in the root's coordinates, must fit the root itself.
            assertTrue(name, top >= 0 && bottom <= view.getHeight());
        }
    }
}
