/*
 * Lets the user pick photos from the device gallery through the image picker and turns each pick
 * into a compressed, orientation-corrected image file, handled according to the origem extra.
 * onCreate reads the extras and the shared servico, then opens the picker for one image
 * (checklist) or up to five (chat and anexo). onActivityResult receives the picks and runs each
 * one through comprimir, which decodes the image, calls rotacionar and writes the output.
 * Checklist and chat return their paths to the caller with result codes 10 and 20, anexo stores a
 * sync record plus a local attachment and posts a refresh event, and failures return 19.
 */
package com.ralterio.vuuptdriver.servicos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.ralterio.vuuptdriver.MyApplicationClass;
import com.ralterio.vuuptdriver.Principal;
import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.entidades.Anexo;
import com.ralterio.vuuptdriver.entidades.Servico;
import com.ralterio.vuuptdriver.entidades.SyncAnexos;
import com.ralterio.vuuptdriver.gps.GPSService;

import app.api.AppUtils;
import app.api.LabelItem;
import app.api.SessionPrefs;

import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class AddGallery extends Activity {
    private Servico servico;
    private String origem;
    /**
     * Content type written into both the sync record and the local attachment for gallery
     * pictures.
     */
    private String anexoType = "photo";
    private SessionPrefs config;
    /**
     * Filled from the isChild extra; when true it turns replication off even for a joined main
     * service.
     */
    private boolean subordinado = false;
    /**
     * Stays 99 when the contadorAttPhoto extra is absent, and is passed back unchanged as "cont"
     * in the checklist result.
     */
    private int contadorAttChecklist = 99;

    /**
     * Returns a new file in the app's external pictures folder, with a prefix chosen by origem
     * (the anexo prefix embeds the service cloud id), holding the decoded and rotated image
     * re-encoded as JPEG at quality 60. On any exception it shows a toast, sets result 19,
     * finishes and returns null, so callers receive null rather than an exception; their
     * getAbsolutePath call then throws into their own catch, which sets 19 again.
     */
    private File comprimir(String srcPath, String origem) {
        File tmpfile = null;
        try {
            File fileX = new File(srcPath);
            if (origem.equals("chat")) {
                tmpfile = File.createTempFile("chat-", ".png", this.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            } else if (origem.equals("anexo")) {
                tmpfile = File.createTempFile("id-" + servico.getIdCloud() + "-", ".png", this.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            } else if (origem.equals("checklist")) {
                tmpfile = File.createTempFile("chklist-", ".png", this.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            }
            // The bitmap is decoded at full resolution; the only size reduction comes from the
            // JPEG quality setting below.
            Bitmap compresso = BitmapFactory.decodeFile(fileX.getAbsolutePath());
            // Orientation is read from the source file's EXIF data, because the decoded bitmap
            // itself is not turned to match it.
            compresso = rotacionar(compresso, fileX);
            try (FileOutputStream out = new FileOutputStream(tmpfile)) {
                compresso.compress(Bitmap.CompressFormat.JPEG, 60, out);
            }
            if (!compresso.isRecycled()) {
                compresso.recycle();
            }

        } catch (Exception ex) {
            Toast.makeText(AddGallery.this, R.string.erro_comprimir_imagem, Toast.LENGTH_LONG).show();
            setResult(19);
            finish();
            return null;
        }
        return tmpfile;
    }

    /**
     * Reads the EXIF orientation tag of the source file and, for 90, 180 or 270, builds a rotated
     * and filtered copy through a matrix; for example, a 4000x3000 image tagged ROTATE_90 comes
     * back as 3000x4000. Normal, undefined, mirrored or unknown tags, and any read error, return
     * the input bitmap unchanged.
     */
    private Bitmap rotacionar(Bitmap rotatedBitmap, File photo) {
        try {
            ExifInterface ei = new ExifInterface(photo.getAbsolutePath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            Matrix matrix = new Matrix();
            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrix,
                            true);

                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(),
                            matrix, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(),
                            matrix, true);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
            }
        } catch (Exception ex) {
            //deu erro ao rotacionar, simplesmente não altera a imagem atual, e retorna ela.
        }
        return rotatedBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Goes on only when the result matches request code 100, succeeded and carries data; a
        // cancel falls straight through to the finish at the end.
        if (ImagePicker.shouldHandleResult(requestCode, resultCode, data, 100)) {
            // One UTC timestamp is shared by every attachment saved from this pick, so a batch
            // gets identical creation times.
            String agora = AppUtils.nowUtc();
            if (origem.equals("checklist")) {
                try {
                    ArrayList<Image> items = ImagePicker.getImages(data);
                    // Only the first image is read, matching the single-image picker opened for
                    // checklist.
                    File tmpNova = comprimir(items.get(0).getPath(), "checklist");
                    Intent i = new Intent();
                    Bundle b = new Bundle();
                    b.putString("path", tmpNova.getAbsolutePath());
                    b.putInt("cont", contadorAttChecklist);
                    b.putString("fileSource", "gallery");
                    i.putExtras(b);
                    // Result 10 marks checklist success; the caller reads path, cont and
                    // fileSource from the extras.
                    setResult(10, i);
                    finish();
                } catch (Exception ex) {
                    setResult(19);//codigo 19 quer dizer problema
                    finish();
                }
            } else if (origem.equals("anexo") || origem.equals("chat")) {
                ArrayList<Image> items = ImagePicker.getImages(data);
                // Collects the compressed chat paths in pick order so they go back together in one
                // result.
                ArrayList<String> tmpparachat = new ArrayList<>();
                for (Image img : items) {
                    try {
                        if (origem.equals("chat")) {
                            File tmpNova = comprimir(img.getPath(), "chat");
                            tmpparachat.add(tmpNova.getAbsolutePath());
                        } else if (origem.equals("anexo")) {
                            File tmpNova = comprimir(img.getPath(), "anexo");
                            SyncAnexos syncAnexo = new SyncAnexos();
                            GPSService gps = Principal.gpsService;
                            // Location is optional: with no GPS service, or when reading the
                            // location throws, the attachment is saved without coordinates.
                            if (gps != null) {
                                try {
                                    Location loc = gps.getCurrentLocation();
                                    syncAnexo.setLatitude(String.valueOf(loc.getLatitude()));
                                    syncAnexo.setLongitude(String.valueOf(loc.getLongitude()));
                                    // The fix time is epoch milliseconds, stored as text.
                                    syncAnexo.setGpsDateTime(String.valueOf(loc.getTime()));
                                } catch (Exception ex) {

                                }
                            }
                            syncAnexo.setOrderId(servico.getIdCloud());
                            syncAnexo.setContent(tmpNova.getAbsolutePath());
                            syncAnexo.setContentType(anexoType);
                            syncAnexo.setDataHora(agora);
                            syncAnexo.setFileSource("gallery");
                            syncAnexo.setFlagUpload("notup");
                            syncAnexo.setUserApiKey(MyApplicationClass.appConfig.getApiKey());
                            // Replication is flagged only for a joined main service opened not as
                            // a child; for example, isJoinMain "true" with isChild true gives
                            // "false".
                            if (servico.getIsJoinMain().equals("true") && !subordinado) {
                                syncAnexo.setFlagReplicate("true");
                            } else {
                                syncAnexo.setFlagReplicate("false");
                            }

                            // The id returned when the sync record is saved becomes the local
                            // attachment's idCloud, linking the two rows.
                            long idAnexo = syncAnexo.save();

                            //Insere anexo no local
                            Anexo anexo = new Anexo();
                            anexo.setIdCloud(String.valueOf(idAnexo));
                            anexo.setOrderId(servico.getIdCloud());
                            anexo.setType(anexoType);
                            anexo.setContent(tmpNova.getAbsolutePath());
                            anexo.setCreatedAt(agora);
                            anexo.setCreatedById(config.getUserId());
                            anexo.save();
                            // Tells the attachment list to reload so the new picture shows up.
                            EventBus.getDefault().post(new LabelItem("refreshListViewAnexos"));
                            // finish only marks the activity to close, so the loop keeps
                            // processing the remaining picked images.
                            finish();
                        }
                    } catch (Exception ex) {
                        // A failure on any image stops the loop; records already saved for earlier
                        // images stay in place.
                        setResult(19);
                        finish();
                        return;
                    }
                }

                if (origem.equals("chat")) {
                    Intent i = new Intent();
                    Bundle b = new Bundle();
                    b.putStringArrayList("paths", tmpparachat);
                    b.putString("fileSource", "gallery");
                    i.putExtras(b);
                    // Result 20 marks chat success and carries every compressed path.
                    setResult(20, i);
                    finish();
                }
            }
        }
        finish();//se alguma coisa der errada, ou usuário apenas cancela ou volta
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_gallery);
        config = MyApplicationClass.appConfig;
        // A missing origem stays null, and the equals call below then throws into the catch that
        // reports a gallery error.
        if (getIntent().hasExtra("isChild")) {
            subordinado = getIntent().getExtras().getBoolean("isChild");
        }
        if (getIntent().hasExtra("origem")) {
            origem = getIntent().getExtras().getString("origem");
        }
        if (getIntent().getExtras().containsKey("contadorAttPhoto")) {
            contadorAttChecklist = getIntent().getExtras().getInt("contadorAttPhoto");
        }
        // The service comes from the app-wide static, so attachments go to whichever service is
        // current.
        servico = MyApplicationClass.servico;
        try {
            if (origem.equals("checklist")) {


                // Checklist uses a single-select picker without the camera option.
                ImagePicker.with(this).setFolderMode(true).setFolderTitle("Album").setRootDirectoryName(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()).setShowCamera(false).setMaxSize(1).setMultipleMode(false).start();
            } else if (origem.equals("chat") || origem.equals("anexo")) {


                // Chat and anexo allow selecting up to five images at once.
                ImagePicker.with(this).setFolderMode(true).setFolderTitle("Album").setRootDirectoryName(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()).setShowCamera(false).setMaxSize(5).setMultipleMode(true).start();
            }
        } catch (Exception ex) {
            Toast.makeText(AddGallery.this, R.string.err_abrir_galeria, Toast.LENGTH_LONG).show();
            // 19 is the failure code shared by every error path in this screen.
            setResult(19);
            finish();
        }
    }
}
