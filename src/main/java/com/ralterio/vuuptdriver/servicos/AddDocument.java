/*
 * Opens the scanlibrary ScanActivity as soon as it is created and turns the scanned image into a
 * document attachment of the current service. onCreate reads isChild, takes the service from
 * MyApplicationClass and starts the scan with requestCode. onActivityResult loads the returned
 * image and writes it to a temporary file in the app's external Pictures directory. It then
 * deletes the source and saves a SyncAnexos upload row and an Anexo row, both pointing at the file
 * path.
 */
package com.ralterio.vuuptdriver.servicos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import app.api.AppUtils;
import app.api.SessionPrefs;

import com.scanlibrary.ScanActivity;
import com.ralterio.vuuptdriver.MyApplicationClass;
import com.ralterio.vuuptdriver.Principal;
import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.entidades.Anexo;
import com.ralterio.vuuptdriver.entidades.Servico;
import com.ralterio.vuuptdriver.entidades.SyncAnexos;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AddDocument extends Activity {

    private Servico servico;
    private String contentType = "document";
    private boolean isChild = false;
    /**
     * Matched in onActivityResult to recognise the scan's reply.
     */
    private int requestCode = 99;
    private SessionPrefs userSession;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Other request codes, or a scan that did not return RESULT_OK, are ignored, and the
        // activity stays open.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            // The scanner returns a content Uri under the "scannedResult" extra.
            Uri uri = intent.getExtras().getParcelable("scannedResult");
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                File file = null;
                try {
                    // createTempFile inserts a generated unique string between the "id-<service
                    // id>-" prefix and the suffix, so repeated scans of one service get separate
                    // files.
                    file = File.createTempFile("id-" + servico.getIdCloud() + "-", ".png", this.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    FileOutputStream outStream;
                    outStream = new FileOutputStream(file);

                    // writing compressed bitmap to file
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream))
                        throw new IOException("compress failed");

                    // cleanup
                    outStream.close();
                    // The pixels are no longer needed once written, so their memory is freed
                    // before the database work.
                    if (!bitmap.isRecycled())
                        bitmap.recycle();
                } catch (Exception e) {
                    // Write failures are reported and shown, and no records are created.
                    MyApplicationClass.sdkClient.error(e, "AddDocument");
                    Toast.makeText(getApplicationContext(), R.string.erro_comprimir_imagem, Toast.LENGTH_SHORT).show();
                    this.finish();
                    return;
                }
                // The source is deleted only once its copy is written, so a failed write keeps the
                // scan.
                getContentResolver().delete(uri, null, null);
                // Builds the same pair of rows as AddBarcodeMlkit.saveAttachments, with the file
                // path as content and the user id from userSession.
                String now = AppUtils.nowUtc();
                SyncAnexos syncAnexo = new SyncAnexos();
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
                syncAnexo.setContent(file.getAbsolutePath());
                syncAnexo.setContentType(contentType);
                syncAnexo.setDataHora(now);
                syncAnexo.setFlagUpload("notup");
                syncAnexo.setUserApiKey(MyApplicationClass.appConfig.getApiKey());
                if (servico.getIsJoinMain().equals("true") && !isChild)
                    syncAnexo.setFlagReplicate("true");
                else syncAnexo.setFlagReplicate("false");
                // The returned id becomes the Anexo's idCloud, linking the two rows.
                long attachId = syncAnexo.save();
                Anexo anexo = new Anexo();
                anexo.setIdCloud(String.valueOf(attachId));
                anexo.setOrderId(servico.getIdCloud());
                anexo.setType(contentType);
                anexo.setContent(file.getAbsolutePath());
                anexo.setCreatedAt(now);
                anexo.setCreatedById(this.userSession.getUserId());
                anexo.save();
                Toast.makeText(getApplicationContext(), R.string.a_attachments_added, Toast.LENGTH_SHORT).show();
                this.finish();
            } catch (IOException e) {
                // Reached when the image cannot be loaded: nothing is saved, and the activity
                // stays open.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_image);
        this.userSession = MyApplicationClass.appConfig;
        isChild = getIntent().getExtras().getBoolean("isChild");
        servico = MyApplicationClass.servico;
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("selectContent", 4);
        startActivityForResult(intent, requestCode);
    }
}
