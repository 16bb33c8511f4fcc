/*
 * Callback that receives a list of Google Maps Roads API SnappedPoint results.
 */
package com.dd.catablackcar.listeners;

import com.google.maps.model.SnappedPoint;

import java.util.List;

public interface IAfterSnapToRoad {
    void afterSnappedPoints(List<SnappedPoint> snappedPoints);
}
