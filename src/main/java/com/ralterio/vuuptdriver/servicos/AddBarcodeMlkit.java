/*
 * Scans barcodes or QR codes with the back camera and ML Kit, collects the codes the user keeps,
 * and hands them back either as a checklist result or as saved attachments. onCreate reads the
 * intent extras and requests the camera provider. Once the provider is ready, bindCamera binds
 * preview and analysis and installs a BarcodeAnalyzer. Its ScanResultListener unbinds the camera
 * and calls showConfirmDialog when a code has been read repeatedly. The dialog adds the code to
 * barcodes and either rebinds the camera to keep scanning or calls submitBarcodes. The scanner
 * client is closed on cancel, after saving attachments, and in onDestroy.
 */
package com.ralterio.vuuptdriver.servicos;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import app.api.AppUtils;
import app.api.LabelItem;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.ralterio.vuuptdriver.MyApplicationClass;
import com.ralterio.vuuptdriver.Principal;
import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.entidades.Anexo;
import com.ralterio.vuuptdriver.entidades.Servico;
import com.ralterio.vuuptdriver.entidades.SyncAnexos;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

public class AddBarcodeMlkit extends AppCompatActivity {

    private PreviewView previewView;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private Servico servico;
    /**
     * Attachment type used by submitBarcodes. It stays "barcode" when isBarcode is true and is
     * switched to "qrcode" otherwise.
     */
    private String contentType = "barcode";
    /**
     * Passed to saveAttachments, where a true value prevents the replicate flag from being set.
     */
    private boolean isChild = false;
    /**
     * Read from the "origem" extra. submitBarcodes acts only for "checklist" or "anexo".
     */
    private String origin;
    /**
     * -1 means the extra was absent. submitBarcodes returns a checklist result only for a counter
     * of zero or more, and it checks barCounter before qrCounter.
     */
    private int qrCounter = -1;
    private int barCounter = -1;
    private Button cancelButton, saveButton;
    private ImageView flashButton;
    /**
     * Holds the confirmed codes in scan order. The continue button lists a reversed copy.
     */
    private ArrayList<String> barcodes;
    private TextView listText;
    /**
     * When true, only non-QR formats are accepted. When false, only QR codes are accepted.
     */
    boolean isBarcode = false;
    /**
     * ML Kit client that BarcodeAnalyzer calls for every frame. It is built at the end of onCreate
     * with default options, which detect all formats.
     */
    BarcodeScanner barcodeScanner;


