/*
 * Scans QR codes with the back camera and closes itself once the same code has been confirmed over
 * three reads; a code that carries a route id also triggers a server route assignment. onCreate
 * requests the camera provider asynchronously and builds an ML Kit scanner. When the provider is
 * ready, bindCamera attaches a preview and a 640x480 analysis stream to the activity's lifecycle.
 * Each frame goes to the scanner, and the result callbacks keep two confirmation slots, firstCode
 * and secondCode, across frames. Every frame is closed when its scan task completes, so the next
 * one can be delivered.
 */
package com.ralterio.vuuptdriver.extras;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.Image;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.api.ApiConnector;
import app.api.AppUtils;

import com.ralterio.vuuptdriver.R;

import java.util.List;
import java.util.concurrent.ExecutionException;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;

import com.google.mlkit.vision.barcode.common.Barcode;

import com.google.mlkit.vision.common.InputImage;

import com.google.common.util.concurrent.ListenableFuture;

public class ReadQRCode extends AppCompatActivity {
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private Context appContext;
    private PreviewView previewView;
    private BarcodeScanner barcodeScanner;

    /**
     * Confirmation slots for the most recent reads, where null means empty. Only the main-thread
     * analyzer callbacks read and write them.
     */
    private String firstCode = null;
    private String secondCode = null;

    private void bindCamera(ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder().build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // KEEP_ONLY_LATEST drops frames that arrive while one is still open, so each frame must be
        // closed before the analyzer receives another. The 640x480 size is a target, and CameraX
        // may choose the closest size the camera supports.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setTargetResolution(new Size(640, 480))
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();



        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();


        // Binding to this activity lets the camera start and stop with the activity's lifecycle,
        // so finishing the activity releases it without an explicit unbind.
        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);

        // The analyzer runs on the main executor, and Play Services task listeners also run on the
        // main thread by default, so the confirmation slots are never touched from two threads at
        // once.
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this), new ImageAnalysis.Analyzer() {
            @Override
            public void analyze(@NonNull ImageProxy imageProxy) {



                // getImage is an experimental CameraX call that needs an opt-in, which is why the
                // lint error is suppressed. It may return null.
                @SuppressLint("UnsafeOptInUsageError") Image mediaImage = imageProxy.getImage();

                InputImage inputImage = null;
                if (mediaImage != null) {
                    // The rotation tells ML Kit how the frame is turned relative to upright, so
                    // codes are found whatever the device orientation.
                    inputImage = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
                }

                barcodeScanner.process(inputImage)
                        .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                            @Override
                            public void onSuccess(List<Barcode> barcodes) {
                                // An empty list means no QR code was found in this frame, and the
                                // confirmation slots are left untouched.
                                if (barcodes.size() > 0) {
                                    // When several codes are in view, only the first one reported
                                    // is used.
                                    Barcode barcode = barcodes.get(0);
                                    String code = barcode.getRawValue();

                                    // The same code must be read three times in a row before it is accepted
                                    if (firstCode == null) {
                                        firstCode = code;
                                        return;
                                    }

                                    if (secondCode == null) {
                                        secondCode = code;
                                        return;
                                    }

                                    // Once both slots are filled, a read is accepted only if it
                                    // equals both of them. For example, reads A, B, B first fill
                                    // the slots with A and B. The third read, B, does not match A,
                                    // so the slots become B and empty. Two more reads of B then
                                    // fill the second slot and pass this check.
                                    if (firstCode.equals(code) && secondCode.equals(code)) {
                                        // Any code confirmed this way ends the scan, but only one
                                        // containing "route" with more than two colon-separated
                                        // fields starts an assignment.
                                        if (code.contains("route") && code.split(":").length > 2) {
                                            // Needs at least three colon-separated fields and
                                            // takes the third as the route id, e.g. "x:route:42"
                                            // gives "42".
                                            String[] parts = code.split(":");
                                            final String routeId = parts[2];
                                            // The network call gets its own thread because this
                                            // callback runs on the main thread. The activity
                                            // finishes without waiting for the call, which uses
                                            // the activity stored in appContext.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ApiConnector api = new ApiConnector(appContext);
                                                    api.assignRoute(routeId);
                                                }
                                            }).start();
                                        }

                                        imageProxy.close();
                                        mediaImage.close();
                                        barcodeScanner.close();

                                        AppUtils.playSound(ReadQRCode.this, R.raw.code_applied);
                                        finish();
                                    } else {
                                        // A mismatch restarts confirmation, with this read taking
                                        // the first slot.
                                        firstCode = code;
                                        secondCode = null;
                                        Log.d("ReadQRCode", "onSuccess: xxx ZERANDO - " + code);
                                    }
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d("ReadQRCode", "onFailure: xxx " + e.getLocalizedMessage());
                            }
                        })
                        .addOnCompleteListener(new OnCompleteListener<List<Barcode>>() {
                            @Override
                            public void onComplete(@NonNull Task<List<Barcode>> task) {
                                // Runs after either success or failure and releases the frame, so
                                // KEEP_ONLY_LATEST can deliver the next one.
                                imageProxy.close();
                                mediaImage.close();
                            }
                        });


            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_qrcode);

        previewView = findViewById(R.id.preview);

        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        appContext = this;

        // The listener runs on the main-thread executor because CameraX requires bindToLifecycle
        // to be called on the main thread.
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

                    bindCamera(cameraProvider);

                } catch (ExecutionException | InterruptedException e) {
                    // If the provider cannot be obtained, an error toast is shown and the activity
                    // ends with result code 19.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_1), Toast.LENGTH_LONG).show();
                    setResult(19);
                    finish();
                }
            }
        }, ContextCompat.getMainExecutor(this));

        // Limiting the scanner to QR codes means other barcode formats in view are never reported.
        barcodeScanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE).build());
    }
}
