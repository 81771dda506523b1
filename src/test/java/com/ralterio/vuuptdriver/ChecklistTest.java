/*
 * Robolectric tests that drive checklists end to end against StubServer. login() starts the stub
 * server and waits until the account's two rules and company have synced. A trigger or a manual
 * pick then queues a ChecklistToBeFilled row, and the host starts ChecklistDispatcher, which
 * starts FillChecklist. Fields are filled directly or through capture screens whose results are
 * fed back with receiveResult. Send turns the answers into SyncChecklist rows, one header plus one
 * row per answered field, and ApiConnector uploads headers before answers. The tests share the
 * SugarRecord tables and the MyApplicationClass statics, and they idle the main looper between
 * steps so posted work runs.
 */
package com.ralterio.vuuptdriver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.mazenrashed.printooth.ui.ScanningActivity;
import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.entidades.*;
import com.ralterio.vuuptdriver.servicos.*;

import app.api.ApiConnector;
import app.api.AppUtils;
import app.api.ServiceListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import printer.PrinterManager;
import server.StubServer;

/** Checklists: rules queue them on their trigger, the dispatcher opens them, fill, send, upload, discard, print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChecklistTest {
    /**
     * The Robolectric application; its files dir holds test images and the ticket, and its shadow
     * grants permissions and records started activities.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The print test leaves a paired connection in this static; clearing it keeps the next
        // test from starting with a printer already connected.
        MyApplicationClass.printerConnection = null;
    }

    @Test
    public void triggersQueueTheFormsOfRulesWhoseConditionsHoldAndOpenThem() {
        login();
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Servico pickup = service("102", "pickup"), delivery = service("101", "delivery");

        // A pickup service on finished_service is expected to queue nothing, so the synced rule's
        // conditions must exclude it.
        AppUtils.createChecklistToBeFilled(pickup, null, null, "finished_service", null);
        assertEquals(0, SugarRecord.count(ChecklistToBeFilled.class));

        // The finish confirmation is a dialog; only its positive button finishes the service and
        // queues the delivery's checklist.
        AppUtils.confirmFinishService(delivery, host, host);
        click(DialogInterface.BUTTON_POSITIVE);
        ChecklistToBeFilled row = SugarRecord.first(ChecklistToBeFilled.class);
        assertEquals(1, SugarRecord.count(ChecklistToBeFilled.class));
        // Form and rule id "2" are the ones the stub server hands out at login.
        assertEquals("2", row.getChecklist_form_id());
        assertEquals("2", row.getChecklist_rules_id());
        assertEquals("101", row.getEntityId());
        // The filled screen's headers show the form name, the service title and the trigger label
        // in parentheses.
        FillChecklist fill = open(host, "finished_service");
        assertEquals("Comprovante de entrega", text(fill, R.id.textView2));
        assertEquals("Entrega 101", text(fill, R.id.txtTitle2));
        assertEquals("(Serviço finalizado)", text(fill, R.id.txtTitle3));
        // Discard stays hidden for a triggered checklist; the manual test below expects it
        // visible.
        assertEquals(View.GONE, fill.findViewById(R.id.btnDiscard).getVisibility());

        // a rule without conditions applies to the driver; a trigger without rules queues and opens nothing
        AppUtils.createChecklistToBeFilled(null, null, null, "start_shift", null);
        assertEquals("1", SugarRecord.find(ChecklistToBeFilled.class, "trigger = ?", "start_shift").get(0).getEntityId());
        AppUtils.createChecklistToBeFilled(null, null, null, "end_route", null);
        // With no rule for end_route, nothing is queued and nothing starts, so the count stays at
        // the delivery row plus the start_shift row.
        AppUtils.launchTriggeredChecklist("end_route", host, host);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(2, SugarRecord.count(ChecklistToBeFilled.class));

        // refusing a service opens its refused_service checklists
        trigger("2", "refused_service");
        // An empty adapter is enough because refuseService is handed the service directly and asks
        // for confirmation first.
        new ServiceListAdapter(new ArrayList<>(), host, host).refuseService(service("103", "delivery"), host);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("(Serviço recusado)", text(open(host, "refused_service"), R.id.txtTitle3));
    }

    @Test
    public void formRendersEveryFieldTypeAndCapturesLandInTheirField() throws Exception {
        login();
        // With the Bluetooth reader enabled, the barcode field starts AddBarCodeBt instead of the
        // camera scanner.
        ConfigsGerais config = SugarRecord.first(ConfigsGerais.class);
        config.setBarcodeBluetoothEnabled(true);
        config.save();
        // Pairs of type and subtype; row i becomes field 101+i, so 104 and 105 are the texts, 106
        // the number, 107 to 109 the choices, 110 and 111 date and time, 112 to 116 the
        // attachments.
        String[][] spec = {{"line", null}, {"title", "title"}, {"title", "description"}, {"text", "text"}, {"text", "description"},
                {"number", null}, {"checkbox", null}, {"radio", null}, {"select", null}, {"date", null}, {"time", null},
                {"attachment", "photo"}, {"attachment", "photo"}, {"attachment", "signature"}, {"attachment", "qrcode"}, {"attachment", "barcode"}};
        // Saved last to first, so the order asserted below must come from the sequence column,
        // which equals the id, and not from insertion order. Only i == 3, field 104, is required.
        for (int i = spec.length - 1; i >= 0; i--) field("9", 101 + i, spec[i][0], spec[i][1], i == 3, "A", "B", "C");
        form("9", "Formulário completo");
        FillChecklist fill = fill(pending("9", "manually", "Entrega 101"));
        ViewGroup body = fill.findViewById(R.id.body);

        // One child per field, all 16 including the line.
        assertEquals(spec.length, body.getChildCount());
        // Exact TextViews with text are the labels; the line field has none, so index 0 is field
        // 102 and index 2 is the required field 104 with its suffix.
        List<TextView> labels = views(body, TextView.class, true);
        assertEquals("Campo 102", labels.get(0).getText().toString());
        assertEquals("Campo 104 (obrigatório)", labels.get(2).getText().toString());
        // Three editors: the single-line text 104, the description 105 with at least three lines,
        // and the number 106.
        List<EditText> edits = views(body, EditText.class, false);
        assertEquals(3, edits.size());
        assertEquals(1, edits.get(0).getMaxLines());
        assertEquals(3, edits.get(1).getMinLines());
        // Each choice field got the options A, B and C.
        List<CheckBox> boxes = views(body, CheckBox.class, false);
        List<RadioButton> radios = views(body, RadioButton.class, false);
        assertEquals(3, boxes.size());
        assertEquals(3, radios.size());
        Spinner spinner = views(body, Spinner.class, false).get(0);
        assertEquals(3, spinner.getCount());
        List<Button> buttons = views(body, Button.class, true);
        // Seven buttons in field order: date, time, photo, photo, signature, QR code and barcode.
        assertEquals(Arrays.asList("Escolher data", "Escolher data", "Tirar foto", "Tirar foto", "Assinar", "Ler código", "Ler código"), texts(buttons));

        // the required text is empty: alert, nothing saved, form stays
        send(fill);
        assertEquals("Preencha os campos obrigatórios", ShadowToast.getTextOfLatestToast());
        assertFalse(fill.isFinishing());
        assertEquals(0, SugarRecord.count(ChecklistAnswer.class) + SugarRecord.count(SyncChecklist.class));

        edits.get(0).setText("Ana");
        edits.get(1).setText("Tudo certo");
        edits.get(2).setText("12,5");
        // Boxes 0 and 2 give "A\nC\n", radio 1 gives "B" and spinner position 2 gives "C", as
        // asserted below.
        boxes.get(0).setChecked(true);
        boxes.get(2).setChecked(true);
        radios.get(1).setChecked(true);
        spinner.setSelection(2);
        buttons.get(0).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 2024, 2, 5 is stored as 05/03/2024.
        date.updateDate(2024, 2, 5);
        click(DialogInterface.BUTTON_POSITIVE);
        buttons.get(1).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 7);
        click(DialogInterface.BUTTON_POSITIVE);

        buttons.get(2).performClick();
        // Menu item 0 opens the camera; no result is returned for it, so field 112 is missing from
        // the answers.
        pickItem(0);
        Intent camera = started(fill, AddPhotoCameraX.class);
        // Each photo field passes its index among photo fields as contadorAttPhoto, and the result
        // hands it back as "cont" to pick the field.
        assertEquals(0, camera.getIntExtra("contadorAttPhoto", -1));
        buttons.get(3).performClick();
        pickItem(1);
        Intent gallery = started(fill, AddGallery.class);
        assertEquals("checklist", gallery.getStringExtra("origem"));
        File photo = png("foto.png");
        Intent result = new Intent().putExtra("path", photo.getPath()).putExtra("cont", gallery.getIntExtra("contadorAttPhoto", -1)).putExtra("fileSource", "gallery");
        shadowOf(fill).receiveResult(gallery, 10, result);

        buttons.get(4).performClick();
        Intent sign = started(fill, AddSignature.class);
        AddSignature signature = Robolectric.buildActivity(AddSignature.class, sign).setup().get();
        CaptureTest.draw(signature.findViewById(R.id.signature_pad));
        // Runs the main looper's pending work for four seconds before saving the signature.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        signature.clickSave(null);
        returnResult(fill, sign, signature);

        buttons.get(5).performClick();
        Intent qr = started(fill, AddBarcodeMlkit.class);
        assertFalse(qr.getBooleanExtra("isBarcode", true));
        // The QR field passes its own counter, contadorAttQr, and isBarcode false.
        shadowOf(fill).receiveResult(qr, 30, new Intent().putExtra("value", "QR-1;QR-2").putExtra("cont", qr.getIntExtra("contadorAttQr", -1)));

        buttons.get(6).performClick();
        Intent read = started(fill, AddBarCodeBt.class);
        AddBarCodeBt reader = Robolectric.buildActivity(AddBarCodeBt.class, read).setup().get();
        // The reader collects the digit keys, 7, 8 and 9, and Enter, and returns "789" for field
        // 116.
        for (int key : new int[]{KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_ENTER})
            reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        reader.findViewById(R.id.btnSaveBt).performClick();
        returnResult(fill, read, reader);

        send(fill);
        assertTrue(fill.isFinishing());
        Map<String, JSONObject> answers = answers();
        // No answers for the line, the two titles or the unanswered camera photo 112; every other
        // field has one.
        assertEquals(new HashSet<>(Arrays.asList("104", "105", "106", "107", "108", "109", "110", "111", "113", "114", "115", "116")), answers.keySet());
        String[][] values = {{"104", "Ana"}, {"105", "Tudo certo"}, {"106", "12,5"}, {"107", "A\nC\n"}, {"108", "B"}, {"109", "C"},
                {"110", "05/03/2024"}, {"111", "09:07:00"}, {"115", "QR-1;QR-2"}, {"116", "789"}};
        for (String[] v : values) assertEquals(v[0], v[1], answers.get(v[0]).getString("value"));
        // A gallery photo is sent as the Base64 of the file's bytes, tagged with its source.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Base64.decode(answers.get("113").getString("value"), Base64.DEFAULT));
        assertEquals("gallery", answers.get("113").getString("file_source"));
        assertTrue(answers.get("114").getString("filename").endsWith(".png"));
        // A successful send removes both the draft answers and the pending row.
        assertEquals(0, SugarRecord.count(ChecklistAnswer.class) + SugarRecord.count(ChecklistToBeFilled.class));
    }

    @Test
    public void sendQueuesTheAnswersOpensTheNextAndUploadStoresThemOnTheServer() throws Exception {
        login();
        // Rule 1 also gets form 99, which the account does not have, and form 2, so start_shift
        // queues forms 1, 99 and 2.
        ruleForm("1", "99"); // a form the account no longer has: skipped
        ruleForm("1", "2");
        AppUtils.createChecklistToBeFilled(null, null, null, "start_shift", null);
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppUtils.launchTriggeredChecklist("start_shift", host, host);
        FillChecklist fill = open(host, "start_shift");
        assertEquals("Inspeção do veículo", text(fill, R.id.textView2));
        ViewGroup body = fill.findViewById(R.id.body);
        views(body, EditText.class, false).get(0).setText("48200");
        views(body, RadioButton.class, false).get(0).setChecked(true);
        File photo = png("painel.png");
        byte[] bytes = Files.readAllBytes(photo.toPath());
        views(body, Button.class, true).get(0).performClick();
        pickItem(0);
        // The camera result carries the file path, the photo counter 0 and the source "camera".
        shadowOf(fill).receiveResult(started(fill, AddPhotoCameraX.class), 10, new Intent().putExtra("path", photo.getPath()).putExtra("cont", 0).putExtra("fileSource", "camera"));
        send(fill);
        assertTrue(fill.isFinishing());
        // One header plus one row each for fields 2, 3 and 4.
        assertEquals(4, SugarRecord.count(SyncChecklist.class));

        // After send the next FillChecklist is for form 99; it finishes at once and starts the
        // dispatcher again, which opens form 2.
        FillChecklist next = open(fill, "start_shift");
        assertTrue(next.isFinishing());
        next = open(next, "start_shift");
        assertEquals("Comprovante de entrega", text(next, R.id.textView2));
        // The only row left is form 2, still on screen.
        assertEquals(1, SugarRecord.count(ChecklistToBeFilled.class));

        ApiConnector api = new ApiConnector(app);
        // Answers are sent only after their header has a cloud id, so this upload must leave every
        // row unsent and flagged notup.
        api.syncChecklistAnswers(); // answers wait for their header
        idle();
        assertEquals(0, SugarRecord.count(SyncChecklist.class, "id_cloud is not null or flag_upload <> ?", new String[]{"notup"}));
        api.syncChecklistHeaders();
        // Headers are uploaded on another thread, so the test polls until no header row remains.
        waitFor(() -> SugarRecord.count(SyncChecklist.class, "is_header = ?", new String[]{"true"}) == 0);
        // The remaining answer rows now carry the header's server id, which is used to find the
        // stored checklist.
        String id = SugarRecord.first(SyncChecklist.class).getIdCloud();
        api.syncChecklistAnswers();
        waitFor(() -> SugarRecord.count(SyncChecklist.class) == 0);

        JSONObject stored = null;
        // The stub server's data is read while holding the server class lock.
        synchronized (StubServer.class) {
            JSONArray all = StubServer.db.getJSONArray("checklist_answers");
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).get("id").toString().equals(id)) stored = all.getJSONObject(i);
        }
        assertEquals("1", stored.get("checklist_form_id").toString());
        assertEquals("start_shift", stored.getString("trigger"));
        Map<String, JSONObject> fields = new HashMap<>();
        for (int i = 0; i < stored.getJSONArray("fields").length(); i++)
            fields.put(stored.getJSONArray("fields").getJSONObject(i).getString("id"), stored.getJSONArray("fields").getJSONObject(i));
        assertEquals(new HashSet<>(Arrays.asList("2", "3", "4")), fields.keySet());
        assertEquals("48200", fields.get("2").getString("value"));
        // Radio option 0 of this form is stored as its text "Sim".
        assertEquals("Sim", fields.get("3").getString("value"));
        // The photo is stored as a downloadable file whose bytes equal the original.
        assertArrayEquals(bytes, new URL(fields.get("4").getString("file_url")).openStream().readAllBytes());
        // The local photo file is deleted once it has been uploaded.
        assertFalse(photo.exists());
    }

    @Test
    public void discardingAManualChecklistDropsItUnsent() {
        login();
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The manual dialog lists the forms available for the service; this account has one.
        AppUtils.showManualChecklistDialog(service("101", "delivery"), host, host);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, list.getCount());
        assertEquals("Inspeção do veículo", list.getAdapter().getItem(0));
        pickItem(0);
        FillChecklist fill = open(host, "manually");
        assertEquals(View.VISIBLE, fill.findViewById(R.id.btnDiscard).getVisibility());
        views(fill.findViewById(R.id.body), EditText.class, false).get(0).setText("100");
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Discarding a manual checklist after typing must leave no pending row, draft answer or
        // upload row, and must start nothing next.
        fill.findViewById(R.id.btnDiscard).performClick();
        assertTrue(fill.isFinishing());
        assertNull(shadowOf(fill).getNextStartedActivity());
        assertEquals(0, SugarRecord.count(ChecklistToBeFilled.class) + SugarRecord.count(ChecklistAnswer.class) + SugarRecord.count(SyncChecklist.class));
    }

    @Test
    public void printPairsFirstThenPrintsTheTicketWithoutKeepingAnswers() throws Exception {
        login();
        ConfigsGerais config = SugarRecord.first(ConfigsGerais.class);
        config.setThermalPrinterBluetoothEnabled(true);
        config.save();
        File ticket = new File(app.getFilesDir(), "ticket.bin");
        // Points the printer's output at a file so the ticket bytes can be read back.
        app.getSharedPreferences("printer", Context.MODE_PRIVATE).edit().putString("output_file", ticket.getPath()).commit();
        field("7", 71, "text", "text", false);
        field("7", 72, "text", "text", false);
        field("7", 73, "attachment", "signature", false);
        field("7", 74, "attachment", "qrcode", false);
        form("7", "Entrega");
        FillChecklist fill = fill(pending("7", "finished_service", "Entrega 101"));
        List<EditText> edits = views(fill.findViewById(R.id.body), EditText.class, false);
        edits.get(0).setText("ABC1D23");
        edits.get(1).setText("Bruno");
        List<Button> buttons = views(fill.findViewById(R.id.body), Button.class, true);
        buttons.get(0).performClick();
        shadowOf(fill).receiveResult(started(fill, AddSignature.class), 20, new Intent().putExtra("path", png("assinatura.png").getPath()).putExtra("cont", 0));
        buttons.get(1).performClick();
        shadowOf(fill).receiveResult(started(fill, AddBarcodeMlkit.class), 30, new Intent().putExtra("value", "QR-9").putExtra("cont", 0));

        // The pairing screen needs the Bluetooth permissions and one bonded device to list.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("P25-Termica");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // With no paired printer, Print opens the scanning screen for a result instead of
        // printing.
        fill.findViewById(R.id.btnPrint).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(fill).getNextStartedActivityForResult();
        assertEquals(ScanningActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertFalse(ticket.exists());
        ScanningActivity scanning = Robolectric.buildActivity(ScanningActivity.class, scan.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) scanning.findViewById(android.R.id.content)).getChildAt(0);
        // Picking the only listed device pairs it; its result is fed back to the checklist screen.
        list.performItemClick(null, 0, 0);
        shadowOf(fill).receiveResult(scan.intent, shadowOf(scanning).getResultCode(), shadowOf(scanning).getResultIntent());
        assertNotNull(MyApplicationClass.printerConnection);

        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        fill.findViewById(R.id.btnPrint).performClick();
        // ISO-8859-1 keeps every byte as one char, so the binary print commands survive in the
        // string.
        String printed = new String(Files.readAllBytes(ticket.toPath()), StandardCharsets.ISO_8859_1);
        // Expected in this order: company, service title, separator, each label followed by its
        // value, and the GS v 0 raster-image command where the signature goes; then a separator,
        // the driver's name and a closing separator.
        String[] inOrder = {"Transportes Horizonte", "Entrega 101", "------", "Campo 71:\n", "ABC1D23", "Campo 72:\n", "Bruno",
                "Campo 73:\n", "\u001dv0", "------", "Carlos Silva", "------"};
        int at = 0;
        // Each search starts where the previous match began, so the parts must appear in the order
        // listed.
        for (String part : inOrder) {
            at = printed.indexOf(part, at);
            assertTrue(part, at >= 0);
        }
        // Printing neither closes the form nor stores any answers.
        assertFalse(fill.isFinishing());
        assertEquals(0, SugarRecord.count(ChecklistAnswer.class) + SugarRecord.count(SyncChecklist.class));

        send(fill);
        assertEquals(new HashSet<>(Arrays.asList("71", "72", "73", "74")), answers().keySet());
        // One header plus four answers, 71 to 74.
        assertEquals(5, SugarRecord.count(SyncChecklist.class));
    }

    // --- helpers

    private void login() {
        // Cleared so the wait below sees this login's company and not one left over from an
        // earlier test.
        MyApplicationClass.usuario = null;
        MyApplicationClass.empresa = null;
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        new ApiConnector(app).login("carlos@exemplo.com.br", "senha123");
        // Login syncs on other threads; the account is ready once both rules and the company are
        // present.
        waitFor(() -> SugarRecord.count(ChecklistRule.class) == 2 && MyApplicationClass.empresa != null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // the shift screen authenticate opens
    }

    /**
     * Polls up to 100 times, sleeping 100 ms and idling the main looper between checks, so about
     * ten seconds; the final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The date and time pickers are framework dialogs while the app's own dialogs are AppCompat,
     * so both kinds are handled. The looper is idled afterwards so the click's effects run.
     */
    private static void click(int button) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(button).performClick();
        else ((android.app.AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    private static void pickItem(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A real item view is passed because list item listeners may read the clicked view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The dispatcher the activity started for this trigger, and the form it opens. */
    private static FillChecklist open(Activity from, String trigger) {
        // Each started(...) call pops one intent, so callers must consume started screens in the
        // order they were launched.
        Intent intent = started(from, ChecklistDispatcher.class);
        assertEquals(trigger, intent.getStringExtra("trigger"));
        ChecklistDispatcher dispatcher = Robolectric.buildActivity(ChecklistDispatcher.class, intent).setup().get();
        // The dispatcher must finish right after starting the form.
        assertTrue(dispatcher.isFinishing());
        return Robolectric.buildActivity(FillChecklist.class, started(dispatcher, FillChecklist.class)).setup().get();
    }

    private static Intent started(Activity from, Class<?> screen) {
        // Fails with a NullPointerException if nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void returnResult(Activity to, Intent request, Activity from) {
        // The capture screen must have finished with its result code and intent set before these
        // are handed back.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void send(FillChecklist fill) {
        // Runs the main looper's pending work for four seconds before pressing Send.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        fill.findViewById(R.id.btnSend).performClick();
    }

    private static FillChecklist fill(ChecklistToBeFilled row) {
        // Opens the form directly from a pending row's id, skipping the dispatcher.
        return Robolectric.buildActivity(FillChecklist.class,
                new Intent(RuntimeEnvironment.getApplication(), FillChecklist.class).putExtra("checklist_tobefilled_id", row.getId())).setup().get();
    }

    /** The answer rows written by the last send, by field id; every one shares the header's idTemp. */
    private static Map<String, JSONObject> answers() throws Exception {
        Map<String, JSONObject> answers = new HashMap<>();
        SyncChecklist header = SugarRecord.find(SyncChecklist.class, "is_header = ?", "true").get(0);
        for (SyncChecklist row : SugarRecord.find(SyncChecklist.class, "is_header = ?", "false")) {
            assertEquals(header.getIdTemp(), row.getIdTemp());
            // Each answer row stores a JSON object whose fields array holds that one field.
            JSONObject field = new JSONObject(row.getResposta()).getJSONArray("fields").getJSONObject(0);
            answers.put(field.getString("id"), field);
        }
        return answers;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> texts(List<? extends TextView> views) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views) texts.add(view.getText().toString());
        return texts;
    }

    /** Views of this class under root, in layout order; exact: not subclasses, and only those with text. */
    @SuppressWarnings("unchecked")
    private static <T extends View> List<T> views(View root, Class<T> type, boolean exact) {
        List<T> found = new ArrayList<>();
        // The exact case casts to TextView, so it only works for TextView types; empty ones, such
        // as a line with no text, are skipped.
        if (exact ? root.getClass() == type && ((TextView) root).length() > 0 : type.isInstance(root)) found.add((T) root);
        // Spinners are not entered, so their item views are not counted as form widgets.
        if (root instanceof ViewGroup && !(root instanceof Spinner))
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type, exact));
        return found;
    }

    private static Servico service(String id, String type) {
        Servico servico = new Servico();
        servico.setIdCloud(id);
        servico.setServicoType(type);
        servico.setTitle("Entrega " + id);
        // Title "Entrega <id>" is what the form headers and the ticket show.
        servico.setStatus("arrived");
        servico.save();
        return servico;
    }

    private static void form(String id, String name) {
        ChecklistForm form = new ChecklistForm();
        form.setIdCloud(id);
        form.setName(name);
        form.save();
    }

    private static void field(String form, int id, String type, String subtype, boolean required, String... options) {
        ChecklistFormField field = new ChecklistFormField();
        field.setIdCloud(String.valueOf(id));
        field.setChecklistFormId(form);
        field.setName("Campo " + id);
        field.setType(type);
        field.setSubtype(subtype);
        field.setRequired(String.valueOf(required));
        // Sequence equals the id, so fields render in id order whatever order they are saved in.
        field.setDecimals("2");
        field.setSequence(String.valueOf(id));
        field.save();
        // Options are stored only for checkbox, radio and select; for other types the options are
        // ignored.
        if (!Arrays.asList("checkbox", "radio", "select").contains(type)) return;
        for (String text : options) {
            ChecklistFormFieldOption option = new ChecklistFormFieldOption();
            option.setChecklistFormId(form);
            option.setFieldId(String.valueOf(id));
            option.setTexto(text);
            option.save();
        }
    }

    private static ChecklistToBeFilled pending(String form, String trigger, String title) {
        ChecklistToBeFilled row = new ChecklistToBeFilled();
        row.setChecklist_form_id(form);
        // Every pending row made here is for rule 1 and service 101.
        row.setChecklist_rules_id("1");
        row.setTrigger(trigger);
        row.setEntityId("101");
        row.setSecondaryTitle(title);
        row.save();
        return row;
    }

    private static void ruleForm(String rule, String form) {
        ChecklistRuleForm ruleForm = new ChecklistRuleForm();
        ruleForm.setChecklistRuleIdCloud(rule);
        ruleForm.setChecklistFormIdCloud(form);
        ruleForm.save();
    }

    private static void trigger(String rule, String name) {
        ChecklistRuleTrigger trigger = new ChecklistRuleTrigger();
        trigger.setChecklistRuleIdCloud(rule);
        trigger.setTrigger(name);
        trigger.save();
    }

    private File png(String name) throws Exception {
        // A small solid black 8×8 PNG in the files dir, so the tests can compare and delete real
        // bytes.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
