// Stand-in for Google Places' Place (the old play-services-places API is not served by any
// registry reachable here): the place picked in the autocomplete screen.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    private final CharSequence mName;
    private final CharSequence mAddress;
    private final LatLng mLatLng;

    public Place(CharSequence name, CharSequence address, LatLng latLng) {
        mName = name;
        mAddress = address;
        mLatLng = latLng;
    }

    public CharSequence getName() {
        return mName;
    }

    public CharSequence getAddress() {
        return mAddress;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }
}
