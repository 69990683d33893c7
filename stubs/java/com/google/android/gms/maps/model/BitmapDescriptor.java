// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Play services maps (not
// on Maven Central): the drawable a marker is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
