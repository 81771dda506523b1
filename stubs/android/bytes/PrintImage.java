// Stand-in for the Bluetooth thermal printer library's image printable (bytes.PrintImage): font (ESC M) and
// alignment (ESC a), then the bitmap as the printer profile's image converter renders it, then a line feed.
package bytes;

import android.graphics.Bitmap;

import app.bytes.ByteListProvider;

import java.util.Arrays;

public class PrintImage {
    public static class Builder {
        private final Bitmap bitmap;
        private int font, alignment;

        public Builder(Bitmap bitmap) { this.bitmap = bitmap; }

        public Builder font(int font) { this.font = font; return this; }

        public Builder alignment(int alignment) { this.alignment = alignment; return this; }

        public ByteListProvider build() {
            return request -> Arrays.asList(new byte[]{0x1B, 'M', (byte) font}, new byte[]{0x1B, 'a', (byte) alignment},
                    request.images.toRaster(bitmap), new byte[]{'\n'});
        }
    }
}
