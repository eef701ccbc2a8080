/*
 * Drives the style settings screen through Robolectric and checks what each choice changes on the
 * weather screen: the app theme's colours, the built-in icon style's animations, an icon-pack
 * app's set and the header icon sets fetched from StandInServer. Every test starts from openStyle
 * and reads views by id, sometimes reading private fields by reflection. installIconPack builds a
 * real resource package with aapt, registers it with the shadow package manager and sends the
 * install broadcast. StandInServer's failure count is shared static state, so tearDown resets it
 * after every test.
 */
package qualelix.weather.forecast.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.AppHost;
import qualelix.weather.forecast.GeocoderShadow;
import qualelix.weather.forecast.R;
import qualelix.weather.forecast.activities.MainActivity;
import qualelix.weather.forecast.adapters.HeaderIconSetsRecyclerViewAdapter;
import qualelix.weather.forecast.enums.WeatherApiEnum;
import qualelix.weather.forecast.enums.WeatherConditionEnum;
import qualelix.weather.forecast.models.CurrentBaseWeatherModel;
import standin.StandInServer;

/** Theme, built-in icon styles, the icon-pack app's sets and the downloaded header icon sets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class StyleTest {

    /**
     * Package name the built pack's manifest declares and under which it is installed and its
     * Resources registered.
     */
    private static final String PACK = "qualelix.weather.icons";

    /**
     * Opens the style screen: starts the app through ProviderSettingsTest, passes 1 to its drawer
     * helper, clicks app_style_layout and runs the looper for 200 ms so the screen is laid out.
     */
    private static MainActivity openStyle() throws Exception {
        MainActivity activity = ProviderSettingsTest.start();
        ProviderSettingsTest.drawer(activity, 1);
        activity.findViewById(R.id.app_style_layout).performClick();
        AppHost.run(200);
        return activity;
    }

    /**
     * Only the rows the RecyclerView has attached as children are collected, not every adapter
     * item.
     */
    private static List<LottieAnimationView> hourlyIcons(MainActivity activity) {
        RecyclerView hours = activity.findViewById(R.id.header_recycler_view);
        List<LottieAnimationView> icons = new ArrayList<>();
        for (int i = 0; i < hours.getChildCount(); i++) {
            icons.add(hours.getChildAt(i).findViewById(R.id.image_view));
        }
        // Fails when no hour row is laid out, so the callers' loops cannot pass without checking
        // anything.
        assertFalse(icons.isEmpty());
        return icons;
    }

    /**
     * A failure count left by a test would otherwise make the next test's first requests fail.
     */
    @After
    public void tearDown() {
        StandInServer.failNext(0);
    }

    @Test
    public void themeRecoloursTheApp() throws Exception {
        // Once the style screen is open, app_style_layout opens the theme dialog read below.
        MainActivity activity = openStyle();
        activity.findViewById(R.id.app_style_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The radio group's children follow the listed texts, so child 0 is Dark and child 1 is
        // Blue.
        assertEquals("[App theme, Dark, Blue, Cancel]", AppHost.texts(dialog.getWindow().getDecorView()).toString());
        ((ViewGroup) dialog.findViewById(R.id.units_radio_group)).getChildAt(1).performClick();
        // Choosing a theme closes the dialog. The run lets the recolouring reach the views before
        // they are read.
        AppHost.run(200);
        assertFalse(dialog.isShowing());
        assertTrue(AppHost.texts(activity).contains("Blue"));
        Resources res = activity.getResources();
        View toolbar = activity.findViewById(R.id.toolbar);
        // Each backing view is cast to ColorDrawable, so a background of any other drawable type
        // fails the test with a ClassCastException.
        assertEquals(res.getColor(R.color.colorPrimaryBlue), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(res.getColor(R.color.windowColorBlue), ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        // The weather screen's blocks are checked only after returning, because they are built
        // there with the new theme.
        ProviderSettingsTest.backToWeather(activity, 2);
        assertEquals(res.getColor(R.color.weather_fragment_block_back_color_blue),
                ((ColorDrawable) activity.findViewById(R.id.temp_linear_layout).getBackground()).getColor());
    }

    @Test
    public void builtInIconStyleFeedsTheWeatherScreen() throws Exception {
        MainActivity activity = openStyle();
        activity.findViewById(R.id.icons_layout).performClick();
        AppHost.run(200);
        ViewGroup rows = activity.findViewById(R.id.weather_icon_radio_group_layout);
        // Without an icon-pack app installed the list holds four built-in styles.
        assertEquals(4, rows.getChildCount());
        // Row 2 is the style the screen later names "Climacons, static".
        rows.getChildAt(2).performClick();
        assertTrue(((CompoundButton) rows.getChildAt(2).findViewById(R.id.selection_radio_button)).isChecked());
        // Selection is exclusive: checking row 2 unchecks row 0.
        assertFalse(((CompoundButton) rows.getChildAt(0).findViewById(R.id.selection_radio_button)).isChecked());
        // Going back to the style screen shows the chosen style's name among its texts.
        activity.onBackPressed();
        AppHost.run(200);
        assertTrue(AppHost.texts(activity).toString(), AppHost.texts(activity).contains("Climacons, static"));
        ProviderSettingsTest.backToWeather(activity, 2);
        // LottieAnimationView keeps the asset name it loaded in this private field, which is read
        // by reflection.
        Field name = LottieAnimationView.class.getDeclaredField("animationName");
        name.setAccessible(true);
        for (LottieAnimationView icon : hourlyIcons(activity)) {
            // Each hourly animation has to come from the static Climacons folder.
            assertTrue((String) name.get(icon), ((String) name.get(icon)).startsWith("climacons_s/"));
        }
    }

    @Test
    public void iconPackSetsAreListedAndUsed() throws Exception {
        MainActivity activity = openStyle();
        // Installed after the screen opened, so the icons list picks the pack up when it is next
        // opened.
        installIconPack();
        activity.findViewById(R.id.icons_layout).performClick();
        AppHost.run(200);
        ViewGroup rows = activity.findViewById(R.id.weather_icon_radio_group_layout);
        // The pack's set is a fifth row after the four built-in styles, and its texts are the
        // pack's title and description strings.
        assertEquals(5, rows.getChildCount());
        assertEquals("[Pack, Pack icons]", AppHost.texts(rows.getChildAt(4)).toString());
        rows.getChildAt(4).performClick();
        assertTrue(((CompoundButton) rows.getChildAt(4).findViewById(R.id.selection_radio_button)).isChecked());
        ProviderSettingsTest.backToWeather(activity, 3);
        RecyclerView hours = activity.findViewById(R.id.header_recycler_view);
        // The adapter's own models and API are read so the expected condition is worked out from
        // the same data the icons were chosen from.
        List<CurrentBaseWeatherModel> models = field(hours.getAdapter(), "mWeatherList");
        WeatherApiEnum api = field(hours.getAdapter(), "mWeatherApiEnum");
        List<LottieAnimationView> icons = hourlyIcons(activity);
        for (int i = 0; i < icons.size(); i++) {
            LottieAnimationView icon = icons.get(i);
            // getChildAdapterPosition maps each attached child back to its model, since child i
            // need not be adapter position i.
            CurrentBaseWeatherModel hour = models.get(hours.getChildAdapterPosition(hours.getChildAt(i)));
            // The composition loads asynchronously; up to 5000 ms is allowed for it.
            assertTrue(AppHost.runUntil(() -> icon.getComposition() != null, 5000));
            // Each hour's own animation: the pack's frame rates are 10 + condition by day, 30 + condition by night.
            int rate = (WeatherConditionEnum.isDay(hour, api) ? 10 : 30) + WeatherConditionEnum.getCurrentCondition(hour, api).ordinal();
            // A delta of 0 asks for an exact match. For example, a night hour whose condition has
            // ordinal 3 expects 30 + 3 = 33.
            assertEquals(rate, icon.getComposition().getFrameRate(), 0);
        }
    }

    /**
     * Reads a declared field of the owner's runtime class, private fields included, but not one
     * inherited from a superclass. The unchecked cast fails only where the caller uses the result
     * as the wrong type.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void headerIconSetsDownloadedChosenAndShown() throws Exception {
        // The app's first request, the sets' download at start, fails: the screen downloads them.
        StandInServer.failNext(1);
        // The style screen is opened after the failed request, so the header sets screen finds no
        // list and downloads it.
        MainActivity activity = openStyle();
        activity.findViewById(R.id.header_sets_layout).performClick();
        AppHost.run(200);
        RecyclerView sets = activity.findViewById(R.id.header_recycler_view);
        // Waits up to 10 s for the downloaded list's three rows.
        assertTrue(AppHost.runUntil(() -> sets.getChildCount() == 3, 10000));
        assertEquals("[Header icon sets, Classic, Flat, Rings]", AppHost.texts(activity).toString());
        // A row tapped after the list was replaced, before the next layout, is let go.
        ((HeaderIconSetsRecyclerViewAdapter) sets.getAdapter()).setIconSetList(field(sets.getAdapter(), "mIconsSetModelList"));
        // This first tap lands in that window and must change nothing; the run then lets the
        // layout happen.
        sets.getChildAt(1).performClick();
        AppHost.run(200);
        // The second tap on the same row, now laid out again, selects Flat.
        sets.getChildAt(1).performClick();
        AppHost.run(200);
        // Flat at row 1 is checked and Classic at row 0 is unchecked.
        assertTrue(((CompoundButton) sets.getChildAt(1).findViewById(R.id.header_set_selector)).isChecked());
        assertFalse(((CompoundButton) sets.getChildAt(0).findViewById(R.id.header_set_selector)).isChecked());
        ProviderSettingsTest.backToWeather(activity, 3);
        ImageView header = activity.findViewById(R.id.header_top_image_view);
        // Flat's icons are 64 px squares with a 6 px margin (Classic's discs, Rings' rings).
        assertTrue(AppHost.runUntil(() -> header.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 64, 10000));
        Bitmap icon = ((BitmapDrawable) header.getDrawable()).getBitmap();
        // >>> 24 keeps the alpha byte of the ARGB pixel. Point (8, 8) lies past the 6 px margin,
        // so it is inside the square and opaque.
        assertEquals(0xff, icon.getPixel(8, 8) >>> 24);
        // Point (2, 2) lies within the 6 px margin, so it is fully transparent.
        assertEquals(0, icon.getPixel(2, 2) >>> 24);
    }

    /**
     * The icon-pack app, installed: its resource package made with aapt (title, description, and
     * day and night animations per weather condition, told apart by their frame rates, and
     * icons), and the package broadcast Android sends.
     */
    public static void installIconPack() throws Exception {
        // Each call builds its package in a new temporary directory.
        Path dir = Files.createTempDirectory("pack");
        Files.createDirectories(dir.resolve("res/values"));
        Files.createDirectories(dir.resolve("assets"));
        // Index 0 collects the day entries and index 1 the night entries, as XML item strings.
        String[] items = {"", ""}, icons = {"", ""};
        String values = "<resources><string name='icon_set_title'>Pack</string><string name='icon_set_description'>Pack icons</string>"
                + "<bool name='animated_json'>true</bool>";
        // Eighteen animations: i from 0 to 8 are day and 9 to 17 are night. The frame rate is 10 +
        // i % 9 + 20 * (i / 9), so i = 3 gives 13 and i = 12 gives 10 + 3 + 20 = 33. This gives 10
        // + n by day and 30 + n by night for the n-th condition.
        for (int i = 0; i < 18; i++) {
            Files.writeString(dir.resolve("assets/" + i + ".json"), "{\"v\":\"5.1.0\",\"fr\":" + (10 + i % 9 + 20 * (i / 9))
                    + ",\"ip\":0,\"op\":30,\"w\":100,\"h\":100,\"layers\":[]}");
            // i / 9 is 0 for day entries and 1 for night entries.
            items[i / 9] += "<item>" + i + ".json</item>";
            icons[i / 9] += "<item>icon" + i + "</item>";
            values += "<drawable name='icon" + i + "'>#ff40" + (10 + i) + "ff</drawable>";
        }
        for (String array : new String[]{"json_day_names", "json_night_names", "icon_day_names", "icon_night_names"}) {
            // Arrays whose names start with "json" take the animation file names and the others
            // take the icon names. A name containing "day" takes index 0.
            values += "<string-array name='" + array + "'>" + (array.startsWith("json") ? items : icons)[array.contains("day") ? 0 : 1] + "</string-array>";
        }
        Files.writeString(dir.resolve("res/values/pack.xml"), values + "</resources>");
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest package='" + PACK + "'/>");
        String apk = dir.resolve("pack.apk").toString();
        // Runs the aapt tool, which must be found on the PATH, to package the manifest, resources
        // and assets. waitFor returns its exit code, and any code other than 0 fails the test.
        assertEquals(0, new ProcessBuilder("aapt", "package", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-A", dir.resolve("assets").toString(), "-F", apk).inheritIO().start().waitFor());

        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PACK;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACK;
        // Only the package's info is installed; its resources are supplied separately below.
        shadowOf(app.getPackageManager()).installPackage(info);
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk);
        // Registers Resources read from the built apk under the pack's name, so resource lookups
        // for that package read the pack's strings, arrays and assets.
        ShadowPackageManager.resources.put(PACK, new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()));
        // Robolectric registers the manifest's receivers with their actions only; Android also
        // matches the filter's data scheme, as here.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            // An intent that carries data does not match a filter that has no data scheme, so the
            // package: broadcast below would reach no receiver without this step.
            if (receiver.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED) && receiver.intentFilter.countDataSchemes() == 0) {
                receiver.intentFilter.addDataScheme("package");
            }
        }
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACK)));
        // Lets the receiver's handling of the install run before the caller continues.
        AppHost.run(100);
    }
}
