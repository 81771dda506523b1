// Stand-in for the Mapbox Maps SDK com.mapbox.mapboxsdk.maps.Style: keeps images, sources and layers (in draw order).
package com.mapbox.mapboxsdk.maps;

import android.graphics.drawable.Drawable;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {
    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public final String uri;
    public final Map<String, Drawable> images = new LinkedHashMap<>();
    public final Map<String, Source> sources = new LinkedHashMap<>();
    public final List<Layer> layers = new ArrayList<>();

    Style(String uri) {
        this.uri = uri;
    }

    public void addImage(String name, Drawable image) {
        images.put(name, image);
    }

    public void addSource(Source source) {
        // Throws IllegalStateException where the real style throws CannotAddSourceException.
        if (sources.containsKey(source.getId())) {
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String id) {
        return (T) sources.get(id);
    }

    /**
     * A layer id already present is accepted here, while the real style throws
     * CannotAddLayerException for it.
     */
    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    public void addLayerAbove(Layer layer, String above) {
        Layer other = getLayer(above);
        layers.add(other == null ? layers.size() : layers.indexOf(other) + 1, layer);
    }

    public void addLayerBelow(Layer layer, String below) {
        Layer other = getLayer(below);
        layers.add(other == null ? layers.size() : layers.indexOf(other), layer);
    }

    public Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) return layer;
        }
        return null;
    }
}
