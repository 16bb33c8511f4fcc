/*
 * Moves a map car marker through a queue of destination points, one smooth leg at a time.
 * animateMarker runs a linear ValueAnimator from the marker's current position to one
 * AnimationModel point. When that leg ends, it removes the queue head and starts the new head, so
 * the model being animated must be the queue head. Callers fill the queue through getmAnimateQueue
 * and use isAnimationRunning to decide whether to start the first leg themselves.
 */
package com.dd.catablackcar.helpers;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import com.dd.catablackcar.models.AnimationModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

public class AnimationHelper {

    /**
     * Set when a leg starts and cleared when it ends; it stays false if the marker is null,
     * because then nothing starts.
     */
    private boolean isAnimationRunning = false;
    /**
     * Pending legs; the head is the leg in progress and is removed only after that leg finishes.
     */
    private Queue<AnimationModel> mAnimateQueue = new LinkedList<>();
    private Context mCtx;
    private Marker mCarMarker;
    private GoogleMap mMap;

    public AnimationHelper(Context ctx, Marker carMarker, GoogleMap map) {
        mCtx = ctx;
        mCarMarker = carMarker;
        this.mMap = map;
    }

    public void setmCarMarker(Marker mCarMarker) {
        this.mCarMarker = mCarMarker;
    }

    /**
     * To animate car marker to destination position
     */
    void animateMarker(final AnimationModel destination) {
        if (mCarMarker != null) {
            isAnimationRunning = true;
            // Captured once so every frame interpolates from the same start, not from the marker's
            // already moved position.
            final LatLng startPosition = mCarMarker.getPosition();
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            // Passed straight to setDuration, which ValueAnimator counts in milliseconds.
            valueAnimator.setDuration(destination.getAnimationDurationInSeconds());
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            try {
                                float animatedFraction = animation.getAnimatedFraction();
                                LatLng newPosition = SphericalUtil.interpolate(
                                        startPosition, destination.getAnimatePoint(), animatedFraction);
                                // The heading runs from the fixed start to the target, so it is
                                // the same on every frame; a zero heading, as when start and
                                // target coincide, keeps the previous rotation.
                                double heading = SphericalUtil.computeHeading(startPosition, destination.getAnimatePoint());
                                if (heading != 0d)
                                    mCarMarker.setRotation((float) heading);

                                mCarMarker.setPosition(newPosition);
                            } catch (Exception ex) {
                                // marker update failures are ignored
                            }
                        }
                    });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // Cleared before chaining, then set again at once if another leg follows.
                    isAnimationRunning = false;
                    if (!mAnimateQueue.isEmpty())
                        mAnimateQueue.remove();

                    if (!mAnimateQueue.isEmpty()) {
                        // element() peeks without removing, so this leg stays at the head until
                        // its own end callback removes it.
                        animateMarker(mAnimateQueue.element());
                    } else
                        Log.e("POC", "animation end at " + new Date().toString());
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.start();
        }
    }


    boolean isAnimationRunning() {
        return isAnimationRunning;
    }

    Queue<AnimationModel> getmAnimateQueue() {
        return mAnimateQueue;
    }

    public Marker getmCarMarker() {
        return mCarMarker;
    }
}
