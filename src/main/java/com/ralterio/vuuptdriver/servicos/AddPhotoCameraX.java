/*
 * Shows a CameraX preview with flash and lens switching, takes one photo on a background thread,
 * writes it rotated to a file in the app's external pictures folder, and then offers retry or
 * save. The "origem" extra chooses the flow. "checklist" and "chat" hand the file path back
 * through setResult with codes 10 and 20, while "anexo" stores a SyncAnexos record and an Anexo
 * record and posts a list refresh event. If the camera provider or the capture fails, the screen
 * ends with result 19. The service is read once in onCreate from MyApplicationClass.servico.
 */
package com.ralterio.vuuptdriver.servicos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.ralterio.vuuptdriver.MyApplicationClass;
import com.ralterio.vuuptdriver.Principal;
import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.entidades.Anexo;
import com.ralterio.vuuptdriver.entidades.Servico;
import com.ralterio.vuuptdriver.entidades.SyncAnexos;

import app.api.AppUtils;
import app.api.LabelItem;
import app.api.SessionPrefs;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddPhotoCameraX extends AppCompatActivity {

    /**
     * Resolved in onCreate; its listener calls bindUseCases on the main thread once the provider
     * is ready.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;

    SessionPrefs userSession;

    /**
     * Value of the "origem" extra, and stays null when the extra is absent; "checklist", "chat" or
     * "anexo" picks both the file prefix and what save does.
     */
    String source;

    /**
     * Taken from MyApplicationClass.servico and may be null; the anexo flow checks for null before
     * reading its id or join flag.
     */
    Servico service;

    ImageButton flashButton;
    ImageButton switchCameraButton;
    ImageButton captureButton;
    Button retryButton;
    Button saveButton;

    /**
     * Holds the latest capture target: it is created in the capture click, written in
     * onCaptureSuccess and deleted by retry.
     */
    File photoFile;

    /**
     * Replaced on every bind, so the flash listener always talks to the lens that is currently
     * bound.
     */
    Camera camera;
    private PreviewView previewView;
    /**
     * Keeps the lens last chosen, so that retry rebinds the same lens.
     */
    CameraSelector cameraSelector;

    /**
     * Sent back as "cont" in the checklist result; it comes from the "contadorAttPhoto" extra and
     * is 99 when that extra is missing.
     */
    int counter = 99;

    /**
     * Time of the last accepted capture tap from elapsedRealtime; any tap less than 3000 ms after
     * it is dropped.
     */
    long lastClickTime;


    /**
     * Capture callbacks run on this single background thread, so every view change inside them
     * goes through runOnUiThread. It is shut down in onDestroy.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Tracks the torch state that the flash icon colour shows; it is reset to false on a switch to
     * the front lens.
     */
    private boolean flashEnabled = false;
    /**
     * Chooses the rotation and mirroring in onCaptureSuccess, and whether the flash button
     * reappears after retry.
     */
    boolean usingFrontCamera = false;

    /**
     * Comes from the "isChild" extra; when true, the anexo record is never marked for replication.
     */
    boolean isChild = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo_cam_x);

        userSession = MyApplicationClass.appConfig;

        Intent intent = getIntent();

        flashButton = findViewById(R.id.flashButton);
        switchCameraButton = findViewById(R.id.switchCameraButton);
        captureButton = findViewById(R.id.captureButton);
        retryButton = findViewById(R.id.retryButton);
        // Retry and save stay hidden until a photo has been written.
        retryButton.setVisibility(View.GONE);
        saveButton = findViewById(R.id.saveButton);
        saveButton.setVisibility(View.GONE);



        previewView = findViewById(R.id.viewFinder);
        // Camera binding waits on this future; the listener below does the binding.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // Any exception while reading extras, such as getExtras returning null for an intent with
        // no extras, ends the screen with result 19 before any camera is bound.
        try {
            if (getIntent().hasExtra("isChild")) {
                isChild = getIntent().getExtras().getBoolean("isChild");
            }
            if (getIntent().hasExtra("origem")) {
                source = getIntent().getExtras().getString("origem");
            }
            if (getIntent().getExtras().containsKey("contadorAttPhoto")) {
                counter = getIntent().getExtras().getInt("contadorAttPhoto");
            }

            // Reads the same extra through the local intent reference, so counter ends up with the
            // same value.
            if (intent.getExtras().containsKey("contadorAttPhoto")) {
                counter = intent.getExtras().getInt("contadorAttPhoto");
            }
            service = MyApplicationClass.servico;
        } catch (Exception e) {
            setResult(19);
            finish();
            return;
        }

        // The listener runs on the main executor, so bindUseCases may touch views directly; a
        // failed or interrupted provider lookup shows a toast and ends with result 19.
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    bindUseCases(cameraProvider);
                } catch (ExecutionException | InterruptedException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.topic_error_retry_capture_photo), Toast.LENGTH_LONG).show();
                    setResult(19);
                    finish();
                }
            }
        }, ContextCompat.getMainExecutor(this));

    }

    /**
     * Binds preview and still capture to this activity's lifecycle on the back lens, then wires
     * the flash, switch and capture buttons. The preview and capture use cases built here are
     * reused for every later rebind, whether from a lens switch or from retry, so their settings
     * carry through those changes.
     */
    private void bindUseCases(ProcessCameraProvider cameraProvider) {
        Preview previewUseCase = new Preview.Builder().build();
        previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());

        // Asks for about 1280x720 and favours speed over quality; CameraX may choose the nearest
        // size the device supports.
        ImageCapture imageCapture =
                new ImageCapture.Builder()
                        .setTargetResolution(new Size(1280, 720))
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        .build();

        cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        // Binding to the activity's lifecycle lets CameraX start and stop the camera together with
        // the activity.
        camera = cameraProvider.bindToLifecycle(this, cameraSelector, previewUseCase, imageCapture);

        flashButton.setImageDrawable(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_bolt).color(getResources().getColor(R.color.colorPrimary)).sizeDp(35));

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Torch calls are skipped on a lens with no flash unit, but flashEnabled and the
                // icon colour still toggle.
                if (flashEnabled) {
                    if (camera.getCameraInfo().hasFlashUnit()) {
                        camera.getCameraControl().enableTorch(false);
                    }
                    flashEnabled = false;
                    flashButton.setImageDrawable(new IconicsDrawable(getBaseContext()).icon(FontAwesome.Icon.faw_bolt).color(getBaseContext().getResources().getColor(R.color.colorPrimary)).sizeDp(35));
                } else {
                    if (camera.getCameraInfo().hasFlashUnit()) {
                        camera.getCameraControl().enableTorch(true);
                    }
                    flashEnabled = true;
                    flashButton.setImageDrawable(new IconicsDrawable(getBaseContext()).icon(FontAwesome.Icon.faw_bolt).color(getBaseContext().getResources().getColor(R.color.bpSecundaryColor)).sizeDp(35));
                }
            }
        });

        switchCameraButton.setImageDrawable(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_sync).color(getResources().getColor(R.color.colorPrimary)).sizeDp(35));
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each switch unbinds everything and binds the same two use cases to the other
                // lens. On the front lens the flash button is hidden and flashEnabled is cleared,
                // so switching back to the back lens starts with the default icon colour.
                if (usingFrontCamera) {
                    flashButton.setVisibility(View.VISIBLE);
                    cameraSelector = new CameraSelector.Builder()
                            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                            .build();
                    cameraProvider.unbindAll();
                    camera = cameraProvider.bindToLifecycle(AddPhotoCameraX.this, cameraSelector, previewUseCase, imageCapture);
                    usingFrontCamera = false;
                } else {
                    flashButton.setVisibility(View.INVISIBLE);
                    cameraSelector = new CameraSelector.Builder()
                            .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                            .build();
                    cameraProvider.unbindAll();
                    camera = cameraProvider.bindToLifecycle(AddPhotoCameraX.this, cameraSelector, previewUseCase, imageCapture);
                    flashEnabled = false;
                    flashButton.setImageDrawable(new IconicsDrawable(getBaseContext()).icon(FontAwesome.Icon.faw_bolt).color(getBaseContext().getResources().getColor(R.color.colorPrimary)).sizeDp(35));
                    usingFrontCamera = true;
                }
            }
        });

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap within 3 seconds of the last accepted one returns at once, before any file
                // is created.
                if (SystemClock.elapsedRealtime() - lastClickTime < 3000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                try {


                    // Any other source value leaves photoFile as it was (null or the previous
                    // capture). An exception here shows the error toast and takes no picture.
                    if (source.equals("checklist")) {
                        photoFile = File.createTempFile(
                                "chklist-",
                                ".png",
                                getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        );
                    } else if (source.equals("chat")) {
                        photoFile = File.createTempFile(
                                "chat-",
                                ".png",
                                getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        );
                    } else if (source.equals("anexo")) {
                        // When the "isChild" extra is present and there is a service, the name
                        // carries the service id, for example id-42- followed by the random digits
                        // createTempFile adds and .png; otherwise the prefix is id-chat-.
                        if (getIntent().hasExtra("isChild") && service != null) {
                            photoFile = File.createTempFile(
                                    "id-" + service.getIdCloud() + "-",
                                    ".png",
                                    getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                            );
                        } else {
                            photoFile = File.createTempFile(
                                    "id-chat-",
                                    ".png",
                                    getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                            );
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.topic_error_retry_capture_photo, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The callback runs on executor rather than the UI thread, which is why it posts
                // every view change.
                imageCapture.takePicture(executor, new ImageCapture.OnImageCapturedCallback() {
                    @Override
                    public void onCaptureSuccess(ImageProxy image) {
                        super.onCaptureSuccess(image);

                        // The whole first plane is copied into an array before the proxy is
                        // closed, because its buffer can't be read after close.
                        ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
                        byte[] bytes = new byte[byteBuffer.capacity()];
                        byteBuffer.get(bytes);
                        image.close();
                        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);

                        // When decoding fails, only the error toast shows; the camera stays bound
                        // so the user can tap again.
                        if (decoded == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.topic_error_retry_capture_photo, Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        Bitmap rotated;

                        // A back-lens frame is turned 90 degrees; a front-lens frame is mirrored
                        // and turned -90 degrees, as built by rotateBitmap.
                        if (usingFrontCamera) {
                            rotated = rotateBitmap(decoded, -90, true);
                        } else {
                            rotated = rotateBitmap(decoded, 90, false);
                        }


                        try {
                            FileOutputStream out = new FileOutputStream(photoFile);
                            // Written as JPEG at full quality whatever the file suffix. A write
                            // failure shows the error toast and keeps the camera screen, with no
                            // save offered.
                            if (!rotated.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                                throw new IOException("compress failed");
                            }
                            out.close();
                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.topic_error_retry_capture_photo, Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }

                        // Both bitmaps are recycled after the file is written, since only the file
                        // is used from here on.
                        if (!decoded.isRecycled()) {
                            rotated.recycle();
                            decoded.recycle();
                        }

                        // Unbinding, view changes and the new listeners must happen on the main
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Unbinding freezes the camera while the user decides; retry binds
                                // it again with the same lens and use cases.
                                cameraProvider.unbindAll();
                                captureButton.setVisibility(View.GONE);
                                switchCameraButton.setVisibility(View.GONE);
                                flashButton.setVisibility(View.GONE);

                                saveButton.setVisibility(View.VISIBLE);
                                retryButton.setVisibility(View.VISIBLE);

                                // Retry deletes the written file and brings back the capture
                                // controls; the flash button stays hidden while the front lens is
                                // in use.
                                retryButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        photoFile.delete();
                                        camera = cameraProvider.bindToLifecycle(AddPhotoCameraX.this, cameraSelector, previewUseCase, imageCapture);
                                        captureButton.setVisibility(View.VISIBLE);
                                        switchCameraButton.setVisibility(View.VISIBLE);
                                        if (usingFrontCamera) {
                                            flashButton.setVisibility(View.INVISIBLE);
                                        } else {
                                            flashButton.setVisibility(View.VISIBLE);
                                        }
                                        saveButton.setVisibility(View.GONE);
                                        retryButton.setVisibility(View.GONE);
                                    }
                                });

                                // This listener is set again after each capture, so save always
                                // uses the current photoFile.
                                saveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Checklist returns result code 10 with path, cont and
                                        // fileSource. Chat returns code 20 with a "paths" list
                                        // holding one item.
                                        if (source.equals("checklist")) {
                                            Intent tela = new Intent();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("path", photoFile.getAbsolutePath());
                                            bundle.putInt("cont", counter);
                                            bundle.putString("fileSource", "camera");
                                            tela.putExtras(bundle);
                                            setResult(10, tela);
                                            finish();
                                        } else if (source.equals("chat")) {
                                            Intent tela = new Intent();
                                            Bundle bundle = new Bundle();

                                            ArrayList<String> paths = new ArrayList<>();
                                            paths.add(photoFile.getAbsolutePath());

                                            bundle.putStringArrayList("paths", paths);
                                            bundle.putString("fileSource", "camera");
                                            tela.putExtras(bundle);
                                            setResult(20, tela);
                                            finish();
                                        } else if (source.equals("anexo")) {

                                            // One UTC timestamp is shared by the SyncAnexos record
                                            // and the Anexo record.
                                            final String timenow = AppUtils.nowUtc();

                                            SyncAnexos syncAnexo = new SyncAnexos();
                                            // Location fields are filled only when a GPS service
                                            // exists and gives a location; any exception, such as
                                            // a null location, leaves them unset and the save goes
                                            // on.
                                            if (Principal.gpsService != null) {
                                                try {
                                                    Location lastKnowlocation = Principal.gpsService.getLastKnownLocation();
                                                    syncAnexo.setLatitude(String.valueOf(lastKnowlocation.getLatitude()));
                                                    syncAnexo.setLongitude(String.valueOf(lastKnowlocation.getLongitude()));
                                                    syncAnexo.setGpsDateTime(String.valueOf(lastKnowlocation.getTime()));
                                                } catch (Exception ex) {
                                                }
                                            }
                                            // With no service, the order id is null for both
                                            // records.
                                            syncAnexo.setOrderId(service == null ? null : service.getIdCloud());
                                            syncAnexo.setContent(photoFile.getAbsolutePath());
                                            syncAnexo.setContentType("photo");
                                            syncAnexo.setDataHora(timenow);
                                            syncAnexo.setFileSource("camera");
                                            // "notup" marks the record as still waiting for
                                            // upload.
                                            syncAnexo.setFlagUpload("notup");
                                            syncAnexo.setUserApiKey(MyApplicationClass.appConfig.getApiKey());
                                            // The attachment is replicated only when there is a
                                            // service, it is joined to a main one and this screen
                                            // was not opened for a child.
                                            if (service == null || !service.getIsJoinMain().equals("true") || isChild) {
                                                syncAnexo.setFlagReplicate("false");
                                            } else {
                                                syncAnexo.setFlagReplicate("true");
                                            }
                                            // The local id that save returns becomes the Anexo's
                                            // idCloud, which links the two records.
                                            long idanx = syncAnexo.save();

                                            Anexo anexo = new Anexo();
                                            anexo.setIdCloud(String.valueOf(idanx));
                                            anexo.setOrderId(syncAnexo.getOrderId());
                                            anexo.setType("photo");
                                            anexo.setContent(photoFile.getAbsolutePath());
                                            anexo.setCreatedAt(timenow);
                                            anexo.setCreatedById(userSession.getUserId());

                                            anexo.save();

                                            // Subscribers on the default EventBus reload the
                                            // attachments list; this branch finishes without
                                            // setting a result.
                                            EventBus.getDefault().post(new LabelItem("refreshListViewAnexos"));
                                            Toast.makeText(getApplicationContext(), R.string.support_get_attachments_toast_info_the_file_will_be_sent_to_server, Toast.LENGTH_SHORT).show();
                                            finish();
                                        }

                                    }
                                });
                            }
                        });
                    }

                    // A capture error shows a toast and ends the screen with result 19, switching
                    // to the main thread first.
                    @Override
                    public void onError(ImageCaptureException exception) {
                        super.onError(exception);
                        Log.d("AddPhoto", "onErrorxxx: " + exception.getLocalizedMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.topic_error_retry_capture_photo), Toast.LENGTH_LONG).show();
                                setResult(19);
                                finish();
                            }
                        });

                    }
                });


            }
        });
    }

    /**
     * For the front lens the matrix mirrors first: setScale(-1, 1) flips horizontally and
     * postTranslate shifts the flipped image right by its width so it sits at positive x again.
     * preRotate then puts the rotation ahead of both steps. createBitmap sizes the output to the
     * transformed bounds, so a 1280x720 frame comes out as 720x1280.
     */
    final Bitmap rotateBitmap(Bitmap bitmap, float angle, boolean front) {
        final Matrix m = new Matrix();
        if (front) {
            m.setScale(-1, 1);
            m.postTranslate(bitmap.getWidth(), 0);
        }
        m.preRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    @Override
    public void onBackPressed() {
        // While a photo is under review, back works like retry: it discards the photo instead of
        // leaving the screen.
        if (retryButton.getVisibility() == View.VISIBLE) {
            retryButton.performClick();
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets a task that is already running finish but accepts no new capture
        // callbacks.
        executor.shutdown();
    }
}
