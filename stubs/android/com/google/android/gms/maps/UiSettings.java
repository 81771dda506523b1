// Stand-in for Google Maps (play-services-maps) com.google.android.gms.maps.UiSettings.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
