// Stand-in for CameraX's ImageCapture (androidx.camera:camera-core): a picture is the camera stand-in's
// frame (see FrameSource) as one JPEG plane.
package androidx.camera.core;

import android.util.Size;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        boolean bound = camera != null;
        executor.execute(() -> {
            if (!bound) {
                callback.onError(new ImageCaptureException(4, "Not bound to a camera", null));
                return;
            }
            byte[] jpeg;
            try {
                jpeg = FrameSource.jpeg();
            } catch (RuntimeException e) {
                callback.onError(new ImageCaptureException(2, "Capture failed", e));
                return;
            }
            callback.onCaptureSuccess(FrameSource.proxy(null, ByteBuffer.wrap(jpeg), null));
        });
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public static final class Builder {
        /**
         * The target resolution and the capture mode are ignored in this stub, unlike CameraX,
         * which applies them. A picture has the size of FrameSource's frame.
         */
        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
