// Part of the CameraX stand-in (no CameraX counterpart): what the camera sees. The system property
// "camera.frame" names an image file (read again for every frame and picture); without it the camera
// sees a plain grey 1280x720 frame. A named file that is missing means there is no camera.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class FrameSource {
    public static final String SETTING = "camera.frame";

    private FrameSource() {
    }

    static Bitmap see() {
        String file = System.getProperty(SETTING);
        if (file == null) {
            Bitmap plain = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
            plain.eraseColor(Color.GRAY);
            return plain;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        if (bitmap == null) throw new IllegalStateException("Camera frame unreadable: " + file);
        return bitmap;
    }

    /** A picture: the frame as JPEG bytes. */
    static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        see().compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** An analysis frame: YUV_420_888, its Y plane the frame's luminance, chroma neutral. */
    static Image yuv() {
        Bitmap bitmap = see();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] y = new byte[w * h];
        for (int i = 0; i < y.length; i++) {
            int p = argb[i];
            y[i] = (byte) ((77 * Color.red(p) + 150 * Color.green(p) + 29 * Color.blue(p)) >> 8);
        }
        byte[] chroma = new byte[(w / 2) * (h / 2)];
        Arrays.fill(chroma, (byte) 128);
        Image.Plane[] planes = {plane(y, w), plane(chroma, w / 2), plane(chroma.clone(), w / 2)};
        long timestamp = System.nanoTime();
        return new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return w; }
            @Override public int getHeight() { return h; }
            @Override public long getTimestamp() { return timestamp; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return planes; }
            @Override public void close() { }
        };
    }

    private static Image.Plane plane(byte[] bytes, int rowStride) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new Image.Plane() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return buffer; }
        };
    }

    /** The ImageProxy of a frame (image) or of a picture (jpeg); onClose runs on the first close. */
    static ImageProxy proxy(Image image, ByteBuffer jpeg, Runnable onClose) {
        return new ImageProxy() {
            private boolean closed;

            @Override public void close() {
                if (closed) return;
                closed = true;
                if (onClose != null) onClose.run();
            }
            @Override public Image getImage() { return image; }
            @Override public ImageInfo getImageInfo() { return () -> 0; }
            @Override public PlaneProxy[] getPlanes() {
                return image == null ? new PlaneProxy[]{() -> jpeg} : new PlaneProxy[0];
            }
        };
    }
}
