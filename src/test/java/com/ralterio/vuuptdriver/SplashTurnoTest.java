/*
 * Robolectric tests of the SplashTurno shift screen, run against StubServer. Each test stores a
 * logged-in driver and that driver's business hours through driver(), builds the screen with
 * open(), presses its buttons with tap(), and then checks the screen's texts and visibilities, the
 * SugarRecord tables, the MyApplicationClass statics and the first agent's "online" flag on the
 * server through online(). Every test calls driver() before open(), so the screen finds a login, a
 * shift and hours already stored; nextStarted and waitFor come from LoginTest.
 */
package com.ralterio.vuuptdriver;

import static com.ralterio.vuuptdriver.LoginTest.nextStarted;
import static com.ralterio.vuuptdriver.LoginTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.entidades.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.concurrent.TimeUnit;

import server.StubServer;

/** The shift screen (issue 9): the driver is the seed's Carlos, logged in. */
@RunWith(RobolectricTestRunner.class)
public class SplashTurnoTest {
    /**
     * ALL_DAY covers the whole day, so any run time falls inside it. GONE_BY ends one second after
     * midnight, so a run is past it except in that first second.
     */
    static final String ALL_DAY = "00:00:00-23:59:59", GONE_BY = "00:00:00-00:00:01";
    Application app;

    @Before
    public void setUp() throws Exception {
        // The app's API base is whatever StubServer.start() returns, followed by /api/v1.
        System.setProperty("app.api.url", StubServer.start() + "/api/v1");
        app = RuntimeEnvironment.getApplication();
    }

    /** Logs the driver in with this shift state and today's business hours ("start-end" every weekday; null: none). */
    static Usuario driver(String shift, String lastStart, String hours) throws Exception {
        // Clearing first leaves exactly one schedule row, with idCloud "1", which is the value the
        // user's businessHourId points at below.
        SugarRecord.deleteAll(HorarioDeTrabalho.class);
        HorarioDeTrabalho h = new HorarioDeTrabalho();
        h.setIdCloud("1");
        // With null hours the loop runs zero times, so a schedule with no times is saved.
        // Otherwise every weekday gets the same times, so the results do not depend on the day the
        // test runs.
        for (String day : hours == null ? new String[0] : new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"}) {
            // The setter name is built per day, e.g. "setMonStartTime". ALL_DAY.split("-") gives
            // "00:00:00" at index 0 and "23:59:59" at index 1; the times themselves hold only
            // colons.
            HorarioDeTrabalho.class.getMethod("set" + day + "StartTime", String.class).invoke(h, hours.split("-")[0]);
            HorarioDeTrabalho.class.getMethod("set" + day + "EndTime", String.class).invoke(h, hours.split("-")[1]);
        }
        h.save();
        Usuario u = new Usuario();
        u.setIdCloud("1");
        u.setApiKey("a1d7b711523c1ef35168");
        u.setAccountId("1");
        u.setBusinessHourId("1");
        u.setShift(shift);
        u.setLastShiftStartAt(lastStart);
        u.save();
        // The login is stored both in appConfig and in the static usuario, and both places are
        // checked by the logout and exit tests.
        MyApplicationClass.appConfig.saveLogin(u);
        MyApplicationClass.usuario = u;
        return u;
    }

    static SplashTurno open() {
        return Robolectric.buildActivity(SplashTurno.class).setup().get();
    }

