/*
 * Map-ready callback for the service map in the directions dialog. It initializes the Maps SDK,
 * then has showMap mark the service at the listener's position, passing no client.
 */
package app.api;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;

class ServiceMapReadyCallback implements OnMapReadyCallback {

    final DirectionsClickListener directions;

    ServiceMapReadyCallback(DirectionsClickListener d) {
        this.directions = d;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        MapsInitializer.initialize(directions.adapter.context);

        directions.adapter.showMap(map, directions.adapter.servicos.get(directions.position), null);
    }
}
