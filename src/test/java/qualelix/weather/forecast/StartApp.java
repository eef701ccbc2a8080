package qualelix.weather.forecast;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;

import qualelix.weather.forecast.activities.MainActivity;

/**
 * Starts the app in Robolectric, its host here: the stand-in server as the network, the device's
 * location and geocoder from -D properties, MainActivity launched as Android launches it; runs
 * until the weather shows or -Dstart.seconds pass, prints the texts on screen and saves a
 * screenshot to target/screenshot.png. On a first launch the app asks for units: -Dstart.units
 * (celsius or fahrenheit) taps that choice and Next, as a user would. The device's clock runs in
 * -Dstart.zone, the start place's zone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void start() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone(System.getProperty("start.zone", "Europe/Berlin")));
        AppHost.prepare(Double.parseDouble(System.getProperty("start.lat", "52.52")),
                Double.parseDouble(System.getProperty("start.lon", "13.405")),
                System.getProperty("start.city", "Berlin"),
                System.getProperty("start.country", "Germany"),
                System.getProperty("start.countryCode", "DE"));
        long limit = Long.parseLong(System.getProperty("start.seconds", "60")) * 1000;
        String units = System.getProperty("start.units", "celsius");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AppHost.runUntil(() -> activity.findViewById(R.id.units_radiogroup) != null
                || activity.findViewById(R.id.current_temp_text_view) != null, limit);
        if (activity.findViewById(R.id.units_radiogroup) != null && !units.isEmpty()) {
            AppHost.chooseUnits(activity, units.equals("fahrenheit"));
        }
        AppHost.runUntil(() -> activity.isSavedDataExists(), limit);
        AppHost.run(1000);

        for (String text : AppHost.texts(activity)) {
            System.out.println(text);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        controller.pause().stop().destroy();
    }
}
