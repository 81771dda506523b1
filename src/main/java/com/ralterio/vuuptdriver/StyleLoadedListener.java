package com.ralterio.vuuptdriver;

import android.graphics.drawable.Drawable;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.ralterio.vuuptdriver.entidades.Servico;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the map content after the style loads. Calls run in order: service pins, driver pin
 * request, moving pin, route, camera, then the navigation buttons.
 */
class StyleLoadedListener implements Style.OnStyleLoaded {
    final MapReadyCallback callback;
    final GeoJsonSource startSource;
    final MapboxMap map;

    StyleLoadedListener(MapReadyCallback callback, GeoJsonSource startSource, MapboxMap map) {
        this.callback = callback;
        this.startSource = startSource;
        this.map = map;
    }

    @Override
    public void onStyleLoaded(Style style) {
        // Stored first, so onEvento can add route sources to this style.

        /* mostra todos os serviços no mapa, e monta a lista de rotas */

        callback.activity.style = style;

        List<Drawable> places = callback.activity.buildMarkerDrawables(callback.listaServicos, R.drawable.marker_icon_blue_5);
        ArrayList<GeoJsonSource> geoJsonSources = callback.activity.buildGeoJsonSources(callback.listaServicos);

        // Service pins go in before addMovingPin, whose layer is added on top and so stays above
        // them.
        callback.activity.addServiceLayers(geoJsonSources, places, style);

        // solicita a localização de GPS para adicionar o objeto do agente no mapa
        callback.activity.waitForLocationAndAddAgent(style, callback.activity.toLatLngList(callback.listaServicos));

        /* adiciona o pin do ponto de inicio */
        callback.activity.addMovingPin(startSource, style);

        // This route runs through all services and is requested alongside the
        // driver-to-first-service route.
        callback.activity.requestRoute(callback.activity.toLatLngList(callback.listaServicos));

        /* faz o zoom para que apareça todos os pontos na tela */
        callback.activity.zoomToPoints(callback.activity.toLatLngList(callback.listaServicos), this.map);

        /* define o primeiro serviço ao carregar o mapa */
        callback.activity.currentIndex = 0;

        /* botões de navegação entre os serviços */
        callback.activity.previousButton = callback.activity.findViewById(R.id.button_previous);
        callback.activity.nextButton = callback.activity.findViewById(R.id.button_next);
        callback.activity.overviewButton = callback.activity.findViewById(R.id.button_overview);
        callback.activity.overviewButton.setText(R.string.zoomtoall);
        callback.activity.overviewActive = true;

        // verifica se este botão foi pressionado para mudar para o proximo servico da lista
        callback.activity.nextButton.setOnClickListener(new NextStopListener(this, geoJsonSources));


        callback.activity.previousButton.setOnClickListener(new PreviousStopListener(this));

        // verifica qual o status do serviço e define para a qual dele começar, ao iniciar a rota.
        int countStatus = 0;

        // countStatus becomes the index of the first on_route or arrived service, or the list size
        // when there is none.
        for (Servico servico : callback.listaServicos) {
            /* verifica a posição da array */
            if(servico.getStatus().equals("on_route") || servico.getStatus().equals("arrived")){
                break;
            }
            countStatus++;
        }

        // Replays NextStopListener clicks so the index, pin, card and camera all agree. Example:
        // accepted, accepted, on_route gives two clicks and index 2.
        if(countStatus > 0 && countStatus < callback.listaServicos.size()){
            // muda até o próximo serviço que é o certo e salva a variável de index
            while(countStatus > 0){
                callback.activity.nextButton.performClick();
                countStatus--;
            }
        }

        callback.activity.overviewButton.setOnClickListener(new OverviewToggleListener(this));

    }

}
