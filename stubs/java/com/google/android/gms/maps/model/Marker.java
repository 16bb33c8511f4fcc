// Stand-in for the Google Maps Android SDK (the real one needs Google Play services and draws map
// tiles): a marker that keeps what was set on it. Nothing is drawn.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.function.Function;

public final class Marker {
    private final Function<Marker, View> infoWindowMaker;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private float rotation;
    private boolean visible = true;
    private Object tag;
    private View infoWindow;
    private boolean infoWindowShown;

    /**
     * Made by the stand-in GoogleMap.addMarker. infoWindowMaker asks the map's InfoWindowAdapter
     * for this marker's window (null when there is no adapter or it gives none).
     */
    public Marker(MarkerOptions options, Function<Marker, View> infoWindowMaker) {
        this.infoWindowMaker = infoWindowMaker;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Asks the map's InfoWindowAdapter (getInfoWindow, then getInfoContents) for the window. As on
     * the real map, with no adapter view a window shows only when the marker has a title.
     */
    public void showInfoWindow() {
        infoWindow = infoWindowMaker.apply(this);
        infoWindowShown = infoWindow != null || title != null;
    }

    public void hideInfoWindow() {
        infoWindow = null;
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
