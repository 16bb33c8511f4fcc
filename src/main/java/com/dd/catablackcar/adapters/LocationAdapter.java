/*
 * Shows place autocomplete suggestions in a RecyclerView and produces them through a Filter.
 * performFiltering calls getPredictions, which sends a Places autocomplete request biased to the
 * given bounds and returns an empty list at once. publishResults makes that list the adapter's
 * data. The request's success callback later fills the list with matching entries from a fixed
 * shortcut table, then the service's predictions, and refreshes the rows. Taps go by position to
 * an IItemClickListener set through the second constructor or setmListener, and getItem turns the
 * position back into a model.
 */
package com.dd.catablackcar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dd.catablackcar.R;
import com.dd.catablackcar.helpers.LogHelper;
import com.dd.catablackcar.listeners.IItemClickListener;
import com.dd.catablackcar.models.PlaceAutoCompleteModel;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> implements Filterable {

    private Context mContext;
    private List<PlaceAutoCompleteModel> mResultList;
    private PlacesClient mPlacesClient;
    private RectangularBounds mBounds;
    private IItemClickListener mListener;
    /**
     * Maps typed shortcut keys to fixed place entries. Insertion order is kept, so shortcut
     * matches are added in the order they were put here; several keys lead to the same place.
     */
    private LinkedHashMap<String, PlaceAutoCompleteModel> mCustomLocations;
    /**
     * One session token is created per adapter and reused for every query it sends.
     */
    private AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
    private Set<String> keys;

    /**
     * Builds the shortcut table and an empty result list and keeps the bounds for location bias.
     * No click listener is set here, so setmListener is needed before taps are reported.
     */
    public LocationAdapter(Context context, RectangularBounds bounds, AutocompleteFilter filter) {
        this.mContext = context;
        this.mBounds = bounds;

        mCustomLocations = new LinkedHashMap<>();
        mResultList = new ArrayList<PlaceAutoCompleteModel>();

        mCustomLocations.put("mia", new PlaceAutoCompleteModel("ChIJCVZnp8G52YgRhTpXaq3Mtwc", "MIAMI AIRPORT", "2100 NW 42 AVE, MIAMI,FL,33126"));
        mCustomLocations.put("airport Miami", new PlaceAutoCompleteModel("ChIJCVZnp8G52YgRhTpXaq3Mtwc", "MIAMI AIRPORT", "2100 NW 42 AVE, MIAMI,FL,33126"));
        mCustomLocations.put("miami International", new PlaceAutoCompleteModel("ChIJCVZnp8G52YgRhTpXaq3Mtwc", "MIAMI AIRPORT", "2100 NW 42 AVE, MIAMI,FL,33126"));
        mCustomLocations.put("miami Airport", new PlaceAutoCompleteModel("ChIJCVZnp8G52YgRhTpXaq3Mtwc", "MIAMI AIRPORT", "2100 NW 42 AVE, MIAMI,FL,33126"));
        mCustomLocations.put("ord", new PlaceAutoCompleteModel("ChIJ82J3aie0D4gRS61ZAgdHF1E", "Chicago O'Hare International Airport", "Chicago, O'Hare"));
        mCustomLocations.put("oha", new PlaceAutoCompleteModel("ChIJ82J3aie0D4gRS61ZAgdHF1E", "Chicago O'Hare International Airport", "Chicago, O'Hare"));
        mCustomLocations.put("mco", new PlaceAutoCompleteModel("ChIJYXTE0fpi54gRophAITBjdYQ", "Orlando International Airport", "Orlando, FL"));
        mCustomLocations.put("rsw", new PlaceAutoCompleteModel("ChIJgQUlvz8T24gRRk4VTw6fGPw", "Southwest Florida International Airport", "Fort Myers, FL"));
        mCustomLocations.put("fll", new PlaceAutoCompleteModel("ChIJh7YlTH2q2YgRvzVRlcpvNqw", "FORT LAUDERDALE AIRPORT", "100 Terminal Dr, Fort Lauderdale, FL, 33315"));
        mCustomLocations.put("fort", new PlaceAutoCompleteModel("ChIJh7YlTH2q2YgRvzVRlcpvNqw", "FORT LAUDERDALE AIRPORT", "100 Terminal Dr, Fort Lauderdale, FL, 33315"));
        mCustomLocations.put("Fort Lauderdale Airport", new PlaceAutoCompleteModel("ChIJh7YlTH2q2YgRvzVRlcpvNqw", "FORT LAUDERDALE AIRPORT", "100 Terminal Dr, Fort Lauderdale, FL, 33315"));
        mCustomLocations.put("Fort Lauderdale international", new PlaceAutoCompleteModel("ChIJh7YlTH2q2YgRvzVRlcpvNqw", "FORT LAUDERDALE AIRPORT", "100 Terminal Dr, Fort Lauderdale, FL, 33315"));
        mCustomLocations.put("pom", new PlaceAutoCompleteModel("ChIJwfzzDD202YgR5FP1QmpHO7w", "PORT OF MIAMI", "1015 N America Way,Miami, FL, 33132"));
        mCustomLocations.put("pv", new PlaceAutoCompleteModel("ChIJIy7HuW4A2YgR1mIzBF9KcRc", "PORT EVERGLADES", "1850 Eller Dr, Fort Lauderdale,FL, 33316"));

        mCustomLocations.put("exe",new PlaceAutoCompleteModel("ChIJDSK2mP-v2YgRdA8QJlZvL54", "Miami-Opa Locka Executive Airport", "14201 NW 42nd Ave, Opa-locka, FL 33054"));
        mCustomLocations.put("pbi",new PlaceAutoCompleteModel("ChIJQVRfVivW2IgRvnZRhc5s4N8", "PALM BEACH AIRPORT", "1000 James L. Turnage Blvd, West Palm Beach, FL, 33415"));

        mCustomLocations.put("fon",new PlaceAutoCompleteModel("ChIJo1RjrP2v2YgR161S-kWO22Y", "FONTAINEBLEAU AVIATION", "4200 NW 145th St, Opa-locka, FL 33054"));
        mCustomLocations.put("signatureopalocka",new PlaceAutoCompleteModel("ChIJU6Y9D_uv2YgRKm1lcySzc3o", "SIGNATURE FLIGHT SUPPORT", "15001 NW 42nd Ave, Opa-locka, FL 33054"));
        mCustomLocations.put("ori",new PlaceAutoCompleteModel("ChIJzRciXfmv2YgRt2PExrPYuwU", "ORION JET CENTER", "15000 NW 44th Ave, Opa-locka, FL 33054"));
        mCustomLocations.put("signaturefortlauderdale",new PlaceAutoCompleteModel("ChIJyWNl2W-q2YgRaXHB1graU4Q", "Signature Flight Support at FLL", "4050 SW 11th Terrace, Fort Lauderdale, FL 33315"));
        mCustomLocations.put("opa",new PlaceAutoCompleteModel("ChIJDSK2mP-v2YgRdA8QJlZvL54", "Miami-Opa Locka Executive Airport", "14201 NW 42nd Ave, Opa-locka, FL 33054"));
        mCustomLocations.put("she",new PlaceAutoCompleteModel("ChIJWYMl4G-q2YgRYyB5AiQFb7M", "Sheltair Aviation", "1100 Lee Wagener Blvd, Fort Lauderdale, FL 33315"));
        mCustomLocations.put("signaturemiami",new PlaceAutoCompleteModel("ChIJH7P6EPe52YgR8_QIK8SEuik", "Signature Flight Support at MIA", "5700 NW 36th St, Miami, FL 33122"));


        // keySet is a live view of the map, so getKeys sees the map's current keys.
        keys = mCustomLocations.keySet();
    }

    /**
     * Used to show an already computed list; this constructor builds no shortcut table and sets no
     * bounds.
     */
    public LocationAdapter(List<PlaceAutoCompleteModel> results, Context context, IItemClickListener listener) {
        this.mResultList = results;
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * Until a client is set, getPredictions logs an error and returns null, which leaves the
     * adapter with no rows.
     */
    public void setPlacesClient(PlacesClient placesClient) {
        if (placesClient == null) {
            mPlacesClient = null;
        } else {
            mPlacesClient = placesClient;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_location, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlaceAutoCompleteModel item = mResultList.get(position);
        holder.locationName.setText(item.primaryLocation);
        holder.locationCity.setText(item.secondaryLocation);

    }

    @Override
    public int getItemCount() {
        // mResultList becomes null when publishResults receives a null value, as when no
        // PlacesClient is set, so the count falls back to 0.
        if (mResultList == null) {
            return 0;
        }
        return mResultList.size();
    }

    public PlaceAutoCompleteModel getItem(int position) {
        if (mResultList == null) {
            return null;
        }
        return mResultList.get(position);
    }

    /**
     * Returns null only when no PlacesClient is set; otherwise it returns a list that is still
     * empty and is filled asynchronously.
     */
    private ArrayList<PlaceAutoCompleteModel> getPredictions(CharSequence constraint) {
        if (mPlacesClient != null) {
            ArrayList<PlaceAutoCompleteModel> resultList = new ArrayList<>();
            LogHelper.informationLog("Executing autocomplete query for: " + constraint);

            FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                    .setLocationBias(mBounds)
                    .setSessionToken(token)
                    .setQuery(constraint.toString())
                    .build();

            // The list is returned right away and filled once the predictions arrive
            mPlacesClient.findAutocompletePredictions(request).addOnSuccessListener((response) -> {
                // A query of three or more characters uses its first three characters, lowercased,
                // as the lookup, and every shortcut key containing that text is added. Example:
                // "Opa" gives "opa", which matches "signatureopalocka" and then "opa" in insertion
                // order. The match is case-sensitive against the lowercased text, so a key matches
                // only through its lowercase letters.
                if (constraint.toString().length() >= 3) {
                    ArrayList<String> validKeys = getKeys(constraint.toString().substring(0, 3).toLowerCase());
                    for (String key : validKeys) {
                        if (mCustomLocations.containsKey(key)) {
                            resultList.add(mCustomLocations.get(key));
                        }
                    }
                } else {
                    // A shorter query only checks for "pv", so a one- or two-character query adds
                    // at most that one shortcut.
                    if (constraint.toString().toLowerCase().contains("pv")){
                        resultList.add(mCustomLocations.get("pv"));
                    }

                }
                // Service predictions follow the shortcuts, so fixed entries come first. A null
                // style passed to getPrimaryText and getSecondaryText gives the text without
                // styling.
                for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                    resultList.add(new PlaceAutoCompleteModel(prediction.getPlaceId(),
                            prediction.getPrimaryText(null),
                            prediction.getSecondaryText(null)));
                }
                // The task listener runs on the main thread. This list is the same object
                // publishResults assigns to mResultList, so whichever runs first, the refresh
                // shows the added entries.
                notifyDataSetChanged();
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // On failure the list stays empty and only a log entry is written.
                    LogHelper.errorLog(e.toString());
                }
            });
            return resultList;
        }
        LogHelper.errorLog("Google API client is not connected.");
        return null;
    }

    /**
     * Linear scan over all shortcut keys using a substring test, not a prefix test.
     */
    private ArrayList<String> getKeys(String key) {
        ArrayList<String> validKeys = new ArrayList<>();
        for (String k : keys) {
            if (k.contains(key)) {
                validKeys.add(k);
            }
        }
        return validKeys;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint produces results with null values and a count of 0.
                if (constraint != null) {

                    // performFiltering runs on a worker thread, so the new list is handed to
                    // publishResults, which shows it on the main thread. The list is filled later
                    // by the success callback, so results.count is 0 for any query here.
                    ArrayList<PlaceAutoCompleteModel> resultList = getPredictions(constraint);
                    if (resultList != null) {
                        results.values = resultList;
                        results.count = resultList.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                if (contraint != null) {
                    // A null constraint keeps the current rows; otherwise the rows are replaced,
                    // even by a null value.
                    mResultList = (List<PlaceAutoCompleteModel>) results.values;
                }
                // Both branches refresh, because rows are read from mResultList.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetChanged();
                }
            }
        };
        return filter;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView locationName;
        TextView locationCity;

        private ViewHolder(View itemView) {
            super(itemView);
            locationCity = itemView.findViewById(R.id.tv_city_name);
            locationName = itemView.findViewById(R.id.tv_location_name);
            // The whole row is clickable, not a single child view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // Nothing happens on a tap when no listener was set.
                mListener.onClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Needed for adapters made with the first constructor, which sets no listener.
     */
    public void setmListener(IItemClickListener listener) {
        this.mListener = listener;
    }
}
