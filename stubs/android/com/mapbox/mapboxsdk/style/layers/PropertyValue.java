// Stand-in for the Mapbox Maps SDK com.mapbox.mapboxsdk.style.layers.PropertyValue: one named layer property.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {
    public final String name;
    public final T value;

    PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }
}
