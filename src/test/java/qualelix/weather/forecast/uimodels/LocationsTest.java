/*
 * Drives MainActivity as a user would. A place is searched from the toolbar, its picker result is
 * answered with Sydney, and the place is saved from the snackbar; the test then checks the
 * database, the weather shown and the drawer. setUp starts on the weather screen with Berlin as
 * the device's place. searchAndSave is the shared first step of both tests, which go on to switch
 * between places in the drawer and rename or delete through the row's popup menu. Asynchronous
 * work is awaited by polling with AppHost.runUntil under timeouts.
 */
package qualelix.weather.forecast.uimodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import qualelix.weather.forecast.AppHost;
import qualelix.weather.forecast.GeocoderShadow;
import qualelix.weather.forecast.R;
import qualelix.weather.forecast.activities.MainActivity;
import qualelix.weather.forecast.activities.MainActivityTest;
import qualelix.weather.forecast.db.HelperFactory;
import qualelix.weather.forecast.models.LocationModel;

/**
 * A place searched from the toolbar, saved from the snackbar and listed in the drawer; the drawer
 * switching between places, renaming and deleting one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class LocationsTest {

    /**
     * Sydney's coordinates, used both for the geocoder's answer and for the picker's result extras
     * so the two agree.
     */
    private static final double LAT = -33.87, LON = 151.21;

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    /**
     * Seconds since the epoch when the test started, passed to each isServerTemp check.
     */
    private long mSince;

    @Before
    public void setUp() {
        AppHost.prepare(MainActivityTest.LAT, MainActivityTest.LON, "Berlin", "Germany", "DE");
        // Frames follow the looper's clock, so it doesn't run ahead during animations.
        ShadowChoreographer.setPaused(true);
        mSince = System.currentTimeMillis() / 1000;
        mController = MainActivityTest.startOnWeather(false);
        mActivity = mController.get();
    }

    @After
    public void tearDown() {
        // Winds the activity down through pause, stop and destroy in lifecycle order.
        mController.pause().stop().destroy();
    }

    /** Searches Sydney as the places screen answers it, and taps the snackbar's "Yes". */
    private LocationModel searchAndSave() {
        // The first load's "updated" snackbar comes and goes.
        AppHost.runUntil(() -> mActivity.findViewById(R.id.snackbar_text) != null, 10000);
        // The "updated" snackbar must be gone first, or the later snackbar_text check could read
        // it instead of the save prompt.
        assertTrue(AppHost.runUntil(() -> mActivity.findViewById(R.id.snackbar_text) == null, 10000));
        mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        // The search item starts the picker for a result; the captured intent is what
        // receiveResult answers.
        Intent request = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(PlaceAutocomplete.ACTION_PICK_PLACE, request.getAction());
        // The geocoder's answer is set before the result arrives, so the lookup made for the
        // picked place returns Sydney.
        GeocoderShadow.setPlace(LAT, LON, "Sydney", "Australia", "AU");
        shadowOf(mActivity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_NAME, "Sydney")
                .putExtra(PlaceAutocomplete.EXTRA_ADDRESS, "Sydney, Australia")
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, LAT)
                .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, LON));
        // A visible action button marks the save snackbar, which the "updated" one lacks.
        assertTrue(AppHost.runUntil(() -> {
            View action = mActivity.findViewById(R.id.snackbar_action);
            return action != null && action.getVisibility() == View.VISIBLE;
        }, 10000));
        assertEquals(mActivity.getString(R.string.snackbar_save_location), text(R.id.snackbar_text));
        mActivity.findViewById(R.id.snackbar_action).performClick();
        List<LocationModel> places = HelperFactory.getHelper().getLocationDAO().getLocationList();
        // Berlin plus Sydney; index 1 takes the newly saved place, relying on the list's insertion
        // order.
        assertEquals(2, places.size());
        LocationModel place = places.get(1);
        // Saving is complete once Sydney's current weather is stored, which can take up to 20000
        // ms.
        assertTrue(AppHost.runUntil(() -> !HelperFactory.getHelper().getCurrentWeatherDAO()
                .getCurrentWeatherList(place.getId()).isEmpty(), 20000));
        AppHost.run(300);
        return place;
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private ListView drawer() {
        return mActivity.findViewById(R.id.navigation_list_view);
    }

    private void tapDrawer(int position) {
        // The position doubles as the item id, and no row view is passed.
        drawer().performItemClick(null, position, position);
    }

    /** Picks Rename (0) or Delete (1) in the menu of the drawer's first saved place. */
    private void placeMenu(int item) {
        // Child 3 is the first saved place's row, the same position tapDrawer(3) selects.
        drawer().getChildAt(3).findViewById(R.id.more_location_image_view).performClick();
        AppHost.run(100);
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup wraps its list in container views; descending through each first child reaches
        // the ListView.
        while (!(menu instanceof ListView)) {
            menu = (ViewGroup) menu.getChildAt(0);
        }
        ((ListView) menu).performItemClick(menu.getChildAt(item), item, item);
        AppHost.run(100);
    }

    @Test
    public void searchedPlaceShowsItsWeatherAndIsSavedToTheDrawer() {
        LocationModel place = searchAndSave();
        assertEquals("Sydney", mActivity.getSupportActionBar().getTitle());
        assertEquals(LAT, place.getLatitude(), 1e-9);
        assertEquals(LON, place.getLongitude(), 1e-9);
        assertTrue(MainActivityTest.isServerTemp(text(R.id.current_temp_text_view), LAT, LON, mSince, false));
        List<String> rows = AppHost.texts(drawer());
        // The saved place is listed directly below the "my location" header.
        assertEquals("Sydney", rows.get(rows.indexOf(mActivity.getString(R.string.my_location_text)) + 1));
    }

    @Test
    public void drawerSwitchesPlacesRenamesAndDeletes() {
        LocationModel place = searchAndSave();
        // Position 0 shows the device's place, Berlin.
        tapDrawer(0);
        assertTrue(AppHost.runUntil(() -> "Berlin".equals(mActivity.getSupportActionBar().getTitle())
                && MainActivityTest.isServerTemp(text(R.id.current_temp_text_view), MainActivityTest.LAT, MainActivityTest.LON, mSince, false), 10000));
        tapDrawer(3);
        assertTrue(AppHost.runUntil(() -> "Sydney".equals(mActivity.getSupportActionBar().getTitle())
                && MainActivityTest.isServerTemp(text(R.id.current_temp_text_view), LAT, LON, mSince, false), 10000));

        placeMenu(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.name_location_edit_text)).setText("Isar");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.texts(drawer()).contains("Isar"), 10000));
        assertEquals("Isar", mActivity.getSupportActionBar().getTitle());
        // The new name is written to the stored place, not just to the drawer and toolbar.
        assertEquals("Isar", HelperFactory.getHelper().getLocationDAO().getLocationModel(place.getId()).getTitle());

        placeMenu(1);
        assertTrue(AppHost.runUntil(() -> !AppHost.texts(drawer()).contains("Isar"), 10000));
        assertEquals(1, HelperFactory.getHelper().getLocationDAO().getLocationList().size());
        // Deleting a place also removes its stored current and daily weather.
        assertTrue(HelperFactory.getHelper().getCurrentWeatherDAO().getCurrentWeatherList(place.getId()).isEmpty());
        assertTrue(HelperFactory.getHelper().getDailyWeatherDAO().getDailyWeatherList(place.getId()).isEmpty());
        // With no saved place left, the "my location" header is no longer listed.
        assertFalse(AppHost.texts(drawer()).contains(mActivity.getString(R.string.my_location_text)));
    }
}
