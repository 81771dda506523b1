// Stand-in for Google Maps (play-services-maps) com.google.android.gms.maps.MapView: a plain clickable View
// (no renderer) that hands its map to the caller at once; a click on it reaches the map-click listener
// with the camera's target.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    public final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (map.clickListener != null) {
            map.clickListener.onMapClick(map.cameraTarget);
        }
        return true;
    }
}
