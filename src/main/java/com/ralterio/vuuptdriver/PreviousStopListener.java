/*
 * Moves the selection to the previous service on each tap, mirroring NextStopListener. It moves
 * the shared "start-point" pin, refreshes the details card, recentres the camera and shows the
 * no-location card when the new service's latitude is "0". It shares currentIndex with the
 * activity and the other listeners.
 */
package com.ralterio.vuuptdriver;

import android.view.View;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

class PreviousStopListener implements View.OnClickListener {
    final StyleLoadedListener styleLoadedListener;

    PreviousStopListener(StyleLoadedListener styleLoadedListener) {
        this.styleLoadedListener = styleLoadedListener;
    }

    @Override
    public void onClick(View v) {
        // At index 0 the tap does nothing, so the index never goes below the first service.
        if (styleLoadedListener.callback.activity.currentIndex > 0) {
            // The card is hidden first and shown again at the end only when the newly selected
            // service has no location.
            styleLoadedListener.callback.activity.cardView.setVisibility(View.GONE);
            styleLoadedListener.callback.activity.currentIndex--;
            // The source was added under this id by addMovingPin; setGeoJson replaces its single
            // point, so the pin moves without adding layers.
            GeoJsonSource startPointSource = styleLoadedListener.map.getStyle().getSourceAs("start-point");
            startPointSource.setGeoJson(FeatureCollection.fromFeature(Feature.fromGeometry(Point.fromLngLat(
                    Double.valueOf(styleLoadedListener.callback.listaServicos.get(styleLoadedListener.callback.activity.currentIndex).getLongitude()),
                    Double.valueOf(styleLoadedListener.callback.listaServicos.get(styleLoadedListener.callback.activity.currentIndex).getLatitude())
            ))));

            // mostra os detalhes do serviço em questão
            styleLoadedListener.callback.activity.showServiceDetails(styleLoadedListener.callback.listaServicos, styleLoadedListener.callback.activity.currentIndex);

            LatLng latLngPointFocusServico = new LatLng(
                    Double.valueOf(styleLoadedListener.callback.listaServicos.get(styleLoadedListener.callback.activity.currentIndex).getLatitude()),
                    Double.valueOf(styleLoadedListener.callback.listaServicos.get(styleLoadedListener.callback.activity.currentIndex).getLongitude())
            );

            // Only the camera centre changes here; the zoom stays at its current level.
            styleLoadedListener.map.animateCamera(CameraUpdateFactory.newLatLng(latLngPointFocusServico));

            /* analisa se o serviço atual tem localização ou não, para mosrar um card de aviso caso serviço não tenha localização */
            if(styleLoadedListener.callback.listaServicos.get(styleLoadedListener.callback.activity.currentIndex).getLatitude().equals("0")){
                styleLoadedListener.callback.activity.cardView.setVisibility(View.VISIBLE);
            }
        }
    }
}
