// Stand-in for Google Maps (play-services-maps) com.google.android.gms.maps.MapsInitializer; nothing to load here.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    public static void initialize(Context context) {
    }
}
