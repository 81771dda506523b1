/*
 * Switches the camera between the selected service and all services, using overviewActive on the
 * activity as the current mode. StyleLoadedListener starts that mode as true, with the button
 * labelled for zooming to all.
 */
package com.ralterio.vuuptdriver;

import android.view.View;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;

class OverviewToggleListener implements View.OnClickListener {
    final StyleLoadedListener styleLoadedListener;

    OverviewToggleListener(StyleLoadedListener styleLoadedListener) {
        this.styleLoadedListener = styleLoadedListener;
    }

    @Override
    public void onClick(View v) {
        // While the overview is showing, a tap centres on the service at currentIndex and relabels
        // the button so the next tap returns to the overview.
        if(styleLoadedListener.callback.activity.overviewActive){
            styleLoadedListener.callback.activity.overviewButton.setText(R.string.overview);
            LatLng latLngPointFocusServico = new LatLng(
                    Double.valueOf(styleLoadedListener.callback.listaServicos.get(styleLoadedListener.callback.activity.currentIndex).getLatitude()),
                    Double.valueOf(styleLoadedListener.callback.listaServicos.get(styleLoadedListener.callback.activity.currentIndex).getLongitude())
            );

            styleLoadedListener.map.animateCamera(CameraUpdateFactory.newLatLng(latLngPointFocusServico));
            styleLoadedListener.callback.activity.overviewActive = false;
        }else{
            styleLoadedListener.callback.activity.overviewButton.setText(R.string.zoomtoall);
            // With one service the camera does not move, but the label and flag still switch. As
            // when the map opens, zoomToPoints leaves out the 0,0 entries.
            if(styleLoadedListener.callback.listaServicos.size() > 1) {
                styleLoadedListener.callback.activity.zoomToPoints(styleLoadedListener.callback.activity.toLatLngList(styleLoadedListener.callback.listaServicos), styleLoadedListener.map);
            }
            styleLoadedListener.callback.activity.overviewActive = true;
        }
    }
}
