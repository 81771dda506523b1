// Stand-in for the gallery picker's Image (com.github.nguyenhoanglam:ImagePicker, not served): a picked
// image, copied into a file.
package com.nguyenhoanglam.imagepicker.model;

public class Image {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
