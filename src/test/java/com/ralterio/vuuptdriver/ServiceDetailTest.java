/*
 * Checks the service detail screen against StubServer. Each test logs in and fetches services
 * through ApiConnector, after editing the stub's JSON so the detail has address complements,
 * extra-field values and two added account field definitions to show. After each test, restore
 * waits for outstanding Volley requests, then rebuilds the stub database from a string snapshot.
 * In between, tests open DetalheServico on the static MyApplicationClass.servico and read its
 * views and tabs. The attachment tests go through the add dialog, the permission result, the
 * capture screen and syncAttachments.
 */
package com.ralterio.vuuptdriver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.entidades.*;
import com.ralterio.vuuptdriver.servicos.AddNote;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.api.ApiConnector;
import network.RequestQueueManager;
import server.StubServer;

/** Issue 12, jobs 1, 2 (a note from the detail screen) and 5: the service detail and its attachments tab. */
@RunWith(RobolectricTestRunner.class)
public class ServiceDetailTest {
    static final String CUSTOMER = "Padaria Pão Quente";
    /**
     * JSON text of the stub database, taken before this class edits it; restore rebuilds the
     * database from it.
     */
    static String snapshot;
    /**
     * The default time zone in force before UTC is set; restore puts it back.
     */
    static TimeZone zone;
    static Application app;

    /** Carlos logs in against the server replacement and fetches his services; service 101 is the open one. */
    @Before public void before() throws Exception {
        loginAndFetch();
    }

    @After public void after() throws Exception {
        restore();
    }

