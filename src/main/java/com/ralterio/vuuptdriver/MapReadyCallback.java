package com.ralterio.vuuptdriver;

import android.view.View;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.ralterio.vuuptdriver.entidades.Servico;

import java.util.List;

/**
 * Runs once the map is ready. It uses the first service for the initial camera and the start pin,
 * fills its card, then loads the streets style.
 */
class MapReadyCallback implements OnMapReadyCallback {
    final MapaDeServicos activity;
    final List<Servico> listaServicos;

    MapReadyCallback(MapaDeServicos activity, List<Servico> listaServicos) {
        this.activity = activity;
        this.listaServicos = listaServicos;
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {

        // "0" is the value onCreate stores for a missing location.
        if(listaServicos.get(0).getLatitude().equals("0")){
            /* a partir do valor 0, entende-se que o serviço não possui localização e o usuario deve ser informado */
            activity.cardView.setVisibility(View.VISIBLE);
        }

        /* altera o foco inicialmente para o primeiro serviço da lista */
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(Float.valueOf(listaServicos.get(0).getLatitude()), Float.valueOf(listaServicos.get(0).getLongitude()))) // Sets the new camera position
                .zoom(11) // Sets the zoom
                .build(); // Creates a CameraPosition from the builder
        // Sets the camera at once; zoomToPoints animates to all services after the style loads.
        mapboxMap.setCameraPosition(position);

        // cria o pin do ponto de inicio
        GeoJsonSource startSource = new GeoJsonSource("start-point", Feature.fromGeometry(Point.fromLngLat(Float.valueOf(listaServicos.get(0).getLongitude()), Float.valueOf(listaServicos.get(0).getLatitude()))));

        // mostra os detalhes do serviço em questão
        activity.showServiceDetails(listaServicos, 0);

        // startSource is only built here. addMovingPin adds it once the style has loaded.
        mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new StyleLoadedListener(this, startSource, mapboxMap));

    }
}
