/* Stand-in for Google Maps' SupportMapFragment (a map renderer that needs Google Play services on a
 * device): an empty view that hands its GoogleMap stand-in to the caller at once. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Calls back at once; Google Maps calls back later, once the map is ready.
        callback.onMapReady(map);
    }
}
