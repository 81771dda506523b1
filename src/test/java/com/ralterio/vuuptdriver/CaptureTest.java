/*
 * Robolectric tests for the capture screens: camera photo, gallery, signature, document scan,
 * barcode and QR reading (by camera and by keyboard-mode Bluetooth reader), and claiming a route
 * by QR code. The camera is fed through the "camera.frame" system property, which names an image
 * file that see writes. read advances the main looper in 100 ms steps until a reader dialog
 * appears. Screens opened from the service detail must queue a SyncAnexos row for service 101 and
 * raise the attachment tab count. Screens opened for the checklist or the chat must instead finish
 * with a result code and extras. Login, server restore and the detail-screen helpers come from
 * ServiceDetailTest through its static import.
 */
package com.ralterio.vuuptdriver;

import static com.ralterio.vuuptdriver.ServiceDetailTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;
import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.entidades.ConfigsGerais;
import com.ralterio.vuuptdriver.entidades.SyncAnexos;
import com.ralterio.vuuptdriver.extras.ReadQRCode;
import com.ralterio.vuuptdriver.servicos.*;
import com.scanlibrary.ScanActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Issue 12, jobs 2-4: the capture screens save attachments, answer a checklist or the chat, and claim a route. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {
    /**
     * Permission result passed to choose, so the chosen capture option opens its screen.
     */
    static final int OK = PackageManager.PERMISSION_GRANTED;

    @Before public void before() throws Exception {
        loginAndFetch();
    }

    @After public void after() throws Exception {
        restore();
    }

    /** What the camera sees from now on. */
    static File see(Bitmap frame) throws Exception {
        // Saved as lossless PNG, so decoded frames keep exact pixel colours.
        File file = File.createTempFile("frame", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("camera.frame", file.getPath());
        return file;
    }

    static void see(String code, BarcodeFormat format, int w, int h) throws Exception {
        // Renders the code at the requested size. The bitmap below is built from the matrix's own
        // width and height.
        BitMatrix m = new MultiFormatWriter().encode(code, format, w, h);
        int[] px = new int[m.getWidth() * m.getHeight()];
        // Row-major walk: index i is column i % width and row i / width. With width 600, i = 601
        // is pixel (1, 1). Set modules become black and the rest white.
        for (int i = 0; i < px.length; i++) px[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? Color.BLACK : Color.WHITE;
        see(Bitmap.createBitmap(px, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888));
    }

    /** Lets the camera deliver frames (one each 100 ms) until a new dialog shows; null if none in n frames. */
    static Dialog read(Dialog before, int n) {
        // Each step moves the looper clock 100 ms. A dialog counts only if it differs from before
        // and is showing, so a dialog still open from an earlier read is not returned twice.
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != before && d.isShowing()) return d;
        }
        return null;
    }

    static String said(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        // Extra idle so that work posted during setup has run before the test touches the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Takes extras as key/value pairs. Integer and Boolean values keep their type, and any other
     * value is cast to String. An odd count throws ArrayIndexOutOfBoundsException.
     */
    static Intent intent(Class<?> screen, Object... extras) {
        Bundle b = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) b.putInt((String) extras[i], (Integer) extras[i + 1]);
            else if (extras[i + 1] instanceof Boolean) b.putBoolean((String) extras[i], (Boolean) extras[i + 1]);
            else b.putString((String) extras[i], (String) extras[i + 1]);
        }
        return new Intent(app, screen).putExtras(b);
    }

    /** Opens the camera screen and takes a picture; returns once the review buttons show. */
    static AddPhotoCameraX shoot(Intent intent) throws Exception {
        AddPhotoCameraX camera = start(AddPhotoCameraX.class, intent);
        later();
        camera.findViewById(R.id.captureButton).performClick();
        // The capture finishes off the click, so the test waits for the save button rather than
        // checking right away.
        waitFor(() -> camera.findViewById(R.id.saveButton).getVisibility() == View.VISIBLE);
        return camera;
    }

    static void draw(View pad) {
        long t = SystemClock.uptimeMillis();
        // Six points make one stroke: the first is DOWN, the last is UP, and the rest are MOVE.
        // Events share down time t and are 30 ms apart, t through t + 150.
        float[][] p = {{30, 60}, {80, 120}, {130, 70}, {180, 130}, {230, 80}, {280, 120}};
        for (int i = 0; i < p.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == p.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, action, p[i][0], p[i][1], 0));
        }
    }

    /** A keyboard-mode Bluetooth reader types the code and Enter. */
    static void type(Activity a, String code) {
        // Turns each character into key down/up events from the virtual keyboard map. Enter then
        // ends the code. getEvents returns null for characters it cannot map, which would throw
        // here.
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray())) a.dispatchKeyEvent(e);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    static File[] pictures() {
        // listFiles returns null if the folder is missing.
        return app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
    }

    /**
     * Asserts the screen is closing with the given result code. Returns the result extras, or null
     * when no result intent was set.
     */
    static Bundle result(Activity a, int code) {
        assertTrue(a.isFinishing());
        assertEquals(code, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent() == null ? null : shadowOf(a).getResultIntent().getExtras();
    }

    /**
     * Exactly one queued attachment must exist, of the given type, for service 101, still flagged
     * "notup".
     */
    static SyncAnexos queued(String type) {
        List<SyncAnexos> q = SugarRecord.listAll(SyncAnexos.class);
        assertEquals(1, q.size());
        assertEquals(type + " 101 notup", q.get(0).getContentType() + " " + q.get(0).getOrderId() + " " + q.get(0).getFlagUpload());
        return q.get(0);
    }

    @Test public void aPhotoIsTakenRetriedSavedAndUploadedAsBase64() throws Exception {
        // A 1280x720 frame whose left half (columns 0 to 639) is red and right half is blue, so
        // the saved rotation can be checked by colour.
        int[] px = new int[1280 * 720];
        for (int i = 0; i < px.length; i++) px[i] = i % 1280 < 640 ? Color.RED : Color.BLUE;
        see(Bitmap.createBitmap(px, 1280, 720, Bitmap.Config.ARGB_8888));
        DetalheServico d = detail();
        Intent open = choose(d, 1, OK);
        assertEquals(AddPhotoCameraX.class.getName(), open.getComponent().getClassName());
        AddPhotoCameraX camera = shoot(open);
        // Retry must discard the first shot without writing a picture and show the capture button
        // again.
        camera.findViewById(R.id.retryButton).performClick();
        assertEquals(0, pictures().length);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.captureButton).getVisibility());
        later();
        camera.findViewById(R.id.captureButton).performClick();
        waitFor(() -> camera.findViewById(R.id.saveButton).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.saveButton).performClick();
        assertTrue(camera.isFinishing());
        assertEquals("O arquivo será enviado ao servidor", ShadowToast.getTextOfLatestToast());

        SyncAnexos q = queued("photo");
        assertEquals("camera", q.getFileSource());
        File photo = new File(q.getContent());
        assertTrue(photo.getName().startsWith("id-101-"));
        // the back camera's picture is turned upright: 720x1280, the frame's left (red) half on top
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(720, saved.getWidth());
        assertEquals(1280, saved.getHeight());
        // Point (360, 200) lies in the top part of the portrait image and (360, 1000) in the
        // bottom part.
        assertTrue(Color.red(saved.getPixel(360, 200)) > 200 && Color.blue(saved.getPixel(360, 1000)) > 200);
        // The tab count includes the newly queued photo.
        assertEquals("Anexos (2)", tab(d, 1));

        JSONObject sent = upload();
        assertEquals("photo", sent.getString("type"));
        assertEquals("camera", sent.getString("file_source"));
        // The uploaded file is downloaded again from file_url and must match the local file byte
        // for byte.
        try (InputStream in = new URL(sent.getString("file_url")).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test public void galleryImagesAreSavedTurnedByTheirExif() throws Exception {
        DetalheServico d = detail();
        AddGallery gallery = start(AddGallery.class, choose(d, 2, OK));
        // The gallery screen starts its picker for a result. The test runs that picker by hand
        // from the captured intent.
        ShadowActivity.IntentForResult picker = shadowOf(gallery).getNextStartedActivityForResult();
        ImagePickerActivity p = start(ImagePickerActivity.class, picker.intent);
        File[] picked = new File[2];
        for (int i = 0; i < 2; i++) {
            Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.GREEN);
            picked[i] = File.createTempFile("picked", ".jpg");
            try (FileOutputStream out = new FileOutputStream(picked[i])) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        ExifInterface exif = new ExifInterface(picked[0].getPath());
        // Only the first image is tagged rotate-90. The sizes table expects it saved as 200x400,
        // while the second keeps 400x200.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(picked[0]));
        clip.addItem(new ClipData.Item(Uri.fromFile(picked[1])));
        Intent chosen = new Intent();
        chosen.setClipData(clip);
        // Results are passed on by hand: first the chosen files to the picker, then the picker's
        // own result back to the gallery screen.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosen);
        shadowOf(gallery).receiveResult(picker.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertTrue(gallery.isFinishing());

        // The loop below expects the rows in the order the files were picked.
        List<SyncAnexos> q = SugarRecord.listAll(SyncAnexos.class);
        assertEquals(2, q.size());
        int[][] sizes = {{200, 400}, {400, 200}};
        for (int i = 0; i < 2; i++) {
            assertEquals("photo gallery", q.get(i).getContentType() + " " + q.get(i).getFileSource());
            Bitmap saved = BitmapFactory.decodeFile(q.get(i).getContent());
            assertEquals(sizes[i][0] + "x" + sizes[i][1], saved.getWidth() + "x" + saved.getHeight());
        }
        assertEquals("Anexos (3)", tab(d, 1));
    }

    @Test public void aSignatureDrawnUnderTheCustomersNameIsSaved() throws Exception {
        DetalheServico d = detail();
        AddSignature signature = start(AddSignature.class, choose(d, 3, OK));
        assertEquals(CUSTOMER, text(signature, R.id.txv_nm_cliente));
        SignaturePad pad = signature.findViewById(R.id.signature_pad);
        draw(pad);
        // Clearing after the first stroke must empty the pad. Only the second stroke should end up
        // saved.
        signature.clickClear(null);
        assertTrue(pad.isEmpty());
        draw(pad);
        later();
        signature.clickSave(null);
        assertTrue(signature.isFinishing());
        assertEquals(app.getString(R.string.support_get_attachments_toast_info_the_file_will_be_sent_to_server), ShadowToast.getTextOfLatestToast());

        File file = new File(queued("signature").getContent());
        assertTrue(file.getName().startsWith("id-101-"));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        int dark = 0;
        // Counts pixels with red under 80 as ink. More than 50 of them shows the stroke was saved
        // and not a blank image.
        for (int x = 0; x < saved.getWidth(); x++) for (int y = 0; y < saved.getHeight(); y++) if (Color.red(saved.getPixel(x, y)) < 80) dark++;
        assertTrue(dark > 50);
        assertEquals("Anexos (2)", tab(d, 1));
    }

    @Test public void aScannedDocumentIsSavedAndListedOnReturn() throws Exception {
        // The detail screen is kept as a controller so it can be stopped while the scan runs and
        // resumed afterwards, as on a real return.
        ActivityController<DetalheServico> c = open();
        AddDocument document = start(AddDocument.class, choose(c.get(), 4, OK));
        c.pause().stop();
        ShadowActivity.IntentForResult scan = shadowOf(document).getNextStartedActivityForResult();
        // The chosen option number 4 must be passed on to the scanner as selectContent.
        assertEquals(4, scan.intent.getIntExtra("selectContent", 0));
        ScanActivity scanner = start(ScanActivity.class, scan.intent);
        waitFor(scanner::isFinishing);
        // The scanner's result is forwarded to the document screen, which saves it and closes.
        shadowOf(document).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertTrue(document.isFinishing());
        assertEquals("Anexo adicionado", ShadowToast.getTextOfLatestToast());

        File file = new File(queued("document").getContent());
        assertNotNull(BitmapFactory.decodeFile(file.getPath())); // Robolectric's MediaStore hands back a stand-in bitmap
        // The temporary scan files must be gone from the cache folder once the document is saved.
        assertEquals(0, new File(app.getCacheDir(), "scans").list().length);
        // The attachment list is only expected to show the new row after the screen restarts and
        // resumes.
        c.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Anexos (2)", tab(c.get(), 1));
    }

    @Test public void barcodesReadThreeTimesAreConfirmedOneByOneAndSaved() throws Exception {
        // A CODE_128 barcode, 600x200, is shown to the camera for the whole test.
        see("7891000315507", BarcodeFormat.CODE_128, 600, 200);
        DetalheServico d = detail();
        Intent open = choose(d, 5, OK);
        assertTrue(open.getBooleanExtra("isBarcode", false));
        AddBarcodeMlkit scanner = start(AddBarcodeMlkit.class, open);
        // Two frames are not enough to raise a dialog. The next read allows up to 30.
        assertNull(read(null, 2));
        Dialog first = read(null, 30);
        assertEquals("7891000315507", said(first, R.id.tvDecoded));
        assertEquals(View.VISIBLE, first.findViewById(R.id.btnConfirm).getVisibility());
        // Continue keeps the code and adds it as a numbered line to the on-screen list.
        first.findViewById(R.id.btnContinue).performClick();
        assertEquals("1 - 7891000315507\n", text(scanner, R.id.listText));
        // the same code again: offered without confirm; cancel drops it
        Dialog second = read(first, 30);
        assertEquals(View.GONE, second.findViewById(R.id.btnConfirm).getVisibility());
        second.findViewById(R.id.btnCancel).performClick();
        // Ending the scan must queue only the code kept by Continue, since Cancel dropped the
        // repeat.
        scanner.findViewById(R.id.btnEndMultiBarcode).performClick();
        assertTrue(scanner.isFinishing());
        assertEquals("7891000315507", queued("barcode").getContent());
        assertEquals("Anexos (2)", tab(d, 1));
    }

    @Test public void qrCodesTypedByTheBluetoothReaderAreSaved() throws Exception {
        // With the Bluetooth reader enabled in the settings, option 6 must open the keyboard-mode
        // reader screen.
        ConfigsGerais config = SugarRecord.first(ConfigsGerais.class);
        config.setBarcodeBluetoothEnabled(true);
        config.save();
        DetalheServico d = detail();
        Intent open = choose(d, 6, OK);
        assertEquals(AddBarCodeBt.class.getName(), open.getComponent().getClassName());
        AddBarCodeBt reader = start(AddBarCodeBt.class, open);
        type(reader, "PALLET42");
        type(reader, "PALLET43");
        // Each code typed and ended by Enter adds one numbered line.
        assertEquals("1 - PALLET42\n2 - PALLET43\n", text(reader, R.id.listTextBt));
        reader.findViewById(R.id.btnSaveBt).performClick();
        assertTrue(reader.isFinishing());
        // The two codes must become two separate qrcode attachments, in the order they were typed.
        List<SyncAnexos> q = SugarRecord.listAll(SyncAnexos.class);
        assertEquals("qrcode PALLET42 qrcode PALLET43", q.get(0).getContentType() + " " + q.get(0).getContent() + " "
                + q.get(1).getContentType() + " " + q.get(1).getContent());
        assertEquals("Anexos (3)", tab(d, 1));
    }

    @Test public void cameraScreensAnswerTheChecklistAndTheChat() throws Exception {
        // From the checklist, saving a photo returns code 10 with the counter echoed back and a
        // file named with the chklist- prefix.
        AddPhotoCameraX photo = shoot(intent(AddPhotoCameraX.class, "origem", "checklist", "contadorAttPhoto", 4));
        photo.findViewById(R.id.saveButton).performClick();
        Bundle r = result(photo, 10);
        assertEquals(4, r.getInt("cont"));
        assertEquals("camera", r.getString("fileSource"));
        assertTrue(new File(r.getString("path")).getName().startsWith("chklist-"));

        // From the chat, the result is code 20 with a list of paths, here holding one file named
        // chat-.
        AddPhotoCameraX chat = shoot(intent(AddPhotoCameraX.class, "origem", "chat", "contadorAttPhoto", 100));
        chat.findViewById(R.id.saveButton).performClick();
        r = result(chat, 20);
        assertEquals(1, r.getStringArrayList("paths").size());
        assertTrue(new File(r.getStringArrayList("paths").get(0)).getName().startsWith("chat-"));

        AddSignature signature = start(AddSignature.class, intent(AddSignature.class, "contadorAttSig", 2));
        // With no customer named in the intent, the name label is empty.
        assertEquals("", text(signature, R.id.txv_nm_cliente));
        draw(signature.findViewById(R.id.signature_pad));
        later();
        signature.clickSave(null);
        r = result(signature, 20);
        assertEquals(2, r.getInt("cont"));
        assertTrue(new File(r.getString("path")).isFile());

        see("PALLET-42", BarcodeFormat.QR_CODE, 300, 300);
        // A QR read for the checklist must be confirmed. It returns code 30 with the decoded value
        // and the counter.
        AddBarcodeMlkit qr = start(AddBarcodeMlkit.class, intent(AddBarcodeMlkit.class, "origem", "checklist", "contadorAttQr", 1, "isBarcode", false));
        Dialog confirm = read(null, 30);
        confirm.findViewById(R.id.btnConfirm).performClick();
        r = result(qr, 30);
        assertEquals("PALLET-42 1", r.getString("value") + " " + r.getInt("cont"));
        // a QR code is no barcode: the barcode scanner never offers it
        start(AddBarcodeMlkit.class, intent(AddBarcodeMlkit.class, "origem", "checklist", "contadorAttBar", 0, "isBarcode", true));
        assertNull(read(confirm, 10));
        // None of these checklist or chat captures may queue an attachment.
        assertEquals(0, SugarRecord.count(SyncAnexos.class));
    }

    @Test public void theBluetoothReaderAnswersTheChecklist() {
        AddBarCodeBt reader = start(AddBarCodeBt.class, intent(AddBarCodeBt.class, "origem", "checklist", "contadorAttBar", 3, "isBarcode", true));
        type(reader, "A1");
        type(reader, "B2");
        reader.findViewById(R.id.btnSaveBt).performClick();
        // Codes are joined with ";" and returned with code 40 and the counter.
        Bundle r = result(reader, 40);
        assertEquals("A1;B2 3", r.getString("value") + " " + r.getInt("cont"));
        AddBarCodeBt cancelled = start(AddBarCodeBt.class, intent(AddBarCodeBt.class, "origem", "checklist", "contadorAttBar", 3, "isBarcode", true));
        cancelled.findViewById(R.id.btnCancelBt).performClick();
        // Cancelling the reader returns code 39.
        result(cancelled, 39);
    }

    @Test public void withoutACameraTheScreensAnswer19() {
        // Points the camera at a file that does not exist. Each camera screen must then close with
        // code 19.
        System.setProperty("camera.frame", new File(app.getCacheDir(), "no-camera.png").getPath());
        result(start(AddPhotoCameraX.class, intent(AddPhotoCameraX.class, "origem", "checklist", "contadorAttPhoto", 0)), 19);
        assertEquals("Erro ao capturar a foto, tente novamente", ShadowToast.getTextOfLatestToast());
        result(start(AddBarcodeMlkit.class, intent(AddBarcodeMlkit.class, "origem", "checklist", "contadorAttBar", 0, "isBarcode", true)), 19);
        result(start(ReadQRCode.class, new Intent(app, ReadQRCode.class)), 19);
        assertEquals("Erro ao abrir a câmera", ShadowToast.getTextOfLatestToast());
    }

    @Test public void aRouteIsClaimedByReadingItsQrCode() throws Exception {
        // Route 202 starts with no agent.
        assertTrue(server("routes", 202).isNull("agent_id"));
        // A code for an order, not a route: the reader closes and route 202 stays unassigned.
        see("x:order:202", BarcodeFormat.QR_CODE, 300, 300);
        ReadQRCode other = start(ReadQRCode.class, new Intent(app, ReadQRCode.class));
        // Gives the reader up to 30 frames of 100 ms to read the code and close.
        for (int i = 0; i < 30 && !other.isFinishing(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(other.isFinishing());
        assertTrue(server("routes", 202).isNull("agent_id"));

        see("x:route:202", BarcodeFormat.QR_CODE, 300, 300);
        ReadQRCode claim = start(ReadQRCode.class, new Intent(app, ReadQRCode.class));
        for (int i = 0; i < 30 && !claim.isFinishing(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(claim.isFinishing());
        // The claim reaches the server asynchronously. Server errors count as not yet, and the
        // claim must assign the route to agent 1.
        waitFor(() -> { try { return server("routes", 202).optInt("agent_id") == 1; } catch (Exception e) { return false; } });
        assertEquals("assigned", server("routes", 202).getString("status"));
    }

    @Test public void withNoCurrentServiceAPhotoIsStillStored() throws Exception {
        // With no current service, the photo is still queued: order id null, flag replicate false,
        // and a file named id-chat-.
        MyApplicationClass.servico = null;
        AddPhotoCameraX camera = shoot(intent(AddPhotoCameraX.class, "origem", "anexo", "isChild", false));
        camera.findViewById(R.id.saveButton).performClick();
        assertTrue(camera.isFinishing());
        SyncAnexos q = SugarRecord.listAll(SyncAnexos.class).get(0);
        assertEquals("photo null false", q.getContentType() + " " + q.getOrderId() + " " + q.getFlagReplicate());
        assertTrue(new File(q.getContent()).getName().startsWith("id-chat-"));
        assertNotNull(BitmapFactory.decodeFile(q.getContent()));
    }

    @Test public void aDocumentThatCannotBeWrittenIsNotStored() throws Exception {
        File pictures = app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        for (File f : pictures.listFiles()) f.delete();
        // Replaces the pictures folder with a plain file of the same name, so saving the image
        // there fails.
        assertTrue(pictures.delete() && pictures.createNewFile()); // no folder to write the image in
        Uri scanned = Uri.fromFile(see(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        AddDocument document = start(AddDocument.class, intent(AddDocument.class, "isChild", false));
        ShadowActivity.IntentForResult scan = shadowOf(document).getNextStartedActivityForResult();
        shadowOf(document).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scannedResult", scanned));
        // Deletes the placeholder file so the pictures folder can be created again later.
        pictures.delete();
        assertTrue(document.isFinishing());
        assertEquals("Erro ao processar a imagem", ShadowToast.getTextOfLatestToast());
        // The failed write must close the screen with an error toast and queue nothing.
        assertEquals(0, SugarRecord.count(SyncAnexos.class));
    }

    @Test public void aRouteCodeWithoutItsIdClosesTheReaderAndClaimsNothing() throws Exception {
        // This code must close the reader without claiming route 202.
        see("route:202", BarcodeFormat.QR_CODE, 300, 300);
        ReadQRCode reader = start(ReadQRCode.class, new Intent(app, ReadQRCode.class));
        for (int i = 0; i < 30 && !reader.isFinishing(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(reader.isFinishing());
        assertTrue(server("routes", 202).isNull("agent_id"));
    }
}
