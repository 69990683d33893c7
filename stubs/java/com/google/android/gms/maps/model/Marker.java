// Stand-in for com.google.android.gms.maps.model.Marker of Google Play services maps (not on Maven
// Central): one marker on the stand-in map, with an id unique on its map.
package com.google.android.gms.maps.model;

public final class Marker {

    /**
     * Told when a marker moves, so the map view can redraw.
     */
    public interface Host {
        void onMarkerChanged(Marker marker);
    }

    private final String id;
    private final Host host;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final int iconResourceId;

    public Marker(String id, MarkerOptions options, Host host) {
        this.id = id;
        this.host = host;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.iconResourceId = options.icon == null ? 0 : options.icon.resourceId;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        host.onMarkerChanged(this);
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * The drawable the marker is drawn with, 0 for none.
     */
    public int getIconResourceId() {
        return iconResourceId;
    }
}
