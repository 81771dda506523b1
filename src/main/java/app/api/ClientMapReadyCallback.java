package app.api;

import com.google.android.gms.maps.MapsInitializer;
import com.ralterio.vuuptdriver.entidades.Cliente;

class ClientMapReadyCallback implements w3.d_2  {

    final DirectionsClickListener directions;

    final Cliente client;

    ClientMapReadyCallback(DirectionsClickListener d, Cliente c) {
        this.directions = d;
        this.client = c;
    }

    @Override
    public void a(w3.c_2 map) {
        MapsInitializer.a(directions.adapter.context);

        directions.adapter.showMap(map, null, client);
    }
}
