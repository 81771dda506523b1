/*
 * Robolectric tests that run the background upload service, the push-message listener and the
 * login screen against StubServer, reading StubServer.db directly to check what reached it. Each
 * test starts in loginLocally, which snapshots the server database and seeds a logged-in agent
 * with an open shift. tearDown destroys any upload service the test started, waits for Volley's
 * in-flight requests to drain, and then puts the snapshot back so one test's writes do not leak
 * into the next. Server reads go through server, dump and count, all under the StubServer class
 * lock. Waits go through await, which pumps the main looper between checks.
 */
package com.ralterio.vuuptdriver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Process;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.entidades.*;
import com.ralterio.vuuptdriver.fcm.MyFcmListenerService;
import com.ralterio.vuuptdriver.threads.ThreadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Set;

import app.api.ApiConnector;
import network.RequestQueueManager;
import server.StubServer;

/** Issue 16, jobs 2-4: ThreadService uploads, push messages, quit on 401. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    /**
     * API key of the seeded agent with id 1. queue stamps it on every row and loginLocally logs in
     * with it, so uploads are accepted unless a test swaps in "revoked".
     */
    static final String KEY = "a1b2c3d4e5f6a7b8c9d0"; // Carlos, agent 1 of the seed
    /**
     * JSON text of the server database taken at login and parsed back by restoreServer. It is
     * static because both of those helpers are static.
     */
    static String snapshot;
    Context app;
    /**
     * JUnit builds a new instance for each test, so this starts null. tearDown only destroys it
     * when the test actually started the service.
     */
    ServiceController<ThreadService> uploads;

    /**
     * Condition polled by await. An exception it throws counts as not yet true.
     */
    interface Cond { boolean ok() throws Exception; }

    /** The state a login leaves: agent 1 of account 1 with the shift on; the server's state is kept to be restored. */
    static void loginLocally() throws Exception {
        StubServer.start();
        // The copy is taken before any local rows are saved, and under the same class lock that
        // the read helpers below use on db.
        synchronized (StubServer.class) { snapshot = StubServer.db.toString(); }
        Empresa e = new Empresa();
        e.setIdCloud("1");
        e.setServiceAlertRadiusCheckIn("500");
        e.save();
        Usuario u = new Usuario();
        u.setIdCloud("1");
        u.setAccountId("1");
        u.setApiKey(KEY);
        u.setName("Carlos Silva");
        u.setShift("on");
        u.save();
        // Both the persisted login and the in-memory MyApplicationClass fields are set. The push
        // tests later change the shift on that same in-memory Usuario object.
        MyApplicationClass.appConfig.saveLogin(u);
        MyApplicationClass.usuario = u;
        MyApplicationClass.empresa = e;
    }

    /** Waits for the app's requests to finish (so none answers into the next test), then restores the server. */
    static void restoreServer() {
        try {
            // Reads Volley's private set of unfinished requests by reflection. The set object
            // stays live, so the isEmpty checks in the loop see requests as they finish.
            java.lang.reflect.Field f = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
            f.setAccessible(true);
            Set<?> pending = (Set<?>) f.get(RequestQueueManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue());
            // Stops after five empty checks in a row, or after 200 rounds. A busy check resets
            // quiet to 0. Example: empty, empty, busy, then five empties ends the loop after round
            // eight. On timeout the loop falls through and the server is restored anyway.
            for (int quiet = 0, i = 0; quiet < 5 && i < 200; i++) {
                // Running the main looper lets delivered responses run their callbacks, which is
                // what takes a request out of the set.
                idle();
                quiet = pending.isEmpty() ? quiet + 1 : 0;
                Thread.sleep(50);
            }
            // Replaces the whole database with a fresh parse of the snapshot, dropping every write
            // made during the test.
            synchronized (StubServer.class) { StubServer.db = new JSONObject(snapshot); }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Polls about every 50 ms and fails with "timed out" once 20 s have passed without the
     * condition holding.
     */
    static void await(Cond c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            try {
                // Exceptions are swallowed on purpose. For example, server("agents", 1) before the
                // row exists, or SugarRecord.first on an empty table, just means "check again".
                if (c.ok()) return;
            } catch (Exception ignored) { }
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(50);
        }
    }

    /**
     * Linear search of one database array by numeric id. It returns the stored object itself, not
     * a copy, or null when there is no match. It throws if the list is absent. optLong gives 0 for
     * a row with no id.
     */
    static JSONObject server(String list, long id) throws Exception {
        synchronized (StubServer.class) {
            JSONArray a = StubServer.db.getJSONArray(list);
            for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optLong("id") == id) return a.getJSONObject(i);
            return null;
        }
    }

    /**
     * Whole list as JSON text, or "null" when the key is absent.
     */
    static String dump(String list) {
        synchronized (StubServer.class) { return String.valueOf(StubServer.db.opt(list)); }
    }

    /**
     * Gives 0 when the list is missing or not an array, so counts taken before any upload are
     * safe.
     */
    static int count(String list) {
        synchronized (StubServer.class) { return StubServer.db.optJSONArray(list) == null ? 0 : StubServer.db.optJSONArray(list).length(); }
    }

    @Before public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        loginLocally();
    }

    @After public void tearDown() {
        if (uploads != null) uploads.destroy();
        restoreServer();
    }

    // ----- job 2: uploads

    @Test public void everyQueuedRowReachesTheServerAndLeavesTheQueue() throws Exception {
        // Queues one row of each of the seven upload kinds. It then expects every queue to empty
        // and each row's effect to show on the server.
        SyncServicos s = new SyncServicos();
        s.setOrderId("102");
        s.setNewStatus("on_route");
        s.setDataHora("2024-06-03 12:00:00");
        queue(s);
        SyncRotas r = new SyncRotas();
        r.setRotaId("201");
        r.setNewStatus("not_started");
        r.setDataHora("2024-06-03 12:00:00");
        queue(r);
        SyncEventos e = new SyncEventos();
        e.setEntityId("102");
        e.setEntityType("Vuupt\\Models\\Order");
        e.setEventTypeId("1");
        e.setTriggeredAt("2024-06-03 12:00:00");
        queue(e);
        SyncAnexos a = new SyncAnexos();
        a.setOrderId("102");
        a.setContentType("note");
        a.setContent("Portão azul");
        a.setDataHora("2024-06-03 12:00:00");
        queue(a);
        SyncChecklist h = new SyncChecklist();
        h.setIdTemp("t1");
        h.setIsHeader("true");
        // The header row and the field row share temp id t1. The test expects the pair to produce
        // exactly one checklist answer carrying the field's value.
        h.setResposta("{\"checklist_form_id\":1,\"checklist_rule_id\":1,\"trigger\":\"manually\",\"entity_id\":\"102\",\"filled_at\":\"2024-06-03 12:00:00\"}");
        queue(h);
        SyncChecklist f = new SyncChecklist();
        f.setIdTemp("t1");
        f.setIsHeader("false");
        f.setResposta("{\"fields\":[{\"id\":1,\"value\":\"Sim\"}]}");
        queue(f);
        SyncTurnos t = new SyncTurnos();
        t.setTypeInterval("lunch");
        t.setDataHora("2024-06-03 12:00:00");
        queue(t);
        SyncChatMessages m = new SyncChatMessages();
        m.setType("text");
        m.setBody("Chegando em 5 minutos");
        m.setChannelId("1");
        queue(m);
        // Sticky battery broadcast at level 45 of scale 100, which the final assertion expects as
        // battery_level 0.45.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Counts are taken before the service starts, so later checks compare deltas against
        // whatever the seed already holds.
        int events = count("events"), answers = count("checklist_answers"), messages = count("messages");

        // Starts the service with flags 0 and start id 1. The service is expected to go foreground
        // with notification id 3.
        uploads = Robolectric.buildService(ThreadService.class).create().startCommand(0, 1);
        assertEquals(3, shadowOf(uploads.get()).getLastForegroundNotificationId());

        // All seven queue tables together must reach zero rows. Any row still queued keeps the
        // wait going.
        await(() -> SugarRecord.count(SyncServicos.class) + SugarRecord.count(SyncRotas.class) + SugarRecord.count(SyncEventos.class)
                + SugarRecord.count(SyncAnexos.class) + SugarRecord.count(SyncChecklist.class) + SugarRecord.count(SyncTurnos.class)
                + SugarRecord.count(SyncChatMessages.class) == 0);
        assertEquals("on_route", server("services", 102).getString("status"));
        assertEquals("not_started", server("routes", 201).getString("status"));
        assertEquals(events + 1, count("events"));
        assertTrue(dump("attachments").contains("Portão azul"));
        assertEquals(answers + 1, count("checklist_answers"));
        assertTrue(dump("checklist_answers").contains("\"value\":\"Sim\""));
        assertEquals("lunch", server("agents", 1).getString("shift"));
        assertEquals(messages + 1, count("messages"));
        // Besides the server message, one chat text row is expected in the local database.
        assertEquals(1, SugarRecord.count(com.ralterio.vuuptdriver.chat.entidades.Texto.class));
        // The device report is waited for on its own, because emptying the queues does not imply
        // it has arrived yet.
        await(() -> server("agents", 1).has("device"));
        assertEquals(0.45, server("agents", 1).getJSONObject("device").getDouble("battery_level"), 1e-6);
    }

    @Test public void aFailedUploadStaysQueuedForTheNextLoop() throws Exception {
        String api = System.getProperty("app.api.url");
        SyncEventos e = new SyncEventos();
        e.setEntityId("102");
        e.setEntityType("Vuupt\\Models\\Order");
        e.setEventTypeId("1");
        e.setTriggeredAt("2024-06-03 12:00:00");
        queue(e);
        int events = count("events");
        // Points the API at a local port that the upload cannot reach. The property is put back
        // right after create, so the test relies on the service taking the URL at creation.
        System.setProperty("app.api.url", "http://127.0.0.1:9/api/v1");
        try {
            uploads = Robolectric.buildService(ThreadService.class).create();
        } finally {
            System.setProperty("app.api.url", api);
        }
        // A row counts as tried once its updatedAt is set while its flag is still "notup", meaning
        // it stayed queued.
        await(() -> SugarRecord.first(SyncEventos.class).getUpdatedAt() != null && "notup".equals(SugarRecord.first(SyncEventos.class).getFlagUpload()));
        // Destroying the first service ends its loop. The server count is checked before a second
        // service is built with the real URL.
        uploads.destroy();
        assertEquals(events, count("events"));
        uploads = Robolectric.buildService(ThreadService.class).create();
        // A new service plays the next loop. The same row must now upload and leave the queue,
        // adding exactly one event.
        await(() -> SugarRecord.count(SyncEventos.class) == 0);
        assertEquals(events + 1, count("events"));
    }

    @Test public void finalErrorsDropTheRowAndWhatItNames() throws Exception {
        Servico other = new Servico();      // 108 has no driver: 403
        other.setIdCloud("108");
        other.save();
        SyncServicos s = new SyncServicos();
        s.setOrderId("108");
        s.setNewStatus("accepted");
        queue(s);
        Rota gone = new Rota();              // unknown route: 404
        gone.setIdCloud("999");
        gone.save();
        SyncRotas r = new SyncRotas();
        r.setRotaId("999");
        r.setNewStatus("started");
        queue(r);
        int attachments = count("attachments");
        SyncAnexos a = new SyncAnexos();     // recorded under a key the server no longer knows: 401
        a.setOrderId("102");
        a.setContentType("note");
        a.setContent("x");
        queue(a);
        // queue already stamped KEY and saved the row. Overwriting the key and saving again leaves
        // only this row signed with an unknown key.
        a.setUserApiKey("revoked");
        a.save();
        uploads = Robolectric.buildService(ThreadService.class).create();
        await(() -> SugarRecord.count(SyncServicos.class) + SugarRecord.count(SyncRotas.class) + SugarRecord.count(SyncAnexos.class) == 0);
        // Beyond dropping the rejected rows, the local service and route they name must be deleted
        // too.
        assertEquals(0, SugarRecord.count(Servico.class));
        assertEquals(0, SugarRecord.count(Rota.class));
        // The attachment signed with the unknown key must not have reached the server.
        assertEquals(attachments, count("attachments"));
    }

    /**
     * Uses reflection because the upload row classes share these setters without a shared type. A
     * row without them throws NoSuchMethodException. The row is marked "notup", signed with KEY
     * and saved.
     */
    static void queue(com.orm.SugarRecord row) throws Exception {
        row.getClass().getMethod("setFlagUpload", String.class).invoke(row, "notup");
        row.getClass().getMethod("setUserApiKey", String.class).invoke(row, KEY);
        row.save();
    }

    // ----- job 3: push

    /** The app's process as the system ranks it: in the foreground or behind. */
    void foreground(boolean visible) {
        // Replaces the process list with a single entry for this app, which is how the app's
        // foreground check is steered.
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        me.importance = visible ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(me));
    }

    /**
     * Each call delivers one data message to a fresh listener service. It returns the notification
     * posted with id 0, or null if none was posted there.
     */
    Notification push(String type, String data) {
        RemoteMessage m = new RemoteMessage.Builder("server@fcm").addData("message", type).addData("data", data).build();
        MyFcmListenerService fcm = Robolectric.setupService(MyFcmListenerService.class);
        fcm.onMessageReceived(m);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    static String title(Notification n) {
        // Renders a notification as "title|text" and gives null for no notification. A missing
        // extra is concatenated as the text "null".
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT);
    }

    /**
     * Order matters here. Cancel pushes must find the service and route that the earlier assign
     * pushes fetched, and OrdersAssigned must fetch service 101 again after it was removed.
     */
    @Test public void eachPushRefreshesOrRemovesWhatItNames() throws Exception {
        foreground(false);
        assertEquals("Novo serviço|Entrega de encomenda", title(push("OrderAssigned", "{\"id\":101,\"title\":\"Entrega de encomenda\"}")));
        await(() -> SugarRecord.count(Servico.class, "id_cloud = ?", new String[]{"101"}) == 1);
        assertEquals(app.getString(R.string.route_assigned) + "|", title(push("RouteAssigned", "{\"id\":201}")));
        await(() -> SugarRecord.count(Rota.class, "id_cloud = ?", new String[]{"201"}) == 1);
        assertEquals(app.getString(R.string.order_canceled_title) + "|Entrega de encomenda", title(push("OrderCanceled", "{\"id\":101,\"title\":\"Entrega de encomenda\"}")));
        assertEquals(0, SugarRecord.count(Servico.class, "id_cloud = ?", new String[]{"101"}));
        assertEquals(app.getString(R.string.route_canceled) + "|", title(push("RouteCanceled", "{\"id\":201}")));
        assertEquals(0, SugarRecord.count(Rota.class));
        assertEquals(app.getString(R.string.new_order_title) + "|", title(push("OrdersAssigned", "{}")));
        await(() -> SugarRecord.count(Servico.class, "id_cloud = ?", new String[]{"101"}) == 1);
    }

    @Test public void eachPushTypeHasItsNotification() throws Exception {
        // Each entry holds a push type, a string resource name, and the expected text. "t" echoes
        // the title in the payload sent below.
        String[][] types = {{"OrderUpdated", "order_updated_title", "t"}, {"OrderUnassigned", "order_unassigned_title", "t"},
                {"AttachmentAdded", "attachment_added_title", "t"}, {"RouteUpdated", "route_updated", ""},
                {"RouteUnassigned", "route_canceled", ""}, {"OrdersUnassigned", "new_order_title", ""},
                {"OrderBestRoute", "order_best_route_title", app.getString(R.string.order_best_route_body)}};
        foreground(false);
        for (String[] t : types) {
            // Resolves the resource name to an id. A name that does not exist gives 0, and
            // getString then throws.
            int res = app.getResources().getIdentifier(t[1], "string", app.getPackageName());
            // The push type is the assertion message, so a failure names the type that broke.
            assertEquals(t[0], app.getString(res) + "|" + t[2], title(push(t[0], "{\"id\":999,\"title\":\"t\"}")));
        }
    }

    /**
     * No notification while in the foreground or with the shift "off". A "lunch" shift still gets
     * one.
     */
    @Test public void noNotificationInForegroundOrOffShift() throws Exception {
        foreground(true);
        assertNull(push("RouteCanceled", "{\"id\":999}"));
        foreground(false);
        MyApplicationClass.usuario.setShift("off");
        assertNull(push("RouteCanceled", "{\"id\":999}"));
        MyApplicationClass.usuario.setShift("lunch");
        assertNotNull(push("RouteCanceled", "{\"id\":999}"));
    }

    @Test public void aNewTokenIsSentUntilAccepted() throws Exception {
        Usuario u = MyApplicationClass.usuario;
        u.setApiKey("revoked");
        MyApplicationClass.appConfig.saveLogin(u);
        Robolectric.setupService(MyFcmListenerService.class).onNewToken("token-16");
        // Gives the rejected send about 1.5 s to run before checking that the token was not
        // stored.
        for (int i = 0; i < 30; i++) { idle(); Thread.sleep(50); }
        // Passes unless the server holds exactly "token-16". A missing or different token is fine.
        assertFalse(server("agents", 1).has("android_token") && "token-16".equals(server("agents", 1).optString("android_token")));
        u.setApiKey(KEY);
        MyApplicationClass.appConfig.saveLogin(u);
        // After the valid key is restored, a later attempt must store the token without a new
        // onNewToken call.
        await(() -> "token-16".equals(server("agents", 1).optString("android_token")));
        await(() -> ApiConnector.tokenSynced);
        assertTrue(MyApplicationClass.appConfig.isTokenSent());
    }

    // ----- job 4: quit on 401

    @Test public void a401OnResumeWipesTheDataAndTheNextStartShowsTheLoginForm() throws Exception {
        // Grants every permission on this list up front, so Login does not stop to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Servico s = new Servico();
        s.setIdCloud("101");
        s.save();
        GPSLocation p = new GPSLocation();
        p.setFlagUpload("notup");
        p.save();
        // The stored key is replaced with one the server rejects, so checking it on start gets a
        // 401.
        Usuario u = MyApplicationClass.usuario;
        u.setApiKey("revoked");
        u.save();
        MyApplicationClass.appConfig.saveLogin(u);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // With a saved login, the login button stays hidden while the key is checked.
        assertEquals(View.GONE, login.findViewById(R.id.loginbtn).getVisibility());
        await(login::isFinishing);
        assertFalse(MyApplicationClass.appConfig.isLoggedIn());
        assertEquals(0, SugarRecord.count(Servico.class) + SugarRecord.count(GPSLocation.class) + SugarRecord.count(Usuario.class));
        // General settings survive the wipe, unlike services, GPS points and users.
        assertNotNull(SugarRecord.first(ConfigsGerais.class));
        Login next = Robolectric.buildActivity(Login.class).setup().get();
        // With the login gone, a second Login start shows the form.
        assertEquals(View.VISIBLE, next.findViewById(R.id.loginbtn).getVisibility());
    }
}
