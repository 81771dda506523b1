// Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common): holds the camera frame given to the
// barcode scanner stand-in (which reads it upright: the camera stand-in's frames have rotation 0).
package com.google.mlkit.vision.common;

import android.media.Image;

public class InputImage {
    private final Image mediaImage;

    private InputImage(Image mediaImage) {
        this.mediaImage = mediaImage;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(image);
    }

    public Image getMediaImage() {
        return mediaImage;
    }
}