    /**
     * Torch state the user asked for. It is applied again to the new Camera each time the confirm
     * dialog rebinds.
     */
    private boolean flashOn = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_barcode_layout_mlkit);
        previewView = findViewById(R.id.previewView);
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        listText = findViewById(R.id.listText);
        listText.setMovementMethod(new ScrollingMovementMethod());
        cancelButton = findViewById(R.id.btnCancelMultiBarcode);
        saveButton = findViewById(R.id.btnEndMultiBarcode);
        flashButton = findViewById(R.id.imgFlash);
        ImageView imageBack = findViewById(R.id.imgClose);
        barcodes = new ArrayList<>();
        // getExtras() must be non-null here. isChild and isBarcode read as false when their keys
        // are missing.
        isChild = getIntent().getExtras().getBoolean("isChild");
        isBarcode = getIntent().getExtras().getBoolean("isBarcode");
        // The service comes from the application-wide field, not from the intent.
        servico = MyApplicationClass.servico;
        if(getIntent().hasExtra("origem")) origin = getIntent().getExtras().getString("origem");
        if(getIntent().getExtras().containsKey("contadorAttQr")) qrCounter = getIntent().getExtras().getInt("contadorAttQr");
        if(getIntent().getExtras().containsKey("contadorAttBar")) barCounter = getIntent().getExtras().getInt("contadorAttBar");
        // A white bolt marks the torch as off; bindCamera and the dialog switch it to yellow when
        // on.
        flashButton.setImageDrawable(new IconicsDrawable(AddBarcodeMlkit.this).icon(FontAwesome.Icon.faw_bolt).color(getResources().getColor(R.color.White)).sizeDp(35));
        imageBack.setImageDrawable(new IconicsDrawable(AddBarcodeMlkit.this).icon(FontAwesome.Icon.faw_arrow_left).color(getResources().getColor(R.color.White)).sizeDp(35));
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without setting a result and without saving anything collected so far.
                barcodeScanner.close();
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBarcodes();
            }
        });
        // The main executor posts the callback, so it runs after onCreate returns, by which time
        // barcodeScanner below has been created.
        cameraProviderFuture.addListener(this::onCameraProviderReady, ContextCompat.getMainExecutor(this));
        BarcodeScannerOptions options = new BarcodeScannerOptions.Builder().build();
        barcodeScanner = BarcodeScanning.getClient(options);

    }
    /**
     * Gets the completed provider and binds the use cases. If the future failed, shows an error
     * toast and finishes with result code 19.
     */
    private void onCameraProviderReady() {
        try {
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            bindCamera(cameraProvider);
        } catch (ExecutionException | InterruptedException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.a_out_error), Toast.LENGTH_LONG).show();

            setResult(19);
            finish();
        }
    }

    /**
     * Binds preview and analysis to this activity's lifecycle on the back lens. KEEP_ONLY_LATEST
     * discards frames that arrive while one is still open, so detection always works on the newest
     * frame. 1920x1080 is a target that CameraX matches as closely as the device allows.
     */
    private void bindCamera(ProcessCameraProvider cameraProvider) {

        Preview preview = new Preview.Builder().build();

        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setTargetResolution(
                        new Size(1920, 1080))
                .build();
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();


        Camera camera = cameraProvider.bindToLifecycle(AddBarcodeMlkit.this, cameraSelector, preview, imageAnalysis);

        // Set here rather than in onCreate because it needs this Camera, so taps before binding do
        // nothing. On devices without a flash unit, only flashOn and the icon colour change.
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(flashOn) {
                    if(camera.getCameraInfo().hasFlashUnit()) camera.getCameraControl().enableTorch(false);
                    flashOn = false;
                    flashButton.setImageDrawable(new IconicsDrawable(getBaseContext()).icon(FontAwesome.Icon.faw_bolt).color(getBaseContext().getResources().getColor(R.color.White)).sizeDp(35));

                }
                else{
                    if(camera.getCameraInfo().hasFlashUnit()) camera.getCameraControl().enableTorch(true);
                    flashOn = true;
                    flashButton.setImageDrawable(new IconicsDrawable(getBaseContext()).icon(FontAwesome.Icon.faw_bolt).color(getBaseContext().getResources().getColor(R.color.c_yellow)).sizeDp(35));

                }
            }
        });

        // Runs on the main thread. The provider, selector and use cases are handed over so that
        // the confirm dialog can unbind and rebind the same ones.
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this), new BarcodeAnalyzer(AddBarcodeMlkit.this, cameraProvider, cameraSelector, preview, imageAnalysis));
    }

    /**
     * For "checklist", returns the codes joined in scan order with the counter as "cont": result
     * code 40 when barCounter is set, otherwise 30 when qrCounter is set, and nothing happens when
     * neither is set. For "anexo", saves each code as an attachment, posts a refresh event, closes
     * the scanner and finishes.
     */
    private void submitBarcodes() {
        if (origin.equals("checklist")) {
            if (barCounter >= 0) {
                StringBuilder codesChecklist = new StringBuilder();
                // a counts codes so that ";" follows every code except the last. For example,
                // ["A","B","C"] gives "A;B;C", and an empty list gives an empty string.
                int a = 0;
                for (String b : barcodes) {
                    if (a < (barcodes.size() - 1))
                        codesChecklist.append(b).append(";");
                    else codesChecklist.append(b);
                    a++;
                }
                Intent intent = new Intent();
                Bundle args = new Bundle();
                args.putString("value", codesChecklist.toString());
                args.putInt("cont", barCounter);
                intent.putExtras(args);
                setResult(40, intent);
                finish();
            } else if (qrCounter >= 0) {
                StringBuilder codesChecklist = new StringBuilder();
                int a = 0;
                for (String b : barcodes) {
                    if (a < (barcodes.size() - 1))
                        codesChecklist.append(b).append(";");
                    else codesChecklist.append(b);
                    a++;
                }
                Intent intent = new Intent();
                Bundle args = new Bundle();
                args.putString("value", codesChecklist.toString());
                args.putInt("cont", qrCounter);

                intent.putExtras(args);
                setResult(30, intent);
                finish();
            }
        } else if (origin.equals("anexo")) {
            // contentType is only changed here, so it stays "barcode" for barcode scans.
            if(!isBarcode) contentType = "qrcode";
            saveAttachments(barcodes, contentType, servico, isChild);
            EventBus.getDefault().post(new LabelItem("refreshListViewAnexos"));
            this.barcodeScanner.close();
            finish();
        }
    }

    /**
     * Saves each code as an attachment of the service: its SyncAnexos upload row, then the Anexo row
     * the attachment list shows. AddBarCodeBt saves its codes the same way.
     */
    static void saveAttachments(ArrayList<String> barcodes, String contentType, Servico servico, boolean isChild) {
        for (String barcode : barcodes) {
            // Each code gets its own timestamp, shared by its SyncAnexos row and its Anexo row.
            String now = AppUtils.nowUtc();
            SyncAnexos syncAnexo = new SyncAnexos();
            // Location is optional. With no GPS service, or if reading it throws, the coordinate
            // fields stay unset and saving continues.
            if (Principal.gpsService != null) {
                try {
                    Location location = Principal.gpsService.getCurrentLocation();
                    syncAnexo.setLatitude(String.valueOf(location.getLatitude()));
                    syncAnexo.setLongitude(String.valueOf(location.getLongitude()));
                    syncAnexo.setGpsDateTime(String.valueOf(location.getTime()));
                } catch (Exception e) {
                }
            }
            syncAnexo.setOrderId(servico.getIdCloud());
            syncAnexo.setContent(barcode);
            syncAnexo.setContentType(contentType);
            syncAnexo.setDataHora(now);
            syncAnexo.setFlagUpload("notup");
            syncAnexo.setUserApiKey(MyApplicationClass.appConfig.getApiKey());
            // Replication is flagged only when the service's isJoinMain is "true" and the screen
            // was not opened for a child.
            if (servico.getIsJoinMain().equals("true") && !isChild)
                syncAnexo.setFlagReplicate("true");
            else syncAnexo.setFlagReplicate("false");
            // The id returned by save is stored as the Anexo's idCloud, linking the two rows.
            long attachId = syncAnexo.save();
            Anexo anexo = new Anexo();
            anexo.setIdCloud(String.valueOf(attachId));
            anexo.setOrderId(servico.getIdCloud());
            anexo.setType(contentType);
            anexo.setContent(barcode);
            anexo.setCreatedAt(now);
            anexo.setCreatedById(MyApplicationClass.appConfig.getUserId());
            anexo.save();
        }
    }

    /**
     * Scan state shared with ScanResultListener. currentCode is the latest accepted read, and
     * firstCode and secondCode are the earlier reads it is compared with. They are not reset after
     * a confirmation.
     */
    String currentCode = null;
    String firstCode = null;
    String secondCode = null;

    /**
     * Called by ScanResultListener after it has unbound the camera. The dialog cannot be
     * cancelled, so scanning stays paused until a button is pressed. Cancel drops the code and
     * Continue keeps it, and both rebind the given use cases. Confirm submits the list.
     */
    void showConfirmDialog(ProcessCameraProvider cameraProvider, CameraSelector cameraSelector, Preview preview, ImageAnalysis imageAnalysis) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.barcode_result_confirm_dialog_mlkit);
        dialog.setCancelable(false);

        LinearLayout linearLayout = dialog.findViewById(R.id.linearLayoutDecodificado);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnContinue = dialog.findViewById(R.id.btnContinue);
        Button btnConfirm = dialog.findViewById(R.id.btnConfirm);
        TextView tvDecoded = dialog.findViewById(R.id.tvDecoded);

        // Confirm is offered only when this code is the list's first entry. After that, the two
        // remaining buttons share the row's weight of 2, and finishing goes through the save
        // button instead.
        if (barcodes.size() > 0) {
            btnConfirm.setVisibility(View.GONE);
            linearLayout.setWeightSum(2);
        }

        // The code is added before the user answers, so Cancel must remove it again.
        barcodes.add(currentCode);
        tvDecoded.setText(currentCode);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // remove(Object) takes out the first equal string, which with a repeated code may
                // be an earlier copy. Either way, the list shrinks by one.
                barcodes.remove(currentCode);
                tvDecoded.setText("");
                // Rebinding restarts analysis. The torch is set again on the returned Camera
                // according to flashOn.
                Camera camera = cameraProvider.bindToLifecycle(AddBarcodeMlkit.this, cameraSelector, preview, imageAnalysis);
                if (flashOn) {
                    if(camera.getCameraInfo().hasFlashUnit()) camera.getCameraControl().enableTorch(true);
                    flashOn = true;
                    flashButton.setImageDrawable(new IconicsDrawable(getBaseContext()).icon(FontAwesome.Icon.faw_bolt).color(getBaseContext().getResources().getColor(R.color.c_yellow)).sizeDp(35));

                } else {
                    if(camera.getCameraInfo().hasFlashUnit()) camera.getCameraControl().enableTorch(false);
                    flashOn = false;
                    flashButton.setImageDrawable(new IconicsDrawable(getBaseContext()).icon(FontAwesome.Icon.faw_bolt).color(getBaseContext().getResources().getColor(R.color.White)).sizeDp(35));

                }
                dialog.dismiss();
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvDecoded.setText("");
                // Shows the screen's cancel and save buttons, which discard or submit the whole
                // list.
                cancelButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                if (barcodes.size() > 0) {
                    // A copy, so the reverse below leaves barcodes in scan order.
                    ArrayList<String> reversedBarcodes = new ArrayList<>(barcodes);
                    Collections.reverse(reversedBarcodes);
                    listText.setBackgroundColor(getBaseContext().getResources().getColor(R.color.c_yellow));
                    StringBuilder sb = new StringBuilder();
                    // c starts at the count, and the pre-decrement plus one numbers lines
                    // downward. For example, ["A","B","C"] shows "3 - C", "2 - B", "1 - A", each
                    // on its own line.
                    int c = reversedBarcodes.size();
                    for (String barcode_str : reversedBarcodes) {
                        sb.append(--c + 1).append(" - ").append(barcode_str).append("\n");
                    }
                    listText.setText(sb);
                }
                // Rebinding restarts analysis. As with Cancel, the torch is set from flashOn on
                // the new Camera.
                Camera camera = cameraProvider.bindToLifecycle(AddBarcodeMlkit.this, cameraSelector, preview, imageAnalysis);
                if (flashOn) {
                    if(camera.getCameraInfo().hasFlashUnit()) camera.getCameraControl().enableTorch(true);
                    flashOn = true;
                    flashButton.setImageDrawable(new IconicsDrawable(getBaseContext()).icon(FontAwesome.Icon.faw_bolt).color(getBaseContext().getResources().getColor(R.color.c_yellow)).sizeDp(35));

                } else {
                    if(camera.getCameraInfo().hasFlashUnit()) camera.getCameraControl().enableTorch(false);
                    flashOn = false;
                    flashButton.setImageDrawable(new IconicsDrawable(getBaseContext()).icon(FontAwesome.Icon.faw_bolt).color(getBaseContext().getResources().getColor(R.color.White)).sizeDp(35));

                }

                dialog.dismiss();
            }
        });

        // Visible only for the first code, so the list it submits holds just that code.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitBarcodes();
            }
        });

        dialog.show();
    }

    /**
     * Releases the ML Kit client whichever way the activity ends.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        barcodeScanner.close();
    }
}
