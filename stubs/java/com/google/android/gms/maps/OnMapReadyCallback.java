// Stand-in for the Google Maps Android SDK (the real one needs Google Play services and draws map
// tiles): told when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
