/*
 * Tests AppUtils under Robolectric. Each test drives the screens and ApiConnector calls that use
 * AppUtils, then reads back the Sugar ORM tables and views. Helpers seed the database:
 * localSession creates an account, a customer and an agent once; local, routed and activity insert
 * services and route activities; rule inserts a checklist rule with one trigger, one condition and
 * one form. Tests that need the server call login, which starts StubServer and logs in. waitFor
 * polls after each asynchronous call.
 */
package com.ralterio.vuuptdriver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.entidades.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.api.ApiConnector;
import app.api.AppUtils;
import server.StubServer;

/** The rules of app.api.AppUtils, through the app's callers: times, schedules, outbox flags, priorities, route removal, checklist rules. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    /**
     * The Robolectric application, used as the Context for ApiConnector and for the files the
     * tests create.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void serverTimesAreUtcAndSchedulesShowATimeOnlyWhenTheyHaveOne() {
        TimeZone saved = TimeZone.getDefault();
        // A zone three hours behind UTC makes local and UTC times differ, so each assertion shows
        // which side a value is on. The finally block restores the default zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        try {
            String now = AppUtils.nowUtc();
            // nowUtc uses the layout yyyy-MM-dd HH:mm:ss with no zone suffix.
            assertTrue(now, now.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            // Round trip: parsing the formatted text back gives a time within two seconds of the
            // clock.
            assertTrue(Math.abs(AppUtils.parseUtcDate(now).getTime() - System.currentTimeMillis()) < 2000);
            // 1717412400000 ms is 2024-06-03 11:00 UTC, so the string is read as UTC and not as
            // local time.
            assertEquals(1717412400000L, AppUtils.parseUtcDate("2024-06-03 11:00:00").getTime());
            // The literal text null gives null rather than an exception.
            assertNull(AppUtils.parseUtcDate("null"));
            // 01:30 UTC on 3 June is 22:30 on 2 June in São Paulo, so the time reads 22:30 and the
            // short date moves back a day to 02/06.
            assertEquals("22:30", AppUtils.formatTimeOnly("2024-06-03 01:30:00"));
            assertEquals("02/06", AppUtils.formatShortDate("2024-06-03 01:30:00"));
            assertFalse(AppUtils.isDateNotToday(now));
            // A bare past date counts as not today, while the value from nowUtc counts as today.
            assertTrue(AppUtils.isDateNotToday("2024-06-03"));

            // the service detail screen: one day with a time, then a range of bare dates
            View detail = detail("2024-06-03 11:00:00", "2024-06-03 11:00:00");
            // A start with a time: the date gets a leading space and the time is shown in local
            // time in parentheses, so 11:00 UTC appears as (08:00).
            assertEquals(" 03/06/2024", text(detail, R.id.txtAgendadoInicioData));
            assertEquals("(08:00)", text(detail, R.id.txtAgendadoInicioHora));
            detail = detail("2024-06-03", "2024-06-04");
            // With bare dates, the start date gets a trailing space before the end date, and both
            // time views are hidden because neither value has a time.
            assertEquals(" 03/06/2024 ", text(detail, R.id.txtAgendadoInicioData));
            assertEquals(" 04/06/2024", text(detail, R.id.txtAgendadoFimData));
            assertEquals(View.GONE, detail.findViewById(R.id.txtAgendadoInicioHora).getVisibility());
            assertEquals(View.GONE, detail.findViewById(R.id.txtAgendadoFimHora).getVisibility());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** A local session without the server: agent 1 of account 1 (sender hidden) and customer 7. */
    static void localSession() {
        // Guarded by the Empresa count, so calling it again against the same test database does
        // nothing.
        if (SugarRecord.count(Empresa.class) == 0) {
            Empresa empresa = new Empresa();
            empresa.setIdCloud("1");
            empresa.setServiceAllowAgentViewSender("false");
            empresa.save();
            Cliente cliente = new Cliente();
            cliente.setIdCloud("7");
            cliente.save();
            Usuario usuario = new Usuario();
            usuario.setIdCloud("1");
            usuario.setAccountId("1");
            usuario.setApiKey("k");
            // The user is stored through appConfig.saveLogin instead of a direct save.
            MyApplicationClass.appConfig.saveLogin(usuario);
        }
    }

    View detail(String start, String end) {
        localSession();
        Servico servico = new Servico();
        servico.setIdCloud("101");
        // Customer 7 matches the Cliente that localSession seeds.
        servico.setCustomerId("7");
        servico.setScheduledStart(start);
        servico.setScheduledEnd(end);
        // DetalheServico takes its service from this static field, so it must be set before the
        // activity is built.
        MyApplicationClass.servico = servico;
        DetalheServico activity = Robolectric.buildActivity(DetalheServico.class,
                new Intent(app, DetalheServico.class).putExtra("isChild", false)).setup().get();
        // Runs the posted main-thread work, so the schedule views hold their final text before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The root of any view gives the whole activity layout for the text lookups.
        return activity.findViewById(R.id.txtAgendadoInicioData).getRootView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Logs the seed driver in against the server replacement (login, then authenticate). */
    void login() throws Exception {
        StubServer.start();
        // Cleared first, so that waitFor sees the value this login sets and not one left from an
        // earlier test.
        MyApplicationClass.empresa = null;
        new ApiConnector(app).login("carlos@exemplo.com.br", "senha123");
        waitFor(() -> MyApplicationClass.empresa != null);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times at 100 ms, about ten seconds in all, and idles the main looper
        // each time so main-thread callbacks run. The final assert fails the test on timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void authenticationPutsUploadsLeftInFlightBackInTheQueue() throws Exception {
        // Three outbox rows are left at isup, as if an upload had been cut off, before logging in.
        SyncServicos service = new SyncServicos();
        service.setOrderId("101");
        service.setNewStatus("accepted");
        service.setFlagUpload("isup");
        service.save();
        GPSLocation position = new GPSLocation();
        position.setFlagUpload("isup");
        position.save();
        SyncTurnos shift = new SyncTurnos();
        shift.setTypeInterval("on");
        shift.setFlagUpload("isup");
        shift.save();

        login();

        // After login each row is back at notup, so the next pass picks it up.
        assertEquals("notup", SugarRecord.first(SyncServicos.class).getFlagUpload());
        assertEquals("notup", SugarRecord.first(GPSLocation.class).getFlagUpload());
        assertEquals("notup", SugarRecord.first(SyncTurnos.class).getFlagUpload());
    }

    @Test
    public void aFetchedServiceNumbersTheServicesOutsideRoutesOneToN() throws Exception {
        login();
        PrincipalTest.srv("services", 101, "status", "accepted");
        // Three local services: one outside any route with priority 99, one in route 201 with
        // priority 1, and a done one with priority 2.
        Servico open = local("900", "99", "accepted", null);
        Servico routed = local("106", "1", "accepted", "201");
        Servico done = local("850", "2", "done", null);

        new ApiConnector(app).fetchService("101");
        // The fetch is asynchronous, so the test waits until exactly one local row has id 101.
        waitFor(() -> SugarRecord.count(Servico.class, "id_cloud = ?", new String[]{"101"}) == 1);

        // the list's services outside routes read 1..n; a route's service and a finished one keep theirs
        assertEquals(1, priority("101"));
        assertEquals(2, priority(open.getIdCloud()));
        assertEquals(1, priority(routed.getIdCloud()));
        assertEquals(2, priority(done.getIdCloud()));
    }

    static Servico local(String idCloud, String priority, String status, String routeId) {
        Servico servico = new Servico();
        servico.setIdCloud(idCloud);
        servico.setPriority(priority);
        servico.setStatus(status);
        servico.setRouteId(routeId);
        servico.setIsJoined("false");
        servico.save();
        return servico;
    }

    static int priority(String idCloud) {
        // Reads the first row with that cloud id. A missing row throws, and a non-numeric priority
        // fails the parse.
        return Integer.parseInt(SugarRecord.find(Servico.class, "id_cloud = ?", idCloud).get(0).getPriority());
    }

    @Test
    public void aRouteTheServerSendsBackAsScheduledGoesWithItsServicesChildrenAndAttachments() throws Exception {
        login();
        // The stub's data is edited while holding the StubServer.class lock, so the edit does not
        // interleave with other code that holds the same lock.
        synchronized (StubServer.class) {
            JSONArray routes = StubServer.db.getJSONArray("routes");
            for (int i = 0; i < routes.length(); i++) {
                JSONObject route = routes.getJSONObject(i);
                // Route 202 is sent back as scheduled with no agent, which the test expects to
                // remove the route locally.
                if (route.optInt("id") == 202) route.put("status", "scheduled").put("agent_id", JSONObject.NULL);
            }
        }
        Rota rota = new Rota();
        rota.setIdCloud("202");
        rota.setStatus("not_started");
        rota.setUpdatedAt("2000-01-01 00:00:00");
        rota.save();
        activity("202");
        // Activities for two routes, so the test can check that only route 202's activity is
        // removed.
        activity("203");
        // 108 is the main service of route 202, 109 is joined to 108 with no route of its own, and
        // 110 belongs to neither.
        Servico main = routed("108", "202", "true", null);
        routed("109", null, "false", "108");
        Servico other = routed("110", null, "false", null);
        // A real file behind 109's attachment, so the test can check that the file is deleted
        // together with its row.
        File photo = new File(app.getFilesDir(), "109.jpg");
        assertTrue(photo.createNewFile());
        Anexo anexo = new Anexo();
        anexo.setOrderId("109");
        anexo.setContent(photo.getPath());
        anexo.save();

        new ApiConnector(app).fetchRoute("202");
        // Waits for the local copy of route 202 to disappear.
        waitFor(() -> SugarRecord.count(Rota.class, "id_cloud = ?", new String[]{"202"}) == 0);

        List<String> left = new ArrayList<>();
        for (Servico s : SugarRecord.listAll(Servico.class)) left.add(s.getIdCloud());
        // Removal follows joins: 109 goes with its main service 108 even though its own route id
        // is null, while 110 stays.
        assertFalse(left.contains(main.getIdCloud()));
        assertFalse(left.contains("109"));
        assertTrue(left.contains(other.getIdCloud()));
        assertEquals(0, SugarRecord.count(RotaActivity.class, "route_id = ?", new String[]{"202"}));
        assertEquals(1, SugarRecord.count(RotaActivity.class, "route_id = ?", new String[]{"203"}));
        // Only 109 had an attachment, so a count of 0 means that row went along with its service.
        assertEquals(0, SugarRecord.count(Anexo.class));
        assertFalse(photo.exists());
    }

    static void activity(String route) {
        RotaActivity activity = new RotaActivity();
        activity.setRouteId(route);
        activity.save();
    }

    static Servico routed(String id, String route, String isJoinMain, String joinMainId) {
        Servico servico = new Servico();
        servico.setIdCloud(id);
        servico.setRouteId(route);
        servico.setIsJoinMain(isJoinMain);
        servico.setJoinMainId(joinMainId);
        servico.setUpdatedAt("2000-01-01 00:00:00");
        servico.save();
        return servico;
    }

    @Test
    public void aChecklistIsQueuedOnlyForRulesWhoseConditionsHold() {
        // Cleared so that no user left by an earlier test supplies a transport mode.
        MyApplicationClass.usuario = null;
        rule("1", "service_type", "!=", "pickup");        // holds for a delivery
        rule("2", "customer_id", "in", "[1,2]");          // holds for customer 2
        rule("3", "customer_id", "not_in", "[2]");        // fails
        rule("4", "transport_mode", "=", "driving");      // no driver: no value, fails
        Servico servico = new Servico();
        servico.setIdCloud("101");
        servico.setTitle("Entrega 101");
        servico.setServicoType("delivery");
        servico.setCustomerId("2");

        // Called with finished_service, the trigger that all four rules use.
        AppUtils.createChecklistToBeFilled(servico, null, null, "finished_service", null);

        List<String> forms = new ArrayList<>();
        for (ChecklistToBeFilled row : SugarRecord.listAll(ChecklistToBeFilled.class)) {
            forms.add(row.getChecklist_form_id());
            assertEquals("101", row.getEntityId());
            assertEquals("Entrega 101", row.getSecondaryTitle());
        }
        // F1 and F2 come from rules 1 and 2, in insert order. Rules 3 and 4 add no row.
        assertEquals(List.of("F1", "F2"), forms);
    }

    /**
     * Each rule gets one finished_service trigger, one condition and one form whose id is F plus
     * the rule id, all linked by checklistRuleIdCloud.
     */
    static void rule(String id, String field, String operator, String value) {
        ChecklistRuleTrigger trigger = new ChecklistRuleTrigger();
        trigger.setChecklistRuleIdCloud(id);
        trigger.setTrigger("finished_service");
        trigger.save();
        ChecklistRuleCondition condition = new ChecklistRuleCondition();
        condition.setChecklistRuleIdCloud(id);
        condition.setField(field);
        condition.setOperator(operator);
        condition.setValue(value);
        condition.save();
        ChecklistRuleForm form = new ChecklistRuleForm();
        form.setChecklistRuleIdCloud(id);
        form.setChecklistFormIdCloud("F" + id);
        form.save();
    }
}
