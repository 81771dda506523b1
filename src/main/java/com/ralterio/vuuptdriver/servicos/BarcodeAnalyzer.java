package com.ralterio.vuuptdriver.servicos;

import android.media.Image;
import android.util.Log;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;

import d4.d_2;
import d4.e_2;
import d4.i_2;

import java.util.List;

import u6.a_2;

/**
 * Passes each camera frame to the activity's scanner. It holds the provider and use cases so the
 * confirm dialog can rebind them.
 */
class BarcodeAnalyzer implements ImageAnalysis.Analyzer {

     ProcessCameraProvider cameraProvider;
     CameraSelector cameraSelector;
     Preview preview;
     ImageAnalysis imageAnalysis;
     AddBarcodeMlkit mlkit;

    BarcodeAnalyzer(AddBarcodeMlkit barcodeScanner, ProcessCameraProvider cameraProvider, CameraSelector cameraSelector, Preview preview, ImageAnalysis imageAnalysis) {
        this.mlkit = barcodeScanner;
        this.cameraProvider = cameraProvider;
        this.cameraSelector = cameraSelector;
        this.preview = preview;
        this.imageAnalysis = imageAnalysis;
    }

    @Override
    public void analyze(ImageProxy imageProxy) {
        Image mediaImage = imageProxy.K();
        a_2 image = null;
        // If the frame has no backing Image, image stays null and is still passed to the scanner.
        if (mediaImage != null) {
            image = a_2.a(mediaImage, imageProxy.z().d());
        }
        mlkit.barcodeScanner.r0(image)
                .f(new ScanResultListener(BarcodeAnalyzer.this,imageProxy, mediaImage))
                .d(new e_2() {
                    @Override
                    public void onFailure(Exception e) {
                        // Failures are only logged; the read slots in the activity are left
                        // untouched.
                        Log.d("AddBarcodeMlkit", "onFailure: xxx " + e.getLocalizedMessage());
                    }
                })
                .b(new d_2<List<r6.a_2>>() {
                    @Override
                    public void a(i_2<List<r6.a_2>> task) {
                        // CameraX holds back later frames until each ImageProxy is closed.
                        imageProxy.close();
                        mediaImage.close();
                    }
                });

    }
}
