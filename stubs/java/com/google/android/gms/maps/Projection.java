// Stand-in for com.google.android.gms.maps.Projection of Google Play services maps (not on Maven
// Central): between positions and screen pixels of the stand-in map view, a flat projection with
// the camera target at the centre of the view and 256 * 2^zoom pixels for 360 degrees.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final LatLng target;
    private final double pixelsPerDegree;
    private final int centerX;
    private final int centerY;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
        this.centerX = width / 2;
        this.centerY = height / 2;
    }

    public Point toScreenLocation(LatLng location) {
        int x = (int) Math.round(centerX + (location.longitude - target.longitude) * pixelsPerDegree);
        // Latitude scales linearly here; the real Mercator projection stretches it more the
        // farther it lies from the equator.
        int y = (int) Math.round(centerY - (location.latitude - target.latitude) * pixelsPerDegree);
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        double longitude = target.longitude + (point.x - centerX) / pixelsPerDegree;
        double latitude = target.latitude - (point.y - centerY) / pixelsPerDegree;
        return new LatLng(latitude, longitude);
    }
}
