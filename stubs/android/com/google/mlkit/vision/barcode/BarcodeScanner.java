// Stand-in for ML Kit's BarcodeScanner (com.google.mlkit:barcode-scanning): ML Kit's decoder is native;
// this one hands the frame's luminance (its Y plane) to ZXing (com.google.zxing:core), looking only for
// the formats asked for, and answers with gms Tasks like ML Kit.
package com.google.mlkit.vision.barcode;

import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScanner implements Closeable {
    /** ML Kit's format number of FORMATS[i] is 1 << i. */
    private static final List<BarcodeFormat> FORMATS = Arrays.asList(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.PDF_417, BarcodeFormat.AZTEC);

    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean closed;

    BarcodeScanner(int formats) {
        List<BarcodeFormat> wanted = new ArrayList<>();
        for (int i = 0; i < FORMATS.size(); i++) {
            if (formats == 0 || (formats & 1 << i) != 0) wanted.add(FORMATS.get(i));
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /**
     * The returned Task is already complete, whereas ML Kit decodes in the background and
     * completes the Task later.
     */
    public Task<List<Barcode>> process(InputImage input) {
        if (closed) return Tasks.forException(new IllegalStateException("BarcodeScanner closed"));
        try {
            Image image = input.getMediaImage();
            Image.Plane luma = image.getPlanes()[0];
            ByteBuffer buffer = luma.getBuffer().duplicate();
            buffer.rewind();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            // The frame is read upright at its full width and height, ignoring the rotation ML Kit
            // would apply.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, luma.getRowStride(),
                    data.length / luma.getRowStride(), 0, 0, image.getWidth(), image.getHeight(), false);
            Result result;
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException none) {
                return Tasks.forResult(new ArrayList<>());
            } finally {
                reader.reset();
            }
            // Only one code per frame is reported, while ML Kit returns every code it finds in the
            // image.
            Barcode barcode = new Barcode(1 << FORMATS.indexOf(result.getBarcodeFormat()), result.getText());
            return Tasks.forResult(new ArrayList<>(Collections.singletonList(barcode)));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    @Override
    public void close() {
        closed = true;
    }
}
