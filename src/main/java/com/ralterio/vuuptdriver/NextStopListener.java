/*
 * Moves the selection to the next service on each tap: it moves the shared "start-point" pin,
 * refreshes the details card, recentres the camera and shows the no-location card when needed. It
 * changes currentIndex on the activity, and StyleLoadedListener also drives it through
 * performClick to skip ahead to the first service already under way.
 */
package com.ralterio.vuuptdriver;

import android.view.View;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;

class NextStopListener implements View.OnClickListener {
    final StyleLoadedListener styleLoadedListener;
    /**
     * Used only for its size, which equals the number of services, so the index stops at the last
     * one.
     */
    final ArrayList geoJsonSources;

    NextStopListener(StyleLoadedListener styleLoadedListener, ArrayList geoJsonSources) {
        this.styleLoadedListener = styleLoadedListener;
        this.geoJsonSources = geoJsonSources;
    }

    @Override
    public void onClick(View v) {
        // Example: with three services and index 2, the check 2 < 2 fails, so the tap does
        // nothing.
        if (styleLoadedListener.callback.activity.currentIndex < geoJsonSources.size()-1) {
            // The card is hidden first and shown again at the end only if the new service's
            // latitude is "0".
            styleLoadedListener.callback.activity.cardView.setVisibility(View.GONE);
            styleLoadedListener.callback.activity.currentIndex++;
            // The source was added under this id by addMovingPin; replacing its GeoJSON moves the
            // pin without touching layers.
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

            styleLoadedListener.map.animateCamera(CameraUpdateFactory.newLatLng(latLngPointFocusServico));

            /* analisa se o serviço atual tem localização ou não, para mosrar um card de aviso caso serviço não tenha localização */
            if(styleLoadedListener.callback.listaServicos.get(styleLoadedListener.callback.activity.currentIndex).getLatitude().equals("0")){
                styleLoadedListener.callback.activity.cardView.setVisibility(View.VISIBLE);
            }
        }
    }

}
