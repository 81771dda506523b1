/*
 * Decides, across frames, when a scanned code is shown for confirmation. It keeps its state in the
 * currentCode, firstCode and secondCode fields of AddBarcodeMlkit, and both format branches follow
 * the same sequence.
 */
package com.ralterio.vuuptdriver.servicos;

import android.media.Image;

import androidx.camera.core.ImageProxy;

import app.api.AppUtils;

import com.ralterio.vuuptdriver.R;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

/**
 * Result callback for one analysed frame. Only the first detected code is considered. isBarcode
 * accepts every format except QR codes, and otherwise only QR codes are accepted.
 */
class ScanResultListener implements OnSuccessListener<List<Barcode>> {
    final BarcodeAnalyzer analyzer;
    final ImageProxy imageProxy;
    final Image image;
    ScanResultListener(BarcodeAnalyzer analyzer, ImageProxy imageProxy, Image image) {
        this.analyzer = analyzer;
        this.imageProxy = imageProxy;
        this.image = image;
    }
    @Override
    public void onSuccess(List<Barcode> barcodes) {
        if(analyzer.mlkit.isBarcode) {
            // Frames with no code, or whose first code has the wrong format, leave the state
            // unchanged.
            if(barcodes.size() > 0 && (barcodes.get(0).getFormat() != Barcode.FORMAT_QR_CODE) ) {
                analyzer.mlkit.currentCode = barcodes.get(0).getRawValue();
                // The first accepted read fills firstCode and the second fills secondCode without
                // any comparison. Only the third read compares: X, X, X opens the dialog, while X,
                // Y, X leaves firstCode at X and clears secondCode.
                if (analyzer.mlkit.firstCode == null) analyzer.mlkit.firstCode = analyzer.mlkit.currentCode;
                else if (analyzer.mlkit.secondCode == null) analyzer.mlkit.secondCode = analyzer.mlkit.currentCode;
                else {
                    // On a match, the frame is closed, unbindAll stops further frames, a sound
                    // plays and the dialog opens. firstCode and secondCode keep the matched code,
                    // so once the camera is rebound, a single read of the same code opens the
                    // dialog again.
                    if (analyzer.mlkit.firstCode.equals(analyzer.mlkit.currentCode) && analyzer.mlkit.secondCode.equals(analyzer.mlkit.currentCode)) {
                        imageProxy.close();
                        image.close();
                        analyzer.cameraProvider.unbindAll();
                        AppUtils.playSound(analyzer.mlkit, R.raw.successfully_received);
                        analyzer.mlkit.showConfirmDialog(analyzer.cameraProvider, analyzer.cameraSelector, analyzer.preview, analyzer.imageAnalysis);
                    }
                    else
                    {
                        // A mismatch restarts the count, with this read as the new first code.
                        analyzer.mlkit.firstCode = analyzer.mlkit.currentCode;
                        analyzer.mlkit.secondCode = null;
                    }
                }
            }
        }
        else {
            // QR branch: the same sequence as above, applied only to QR codes.
            if(barcodes.size() > 0 && (barcodes.get(0).getFormat() == Barcode.FORMAT_QR_CODE) ) {
                analyzer.mlkit.currentCode = barcodes.get(0).getRawValue();
                if (analyzer.mlkit.firstCode == null) analyzer.mlkit.firstCode = analyzer.mlkit.currentCode;
                else if (analyzer.mlkit.secondCode == null) analyzer.mlkit.secondCode = analyzer.mlkit.currentCode;
                else {
                    if (analyzer.mlkit.firstCode.equals(analyzer.mlkit.currentCode) && analyzer.mlkit.secondCode.equals(analyzer.mlkit.currentCode)) {
                        imageProxy.close();
                        image.close();
                        analyzer.cameraProvider.unbindAll();
                        AppUtils.playSound(analyzer.mlkit, R.raw.successfully_received);
                        analyzer.mlkit.showConfirmDialog(analyzer.cameraProvider, analyzer.cameraSelector, analyzer.preview, analyzer.imageAnalysis);
                    }
                    else
                    {
                        analyzer.mlkit.firstCode = analyzer.mlkit.currentCode;
                        analyzer.mlkit.secondCode = null;
                    }
                }
            }

        }
    }
}
