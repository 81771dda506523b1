/*
 * Map-ready callback for the sender map in the directions dialog. It initializes the Maps SDK with
 * the adapter's context, then has showMap mark the stored client.
 */
package app.api;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.ralterio.vuuptdriver.entidades.Cliente;

class ClientMapReadyCallback implements OnMapReadyCallback  {

    final DirectionsClickListener directions;

    final Cliente client;

    ClientMapReadyCallback(DirectionsClickListener d, Cliente c) {
        this.directions = d;
        this.client = c;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        MapsInitializer.initialize(directions.adapter.context);

        // A null service makes showMap use the client's coordinates.
        directions.adapter.showMap(map, null, client);
    }
}
