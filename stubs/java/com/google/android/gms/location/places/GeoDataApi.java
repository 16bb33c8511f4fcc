// Stand-in for the old Google Places API of Google Play services (no longer served): answers come
// from the small place list in stubs/resources/places.tsv, like the new Places stand-in.
// getAutocompletePredictions ignores the client, bounds and filter and gives an already completed
// (real) PendingResult holding up to five places whose name or address holds the query (any case).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.internal.PlaceList;

import java.util.ArrayList;
import java.util.List;

public final class GeoDataApi {
    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (Place place : PlaceList.search(query)) {
            predictions.add(new AutocompletePrediction(place.getId(), place.getName() + ", " + place.getAddress()));
        }
        return PendingResults.immediatePendingResult(new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, predictions));
    }
}
