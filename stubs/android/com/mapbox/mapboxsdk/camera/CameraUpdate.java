// Stand-in for the Mapbox Maps SDK com.mapbox.mapboxsdk.camera.CameraUpdate: a move to a point or onto bounds.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class CameraUpdate {
    public final LatLng target;
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLng target, LatLngBounds bounds, int padding) {
        this.target = target;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** A point keeps the zoom; bounds centre the camera on them (no viewport to fit a zoom to). */
    public CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(bounds == null ? target : bounds.getCenter(), current == null ? 0 : current.zoom);
    }
}
