// Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services maps (not on Maven
// Central): holds the markers and the camera position the app sets, and the listeners it registers;
// MapCanvas draws them and turns taps into marker and info window clicks.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<Marker>();
    private int nextMarkerId;
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    private boolean myLocationEnabled;
    InfoWindowAdapter infoWindowAdapter;
    OnInfoWindowClickListener onInfoWindowClickListener;
    OnMarkerClickListener onMarkerClickListener;
    /** The view showing this map, null while none is made. */
    MapCanvas view;

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void onMarkerChanged(Marker marker) {
            redraw();
        }
    };

    GoogleMap(Context context) {
        this.context = context.getApplicationContext();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only the flag is stored: this stub draws no location dot or button, unlike the real map.
        this.myLocationEnabled = enabled;
    }

    /**
     * The device's last known position (GPS first, then network) while the my-location layer is
     * on; null when it is off or nothing is known.
     */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        // The real map returns the location its my-location layer currently shows. This stub
        // instead reads the last known GPS fix, then the network fix, from LocationManager, and
        // returns null on a permission error.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        try {
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public Projection getProjection() {
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        return new Projection(target, zoom, width, height);
    }

    /**
     * Removes every marker and closes an open info window.
     */
    public void clear() {
        markers.clear();
        if (view != null) {
            view.hideInfoWindow();
        }
        redraw();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (nextMarkerId++), options, markerHost);
        markers.add(marker);
        redraw();
        return marker;
    }

    /**
     * Moves at once; the stand-in does not animate.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        redraw();
    }

    private void redraw() {
        if (view != null) {
            view.postInvalidate();
        }
    }
}