    static void loginAndFetch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        zone = TimeZone.getDefault();
        // A fixed UTC zone makes the formatted schedule times in the assertions independent of the
        // machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        StubServer.start();
        synchronized (StubServer.class) {
            // The snapshot is taken inside the same lock and before the edits below, so restore
            // undoes all of them.
            snapshot = StubServer.db.toString();
            server("services", 101).put("address_complement", "Portão 2");
            server("customers", 5).put("address_complement", "Galpão B");
            server("customers", 1).put("extraFields", new JSONObject().put("field_text_1", "Ao lado do banco").put("field_boolean_1", "true"));
            server("services", 101).getJSONObject("extraFields").put("field_date_1", "2024-07-01");
            JSONArray fields = server("accounts", 1).getJSONArray("extraFields");
            // The toString round trip copies an existing field definition as a template, so
            // overriding id, type and name leaves the original entry untouched.
            fields.put(new JSONObject(fields.getJSONObject(0).toString()).put("id", 3).put("type", "date").put("name", "Validade"));
            fields.put(new JSONObject(fields.getJSONObject(1).toString()).put("id", 4).put("type", "boolean").put("name", "Aceita cartão"));
        }
        // Clearing the globals makes the first waitFor see only this login's result, not state
        // left by an earlier test.
        MyApplicationClass.usuario = null;
        MyApplicationClass.empresa = null;
        MyApplicationClass.servico = null;
        new ApiConnector(app).login("carlos@exemplo.com.br", "senha123");
        waitFor(() -> MyApplicationClass.empresa != null);
        new ApiConnector(app).fetchServices();
        waitFor(() -> SugarRecord.count(Servico.class, "id_cloud = ?", new String[]{"101"}) > 0);
        // The fetched service 101 becomes the current service, which every detail() call opens.
        MyApplicationClass.servico = SugarRecord.find(Servico.class, "id_cloud = ?", "101").get(0);
    }

    /** Lets the app's requests finish, then gives the server its state back. */
    static void restore() throws Exception {
        // Volley keeps its in-flight requests in a private set, read here by reflection.
        java.lang.reflect.Field f = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
        f.setAccessible(true);
        Set<?> pending = (Set<?>) f.get(RequestQueueManager.getInstance(app).getRequestQueue());
        // Polls at most 100 times, 50 ms apart, for about 5 seconds. Idling the main looper lets
        // posted response callbacks run so the set can empty. If it is still not empty, restore
        // carries on anyway.
        for (int i = 0; i < 100 && !pending.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The whole database object is replaced, discarding anything the test or the app added.
        synchronized (StubServer.class) { StubServer.db = new JSONObject(snapshot); }
        // Cleared so a frame set by one test does not reach the next.
        System.clearProperty("camera.frame");
        TimeZone.setDefault(zone);
    }

    static JSONObject server(String list, long id) throws Exception {
        synchronized (StubServer.class) {
            JSONArray a = StubServer.db.getJSONArray(list);
            // Returns the first entry with a matching id, or null if none matches. optLong gives 0
            // for an entry with no id.
            for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optLong("id") == id) return a.getJSONObject(i);
            return null;
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 150 rounds of 100 ms, about 15 seconds, idling the main looper each round so
        // callbacks from background requests can run.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more after the loop, so a timeout fails the test here instead of later.
        assertTrue(done.getAsBoolean());
    }

    /** 3-second double-tap guards measure from a clock that starts near 0. */
    static void later() {
        // Four seconds moves the clock past a three-second guard.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
    }

    static ActivityController<DetalheServico> open() {
        ActivityController<DetalheServico> c = Robolectric.buildActivity(DetalheServico.class,
                new Intent(app, DetalheServico.class).putExtra("isChild", false)).setup();
        // Runs work posted during setup before the caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static DetalheServico detail() {
        return open().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static String tab(DetalheServico d, int i) {
        return ((TabLayout) d.findViewById(R.id.tabs)).getTabAt(i).getText().toString();
    }

    /** Add attachment, pick option item, answer the permission request; returns the screen it opened (or null). */
    static Intent choose(DetalheServico d, int item, int grant) {
        while (shadowOf(d).getNextStartedActivity() != null) ; // the login's splash screen
        d.findViewById(R.id.btnAddAnexo).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The item view is built from the adapter and passed with the item index as both position
        // and id, so the dialog's click listener sees a normal tap.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(d).getLastRequestedPermission();
        shadowOf(d).getNextStartedActivity(); // the system's permission screen
        // The first permission is always granted and the second gets the caller's answer; the
        // request code is echoed so the activity matches it to its request.
        d.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, grant});
        // Null when nothing was started after the permission result.
        return shadowOf(d).getNextStartedActivity();
    }

    /** Runs the upload as ThreadService's loop does; returns the server's copy of the attachment. */
    static JSONObject upload() throws Exception {
        // The count is taken first, so exactly one new attachment is expected at that index.
        int before = StubServer.db.getJSONArray("attachments").length();
        new ApiConnector(app).syncAttachments();
        // An empty SyncAnexos table is what marks the upload as done.
        waitFor(() -> SugarRecord.count(SyncAnexos.class) == 0);
        JSONObject sent;
        synchronized (StubServer.class) {
            assertEquals(before + 1, StubServer.db.getJSONArray("attachments").length());
            sent = StubServer.db.getJSONArray("attachments").getJSONObject(before);
        }
        assertEquals(101, sent.getInt("order_id"));
        assertEquals(1, sent.getInt("created_by_id"));
        return sent;
    }

    @Test public void detailShowsCustomerSenderScheduleExtraFieldsAndAttachmentCount() {
        // Service 101 has a sender, a same-day time range, and the extra fields added in
        // loginAndFetch.
        DetalheServico d = detail();
        assertEquals("Entrega de encomenda", ((androidx.appcompat.widget.Toolbar) d.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(CUSTOMER, text(d, R.id.txtClienteNome));
        assertEquals("Entrega de encomenda", text(d, R.id.txtServicoTitulo));
        assertEquals("Rua dos Pinheiros, 500 - Pinheiros, São Paulo - SP (Portão 2)", text(d, R.id.txtServicoEndereco));
        assertEquals(View.VISIBLE, shown(d, R.id.linearLayoutRemetente));
        assertEquals("Distribuidora Central", text(d, R.id.txtRemetenteNome));
        assertTrue(text(d, R.id.txtRemetenteEndereco).endsWith(" (Galpão B)"));
        // 2024-06-03 08:00 to 18:00: a range, each end with its time
        assertEquals(View.GONE, shown(d, R.id.txtAgendadoLabel));
        assertEquals(View.VISIBLE, shown(d, R.id.txtAgendadoDeLabel));
        assertEquals(" 03/06/2024", text(d, R.id.txtAgendadoInicioData));
        assertEquals("(08:00) ", text(d, R.id.txtAgendadoInicioHora));
        assertEquals(View.VISIBLE, shown(d, R.id.txtAgendadoAte));
        assertEquals(" 03/06/2024", text(d, R.id.txtAgendadoFimData));
        assertEquals("(18:00)", text(d, R.id.txtAgendadoFimHora));
        // the account's extra fields: service number 1 "Volumes" = 3, customer text 1 "Ponto de referência"
        assertEquals(View.VISIBLE, shown(d, R.id.linearLayoutCamposServico));
        assertEquals("Volumes", text(d, R.id.serviceField6));
        assertEquals("3", text(d, R.id.serviceField6Value));
        assertEquals(View.VISIBLE, shown(d, R.id.linearLayoutCamposCliente));
        assertEquals("Ponto de referência", text(d, R.id.customerField1));
        assertEquals("Ao lado do banco", text(d, R.id.customerField1Value));
        // Label and value are joined with a space. The date field is shown day first, and the
        // boolean true is shown as "Sim".
        assertEquals("Validade 01/07/2024", text(d, R.id.serviceField11) + " " + text(d, R.id.serviceField11Value));
        assertEquals("Aceita cartão Sim", text(d, R.id.customerField31) + " " + text(d, R.id.customerField31Value));
        assertEquals(View.GONE, shown(d, R.id.serviceField1));
        assertEquals("Detalhes", tab(d, 0));
        // Service 101 already has one attachment on the server.
        assertEquals("Anexos (1)", tab(d, 1));
    }

    @Test public void senderHiddenByTheAccountAndASingleDateWithoutTime() {
        // The sender flag is changed on the stored account row and saved, not only in memory.
        Empresa e = SugarRecord.find(Empresa.class, "id_cloud = ?", "1").get(0);
        e.setServiceAllowAgentViewSender("false");
        e.save();
        Servico s = MyApplicationClass.servico;
        s.setScheduledStart("2024-06-05");
        s.setScheduledEnd("2024-06-05");
        // The literal string "null" counts as no value, so the Volumes row is hidden.
        s.setField_number_1("null");
        // With no complement, the address has no trailing parentheses.
        s.setAddressComplement(null);
        DetalheServico d = detail();
        assertEquals(View.GONE, shown(d, R.id.linearLayoutRemetente));
        assertEquals("Rua dos Pinheiros, 500 - Pinheiros, São Paulo - SP", text(d, R.id.txtServicoEndereco));
        assertEquals(View.VISIBLE, shown(d, R.id.txtAgendadoLabel));
        assertEquals(" 05/06/2024", text(d, R.id.txtAgendadoInicioData));
        for (int id : new int[]{R.id.txtAgendadoInicioHora, R.id.txtAgendadoDeLabel, R.id.txtAgendadoAte, R.id.txtAgendadoFimData, R.id.txtAgendadoFimHora, R.id.serviceField6, R.id.serviceField6Value})
            assertEquals(View.GONE, shown(d, id));
        // no schedule at all hides the row
        s.setScheduledStart(null);
        // s is the same static object, so the new detail screen reads the cleared start.
        assertEquals(View.GONE, shown(detail(), R.id.linearLayoutAgendamento));
    }

    @Test public void withoutAServiceTheDetailClosesWithResult1() {
        MyApplicationClass.servico = null;
        // Only create is run, because the activity finishes during onCreate when there is no
        // current service.
        DetalheServico d = Robolectric.buildActivity(DetalheServico.class, new Intent(app, DetalheServico.class).putExtra("isChild", true)).create().get();
        assertTrue(d.isFinishing());
        assertEquals(1, shadowOf(d).getResultCode());
    }

    @Test public void aNoteIsSavedListedInTheTabAndUploaded() throws Exception {
        DetalheServico d = detail();
        Intent open = choose(d, 0, PackageManager.PERMISSION_GRANTED);
        assertEquals(AddNote.class.getName(), open.getComponent().getClassName());
        AddNote note = Robolectric.buildActivity(AddNote.class, open).setup().get();
        ((TextView) note.findViewById(R.id.editTextNota)).setText("Cliente ausente, deixado com vizinho");
        // Clears the three-second guard so the save is not ignored as a double tap.
        later();
        note.clickSave(null);
        assertTrue(note.isFinishing());
        assertEquals("Anexo salvo", ShadowToast.getTextOfLatestToast());

        SyncAnexos queued = SugarRecord.first(SyncAnexos.class);
        // Five queued columns are checked in one string: type, order, upload flag, replicate flag
        // and key.
        assertEquals("note 101 notup false a1b2c3d4e5f6a7b8c9d0", queued.getContentType() + " " + queued.getOrderId() + " "
                + queued.getFlagUpload() + " " + queued.getFlagReplicate() + " " + queued.getUserApiKey());
        // The local Anexo table holds the same note content, credited to user 1.
        assertEquals(1, SugarRecord.count(Anexo.class, "type = 'note' and content = ? and created_by_id = '1'", new String[]{queued.getContent()}));
        // The tab count rises from the one existing attachment to two, matching the list below.
        assertEquals("Anexos (2)", tab(d, 1));
        assertEquals(2, ((ListView) d.findViewById(R.id.listViewAnexos)).getAdapter().getCount());

        JSONObject sent = upload();
        assertEquals("note", sent.getString("type"));
        assertEquals("Cliente ausente, deixado com vizinho", sent.getString("content"));
    }

    @Test public void aRefusedPermissionShowsTheMessageAndOpensNothing() {
        DetalheServico d = detail();
        // A denied second permission leaves nothing started, so choose returns null.
        assertNull(choose(d, 1, PackageManager.PERMISSION_DENIED));
        assertEquals(app.getString(R.string.permissao_negada), ShadowToast.getTextOfLatestToast());
        // Nothing is queued when the permission is refused.
        assertEquals(0, SugarRecord.count(SyncAnexos.class));
    }

    @Test public void theAddButtonWorksWhenTheCustomerIsNotStored() {
        // Customer 99 is not in the local table, yet the add button must still open the note
        // screen.
        MyApplicationClass.servico.setCustomerId("99");
        Intent open = choose(detail(), 0, PackageManager.PERMISSION_GRANTED);
        assertEquals(AddNote.class.getName(), open.getComponent().getClassName());
    }
}
