/*
 * Google Maps info-window adapter that replaces the whole marker window with an inflated row
 * showing the ETA from the marker's InfoWindowData tag.
 */
package com.dd.catablackcar.design;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dd.catablackcar.R;
import com.dd.catablackcar.models.InfoWindowData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

public class MarkerSetUp implements GoogleMap.InfoWindowAdapter{

    private Context mContents;
    private ArrayList<String> markerPlaces;

    public MarkerSetUp(Context context, ArrayList<String> placesList){
        mContents = context;
        markerPlaces = placesList;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new row is inflated for each marker, and the context must be an Activity or this cast
        // fails; with no tag, the row keeps its layout's default text.
        Activity activity = (Activity) mContents;
        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.row_marker_info, null);

        TextView tvETA = v.findViewById(R.id.tv_eta);

        InfoWindowData data = (InfoWindowData) marker.getTag();

        if(data!=null) {
            tvETA.setText(data.getEta());
        }

        return v;
    }

    /**
     * Maps only asks for contents when getInfoWindow returns null, and getInfoWindow always
     * returns a view.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
