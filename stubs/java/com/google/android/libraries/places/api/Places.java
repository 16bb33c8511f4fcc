// Stand-in for the Google Places SDK for Android (the real one calls Google's server): answers come
// from the small place list in stubs/resources/places.tsv.
// Autocomplete gives up to five places whose name or address holds the query (any case);
// fetchPlace finds a place by id or fails with an ApiException. Results come as completed Tasks,
// so listeners run on the main looper, as with the real client.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.internal.PlaceList;

import java.util.ArrayList;
import java.util.List;

public final class Places {
    private static boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient() {
            @Override
            public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (Place place : PlaceList.search(request.getQuery())) {
                    predictions.add(new AutocompletePrediction(place.getId(), place.getName(), place.getAddress()));
                }
                return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
            }

            @Override
            public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
                List<Place.Field> fields = request.getPlaceFields();
                for (Place place : PlaceList.all()) {
                    if (place.getId().equals(request.getPlaceId())) {
                        return Tasks.forResult(FetchPlaceResponse.newInstance(new Place(
                                fields.contains(Place.Field.ID) ? place.getId() : null,
                                fields.contains(Place.Field.NAME) ? place.getName() : null,
                                fields.contains(Place.Field.ADDRESS) ? place.getAddress() : null,
                                fields.contains(Place.Field.LAT_LNG) ? place.getLatLng() : null)));
                    }
                }
                return Tasks.forException(new ApiException(
                        new Status(CommonStatusCodes.ERROR, "NOT_FOUND: no place with id " + request.getPlaceId())));
            }
        };
    }
}
