package app.api;

import com.google.android.gms.maps.MapsInitializer;

class ServiceMapReadyCallback implements w3.d_2 {

    final DirectionsClickListener directions;

    ServiceMapReadyCallback(DirectionsClickListener d) {
        this.directions = d;
    }

    @Override
    public void a(w3.c_2 map) {
        MapsInitializer.a(directions.adapter.context);

        directions.adapter.showMap(map, directions.adapter.servicos.get(directions.position), null);
    }
}
