// Stand-in for Google Places' PlaceAutocomplete (a sign-in-bound Google service, not served here).
// build() gives an intent with the action ACTION_PICK_PLACE that the app starts for a result;
// whatever answers it puts the picked place in the result intent under the EXTRA_* keys, and
// getPlace() reads it back.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_TYPE_FILTER = "type_filter";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";

    /**
     * The place in the result intent; the coordinates are 0 when they are missing.
     */
    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_NAME), intent.getStringExtra(EXTRA_ADDRESS),
                new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static class IntentBuilder {

        private final int mMode;
        private AutocompleteFilter mFilter;

        public IntentBuilder(int mode) {
            mMode = mode;
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            mFilter = filter;
            return this;
        }

        public Intent build(Activity activity) {
            Intent intent = new Intent(ACTION_PICK_PLACE).setPackage(activity.getPackageName());
            intent.putExtra(EXTRA_MODE, mMode);
            if (mFilter != null) {
                intent.putExtra(EXTRA_TYPE_FILTER, mFilter.getTypeFilter());
            }
            return intent;
        }
    }
}
