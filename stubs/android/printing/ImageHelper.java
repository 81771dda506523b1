// Stand-in for the Bluetooth thermal printer library's image converter (printing.ImageHelper): a bitmap
// becomes an ESC/POS raster image (GS v 0), dark pixels printed.
package printing;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageHelper {
    public byte[] toRaster(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight(), row = (width + 7) / 8;
        byte[] out = new byte[8 + row * height];
        byte[] head = {0x1D, 'v', '0', 0, (byte) row, (byte) (row >> 8), (byte) height, (byte) (height >> 8)};
        System.arraycopy(head, 0, out, 0, head.length);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.alpha(c) > 127 && Color.red(c) + Color.green(c) + Color.blue(c) < 384) {
                    out[8 + y * row + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return out;
    }
}
