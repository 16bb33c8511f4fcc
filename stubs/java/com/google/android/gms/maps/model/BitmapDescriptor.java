// Stand-in for the Google Maps Android SDK (the real one needs Google Play services and draws map
// tiles): a marker image, kept as what it was made from (a resource id or a bitmap; neither for the
// default marker).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
