/*
 * Lets the user draw a signature on a SignaturePad and saves it as a PNG in the app's external
 * pictures folder. If the "contadorAttSig" extra is below 999, the path and counter go back to the
 * caller with result 20. Otherwise the file becomes an attachment of MyApplicationClass.servico:
 * it is stored as a SyncAnexos record and an Anexo record, and an EventBus event asks the list to
 * refresh.
 */
package com.ralterio.vuuptdriver.servicos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.MyApplicationClass;
import com.ralterio.vuuptdriver.Principal;
import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.entidades.Anexo;
import com.ralterio.vuuptdriver.entidades.Cliente;
import com.ralterio.vuuptdriver.entidades.Servico;
import com.ralterio.vuuptdriver.entidades.SyncAnexos;

import app.api.AppUtils;
import app.api.LabelItem;
import app.api.SessionPrefs;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class AddSignature extends Activity {
    /**
     * Time of the last accepted save tap; a save less than 3000 ms after it is ignored.
     */
    private long lastClickTime = 0;
    private SignaturePad signaturePad;
    private SessionPrefs userSession;
    /**
     * The app's external pictures folder, where each signature file is created.
     */
    private File saveDir;
    /**
     * Set only when the "isChild" extra is present; the attachment branch of clickSave reads it.
     */
    private Servico service;
    private String contentType = "signature";
    private boolean isChild = false;
    /**
     * The value 999 means attachment mode; a lower "contadorAttSig" value makes clickSave hand the
     * file back to the caller instead.
     */
    private int counter = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_signature);
        signaturePad = findViewById(R.id.signature_pad);
        userSession = MyApplicationClass.appConfig;
        saveDir = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        TextView txvChild = findViewById(R.id.txv_nm_cliente);
        // With "isChild", the customer of the shared service is looked up by id_cloud and the name
        // of the first match is shown.
        if (getIntent().getExtras().containsKey("isChild")) {
            isChild = getIntent().getExtras().getBoolean("isChild");
            service = MyApplicationClass.servico;
            List<Cliente> listaClienteFilho = SugarRecord.find(Cliente.class, "id_cloud = ?", service.getCustomerId());
            Cliente clienteFilho = listaClienteFilho.get(0);
            txvChild.setText(clienteFilho.getName());
        }
        if (getIntent().getExtras().containsKey("contadorAttSig")) {
            counter = getIntent().getExtras().getInt("contadorAttSig");
            // In counter mode the name label is cleared, even when the lines above have just set
            // it.
            txvChild.setText("");
        }
    }

    public void clickClear(View view) {
        signaturePad.clear();
    }

    public void clickSave(View view) {
        // An empty pad has no signature to save.
        if (signaturePad.isEmpty()) {
            return;
        }
        // This check comes after the empty test, so tapping save on an empty pad doesn't start the
        // 3 second wait.
        if (SystemClock.elapsedRealtime() - lastClickTime < 3000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // For example, counter 3 returns path and cont 3 with result 20, while the default 999
        // saves an attachment.
        if (counter < 999) {
            try {
                Bitmap signatureBitmap = signaturePad.getSignatureBitmap();
                // The tap time in the prefix, together with the random part createTempFile adds,
                // keeps file names distinct.
                File photoFile = File.createTempFile(
                        "chklist-" + lastClickTime + "-",
                        ".png",
                        saveDir
                );
                FileOutputStream out = new FileOutputStream(photoFile);
                // Stored as PNG, as its suffix says.
                signatureBitmap.compress(Bitmap.CompressFormat.PNG, 40, out);
                out.close();
                if (!signatureBitmap.isRecycled()) {
                    signatureBitmap.recycle();
                }
                Intent tela = new Intent();
                Bundle bundle = new Bundle();

                bundle.putString("path", photoFile.getAbsolutePath());
                bundle.putInt("cont", counter);

                tela.putExtras(bundle);

                setResult(20, tela);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.erro_comprimir_imagem, Toast.LENGTH_SHORT).show();
            }
        } else {
            try {

                Bitmap signatureBitmap = signaturePad.getSignatureBitmap();

                // service is set only in the "isChild" case; when it is null this line throws and
                // the catch below shows the error toast.
                File signatureFile = File.createTempFile("id-" + service.getIdCloud() + "-", ".png", saveDir);

                FileOutputStream out = new FileOutputStream(signatureFile);
                // PNG is lossless and ignores the quality value, so 40 does not lower detail.
                signatureBitmap.compress(Bitmap.CompressFormat.PNG, 40, out);
                out.close();

                if (!signatureBitmap.isRecycled()) {
                    signatureBitmap.recycle();
                }

                //SAVE REGISTER
                final String timenow = AppUtils.nowUtc();
                SyncAnexos syncAnexo = new SyncAnexos();
                // Location fields are filled only when a GPS service exists and gives a location;
                // any exception leaves them unset.
                if (Principal.gpsService != null) {
                    try {
                        Location lastKnowLocation = Principal.gpsService.getLastKnownLocation();
                        syncAnexo.setLatitude(String.valueOf(lastKnowLocation.getLatitude()));
                        syncAnexo.setLongitude(String.valueOf(lastKnowLocation.getLongitude()));
                        syncAnexo.setGpsDateTime(String.valueOf(lastKnowLocation.getTime()));
                    } catch (Exception ex) {
                    }
                }

                syncAnexo.setOrderId(service.getIdCloud());
                syncAnexo.setContent(signatureFile.getAbsolutePath());
                syncAnexo.setContentType(contentType);
                syncAnexo.setDataHora(timenow);
                syncAnexo.setFlagUpload("notup");
                syncAnexo.setUserApiKey(MyApplicationClass.appConfig.getApiKey());

                // The record is replicated only when the service is joined to a main one and this
                // is not a child signature.
                if (!service.getIsJoinMain().equals("true") || isChild) {
                    syncAnexo.setFlagReplicate("false");
                } else {
                    syncAnexo.setFlagReplicate("true");
                }

                // The local id that save returns is stored as the Anexo's idCloud, which ties the
                // two records together.
                long idanx = syncAnexo.save();

                Anexo anexo = new Anexo();
                anexo.setIdCloud(String.valueOf(idanx));
                anexo.setOrderId(service.getIdCloud());
                anexo.setType(contentType);
                anexo.setContent(signatureFile.getAbsolutePath());
                anexo.setCreatedAt(timenow);
                anexo.setCreatedById(userSession.getUserId());

                anexo.save();

                EventBus.getDefault().post(new LabelItem("refreshListViewAnexos"));
                Toast.makeText(this, R.string.support_get_attachments_toast_info_the_file_will_be_sent_to_server, Toast.LENGTH_SHORT).show();
                // Finishes without setResult, so the caller gets the default canceled result.
                finish();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.erro_comprimir_imagem, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
