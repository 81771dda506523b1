// Stand-in for the document scanner com.scanlibrary.ScanActivity (not served; OpenCV natives): takes one
// picture with the camera (the CameraX stand-in), without cropping, and returns it as a content Uri
// (FileProvider, authority <package>.scanlibrary, cache-path "scans/") in "scannedResult".
package com.scanlibrary;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class ScanActivity extends ComponentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListenableFuture<ProcessCameraProvider> provider = ProcessCameraProvider.getInstance(this);
        provider.addListener(() -> {
            try {
                ImageCapture capture = new ImageCapture.Builder().build();
                provider.get().bindToLifecycle(this, new CameraSelector.Builder().build(), capture);
                // The picture is taken as soon as the camera binds, with no preview and no choice
                // of source. The library's activity lets the user take or pick a picture and
                // adjust the detected page corners before it returns.
                capture.takePicture(ContextCompat.getMainExecutor(this), new ImageCapture.OnImageCapturedCallback() {
                    @Override
                    public void onCaptureSuccess(ImageProxy image) {
                        File file = new File(getCacheDir(), "scans/scan-" + System.currentTimeMillis() + ".jpg");
                        file.getParentFile().mkdirs();
                        try (FileChannel out = new FileOutputStream(file).getChannel()) {
                            out.write(image.getPlanes()[0].getBuffer());
                            setResult(RESULT_OK, new Intent().putExtra("scannedResult",
                                    FileProvider.getUriForFile(ScanActivity.this, getPackageName() + ".scanlibrary", file)));
                        } catch (Exception e) {
                            setResult(RESULT_CANCELED);
                        }
                        image.close();
                        finish();
                    }

                    @Override
                    public void onError(ImageCaptureException exception) {
                        finish();
                    }
                });
            } catch (Exception e) {
                finish();
            }
        }, ContextCompat.getMainExecutor(this));
    }
}
