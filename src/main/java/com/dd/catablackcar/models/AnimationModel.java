/*
 * Holds one map point for an animation step, with speed, distance and duration values. Each of the
 * three constructors fills a different subset of the fields, and any field a constructor leaves
 * unset reads back as 0. Only the distance-and-speed constructor derives the duration itself.
 */
package com.dd.catablackcar.models;

import com.google.android.gms.maps.model.LatLng;

public class AnimationModel {

    private LatLng animatePoint;
    private double avgSpeed;
    private long animationDurationInSeconds;
    private long distanceToNextPoint;


    public AnimationModel(LatLng animatePoint, double avgSpeed) {
        this.animatePoint = animatePoint;
        this.avgSpeed = avgSpeed;
    }

    public AnimationModel(LatLng animatePoint, double avgSpeed, long distanceToNextPoint) {
        this.animatePoint = animatePoint;
        this.avgSpeed = avgSpeed;
        this.distanceToNextPoint = distanceToNextPoint;
        // Duration is distance divided by speed, truncated toward zero: a distance of 250 at speed
        // 12.0 gives 20.83, stored as 20. A speed of 0 gives Infinity, which the long cast turns
        // into Long.MAX_VALUE.
        animationDurationInSeconds = (long) (distanceToNextPoint / avgSpeed);
    }

    public AnimationModel(LatLng animatePoint, long animationDurationInSeconds) {
        this.animatePoint = animatePoint;
        this.animationDurationInSeconds = animationDurationInSeconds;
    }

    public LatLng getAnimatePoint() {
        return animatePoint;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public long getDistanceToNextPoint() {
        return distanceToNextPoint;
    }

    public long getAnimationDurationInSeconds() {
        return animationDurationInSeconds;
    }
}
