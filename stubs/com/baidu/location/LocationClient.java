// Stand-in for the Baidu location SDK's LocationClient (not served by any registry reachable
// here). It hands on to Android: once started, and then every scan span while started, it gives
// its listeners on the main thread the newest last known location of the enabled providers of
// Android's LocationManager (null when there is none), with the address parts from Android's
// Geocoder when the option asks for an address.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private volatile boolean mIsStarted;

    private final Runnable mRequest = new Runnable() {
        @Override
        public void run() {
            if (!mIsStarted) {
                return;
            }
            BDLocation location = getLocation();
            for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            if (mIsStarted && mOption.getScanSpan() > 0) {
                mHandler.postDelayed(this, mOption.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    /**
     * The first result comes in a later main-thread message, never inside this call.
     */
    public void start() {
        if (!mIsStarted) {
            mIsStarted = true;
            mHandler.post(mRequest);
        }
    }

    public void stop() {
        mIsStarted = false;
        mHandler.removeCallbacks(mRequest);
    }

    private BDLocation getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        if (locationManager != null) {
            try {
                for (String provider : locationManager.getProviders(true)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                }
            } catch (SecurityException e) {
                // No location permission: the device reports no location.
            }
        }
        if (newest == null) {
            return null;
        }
        BDLocation result = new BDLocation(newest.getLatitude(), newest.getLongitude());
        if (mOption.isNeedAddress()) {
            try {
                List<Address> addresses = new Geocoder(mContext).getFromLocation(newest.getLatitude(), newest.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    String district = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
                    result.setAddress(district, address.getCountryName(), address.getCountryCode(),
                            address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
                }
            } catch (IOException | IllegalArgumentException e) {
                // No geocoder answer: the location keeps no address.
            }
        }
        return result;
    }
}
