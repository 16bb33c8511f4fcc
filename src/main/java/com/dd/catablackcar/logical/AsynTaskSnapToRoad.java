package com.dd.catablackcar.logical;

import android.content.Context;
import android.os.AsyncTask;

import com.dd.catablackcar.listeners.IAfterSnapToRoad;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.GeoApiContext;
import com.google.maps.RoadsApi;
import com.google.maps.model.SnappedPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the Roads API snap-to-road request off the main thread, one page at a time. The joined
 * result goes to the listener on the main thread.
 */
public class AsynTaskSnapToRoad extends AsyncTask<Void,Void,List<SnappedPoint>> {

    /**
     * This is the largest number of points sent in one request.
     */
    private static final int PAGE_SIZE_LIMIT = 100;

    /**
     * This many points from the end of the previous page are sent again at the start of each later
     * page. It must stay below PAGE_SIZE_LIMIT, or offset never advances and the loop never ends.
     */
    private static final int PAGINATION_OVERLAP = 5;
    List<LatLng> mCapturedLocations;
    GeoApiContext mGeoContext;
    Context mContext;
    IAfterSnapToRoad mAfterSnapToRoad;

    public AsynTaskSnapToRoad(List<LatLng> mCapturedLocations,GeoApiContext geoApiContext,Context context,IAfterSnapToRoad afterSnapToRoad) {

        this.mCapturedLocations = mCapturedLocations;
        this.mContext = context;
        this.mGeoContext = geoApiContext;
        this.mAfterSnapToRoad = afterSnapToRoad;

    }


    @Override
    protected List<SnappedPoint> doInBackground(Void... voids) {
        try {
            return snapToRoads(mGeoContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<SnappedPoint> snappedPoints) {

        // The listener receives null when the request failed.
        mAfterSnapToRoad.afterSnappedPoints(snappedPoints);
        super.onPostExecute(snappedPoints);

    }

    private List<SnappedPoint> snapToRoads(GeoApiContext context) throws Exception {
        List<SnappedPoint> snappedPoints = new ArrayList<>();

        // With 230 points the pages are [0,100), [95,195) and [190,230). An empty list makes no
        // request and returns an empty list.
        int offset = 0;
        while (offset < mCapturedLocations.size()) {
            // Calculate which points to include in this request. We can't exceed the APIs
            // maximum and we want to ensure some overlap so the API can infer a good location for
            // the first few points in each request.
            if (offset > 0) {
                offset -= PAGINATION_OVERLAP;   // Rewind to include some previous points.
            }
            int lowerBound = offset;
            int upperBound = Math.min(offset + PAGE_SIZE_LIMIT, mCapturedLocations.size());

            // Grab the data we need for this page.
            LatLng[] page = mCapturedLocations
                    .subList(lowerBound, upperBound)
                    .toArray(new LatLng[upperBound - lowerBound]);

            // Perform the request. Because we have interpolate=true, we will get extra data points
            // between our originally requested path. To ensure we can concatenate these points, we
            // only start adding once we've hit the first new point (i.e. skip the overlap).
            com.google.maps.model.LatLng[] cvtArray = new com.google.maps.model.LatLng[page.length];
            // The Roads client needs its own LatLng type, so each Android point is copied across.
            for(int i=0;i<page.length;i++) {
                cvtArray[i] = new com.google.maps.model.LatLng(page[i].latitude,page[i].longitude);
            }
            SnappedPoint[] points = RoadsApi.snapToRoads(context, true, cvtArray).await();
            boolean passedOverlap = false;
            // Once passedOverlap turns true it stays true, so interpolated points after the first
            // new point are kept too.
            for (SnappedPoint point : points) {
                if (offset == 0 || point.originalIndex >= PAGINATION_OVERLAP) {
                    passedOverlap = true;
                }
                if (passedOverlap) {
                    snappedPoints.add(point);
                }
            }

            offset = upperBound;
        }

        return snappedPoints;
    }
}
