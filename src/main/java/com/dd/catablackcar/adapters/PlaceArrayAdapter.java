/*
 * Supplies place suggestions to an autocomplete text view through a Filter. The filter calls the
 * Google Places autocomplete API on its worker thread and blocks for up to 60 seconds. Each
 * prediction becomes a PlaceAutocomplete holding a place id and display text, and the resulting
 * list is published as the adapter's contents. When the typed text starts with one of a fixed set
 * of three-letter airport codes, that airport is put at the front of the list. Queries run only
 * after setGoogleApiClient has been given a connected client; until then, filtering yields no
 * results.
 */
package com.dd.catablackcar.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class PlaceArrayAdapter extends ArrayAdapter<PlaceArrayAdapter.PlaceAutocomplete> implements Filterable {
    private static final String TAG = "PlaceArrayAdapter";
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;
    /**
     * Null until the first publish; getCount treats null as an empty list.
     */
    private ArrayList<PlaceAutocomplete> mResultList;
    /**
     * Keys are lowercase three-letter codes matched against the lowercased first three typed
     * characters; two codes can share one airport, as ord and oha do.
     */
    private HashMap<String, PlaceAutocomplete> mCustomLocations;

    public PlaceArrayAdapter(Context context, int resource, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        mBounds = bounds;
        mPlaceFilter = filter;

        // For example, typing "MIAmi" gives the key "mia", so Miami International Airport is
        // listed before the API predictions.
        mCustomLocations = new HashMap<>();
        // add airports
        PlaceAutocomplete mia = new PlaceAutocomplete("ChIJwUq5Tk232YgR4fiiy-Dan5g", "Miami International Airport");
        mCustomLocations.put("mia", mia);

        PlaceAutocomplete ord = new PlaceAutocomplete("ChIJ82J3aie0D4gRS61ZAgdHF1E", "Chicago O'Hare International Airport");
        mCustomLocations.put("ord", ord);

        PlaceAutocomplete oha = new PlaceAutocomplete("ChIJ82J3aie0D4gRS61ZAgdHF1E", "Chicago O'Hare International Airport");
        mCustomLocations.put("oha", oha);

        PlaceAutocomplete mco = new PlaceAutocomplete("ChIJYXTE0fpi54gRophAITBjdYQ", "Orlando International Airport");
        mCustomLocations.put("mco", mco);

        PlaceAutocomplete rsw = new PlaceAutocomplete("ChIJgQUlvz8T24gRRk4VTw6fGPw", "Southwest Florida International Airport");
        mCustomLocations.put("rsw", rsw);

        PlaceAutocomplete fll = new PlaceAutocomplete("ChIJ9frI5Hqq2YgR5sumkJ0z4Co", "Fort Lauderdale\u2013Hollywood International Airport");
        mCustomLocations.put("fll", fll);
    }

    /**
     * A null or disconnected client is stored as null, which makes getPredictions log and return
     * null instead of calling the API; call this again once the client connects.
     */
    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            mGoogleApiClient = null;
        } else {
            mGoogleApiClient = googleApiClient;
        }
    }

    @Override
    public int getCount() {
        return mResultList == null ? 0 : mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    /**
     * Returns the filter for the current set of autocomplete results.
     */
    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; all its instances share mResultList.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Left empty (values null, count 0) when the constraint is null or the query
                // returns null.
                FilterResults results = new FilterResults();
                // Skip the autocomplete query if no constraints are given.
                if (constraint != null) {
                    // Query the autocomplete API for the (constraint) search string. This runs on
                    // a worker thread, so the list is handed to publishResults to be shown.
                    ArrayList<PlaceAutocomplete> resultList = getPredictions(constraint);
                    if (resultList != null) {
                        // The API successfully returned results.
                        results.values = resultList;
                        results.count = resultList.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With a null constraint the current list is kept; otherwise it is replaced,
                // possibly by null, which getCount reports as zero items.
                if (constraint != null) {
                    mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                }
                // A zero count invalidates the data set so the dropdown clears, rather than merely
                // refreshing it.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Returns null when there is no connected client or the query fails; otherwise returns the
     * optional airport entry followed by every prediction, in API order.
     */
    private ArrayList<PlaceAutocomplete> getPredictions(CharSequence constraint) {
        if (mGoogleApiClient != null) {
            Log.i(TAG, "Executing autocomplete query for: " + constraint);
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                    mBounds, mPlaceFilter);
            // This method should have been called off the main UI thread. Block and wait for at most 60s
            // for a result from the API.
            AutocompletePredictionBuffer autocompletePredictions = results.await(60, TimeUnit.SECONDS);

            // The buffer is released on this failure path as well as after a successful read.
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                // Shown from the main thread: this runs on the filter's worker thread.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getContext(), "Error: " + status.toString(),
                        Toast.LENGTH_SHORT).show());
                Log.e(TAG, "Error getting place predictions: " + status.toString());
                autocompletePredictions.release();
                return null;
            }

            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");
            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            ArrayList resultList = new ArrayList<>(autocompletePredictions.getCount());
            // add custom locations
            if (constraint.toString().length() >= 3) {
                String mapKey = constraint.toString().substring(0, 3).toLowerCase();
                if (mCustomLocations.containsKey(mapKey)) {
                    resultList.add(mCustomLocations.get(mapKey));
                }
            }
            // Each prediction is turned into a PlaceAutocomplete before the buffer is released
            // below; getFullText(null) returns the text without style spans.
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                        prediction.getFullText(null)));
            }
            // Buffer release
            autocompletePredictions.release();
            return resultList;
        }
        Log.e(TAG, "Google API client is not connected.");
        return null;
    }

    /**
     * ArrayAdapter's default row view displays toString, so the description is what the user sees
     * and picks.
     */
    public class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }
}
