/*
 * Shows a Google MapView with a half-transparent weather tile layer on top, starting with
 * temperature. Floating action buttons, and any AdapterView wired to this listener, choose the
 * layer; each change replaces the single overlay through resetMapTileOverlay. The map is delivered
 * asynchronously, so overlay work is skipped until onMapReady has stored it, and the fragment's
 * lifecycle callbacks are forwarded to the MapView.
 */
package qualelix.weather.forecast.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import qualelix.weather.forecast.R;
import qualelix.weather.forecast.enums.FragmentEnum;
import qualelix.weather.forecast.enums.LayerMapEnum;
import qualelix.weather.forecast.utils.ApiVolleyUtils;
import qualelix.weather.forecast.utils.EventSenderUtils;

public class MapFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private MapView mMapView;

    /**
     * This stays null until onMapReady runs, and resetMapTileOverlay checks it before any overlay
     * work.
     */
    private GoogleMap mGoogleMap;

    /**
     * The one overlay on the map, kept so it can be removed before the next one is added.
     */
    private TileOverlay mCurrentTileOverlay;

    private LayerMapEnum mCurrentLayerMap;

    private FloatingActionMenu mFloatingActionMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCurrentView = inflater.inflate(R.layout.fragment_map, null);
        initView();
        return mCurrentView;
    }

    @Override
    protected void initView() {
        // Logs the screen opening, using the fragment recorded in EventSenderUtils.prevFragment as
        // the source.
        EventSenderUtils.sendEventOpenFrom(EventSenderUtils.prevFragment, mMainActivity.getCurrentFragmentEnum().toString());
        mMapView = (MapView) mCurrentView.findViewById(R.id.map_view);
        mFloatingActionMenu = (FloatingActionMenu) mCurrentView.findViewById(R.id.floating_action_menu);

        mCurrentLayerMap = LayerMapEnum.TEMP;
        // The MapView needs onCreate before use, and the lifecycle overrides below forward start,
        // resume, pause, stop and destroy to it. With a null bundle, no saved map state is
        // restored.
        mMapView.onCreate(null);
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The map is stored first so that the overlay call just below, and later resets,
                // can find it.
                mGoogleMap = googleMap;
                mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
                MapsInitializer.initialize(mCurrentView.getContext());
                resetMapTileOverlay();
                // The camera moves only when the activity has a location, and then it centres on
                // that point at zoom 5.
                if (mMainActivity.getCurrentLocation() != null) {
                    final float cameraZoom = 5f;
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(mMainActivity.getCurrentLocation().getLatitude(),
                            mMainActivity.getCurrentLocation().getLongitude()), cameraZoom);
                    mGoogleMap.animateCamera(update);
                }
            }
        });
        mCurrentView.findViewById(R.id.clouds_fab).setOnClickListener(this);
        mCurrentView.findViewById(R.id.precipitation_fab).setOnClickListener(this);
        mCurrentView.findViewById(R.id.pressure_fab).setOnClickListener(this);
        mCurrentView.findViewById(R.id.wind_fab).setOnClickListener(this);
        mCurrentView.findViewById(R.id.temp_fab).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // The overlay is reapplied on each resume; before the map is ready this does nothing, and
        // onMapReady adds the overlay instead.
        resetMapTileOverlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    public void onDestroyView() {
        // The MapView goes with this view, and its map's resources with it.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position is used as an enum ordinal, so the adapter's items must be in LayerMapEnum
        // order.
        mCurrentLayerMap = LayerMapEnum.values()[position];
        resetMapTileOverlay();
    }

    private void resetMapTileOverlay() {
        if (mGoogleMap != null) {
            if (mCurrentTileOverlay != null) {
                // Removing the old overlay keeps exactly one weather layer on the map.
                mCurrentTileOverlay.remove();
            }
            // Tiles come from ApiVolleyUtils for the current layer; the overlay is added fully
            // opaque and then set to 0.5 so the base map shows through.
            mCurrentTileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions()
                    .tileProvider(ApiVolleyUtils.getTileProvider(mCurrentLayerMap)).transparency(0));
            mCurrentTileOverlay.setTransparency(0.5f);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void setLayerMap(LayerMapEnum layerMapEnum) {
        // Tapping the active layer logs nothing and keeps the overlay as it is; the menu is closed
        // either way.
        if (mCurrentLayerMap != layerMapEnum) {
            EventSenderUtils.sendEventSelector(FragmentEnum.MAP_FRAGMENT.toString(), "layer_map_selector", layerMapEnum.toString(), mCurrentLayerMap.toString());
            mCurrentLayerMap = layerMapEnum;
            resetMapTileOverlay();
        }
        if (mFloatingActionMenu != null) {
            mFloatingActionMenu.close(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button maps to one layer constant; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.clouds_fab:
                setLayerMap(LayerMapEnum.CLOUDS);
                break;
            case R.id.precipitation_fab:
                setLayerMap(LayerMapEnum.PRECIPITATION);
                break;
            case R.id.pressure_fab:
                setLayerMap(LayerMapEnum.PRESSURE);
                break;
            case R.id.temp_fab:
                setLayerMap(LayerMapEnum.TEMP);
                break;
            case R.id.wind_fab:
                setLayerMap(LayerMapEnum.WIND);
                break;
        }
    }
}
