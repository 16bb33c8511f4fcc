// Stand-in for the old Google Places API of Google Play services (no longer served): answers come
// from the small place list in stubs/resources/places.tsv, like the new Places stand-in.
// The filter is taken and ignored.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private AutocompleteFilter() {
    }
}
