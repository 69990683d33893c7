// Stand-in for com.google.android.gms.maps.UiSettings of Google Play services maps (not on Maven
// Central). The stand-in map draws no buttons of its own, so the setting is only kept.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }
}
