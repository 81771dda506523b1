// Stand-in for Google Maps (play-services-maps) com.google.android.gms.maps.GoogleMap: keeps the markers,
// camera target, map type and click listener the code sets.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public final List<MarkerOptions> markers = new ArrayList<>();
    public final UiSettings uiSettings = new UiSettings();
    public LatLng cameraTarget;
    public int mapType = MAP_TYPE_NORMAL;
    OnMapClickListener clickListener;

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    /**
     * Sets the target at once, unlike the real GoogleMap, which animates the camera over time.
     */
    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }
}
