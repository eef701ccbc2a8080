// Stand-in for Google Places' AutocompleteFilter: it only carries the type filter the app asks
// for; the stand-in autocomplete screen does not filter.
package com.google.android.gms.location.places;

public class AutocompleteFilter {

    /** Localities and third-level administrative areas: the places a city search wants. */
    public static final int TYPE_FILTER_CITIES = 5;

    private final int mTypeFilter;

    private AutocompleteFilter(int typeFilter) {
        mTypeFilter = typeFilter;
    }

    public int getTypeFilter() {
        return mTypeFilter;
    }

    public static class Builder {

        private int mTypeFilter;

        public Builder setTypeFilter(int typeFilter) {
            mTypeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(mTypeFilter);
        }
    }
}
