// Stand-in for Google Maps (play-services-maps) com.google.android.gms.maps.CameraUpdate: a move to a point.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
