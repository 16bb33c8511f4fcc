/*
 * Shows a ride's pick-up and drop-off on a Google map with markers and a driving route.
 * onViewCreated requests the map asynchronously, takes the app-wide preview booking, sizes the
 * camera area from the screen and builds a maps API client. onMapReady then draws from the preview
 * booking, or, when there is none, from the coordinates in the booking status passed through
 * getInstance. updateMap fits the camera to both points, adds markers and requests directions; the
 * JSON reply is parsed into points and drawn as a polyline. mMap is set only in onMapReady, so
 * updateMap and drawPath must not run before it.
 */
package com.dd.catablackcar.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.dd.catablackcar.Utility.ImageUtility;
import com.dd.catablackcar.MainActivity;
import com.dd.catablackcar.R;
import com.dd.catablackcar.helpers.DirectionJsonParser;
import com.dd.catablackcar.helpers.LogHelper;
import com.dd.catablackcar.helpers.UiHelpers;
import com.dd.catablackcar.models.Booking;
import com.dd.catablackcar.models.BookingStatusModel;
import com.dd.catablackcar.models.LocationM;
import com.dd.catablackcar.network.ApiClient;
import com.dd.catablackcar.network.IApiInterface;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapLocationFragment extends Fragment implements OnMapReadyCallback {

    public static final String ACTION_BAR_TITLE = "Enjoy your Ride";
    private static final String ARG_BOOKING_STATUS = "getBookingStatus";
    /**
     * Pixels left between the two points and the edges of the camera area.
     */
    private static final int MAP_PADDING = 60;
    /**
     * Static, so every instance shares it. onViewCreated overwrites it with the screen height less
     * 150 dp, keeping the route out of the bottom of the screen.
     */
    private static int MAP_HEIGTH = 900;
    /**
     * Also static and overwritten with the full screen width in onViewCreated.
     */
    private static int MAP_WIDTH = 900;
    private GoogleMap mMap;
    private Booking mCurrentBooking;
    private BookingStatusModel mBookingStatusModel;
    private IApiInterface mApiClient;
    private RelativeLayout rlMain;

    public MapLocationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBookingStatusModel = (BookingStatusModel) getArguments().getSerializable(ARG_BOOKING_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_map_location, container, false);
    }

    public static MapLocationFragment getInstance(BookingStatusModel bookingStatusModel) {
        MapLocationFragment fragment = new MapLocationFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BOOKING_STATUS, bookingStatusModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SupportMapFragment mapFragment =
                (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        // The map callback is delivered later, so the fields set below are in place when
        // onMapReady reads them.
        mapFragment.getMapAsync(this);
        // Null here makes onMapReady fall back to the coordinates in mBookingStatusModel.
        mCurrentBooking = Booking.getPreviewBooking();
        rlMain = view.findViewById(R.id.rl_main);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        MAP_WIDTH = displayMetrics.widthPixels;
        MAP_HEIGTH = height - UiHelpers.dpToPx(150, getContext());
        mApiClient = ApiClient.getMapClient().create(IApiInterface.class);

    }

    /**
     * The camera is fitted to both points within the screen-sized area. The camera target is then
     * kept inside those bounds, so panning cannot centre the map elsewhere. The marker click
     * listener returns true, which consumes the tap, so markers open no info window and do not
     * move the camera.
     */
    public void updateMap(LocationM fromLocation, LocationM toLocation) {
        LatLng pickUpLatLng = new LatLng(fromLocation.getLatitude(), fromLocation.getLongitude());
        LatLng dropOffLatLng = new LatLng(toLocation.getLatitude(), toLocation.getLongitude());
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(pickUpLatLng)
                .include(dropOffLatLng).build();
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, MAP_WIDTH, MAP_HEIGTH, MAP_PADDING));
        mMap.setLatLngBoundsForCameraTarget(bounds);
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });

        // Both marker icons are resized to a square of the map_marker_size dimension. The plain
        // marker is used for pick-up and the drop-off icon for drop-off.
        Bitmap bitmap = ImageUtility.resizeBitmap(R.drawable.map_marker, (int) getContext().getResources().getDimension(R.dimen.map_marker_size),
                (int) getContext().getResources().getDimension(R.dimen.map_marker_size), getContext());
        Bitmap dropOffBitmap = ImageUtility.resizeBitmap(R.drawable.icon_dropoff_marker,
                (int) getContext().getResources().getDimension(R.dimen.map_marker_size),
                (int) getContext().getResources().getDimension(R.dimen.map_marker_size), getContext());

        addMarker(pickUpLatLng, bitmap);
        addMarker(dropOffLatLng, dropOffBitmap);
        checkForAirport(fromLocation, toLocation);
    }

    /**
     * Directions are requested with "lat,lng" strings, except where a location's name contains
     * "airport" in any letter case. In that case its address text is sent instead, so a location
     * named "City Airport" is routed by address.
     */
    private void checkForAirport(LocationM fromLocation, LocationM toLocation) {
        String fromString = getStringFromLatLng(
                new LatLng(fromLocation.getLatitude(), fromLocation.getLongitude())
        );
        String toString = getStringFromLatLng(
                new LatLng(toLocation.getLatitude(), toLocation.getLongitude())
        );

        if (fromLocation.getName().toLowerCase().contains("airport")) {
            fromString = fromLocation.getAddress();
        }
        if (toLocation.getName().toLowerCase().contains("airport")) {
            toString = toLocation.getAddress();
        }
        getDirectionPoints(fromString, toString);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (mCurrentBooking != null) {
            updateMap(mCurrentBooking.getFromLocation(), mCurrentBooking.getToLocation());
        } else {
            LocationM toLocation =
                    new LocationM("", mBookingStatusModel.getToLatitude(),
                            mBookingStatusModel.getToLongitude(), "");
            LocationM fromLocation = new LocationM("", mBookingStatusModel.getFromLatitude(),
                    mBookingStatusModel.getFromLongitude(), "");
            updateMap(fromLocation, toLocation);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(ACTION_BAR_TITLE);
    }

    /**
     * Joins the coordinates with a comma, e.g. latitude 40.5 and longitude -73.25 become
     * "40.5,-73.25".
     */
    private String getStringFromLatLng(LatLng latLng) {
        return latLng.latitude + "," + latLng.longitude;
    }

    /**
     * Sends the coordinates as strings with an empty key and all three flags set. The reply is
     * parsed and drawn the same way as in the String overload.
     */
    private void getDirectionPoints(LatLng from_LatLng, LatLng to_LatLng) {
        Call<ResponseBody> call = mApiClient.getMapsPoints(
                getStringFromLatLng(from_LatLng), getStringFromLatLng(to_LatLng),
                "", true, true, true);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    JSONObject jsonResponse = new JSONObject(response.body().string());
                    LogHelper.informationLog(jsonResponse.toString());
                    List<List<HashMap<String, String>>> list = new DirectionJsonParser().parse(jsonResponse);
                    drawPath(list);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Called from checkForAirport. It sends the key from string resources with the flags false,
     * false, true. A non-2xx reply or invalid JSON is only logged, and network failures are
     * ignored, so in those cases no route appears.
     */
    private void getDirectionPoints(String from_LatLng, String to_LatLng) {
        String googleKey = getContext().getResources().getString(R.string.google_maps_key_live);
        Call<ResponseBody> call = mApiClient.getMapsPoints(from_LatLng, to_LatLng,
                googleKey, false, false, true);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (!response.isSuccessful()) throw new IOException(response.message());
                    JSONObject jsonResponse = new JSONObject(response.body().string());
                    LogHelper.informationLog(jsonResponse.toString());
                    List<List<HashMap<String, String>>> list = new DirectionJsonParser().parse(jsonResponse);
                    drawPath(list);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Each route is a list of maps holding "lat" and "lng" strings. A polyline is built per route,
     * but lineOptions is reassigned on each pass, so only the last route is added, 10 px wide and
     * blue. For an empty route list lineOptions stays null.
     */
    public void drawPath(List<List<HashMap<String, String>>> routes) {
        ArrayList<LatLng> points;
        PolylineOptions lineOptions = null;
        MarkerOptions markerOptions = new MarkerOptions();

        for (int i = 0; i < routes.size(); i++) {
            points = new ArrayList<>();
            lineOptions = new PolylineOptions();

            List<HashMap<String, String>> path = routes.get(i);
            for (int j = 0; j < path.size(); j++) {
                HashMap<String, String> point = path.get(j);

                // A point missing "lat" or "lng" makes parseDouble throw. That exception is not
                // caught by the JSON handling in the callbacks.
                double lat = Double.parseDouble(point.get("lat"));
                double lng = Double.parseDouble(point.get("lng"));
                LatLng position = new LatLng(lat, lng);

                points.add(position);
            }
            lineOptions.addAll(points);
            lineOptions.width(10);
            lineOptions.color(Color.BLUE);
        }
        // No routes returned: nothing to draw
        if (lineOptions != null) {
            mMap.addPolyline(lineOptions);
        }
    }

    /**
     * A flat marker lies against the map surface, so it rotates and tilts with the map instead of
     * always facing the screen.
     */
    private void addMarker(LatLng latLng, Bitmap bitmap) {
        mMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .position(latLng)
                .flat(true));
    }

}
