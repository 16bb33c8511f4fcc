/*
 * Sends GPS points through AsynTaskSnapToRoad with the shared GeoApiContext and feeds the snapped
 * results into AnimationHelper. The list overload turns each snapped point into an AnimationModel
 * on the helper's queue, spreading a seven-second budget over the batch. It starts animation only
 * when none is running and more than two models are waiting. The single-point overload skips the
 * queue and moves the car marker straight to the snapped position.
 */
package com.dd.catablackcar.helpers;

import android.content.Context;

import com.dd.catablackcar.listeners.IAfterSnapToRoad;
import com.dd.catablackcar.logical.AsynTaskSnapToRoad;
import com.dd.catablackcar.models.AnimationModel;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.GeoApiContext;
import com.google.maps.android.SphericalUtil;
import com.google.maps.model.SnappedPoint;

import java.util.ArrayList;
import java.util.List;

public class RoadApiHelper {

    private AnimationHelper mAnimator;
    private Context mCtx;
    private GeoApiContext geoApiContext;

    public RoadApiHelper(AnimationHelper pAnimationHelper, Context pContext,
                         GeoApiContext pGeoApiContext) {
        this.mAnimator = pAnimationHelper;
        this.mCtx = pContext;
        this.geoApiContext = pGeoApiContext;
    }

    /**
     * An empty list starts no request, and the callback returns early when the snap result is
     * null.
     */
    public void callRoadApi(List<LatLng> points) {
        if (points.size() > 0) {
            new AsynTaskSnapToRoad(points, geoApiContext, mCtx,
                    new IAfterSnapToRoad() {
                        @Override
                        public void afterSnappedPoints(List<SnappedPoint> snappedPoints) {
                            if (snappedPoints == null)
                                return;
                            LatLng[] finalResponse = new LatLng[snappedPoints.size()];
                            int i = 0;
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            Double totalDistance = 0.0;
                            // Each point's share of seven seconds, in milliseconds; for example,
                            // 14 snapped points give 7.0 / 14 * 1000 = 500.
                            long time = (long) (7.0 / snappedPoints.size() * 1000.00);
                            LogHelper.debugLog("Time in seconds-->" + time);
                            long PendingTime = 0;
                            long Distance = 0;
                            for (SnappedPoint point : snappedPoints) {
                                finalResponse[i] = new LatLng(point.location.lat, point.location.lng);
                                // Time carried over from points that did not move is halved at
                                // each step. Trace with time 500: point 0 has Distance 0, so it
                                // gets duration 0 and carries 500. At point 1 the carry becomes
                                // 250, and if the point lies 30 m away its model lasts 750 ms and
                                // the carry resets.
                                PendingTime /= 2;
                                if (i > 0) {
                                    totalDistance += SphericalUtil.computeDistanceBetween(finalResponse[i - 1], finalResponse[i]);
                                    // Truncated to whole meters, so a hop under 1 m counts as no
                                    // movement and its time is carried forward.
                                    Distance = (long) SphericalUtil.computeDistanceBetween(finalResponse[i - 1], finalResponse[i]);
                                }
                                AnimationModel mModel;
                                if (Distance > 0) {
                                    mModel = new AnimationModel(finalResponse[i], PendingTime + time);
                                    PendingTime = 0;
                                } else {
                                    mModel = new AnimationModel(finalResponse[i], 0);
                                    PendingTime += time;
                                }
                                mAnimator.getmAnimateQueue().add(mModel);
                                builder.include(finalResponse[i]);
                                i++;
                            }
                            // element() peeks at the head of the queue without removing it and
                            // passes it to animateMarker.
                            if (!mAnimator.isAnimationRunning() && mAnimator.getmAnimateQueue().size() > 2) {
                                mAnimator.animateMarker(mAnimator.getmAnimateQueue().element());
                            }
                        }
                    }).execute();

        }
    }
    
    public void callRoadApi(LatLng points) {
        if (points!=null) {
           List<LatLng> setPoints=new ArrayList<>();
            setPoints.add(points);
            new AsynTaskSnapToRoad(setPoints, geoApiContext, mCtx,
                    new IAfterSnapToRoad() {
                        @Override
                        public void afterSnappedPoints(List<SnappedPoint> snappedPoints) {
                            if (snappedPoints == null || snappedPoints.isEmpty()) {
                                return;
                            }
                            LatLng[] finalResponse = new LatLng[snappedPoints.size()];

                            // Each snapped point overwrites index 0, so the last snapped point is
                            // the one used.
                            for (SnappedPoint point : snappedPoints) {
                                finalResponse[0] = new LatLng(point.location.lat, point.location.lng);
                            }
                            mAnimator.getmCarMarker().setPosition(finalResponse[0]);
                            // Rotation is set to a fixed 45 degrees whatever the direction of
                            // travel.
                            mAnimator.getmCarMarker().setRotation(45);

                        }
                    }).execute();

        }
    }
}