    static String text(SplashTurno s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    static View tap(SplashTurno s, int id) {
        // The clock moves 3 s before each click so that the screen's shared 3 s click guard lets
        // it through. A click made without this, as in the exit test, is ignored.
        ShadowSystemClock.advanceBy(3, TimeUnit.SECONDS);
        View v = s.findViewById(id);
        v.performClick();
        return v;
    }

    /** Whether the server has Carlos online; a non-null value sets it first. */
    static boolean online(Boolean set) throws Exception {
        // Takes the StubServer class lock while reading or writing the shared db, because the
        // app's requests also reach the server while the test runs.
        synchronized (StubServer.class) {
            // Index 0 of "agents" is the seeded driver. optBoolean gives false when the key is
            // missing.
            JSONObject carlos = StubServer.db.getJSONArray("agents").getJSONObject(0);
            if (set != null) carlos.put("online", set);
            return carlos.optBoolean("online");
        }
    }

    void assertOpensPrincipal(SplashTurno s) throws Exception {
        Intent next = nextStarted();
        assertEquals(Principal.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromSplash", false));
        assertTrue(s.isFinishing());
    }

    @Test
    public void shiftsOffOrAShiftOnInsideHoursGoStraightToPrincipal() throws Exception {
        driver("off", null, ALL_DAY);
        // The first ConfigsGerais row comes from the seed, and driver() never clears it. With the
        // shift feature off, even an "off" shift opens Principal; with the feature on, only an
        // "on" shift inside ALL_DAY does.
        ConfigsGerais config = SugarRecord.first(ConfigsGerais.class);
        config.setTurnoAtivado(false);
        config.save();
        assertOpensPrincipal(open());

        config.setTurnoAtivado(true);
        config.save();
        driver("on", "2024-06-03 08:00:00", ALL_DAY);
        assertOpensPrincipal(open());
    }

    @Test
    public void aShiftOffShowsTodaysHoursAndTheStartButtonOnlyInsideThem() throws Exception {
        driver("off", null, ALL_DAY);
        SplashTurno s = open();
        // Times show as hours and minutes: "00:00:00" becomes "00:00" and "23:59:59" becomes
        // "23:59".
        assertEquals("00:00", text(s, R.id.textViewShiftStart));
        assertEquals("23:59", text(s, R.id.textViewShiftEnd));
        assertEquals("Turno finalizado", text(s, R.id.textViewShiftState));
        assertEquals(View.VISIBLE, s.findViewById(R.id.buttonIniciarAguardarFinalizarLunchReturn).getVisibility());
        assertEquals("Iniciar turno", text(s, R.id.buttonIniciarAguardarFinalizarLunchReturn));
        assertEquals("Fazer logout", text(s, R.id.buttonLogout));
        assertEquals("Sair", text(s, R.id.buttonExit));

        driver("off", null, GONE_BY);
        s = open();
        // GONE_BY's end "00:00:01" shows as "00:00". The end has already passed, so the start
        // button is hidden.
        assertEquals("00:00", text(s, R.id.textViewShiftEnd));
        assertEquals(View.GONE, s.findViewById(R.id.buttonIniciarAguardarFinalizarLunchReturn).getVisibility());

        driver("off", null, null);
        s = open();
        // With no hours for today, the screen shows the message, hides the times and the button,
        // and stays open instead of moving on.
        assertEquals("Sem horário de trabalho definido para hoje", text(s, R.id.message));
        assertEquals(View.GONE, s.findViewById(R.id.textViewShiftStart).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.buttonIniciarAguardarFinalizarLunchReturn).getVisibility());
        assertFalse(s.isFinishing());
    }

    @Test
    public void startShiftQueuesTheStartShiftChecklistAndOpensPrincipal() throws Exception {
        // The trigger and the form share checklist rule "1", which ties the "start_shift" trigger
        // to form "1". Starting the shift should therefore queue exactly that form.
        ChecklistRuleTrigger trigger = new ChecklistRuleTrigger();
        trigger.setChecklistRuleIdCloud("1");
        trigger.setTrigger("start_shift");
        trigger.save();
        ChecklistRuleForm form = new ChecklistRuleForm();
        form.setChecklistRuleIdCloud("1");
        form.setChecklistFormIdCloud("1");
        form.save();
        driver("off", null, ALL_DAY);
        SplashTurno s = open();

        tap(s, R.id.buttonIniciarAguardarFinalizarLunchReturn);
        ChecklistToBeFilled queued = SugarRecord.first(ChecklistToBeFilled.class);
        assertEquals("start_shift", queued.getTrigger());
        assertEquals("1", queued.getChecklist_form_id());
        // Read back from the database, not from the static user: the shift was saved as "on" with
        // a start time, and a SyncTurnos row of type "on" was recorded.
        assertEquals("on", SugarRecord.first(Usuario.class).getShift());
        assertNotNull(SugarRecord.first(Usuario.class).getLastShiftStartAt());
        assertEquals("on", SugarRecord.first(SyncTurnos.class).getTypeInterval());
        assertOpensPrincipal(s);
    }

    @Test
    public void endingLunchRestOrWaitInsideHoursTurnsTheShiftBackOn() throws Exception {
        // Each row holds a shift value, the state label expected for it and the expected button
        // label.
        String[][] states = {{"lunch", "Em intervalo", "Finalizar intervalo"},
                {"rest", "Descansando", "Finalizar descanso"}, {"wait", "Aguardando", "Finalizar espera"}};
        for (String[] state : states) {
            driver(state[0], "2024-06-03 12:00:00", ALL_DAY);
            SplashTurno s = open();
            assertEquals(state[1], text(s, R.id.textViewShiftState));
            // In these states the start field spans more than one line once a last start time is
            // set.
            assertTrue(text(s, R.id.textViewShiftStart).contains("\n"));
            assertEquals(View.VISIBLE, s.findViewById(R.id.buttonIniciarAguardarFinalizarLunchReturn).getVisibility());
            assertEquals(state[2], text(s, R.id.buttonIniciarAguardarFinalizarLunchReturn));

            tap(s, R.id.buttonIniciarAguardarFinalizarLunchReturn);
            assertEquals("on", MyApplicationClass.usuario.getShift());
            assertOpensPrincipal(s);
        }
    }

    @Test
    public void afterHoursTheButtonEndsTheShiftAndTheSession() throws Exception {
        for (String shift : new String[]{"on", "lunch"}) {
            driver(shift, "2024-06-03 08:00:00", GONE_BY);
            online(true);
            SplashTurno s = open();
            View end = s.findViewById(R.id.buttonIniciarAguardarFinalizarLunchReturn);
            assertEquals(View.VISIBLE, end.getVisibility());
            assertEquals("Finalizar turno", text(s, end.getId()));

            tap(s, end.getId());
            assertEquals("off", MyApplicationClass.usuario.getShift());
            // Exactly one "off" row is expected per round. The delete at the end of the loop keeps
            // the count at 1 for the "lunch" round.
            assertEquals(1, SugarRecord.count(SyncTurnos.class, "type_interval = ?", new String[]{"off"}));
            // Finishing the screen and clearing the online flag follow the exchange with the
            // server, so the test waits for isFinishing before it reads the flag.
            waitFor(s::isFinishing);
            assertFalse(online(null));
            SugarRecord.deleteAll(SyncTurnos.class);
        }
    }

    @Test
    public void logoutWipesTheLocalDataAndLoginShowsItsFormAgain() throws Exception {
        // Login, built next, is given the permissions that LoginTest uses.
        shadowOf(app).grantPermissions(LoginTest.PERMS);
        shadowOf(app).grantPermissions(LoginTest.BG);
        // Login stays created but paused and stopped, as it would be under the shift screen. After
        // logout it must still be alive and showing its form.
        Login login = Robolectric.buildActivity(Login.class).setup().pause().stop().get(); // beneath the shift screen
        driver("off", null, ALL_DAY);
        online(true);
        SplashTurno s = open();

        tap(s, R.id.buttonLogout);
        waitFor(s::isFinishing);
        assertEquals(0, SugarRecord.count(Usuario.class));
        assertEquals(0, SugarRecord.count(HorarioDeTrabalho.class));
        assertFalse(MyApplicationClass.appConfig.isLoggedIn());
        assertNull(MyApplicationClass.usuario);
        assertFalse(online(null));

        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tvUsername).getVisibility());
        assertTrue(login.findViewById(R.id.loginbtn).isClickable());
    }

    @Test
    public void exitEndsTheSessionStopsTheServicesAndKeepsTheData() throws Exception {
        driver("off", null, ALL_DAY);
        online(true);
        SplashTurno s = open();

        tap(s, R.id.buttonExit);
        // This click comes without a clock advance, so the guard drops it. That is why the user
        // row and the login are still there below.
        s.findViewById(R.id.buttonLogout).performClick(); // within the shared 3 s guard: ignored
        waitFor(s::isFinishing);
        assertFalse(online(null));
        // Stopped services are checked in order: the GPS service first, then the thread service.
        assertEquals(MyApplicationClass.gpsServiceIntent, shadowOf(app).getNextStoppedService());
        assertEquals(MyApplicationClass.threadServiceIntent, shadowOf(app).getNextStoppedService());
        assertTrue(MyApplicationClass.appConfig.isLoggedIn());
        assertEquals(1, SugarRecord.count(Usuario.class));
    }
}
