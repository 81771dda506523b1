/*
 * Runs Robolectric tests of the Principal main screen against StubServer, an in-process server
 * whose JSON state sits in StubServer.db. Before each test, login restarts that server and logs
 * the seed driver in through ApiConnector. A test then edits server records with srv, fetches
 * through the app's own calls, and starts the screen with open or start. It then drives the UI
 * with the static helpers (rows, row, slide, click, drawer, pick, yes) and checks the Sugar ORM
 * tables and the server state. The static fields app, ctl and p hold the current application,
 * activity controller and activity, so start must run before any helper that reads p, and close
 * tears the controller down.
 */
package com.ralterio.vuuptdriver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.entidades.*;
import com.ralterio.vuuptdriver.extras.ReadQRCode;
import com.ralterio.vuuptdriver.gps.GPSService;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.api.ApiConnector;
import app.api.AppUtils;
import app.api.ServiceListAdapter;
import app.api.ShortServiceListAdapter;
import app.api.ServiceViewHolder;
import app.api.ShortServiceHolder;
import server.StubServer;

/** The main screen (issue 10): list, offers, routes, drawer and top bar, started against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {
    /**
     * Application of the running test, reassigned in login before each test.
     */
    static Application app;
    /**
     * Controller of the activity opened by start; stays null when a test never opens the screen,
     * and close then skips the lifecycle teardown.
     */
    static ActivityController<Principal> ctl;
    /**
     * Activity from the last start call; list, shown, drawer and the other view helpers read it.
     */
    static Principal p;

    /** A fresh server (seed) and the seed driver logged in through the app's own login. */
    @Before public void login() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Stopping before starting means each test gets the seed data again, even if an earlier
        // test left the server running.
        StubServer.stop();
        StubServer.start();
        // Both are cleared so that the wait below only passes once this login's response has set
        // the company again.
        MyApplicationClass.usuario = null;
        MyApplicationClass.empresa = null;
        new ApiConnector(app).login("carlos@exemplo.com.br", "senha123");
        waitFor(() -> MyApplicationClass.empresa != null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // GPS is switched on in the shadow location manager, so the screen finds location enabled
        // when it starts.
        android.location.LocationManager lm = app.getSystemService(android.location.LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
    }

    @After public void close() {
        // pause, stop and destroy take the activity through the rest of its lifecycle, so each
        // test ends with the screen closed.
        if (ctl != null) ctl.pause().stop().destroy();
        ctl = null;
        StubServer.stop();
    }

    // ---------- helpers shared with ServiceActionsTest

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with a 100 ms sleep, about 20 seconds of real time. Each round
        // idles the main looper so that callbacks posted by background threads run. A condition
        // that is already true returns without sleeping, and one that never comes true fails in
        // the final assertTrue.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Changes the server's state: the object of that list and id gets the given keys. */
    static void srv(String list, int id, Object... kv) throws Exception {
        // Every direct access to StubServer.db in this file holds the StubServer.class lock, as
        // this edit does.
        synchronized (StubServer.class) {
            JSONArray a = StubServer.db.getJSONArray(list);
            // kv is read in pairs: an even index is a key and the next index is its value. For
            // example, srv("routes", 202, "agent_id", 1, "status", "started") puts agent_id=1 and
            // status=started on route 202. An id that is not found changes nothing.
            for (int i = 0; i < a.length(); i++)
                if (a.getJSONObject(i).getInt("id") == id)
                    for (int k = 0; k < kv.length; k += 2) a.getJSONObject(i).put((String) kv[k], kv[k + 1]);
        }
    }

    /** Fetches services and routes (the app's own chain) and then opens the main screen. */
    static Principal open(int routes) throws Exception {
        // A driver with no vehicle gets the vehicle choice dialog when the screen starts, so
        // setting one here skips that dialog. drawerTopBarAndBackgroundServices bypasses open to
        // see it.
        if (MyApplicationClass.usuario.getVeiculo() == null) MyApplicationClass.usuario.setVeiculo("driving");
        new ApiConnector(app).fetchServices();
        // The caller passes the number of routes it expects the fetch to store, so the screen
        // opens only after the whole fetch chain has finished writing.
        waitFor(() -> SugarRecord.count(Rota.class) == routes);
        return start(new Intent(app, Principal.class));
    }

    static Principal start(Intent i) {
        // setup() takes the activity through create, start and resume, so its views and dialogs
        // exist when start returns.
        ctl = Robolectric.buildActivity(Principal.class, i).setup();
        p = ctl.get();
        return p;
    }

    static RecyclerView list() {
        return p.findViewById(R.id.principalRecycler);
    }

    /** Rows as the user reads them: service ids, route blocks as S<route> ... E<route>. */
    static List<String> rows() {
        // Reads the adapter's own servicos list, so the result follows whatever the adapter
        // currently holds, including a filtered list during a search.
        List<String> r = new ArrayList<>();
        for (Servico s : ((ServiceListAdapter) list().getAdapter()).servicos)
            r.add(s.getTitle().equals("RouteStart") ? "S" + s.getRouteId() : s.getTitle().equals("RouteEnd") ? "E" + s.getRouteId() : s.getIdCloud());
        return r;
    }

    /** Lays every row of the list out (a tall screen) and returns the row of that key. */
    static View row(String key) {
        RecyclerView l = list();
        int pos = rows().indexOf(key);
        assertTrue(key, pos >= 0);
        // A 200000 px tall exact measure lets the RecyclerView lay out every row, so
        // findViewHolderForAdapterPosition finds a holder even for rows far down the list.
        l.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 1080, 200000);
        return l.findViewHolderForAdapterPosition(pos).itemView;
    }

    static void click(View row, int id) {
        // The shadow clock moves five seconds before each click, so clicks made in a row are
        // seconds apart.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        row.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Drags the slide control to its end. */
    static void slide(View row, int id) {
        // The first child of the slide container is its SeekBar. Setting its progress to the
        // maximum stands in for dragging it to the end.
        SeekBar bar = (SeekBar) ((ViewGroup) row.findViewById(id)).getChildAt(0);
        bar.setProgress(bar.getMax());
        ShadowLooper.idleMainLooper();
    }

    static Dialog dlg() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the list item at that index in the latest dialog, which must be an AlertDialog
     * showing a list. The position and the id are both the index.
     */
    static void pick(int item) {
        ((AlertDialog) dlg()).getListView().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    static void yes() {
        ((AlertDialog) dlg()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static CharSequence text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText();
    }

    /** The last activity started since the previous call. */
    static Intent started() {
        Intent i, last = null;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) last = i;
        return last;
    }

    static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    static <T extends SugarRecord> T one(Class<T> c, String where, String... args) {
        List<T> l = SugarRecord.find(c, where, args);
        // The failure message names the class, the query and its arguments, for example "Rota
        // id_cloud = ?[201]".
        assertEquals(c.getSimpleName() + " " + where + Arrays.toString(args), 1, l.size());
        return l.get(0);
    }

    static boolean shown(int id) {
        return p.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The view that shows this text. */
    static View find(View v, String text) {
        // Searches the tree depth first and returns the first TextView whose text equals the given
        // string. contentEquals compares characters, so styled text matches as well.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Opens the drawer and clicks the item (or sticky footer item) with this text. */
    static void drawer(String item) {
        // The mnuTimer button opens the drawer, and the item is then searched for in the whole
        // window.
        p.findViewById(R.id.mnuTimer).performClick();
        ShadowLooper.idleMainLooper();
        View v = find(p.getWindow().getDecorView(), item);
        assertNotNull(item, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    // ---------- 1. the list

    @Test public void listAfterSplashInOrderRefreshAndSearch() throws Exception {
        // an active service outside routes, a started route (202), a not started one (201), orphans by priority
        srv("services", 101, "status", "on_route");
        srv("routes", 202, "agent_id", 1, "status", "started", "start_at", "2024-06-03 13:00:00");
        srv("services", 108, "driver_id", 1, "status", "on_route");
        srv("routes", 201, "status", "not_started");
        srv("services", 106, "status", "accepted", "route_sequence", 2);
        srv("services", 107, "status", "accepted", "route_sequence", 1);
        srv("services", 102, "priority", 3);
        srv("services", 103, "priority", 2);
        MyApplicationClass.usuario.setVeiculo("driving");
        // Nothing is fetched beforehand: the fromSplash extra makes the screen fetch on its own,
        // and the wait covers that fetch.
        start(new Intent(app, Principal.class).putExtra("fromSplash", true));
        waitFor(() -> rows().size() == 11);
        // Expected order: the active service 101, then the started route 202 block, then the not
        // started route 201 with 107 (sequence 1) before 106 (sequence 2), then 103 (priority 2)
        // before 102 (priority 3), then 104.
        assertEquals(Arrays.asList("101", "S202", "108", "E202", "S201", "107", "106", "E201", "103", "102", "104"), rows());
        // the "updating x/y" bar counted the five services outside routes, then closed
        assertEquals(p.getString(R.string.updating_data) + " 5/5", ((TextView) p.findViewById(R.id.principalProgressingText)).getText().toString());
        assertFalse(shown(R.id.principalUpdating));
        // the joined child 105 is not a row of its own: it is in 104's nested list
        assertFalse(rows().contains("105"));

        // refresh from the service menu: the server closed 103
        srv("services", 103, "status", "done");
        drawer(p.getString(R.string.mnu_clean_data));
        // The first item of the service menu refreshes from the server; statusBarsAndCleanData
        // shows that the second item wipes the data.
        pick(0);
        waitFor(() -> !rows().contains("103"));

        // search by text (the customer Farmácia Saúde), then an empty search restores the list
        p.findViewById(R.id.iconSearch).performClick();
        SearchView sv = p.findViewById(R.id.sv_principal);
        assertTrue(shown(R.id.sv_principal));
        // setQuery with submit false filters as the text changes. The lowercase "farm" still
        // matches, and route 201 keeps its markers around the one matching service, 106.
        sv.setQuery("farm", false);
        assertEquals(Arrays.asList("S201", "106", "E201", "102"), rows());
        sv.setQuery("", false);
        // Ten rows, the eleven from before minus 103, which the refresh removed.
        assertEquals(10, rows().size());
    }

    // ---------- 2. offers

    @Test public void routeOfferThenServiceOfferAccepted() throws Exception {
        open(1);
        // the seed's route 201 is assigned: its offer shows over the service offer (service 101)
        Dialog route = dlg();
        assertEquals("Rota Zona Sul - manhã", text(route, R.id.tvTitle).toString());
        assertEquals("2", text(route, R.id.tvNumberServices).toString());
        route.findViewById(R.id.btnAcceptOffer).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(route.isShowing());
        assertEquals("not_started", one(Rota.class, "id_cloud = ?", "201").getStatus());
        assertEquals("not_started", one(SyncRotas.class, "rota_id = ?", "201").getNewStatus());
        for (String id : new String[]{"106", "107"}) {
            assertEquals("accepted", one(Servico.class, "id_cloud = ?", id).getStatus());
            // notup marks a status change that is queued locally and not yet uploaded.
            assertEquals("notup", one(SyncServicos.class, "order_id = ? and new_status = ?", id, "accepted").getFlagUpload());
        }
        assertTrue(rows().containsAll(Arrays.asList("S201", "106", "107", "E201")));

        // With the route offer closed, the latest dialog is now the service offer.
        Dialog services = dlg();
        assertTrue(services.isShowing());
        RecyclerView offered = services.findViewById(R.id.lista_servico_offer);
        assertEquals(1, offered.getAdapter().getItemCount());
        services.findViewById(R.id.btnAcceptServiceList).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("accepted", one(Servico.class, "id_cloud = ?", "101").getStatus());
        one(SyncServicos.class, "order_id = ? and new_status = ?", "101", "accepted");
        assertTrue(rows().contains("101"));
        // Accepting the offer leaves the static offer dialog field null.
        assertNull(Principal.serviceOfferDialog);
    }

    @Test public void offersAndRouteRefused() throws Exception {
        // Making route 202 a second route of this driver is why open waits for two routes here.
        srv("routes", 202, "agent_id", 1, "status", "not_started");
        open(2);
        // route offer refused (allowed by the account): confirmation, then route and services gone
        dlg().findViewById(R.id.btnRefuseOffer).performClick();
        yes();
        assertEquals("refused", one(SyncRotas.class, "rota_id = ?", "201").getNewStatus());
        assertEquals(0, SugarRecord.count(Rota.class, "id_cloud = ?", new String[]{"201"}));
        assertEquals(0, SugarRecord.count(Servico.class, "route_id = ?", new String[]{"201"}));
        // service offer refused: each service queued as refused and removed
        Dialog services = dlg();
        services.findViewById(R.id.btnRefuzeServiceList).performClick();
        yes();
        one(SyncServicos.class, "order_id = ? and new_status = ?", "101", "refused");
        assertEquals(0, SugarRecord.count(Servico.class, "id_cloud = ?", new String[]{"101"}));
        assertFalse(services.isShowing());
        // a not started route refused from its header (info button)
        click(row("S202"), R.id.info_btn);
        yes();
        assertEquals("refused", one(SyncRotas.class, "rota_id = ?", "202").getNewStatus());
        assertFalse(rows().contains("S202"));

        // an account that forbids refusing: the offer has no refuse button
        MyApplicationClass.empresa.setServiceAllowBeRefused("false");
        // Marking 102 assigned locally is what makes a service offer show up again after the
        // refresh below.
        Servico s = one(Servico.class, "id_cloud = ?", "102");
        s.setStatus("assigned");
        s.save();
        drawer(p.getString(R.string.mnu_clean_data));
        pick(0);
        waitFor(() -> Principal.serviceOfferDialog != null);
        // The refuse button is hidden, not removed, so the view exists and its visibility is GONE.
        assertEquals(View.GONE, dlg().findViewById(R.id.btnRefuzeServiceList).getVisibility());
    }

    // ---------- 4. routes

    @Test public void routesStartWithConfirmationFinishAndAutoFinish() throws Exception {
        srv("services", 101, "status", "accepted");
        // With end_location_type service, the route ends at its last service instead of at a base,
        // which is what lets it finish by itself below.
        srv("routes", 201, "status", "not_started", "end_location_type", "service");
        srv("services", 106, "status", "accepted");
        // Marking 107 done leaves 106 as route 201's only pending service.
        srv("services", 107, "status", "done");
        srv("routes", 202, "agent_id", 1, "status", "not_started", "start_at", "2024-06-03 13:00:00");
        srv("services", 108, "driver_id", 1, "status", "accepted");
        open(2);
        // 202 is not the earliest route: the slide asks first
        slide(row("S202"), R.id.left_slide);
        assertEquals(p.getString(R.string.route_pends_routes_first), ((TextView) dlg().findViewById(android.R.id.message)).getText().toString());
        yes();
        assertEquals("started", one(Rota.class, "id_cloud = ?", "202").getStatus());
        assertEquals("started", one(SyncRotas.class, "rota_id = ?", "202").getNewStatus());
        // Once started, the route's block moves to the top of the list.
        assertEquals("S202", rows().get(0));
        // its only service done, the header offers to finish the route at its base
        doService("108");
        View header = row("S202");
        // The second child of the slide container is its label, which now reads terminate_route.
        assertEquals(p.getString(R.string.terminate_route), ((TextView) ((ViewGroup) header.findViewById(R.id.left_slide)).getChildAt(1)).getText().toString());
        slide(header, R.id.left_slide);
        assertEquals("finished", one(Rota.class, "id_cloud = ?", "202").getStatus());
        one(SyncRotas.class, "rota_id = ? and new_status = ?", "202", "finished");
        assertFalse(rows().contains("S202"));

        // 201 is now the earliest: it starts at once; it ends at a service, so it finishes by itself
        slide(row("S201"), R.id.left_slide);
        assertEquals("started", one(Rota.class, "id_cloud = ?", "201").getStatus());
        doService("106");
        assertEquals("finished", one(Rota.class, "id_cloud = ?", "201").getStatus());
        one(SyncRotas.class, "rota_id = ? and new_status = ?", "201", "finished");
    }

    @Test public void routeCardsShowTheirOwnServicesTimesAndDistance() throws Exception {
        srv("services", 101, "status", "accepted");
        srv("routes", 201, "status", "not_started");
        srv("services", 106, "status", "accepted");
        srv("services", 107, "status", "accepted");
        srv("routes", 202, "agent_id", 1, "status", "started");
        srv("services", 108, "driver_id", 1, "status", "on_route");
        open(2);
        View card = row("S201");
        assertEquals(p.getString(R.string.route_services2) + " 2", ((TextView) card.findViewById(R.id.customer_phone)).getText().toString());
        // The start label shows only the time of the route's start, formatted by
        // AppUtils.formatTimeOnly.
        assertEquals(p.getString(R.string.route_start2) + " " + AppUtils.formatTimeOnly("2024-06-03 08:00:00"), ((TextView) card.findViewById(R.id.date_text)).getText().toString());
        assertEquals(p.getString(R.string.route_sessions2) + " 18km", ((TextView) card.findViewById(R.id.code_text)).getText().toString());
        // A started route's header shows progress in place of the service count.
        assertEquals(p.getString(R.string.service_progress2) + "1/1", ((TextView) row("S202").findViewById(R.id.customer_phone)).getText().toString());
    }

    /** Start, arrive and finish a service through its row. */
    static void doService(String id) {
        // row is looked up again for each step, because a status change can rebind the list and an
        // older view may by then show another row. The two right slides start the service and then
        // mark it arrived.
        slide(row(id), R.id.right_slide);
        slide(row(id), R.id.right_slide);
        click(row(id), R.id.details_btn);
        yes();
        assertEquals("done", one(Servico.class, "id_cloud = ?", id).getStatus());
    }

    // ---------- 5. drawer and top bar, 6. background services

    @Test public void drawerTopBarAndBackgroundServices() throws Exception {
        srv("services", 101, "status", "accepted");
        srv("routes", 201, "status", "started");
        srv("services", 106, "status", "accepted");
        srv("services", 107, "status", "accepted");
        // The fetch and start are done by hand instead of through open, so the driver has no
        // vehicle and the screen asks for one.
        new ApiConnector(app).fetchServices();
        waitFor(() -> SugarRecord.count(Rota.class) == 1);
        start(new Intent(app, Principal.class));

        // first start without a vehicle: the choice is asked and kept
        pick(1);
        assertEquals("cycling", MyApplicationClass.usuario.getVeiculo());
        // the same version as the server's: no update notice
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // background services: thread and GPS started, GPS bound
        List<String> services = new ArrayList<>();
        // Drains every started service, so the check holds whatever order the screen started them
        // in.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) services.add(cls(i));
        assertTrue(services.containsAll(Arrays.asList(GPSService.class.getName(), ThreadService.class.getName())));
        assertNotNull(Principal.gpsService);

        // top bar: name, all four buttons (events, shifts and chat on in this account)
        assertEquals("Carlos Silva", ((TextView) p.findViewById(R.id.nomeDoPassageiro)).getText().toString());
        // A weight sum of 4 matches four visible top bar buttons.
        assertEquals(4f, ((android.widget.LinearLayout) p.findViewById(R.id.mnuMenu)).getWeightSum(), 0);
        // Clears the activities started so far, so the next started() sees only the chat screen.
        started();
        p.findViewById(R.id.mnuChat).performClick();
        assertEquals(Chat.class.getName(), cls(started()));

        // drawer: profile header, QR route claim, settings, privacy (sticky footer), map of the started route
        p.findViewById(R.id.mnuTimer).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(find(p.getWindow().getDecorView(), "carlos@exemplo.com.br"));
        drawer(p.getString(R.string.mnu_readqr));
        assertEquals(ReadQRCode.class.getName(), cls(started()));
        drawer(p.getString(R.string.mnu_config));
        assertEquals(Configuracoes.class.getName(), cls(started()));
        drawer(p.getString(R.string.mnu_device_other_options));
        // The privacy item opens a view intent whose data is the policy address.
        assertTrue(started().getDataString().endsWith("politica-de-privacidade"));
        // a started route and orphans: the third choice maps the route
        drawer(p.getString(R.string.mnu_routes));
        // With a started route and orphan services, the third choice of the routes menu maps the
        // route.
        pick(2);
        Intent map = started();
        assertEquals(MapaDeServicos.class.getName(), cls(map));
        assertEquals("201", map.getStringExtra("rota_id"));
        assertTrue(map.getBooleanExtra("rota", false));
        assertEquals("cycling", map.getStringExtra("veiculo"));

        // event menu: with no service under way the event goes to the started route
        p.findViewById(R.id.mnuAlert).performClick();
        pick(1);
        SyncEventos e = one(SyncEventos.class, "event_type_id = ?", "2");
        assertEquals("201", e.getEntityId());
        // The Java literal holds single backslashes in the stored entity type.
        assertEquals("Vuupt\\Models\\Route", e.getEntityType());
        assertEquals(p.getString(R.string.message_inform_to_central_dispatcher), ShadowToast.getTextOfLatestToast());
    }

    @Test public void shiftMenuOpensSplashTurno() throws Exception {
        open(1);
        started();
        // the top bar's shift button and the drawer's shift item open the same menu
        p.findViewById(R.id.mnuShift).performClick();
        assertEquals(p.getString(R.string.mnu_item_shift_title), ((TextView) dlg().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dlg().dismiss();
        drawer(p.getString(R.string.mnu_timer));
        // The fourth choice of the shift menu ends the shift. It queues an off interval, stores
        // off on the driver and replaces this screen with SplashTurno.
        pick(3);
        assertEquals("off", one(SyncTurnos.class, "type_interval = ?", "off").getTypeInterval());
        assertEquals("off", MyApplicationClass.usuario.getShift());
        assertTrue(p.isFinishing());
        assertEquals(SplashTurno.class.getName(), cls(started()));
    }

    @Test public void bestRouteReordersOrphansAndNewVersionIsNotified() throws Exception {
        srv("routes", 201, "status", "not_started");
        // Setting a server version unlike the app's is what triggers the update notification.
        synchronized (StubServer.class) { StubServer.db.getJSONObject("version").put("version", "5.15.0"); }
        open(1);
        // Route 201 is already not_started, so there is no route offer and the latest dialog is
        // the service offer.
        dlg().findViewById(R.id.btnAcceptServiceList).performClick();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        assertEquals(p.getString(R.string.notificacao_atualizacao_titulo),
                shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));

        List<String> before = rows();
        assertEquals(Arrays.asList("101", "102", "103", "104"), before.subList(before.size() - 4, before.size()));
        // map menu with orphans only: all services (best route) -> confirmation -> the server orders them by distance
        drawer(p.getString(R.string.mnu_routes));
        pick(0);
        yes();
        // The reorder arrives asynchronously from the server, so the test waits until 103 is above
        // 102.
        waitFor(() -> rows().indexOf("103") < rows().indexOf("102"));
        List<String> after = rows();
        assertEquals(Arrays.asList("103", "102", "101", "104"), after.subList(after.size() - 4, after.size()));
        // The transport mode sent with the request is driving, the vehicle that open set.
        synchronized (StubServer.class) { assertEquals("driving", StubServer.db.getJSONArray("agents").getJSONObject(0).getString("transport_mode")); }
    }

    @Test public void statusBarsAndCleanData() throws Exception {
        srv("services", 101, "status", "accepted");
        srv("routes", 201, "status", "not_started");
        open(1);
        assertFalse(shown(R.id.principalNoConnection));
        // the server cannot be reached: the no-connection bar, and it hides once it answers again
        String url = System.getProperty("app.api.url");
        // Port 9 on localhost is expected to refuse the connection, so this enterAgent call fails.
        // The real address is put back right after the call.
        System.setProperty("app.api.url", "http://127.0.0.1:9/api/v1");
        new ApiConnector(app).enterAgent();
        System.setProperty("app.api.url", url);
        waitFor(() -> shown(R.id.principalNoConnection));
        new ApiConnector(app).enterAgent();
        waitFor(() -> !shown(R.id.principalNoConnection));
        // power saving switched on: the GPS service tells the screen
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        // Only the broadcast makes the screen react; changing the shadow power state alone does
        // not signal it.
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertTrue(shown(R.id.principalInPowerSaving));

        // service menu -> clean data: logged out on the server, local data wiped, the screen closes
        drawer(p.getString(R.string.mnu_clean_data));
        assertEquals(p.getString(R.string.mnu_service), ((TextView) dlg().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The second choice of the service menu cleans data. It logs the agent out on the server,
        // empties the local tables and finishes the screen.
        pick(1);
        waitFor(() -> p.isFinishing());
        assertEquals(0, SugarRecord.count(Servico.class));
        assertFalse(MyApplicationClass.appConfig.isLoggedIn());
        synchronized (StubServer.class) { assertFalse(StubServer.db.getJSONArray("agents").getJSONObject(0).getBoolean("online")); }
    }

    @Test public void fetchQueuesTheRouteAcceptWithItsTimeAndKeepsAttachmentsOfANullCustomer() throws Exception {
        srv("routes", 201, "status", "not_started");
        // JSONObject.NULL puts a JSON null on both keys, so service 101 reaches the app with no
        // customer.
        srv("services", 101, "customer_id", JSONObject.NULL, "customer", JSONObject.NULL);
        new ApiConnector(app).fetchServices();
        waitFor(() -> SugarRecord.count(Rota.class) == 1);
        // The accept that the fetch queues for route 201's service 106 carries a timestamp.
        assertNotNull(one(SyncServicos.class, "order_id = ? and new_status = ?", "106", "accepted").getDataHora());
        assertEquals(1, SugarRecord.count(Anexo.class, "order_id = ?", new String[]{"101"}));
    }

    @Test public void aRecycledCardShowsOnlyItsOwnRowsButtonsAndNestedList() throws Exception {
        srv("services", 102, "status", "arrived");
        srv("services", 104, "status", "on_route");
        open(1);
        // Laying the list out attaches the adapter and fills its rows before the holders are built
        // by hand.
        row("104");
        ServiceListAdapter a = (ServiceListAdapter) list().getAdapter();
        // One holder outside the RecyclerView is bound to several positions in turn. This checks
        // that each bind resets what the previous service had shown.
        ServiceViewHolder h = a.onCreateViewHolder(list(), 0);
        a.onBindViewHolder(h, rows().indexOf("104"));
        // The nested list of 104 has two entries, 104 and its joined child.
        assertEquals(2, h.itemList.getAdapter().getItemCount());
        a.onBindViewHolder(h, rows().indexOf("102"));
        assertEquals(View.VISIBLE, h.detailRowD.getVisibility());
        a.onBindViewHolder(h, rows().indexOf("103"));
        for (View v : new View[]{h.detailRowC, h.detailRowD, h.detailRowF, h.detailRowG})
            assertEquals(View.GONE, v.getVisibility());
        assertEquals(View.VISIBLE, h.rightSlide.getVisibility());
        assertEquals(View.VISIBLE, h.deleteButton.getVisibility());

        // a nested card hid its actions for a service not arrived, then an arrived one gets them
        Servico arrived = one(Servico.class, "id_cloud = ?", "102");
        // The nested adapter gets two services: 103, which is not arrived, and 102, which is
        // arrived.
        ShortServiceListAdapter nested = new ShortServiceListAdapter(Arrays.asList(one(Servico.class, "id_cloud = ?", "103"), arrived), p, p);
        ShortServiceHolder card = nested.onCreateViewHolder(new FrameLayout(p), 0);
        nested.onBindViewHolder(card, 0);
        assertEquals(View.GONE, card.actionRow.getVisibility());
        nested.onBindViewHolder(card, 1);
        assertEquals(View.VISIBLE, card.actionRow.getVisibility());
    }

    @Test public void directionsOfAServiceWhoseSenderIsNotStoredShowOnlyItsAddress() throws Exception {
        open(1);
        View row = row("102");
        ((ServiceListAdapter) list().getAdapter()).servicos.get(rows().indexOf("102")).setSenderId("99");
        // The delete_btn view opens the directions dialog for this service.
        click(row, R.id.delete_btn);
        assertTrue(dlg().isShowing());
        assertEquals(View.GONE, dlg().findViewById(R.id.slider_3).getVisibility());
    }

    @Test public void autoStartStartsAServiceThatHasNoTitle() throws Exception {
        // Auto start is switched on in the stored general configuration before the screen starts.
        ConfigsGerais cfg = SugarRecord.first(ConfigsGerais.class);
        cfg.setServiceAutoStart(true);
        cfg.save();
        // The customer and the service are stored locally with no title and no server fetch, so
        // the list holds only this one service.
        Cliente c = new Cliente();
        c.setIdCloud("901");
        c.save();
        Servico s = new Servico();
        s.setIdCloud("901");
        s.setStatus("accepted");
        s.setPriority("1");
        s.setCustomerId("901");
        s.setServicoType("delivery");
        s.setIsJoinMain("false");
        s.setIsJoined("false");
        s.save();
        MyApplicationClass.usuario.setVeiculo("driving");
        start(new Intent(app, Principal.class));
        assertEquals(1, list().getAdapter().getItemCount());
        // Starting the screen alone moved the service from accepted to on_route.
        assertEquals("on_route", one(Servico.class, "id_cloud = ?", "901").getStatus());
    }
}
