// Stand-in for the old Google Places API of Google Play services (no longer served): answers come
// from the small place list in stubs/resources/places.tsv, like the new Places stand-in.
// Only GeoDataApi is here (no GEO_DATA_API to add to a GoogleApiClient: nothing in the app adds it).
package com.google.android.gms.location.places;

public final class Places {
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
