/*
 * Opens the map screen from the drawer and checks the OpenWeatherMap tile overlay it puts on the
 * map for each layer button, the camera it aims at the launch point, and that its MapView is
 * destroyed on leaving. MapViewShadow captures the screen's OnMapReadyCallback, and the test calls
 * it with a GoogleMap built over a java.lang.reflect.Proxy whose handler, map, records added
 * overlays in mOverlays and the last camera update in mCamera. CameraUpdateFactory is given a
 * delegate first, since the library's factory refuses to build updates until it has one.
 */
package qualelix.weather.forecast.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzac;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import qualelix.weather.forecast.AppHost;
import qualelix.weather.forecast.GeocoderShadow;
import qualelix.weather.forecast.R;
import qualelix.weather.forecast.activities.MainActivity;
import qualelix.weather.forecast.enums.FragmentEnum;

/**
 * The map screen on the real play-services-maps. Google Play services, which draws the map, is
 * not on these machines: the screen's MapView says so, and the test plays its part by handing the
 * screen a GoogleMap that records the tile overlays and the camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GeocoderShadow.class, MapFragmentTest.MapViewShadow.class})
public class MapFragmentTest {

    /** Keeps the screen's map callback, which Google Play services would answer. */
    @Implements(MapView.class)
    public static class MapViewShadow extends ShadowViewGroup {
        /**
         * Static, so the test reads them through the class; both keep their values from one use to
         * the next, which is why sDestroyed is reset before the step it checks.
         */
        static OnMapReadyCallback sCallback;
        static boolean sDestroyed;

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            // Not calling back leaves the screen without a map until the test hands one in.
            sCallback = callback;
        }

        @Implementation
        protected void onDestroy() {
            // Records the call in place of the real teardown.
            sDestroyed = true;
        }
    }

    /** One tile overlay the screen added to the map. */
    private static class Overlay {
        final TileOverlayOptions mOptions;
        /**
         * Starts at the options' value and follows setTransparency calls made on the returned
         * overlay.
         */
        float mTransparency;
        boolean mRemoved;

        Overlay(TileOverlayOptions options) {
            mOptions = options;
            mTransparency = options.getTransparency();
        }
    }

    private final List<Overlay> mOverlays = new ArrayList<>();
    private Object[] mCamera;

    private static Object fake(Class<?> type, InvocationHandler handler) {
        // Every call on the returned object goes to the handler, whatever interface method it is.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private static Object none(Method method) {
        Class<?> type = method.getReturnType();
        // A proxy returning null for a primitive return type throws NullPointerException, so
        // false, 0f and 0 are returned for those types and null for the rest.
        return type == boolean.class ? (Object) false : type == float.class ? (Object) 0f : type == int.class ? (Object) 0 : null;
    }

    private Object map(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "getUiSettings":
                // Every UI settings call gets the default value.
                return fake(IUiSettingsDelegate.class, (p, m, a) -> none(m));
            case "addTileOverlay":
                // Each added overlay is recorded, and the returned zzac proxy is tied to it, so
                // remove and setTransparency on what the screen got back update this Overlay.
                Overlay overlay = new Overlay((TileOverlayOptions) args[0]);
                mOverlays.add(overlay);
                return fake(zzac.class, (p, m, a) -> {
                    if (m.getName().equals("remove")) {
                        overlay.mRemoved = true;
                    } else if (m.getName().equals("setTransparency")) {
                        overlay.mTransparency = (Float) a[0];
                    }
                    return none(m);
                });
            case "animateCamera":
                // The factory delegate wraps its own argument array, so unwrapping the update
                // gives back the arguments of the screen's factory call: the target LatLng, then
                // the zoom.
                mCamera = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                return null;
            default:
                return none(method);
        }
    }

    /** The overlay now on the map: the last one added, the ones before it removed. */
    private Overlay current(String layer) throws Exception {
        // Only the newest overlay may be live: every earlier one must have been removed.
        Overlay overlay = mOverlays.get(mOverlays.size() - 1);
        for (Overlay before : mOverlays.subList(0, mOverlays.size() - 1)) {
            assertTrue(before.mRemoved);
        }
        assertFalse(overlay.mRemoved);
        // Each overlay has to be half transparent.
        assertEquals(0.5f, overlay.mTransparency, 0);
        // Tile x 8, y 5 at zoom 4 must map to the path /map/layer/4/8/5.png, zoom first.
        URL url = ((UrlTileProvider) overlay.mOptions.getTileProvider()).getTileUrl(8, 5, 4);
        assertEquals("tile.openweathermap.org", url.getHost());
        assertEquals("/map/" + layer + "/4/8/5.png", url.getPath());
        // The stand-in answers the URL with the layer's tile.
        Tile tile = overlay.mOptions.getTileProvider().getTile(8, 5, 4);
        // 256 pixels wide, with image data present.
        assertEquals(256, tile.width);
        assertTrue(tile.data.length > 0);
        return overlay;
    }

    @Test
    public void mapOpensAndLayerButtonsSetTheOverlay() throws Exception {
        MainActivity activity = ProviderSettingsTest.start();
        ProviderSettingsTest.drawer(activity, 2);
        assertEquals(FragmentEnum.MAP_FRAGMENT, activity.getCurrentFragmentEnum());
        assertTrue(activity.findViewById(R.id.map_view).isShown());
        FloatingActionMenu menu = activity.findViewById(R.id.floating_action_menu);
        // A layer picked before the map is ready is the one it starts with.
        menu.open(false);
        // Picking a layer also closes the menu.
        activity.findViewById(R.id.clouds_fab).performClick();
        assertFalse(menu.isOpened());

        // Every factory call returns its argument array wrapped, which the map handler unwraps
        // into mCamera.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) fake(ICameraUpdateFactoryDelegate.class,
                (p, m, a) -> ObjectWrapper.wrap(a)));
        // Set when the fragment asked for its map.
        assertNotNull(MapViewShadow.sCallback);
        MapViewShadow.sCallback.onMapReady(new GoogleMap((IGoogleMapDelegate) fake(IGoogleMapDelegate.class, this::map)));
        LatLng target = (LatLng) mCamera[0];
        assertEquals(ProviderSettingsTest.LAT, target.latitude, 1e-9);
        assertEquals(ProviderSettingsTest.LON, target.longitude, 1e-9);
        // Zoom level 5 is the second argument of the camera update.
        assertEquals(5f, (Float) mCamera[1], 0);
        // The clouds layer picked before the map was ready is the first overlay.
        current("clouds");

        int[] buttons = {R.id.precipitation_fab, R.id.pressure_fab, R.id.wind_fab, R.id.temp_fab};
        String[] layers = {"precipitation", "pressure", "wind", "temp"};
        // Each button replaces the live overlay, so after the loop five have been added: clouds
        // and these four.
        for (int i = 0; i < buttons.length; i++) {
            menu.open(false);
            activity.findViewById(buttons[i]).performClick();
            current(layers[i]);
        }
        // The layer on the map picked again changes nothing.
        activity.findViewById(R.id.temp_fab).performClick();
        // Still five: the repeated temp pick added no overlay.
        assertEquals(5, mOverlays.size());

        // Reset because the static flag may still be set from earlier.
        MapViewShadow.sDestroyed = false;
        activity.onBackPressed();
        AppHost.run(200);
        assertEquals(FragmentEnum.CURRENT_WEATHER_FRAGMENT, activity.getCurrentFragmentEnum());
        // The map's view left, its MapView is destroyed with it.
        assertTrue(MapViewShadow.sDestroyed);
    }
}
