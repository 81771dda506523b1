// Stand-in for the Mapbox Maps SDK entry point (com.mapbox.mapboxsdk.Mapbox); the real one loads a native renderer.
package com.mapbox.mapboxsdk;

import android.content.Context;

public class Mapbox {
    public static String accessToken;

    public static void getInstance(Context context, String token) {
        accessToken = token;
    }
}
