// Stand-in for the Mapbox Maps SDK com.mapbox.mapboxsdk.maps.MapboxMap: keeps the camera and the style the code sets.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;

public class MapboxMap {
    public CameraPosition cameraPosition;
    private Style style;

    public void setCameraPosition(CameraPosition position) {
        cameraPosition = position;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    public void setStyle(String uri, Style.OnStyleLoaded listener) {
        style = new Style(uri);
        listener.onStyleLoaded(style);
    }

    public Style getStyle() {
        return style;
    }
}
