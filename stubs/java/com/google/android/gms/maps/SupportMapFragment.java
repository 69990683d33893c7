// Stand-in for com.google.android.gms.maps.SupportMapFragment of Google Play services maps (not on
// Maven Central): a support-library fragment, used from <fragment class=...> in layouts, whose view
// is the stand-in map (MapCanvas) of its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    /**
     * The map, made on first use; null while the fragment has no activity yet.
     */
    public GoogleMap getMap() {
        if (map == null && getActivity() != null) {
            map = new GoogleMap(getActivity());
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapCanvas(inflater.getContext(), getMap());
    }
}
