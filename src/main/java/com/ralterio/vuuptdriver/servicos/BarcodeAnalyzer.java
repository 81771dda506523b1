/*
 * Passes each CameraX analysis frame to the activity's ML Kit scanner and releases the frame when
 * detection ends. Success results go to ScanResultListener, failures are only logged, and the
 * completion listener closes the frame in both cases. Because AddBarcodeMlkit uses
 * KEEP_ONLY_LATEST, the next frame arrives only after this one is closed. The provider, selector
 * and use cases are stored only so they can reach showConfirmDialog for rebinding.
 */
package com.ralterio.vuuptdriver.servicos;

import android.media.Image;
import android.util.Log;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

class BarcodeAnalyzer implements ImageAnalysis.Analyzer {

     ProcessCameraProvider cameraProvider;
     CameraSelector cameraSelector;
     Preview preview;
     ImageAnalysis imageAnalysis;
     AddBarcodeMlkit mlkit;

    BarcodeAnalyzer(AddBarcodeMlkit mlkit, ProcessCameraProvider cameraProvider, CameraSelector cameraSelector, Preview preview, ImageAnalysis imageAnalysis) {
        this.mlkit = mlkit;
        this.cameraProvider = cameraProvider;
        this.cameraSelector = cameraSelector;
        this.preview = preview;
        this.imageAnalysis = imageAnalysis;
    }

    @Override
    public void analyze(ImageProxy imageProxy) {
        Image mediaImage = imageProxy.getImage();
        InputImage image = null;
        if (mediaImage != null) {
            // The frame's rotation lets ML Kit read codes whatever the device orientation.
            image = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
        }
        mlkit.barcodeScanner.process(image)
                .addOnSuccessListener(new ScanResultListener(this, imageProxy, mediaImage))
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d("AddBarcodeMlkit", "onFailure: xxx " + e.getLocalizedMessage());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<List<Barcode>>() {
                    @Override
                    public void onComplete(Task<List<Barcode>> task) {
                        // Runs after either success or failure, so every analysed frame is
                        // released and analysis continues with the next one.
                        imageProxy.close();
                        mediaImage.close();
                    }
                });

    }
}
