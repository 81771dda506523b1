package com.ralterio.vuuptdriver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.entidades.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.api.SessionPrefs;
import server.StubServer;

/** Start, permissions at launch, log in and resume (issue 9), against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The seven permissions asked for at launch, in order; with only fine location granted, the
     * request is expected to hold the other six in this same order.
     */
    static final String[] PERMS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
    /**
     * Background location is asked for on its own, with request code 444.
     */
    static final String BG = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
    Application app;

    @Before
    public void setUp() throws Exception {
        System.setProperty("app.api.url", StubServer.start() + "/api/v1");
        app = RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until done holds, for up to 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before any sleep, so a condition that already holds returns at
        // once; otherwise the check fails with "timed out" at i = 100, after about 100 sleeps of
        // 100 ms.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 100);
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The activity the app starts next (waits for it). */
    static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        Application app = RuntimeEnvironment.getApplication();
        // Each poll takes the next started intent off the application's queue; the one-element
        // array lets the lambda hand that intent back out.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    static Login launch(boolean granted) {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // With granted false nothing is granted here, so a test can grant some permissions
        // beforehand to pick which ones Login still lacks.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BG);
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    /** Types the e-mail and password and taps Entrar once the 3 s guard allows it; returns the spinner. */
    static Dialog tap(Login login, String email, String password) {
        ((TextView) login.findViewById(R.id.tvUsername)).setText(email);
        ((TextView) login.findViewById(R.id.tvPassword)).setText(password);
        // Moves the clock forward by 3 s so the button's guard accepts the click.
        ShadowSystemClock.advanceBy(3, TimeUnit.SECONDS);
        login.findViewById(R.id.loginbtn).performClick();
        // Returns the most recent dialog, which is the spinner only if the click showed one;
        // callers assert on isShowing.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startBuildsTheAppAndTheLauncherShowsTheLoginForm() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity login = Robolectric.buildActivity(Login.class, launch).setup().get();

        assertEquals(Login.class.getName(), launch.getComponent().getClassName());
        for (int id : new int[]{R.id.tvUsername, R.id.tvPassword, R.id.loginbtn})
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        assertEquals("Entrar", ((TextView) login.findViewById(R.id.loginbtn)).getText().toString());
        // ConfigsGerais must already exist and have the shift turned on right after app start,
        // before any login.
        assertTrue(SugarRecord.first(ConfigsGerais.class).isTurnoAtivado());
        assertFalse(MyApplicationClass.appConfig.isLoggedIn());
        assertNotNull(MyApplicationClass.httpClient);
        assertNotNull(MyApplicationClass.sdkClient);
        assertNotNull(MyApplicationClass.crashlytics);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("my_channel_01"));
        assertNotNull(nm.getNotificationChannel("my_channel_02"));
    }

    @Test
    public void launchAsksForTheMissingPermissionsAndADenialClosesLogin() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Login login = launch(false);

        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(124, asked.requestCode);
        assertEquals(Arrays.asList(PERMS).subList(1, 7), Arrays.asList(asked.requestedPermissions));

        // All entries are 0, which is PERMISSION_GRANTED, except index 2, RECORD_AUDIO in the
        // requested list; one denial is enough to close Login.
        int[] results = new int[6];
        results[2] = PackageManager.PERMISSION_DENIED;
        login.onRequestPermissionsResult(124, asked.requestedPermissions, results);
        assertEquals("Você precisa aceitar todas as permissões para usar este aplicativo. Abra-o novamente para aceitá-las.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }

    @Test
    public void backgroundLocationDialogAsksWith444AndNoClosesLogin() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        Login login = launch(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        LottieAnimationView pin = dialog.findViewById(R.id.imageLocation);
        // Waits until the Lottie animation has loaded its composition before clicking in the
        // dialog.
        waitFor(() -> pin.getComposition() != null);

        dialog.findViewById(R.id.btnYes).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(444, asked.requestCode);
        assertEquals(Arrays.asList(BG), Arrays.asList(asked.requestedPermissions));
        assertFalse(dialog.isShowing());
        // The permission is granted before the callback, so Login sees it held when it handles the
        // result.
        shadowOf(app).grantPermissions(BG);
        login.onRequestPermissionsResult(444, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(login.isFinishing());

        // Second part: background location is denied again, and launching a fresh Login shows the
        // dialog once more so No can be tapped.
        shadowOf(app).denyPermissions(BG);
        login = launch(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginSavesTheAgentLoadsTheAccountAndOpensTheShiftScreen() throws Exception {
        Dialog spinner = tap(launch(true), "carlos@exemplo.com.br", "senha123");
        assertTrue(spinner.isShowing());
        assertEquals("Autenticando…", shadowOf((ProgressDialog) spinner).getMessage().toString());

        // Waits up to 10 s for the login request and the account load before SplashTurno is
        // started.
        assertEquals(SplashTurno.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(spinner.isShowing());
        SessionPrefs session = MyApplicationClass.appConfig;
        assertTrue(session.isLoggedIn());
        assertEquals("a1d7b711523c1ef35168", session.getApiKey());
        assertEquals("5.14.7", session.getAppVersion());
        assertEquals("Carlos Silva", SugarRecord.find(Usuario.class, "id_cloud = ?", "1").get(0).getName());
        assertEquals("Transportes Horizonte", MyApplicationClass.empresa.getName());
        assertTrue(SugarRecord.first(ConfigsGerais.class).isTurnoAtivado());
        assertEquals(1, SugarRecord.count(HorarioDeTrabalho.class));
        assertEquals(2, SugarRecord.count(ChecklistForm.class));
        // Counts only the checklist triggers whose trigger column is start_shift.
        assertEquals(1, SugarRecord.count(ChecklistRuleTrigger.class, "trigger = ?", new String[]{"start_shift"}));
        assertEquals(3, SugarRecord.count(MotivoSemSucesso.class));
        assertEquals(2, SugarRecord.count(CamposExtra.class));
        assertTrue(SugarRecord.count(Ocorrencia.class) > 0);
    }

    @Test
    public void eachLoginErrorClosesTheSpinnerWithItsMessage() throws Exception {
        Login login = launch(true);
        // Each row holds an e-mail, a password and the expected toast; the offline case comes last
        // because it repoints the API URL for the rest of the test.
        String[][] cases = {
                {"carlos@exemplo.com.br", "errada", "E-mail ou senha inválidos"},
                {"joao@exemplo.com.br", "senha123", "Agente suspenso"},
                {"mariana@exemplo.com.br", "central123", "Usuário sem permissão de motorista"},
                {"carlos@exemplo.com.br", "senha123", "Sem conexão com a internet"}};
        for (String[] c : cases) {
            if (c[2].startsWith("Sem")) System.setProperty("app.api.url", "http://127.0.0.1:9/api/v1");
            Dialog spinner = tap(login, c[0], c[1]);
            assertTrue(spinner.isShowing());
            waitFor(() -> !spinner.isShowing());
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the failures may start another activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(MyApplicationClass.appConfig.isLoggedIn());
    }

    @Test
    public void aSecondTapWithinThreeSecondsIsIgnored() throws Exception {
        Login login = launch(true);
        Dialog spinner = tap(login, "carlos@exemplo.com.br", "errada");
        // Dismissed so that isShowing can tell whether a later click shows it again; the test
        // expects the same dialog instance to come back.
        spinner.dismiss();

        // The clock has not moved since the last tap, so this click falls inside the 3 s guard and
        // must not show the spinner.
        login.findViewById(R.id.loginbtn).performClick();
        assertFalse(spinner.isShowing());
        ShadowSystemClock.advanceBy(3, TimeUnit.SECONDS);
        login.findViewById(R.id.loginbtn).performClick();
        assertTrue(spinner.isShowing());
        // Waits for the second wrong-password attempt to finish before the test ends.
        waitFor(() -> !spinner.isShowing());
    }

    /** The session a former login left: the agent's and account's rows and the stored prefs, read at app start. */
    static void storedSession() {
        Usuario u = new Usuario();
        u.setIdCloud("1");
        u.setApiKey("a1d7b711523c1ef35168");
        u.setAccountId("1");
        u.setShift("off");
        u.setBusinessHourId("1");
        u.save();
        Empresa e = new Empresa();
        e.setIdCloud("1");
        e.setName("Transportes Horizonte");
        e.save();
        // saveLogin writes the prefs, and building a new SessionPrefs reads them back the way app
        // start does.
        MyApplicationClass.appConfig.saveLogin(u);
        MyApplicationClass.appConfig = new SessionPrefs(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aStoredSessionHidesTheFormAndResumesToTheShiftScreen() throws Exception {
        storedSession();
        Login login = launch(true);

        assertEquals(View.GONE, login.findViewById(R.id.tvUsername).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.loginbtn).getVisibility());
        assertFalse(login.findViewById(R.id.loginbtn).isClickable());
        assertEquals(SplashTurno.class.getName(), nextStarted().getComponent().getClassName());
        // The e-mail is not saved by storedSession, so it can only come from the agent data
        // fetched while resuming.
        assertEquals("carlos@exemplo.com.br", MyApplicationClass.usuario.getEmail());
    }

    @Test
    public void resumeGoesOnOfflineAndOn429() throws Exception {
        storedSession();
        // Port 9 on localhost refuses the connection, so the resume request fails as it would
        // offline.
        System.setProperty("app.api.url", "http://127.0.0.1:9/api/v1");
        launch(true);
        assertEquals(SplashTurno.class.getName(), nextStarted().getComponent().getClassName());

        System.setProperty("app.api.url", StubServer.start() + "/api/v1");
        synchronized (StubServer.class) {
            // Makes StubServer answer 429 to GET agents me while this block runs.
            StubServer.db.put("fail", new JSONObject().put("GET agents me", 429));
        }
        try {
            launch(true);
            assertEquals(SplashTurno.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            synchronized (StubServer.class) {
                StubServer.db.remove("fail");
            }
        }
        // Neither resume fetched the agent, so the e-mail stays null while the session stays
        // logged in.
        assertNull(MyApplicationClass.usuario.getEmail());
        assertTrue(MyApplicationClass.appConfig.isLoggedIn());
    }

    @Test
    public void aServerErrorOnTheAuthenticateAfterLoginClosesTheSpinnerWithItsMessage() throws Exception {
        synchronized (StubServer.class) {
            // The login itself succeeds, and only the authenticate call that follows it gets a
            // 500.
            StubServer.db.put("fail", new JSONObject().put("GET agents me", 500));
        }
        try {
            Dialog spinner = tap(launch(true), "carlos@exemplo.com.br", "senha123");
            waitFor(() -> !spinner.isShowing());
            assertEquals(app.getString(R.string.error_servidor), ShadowToast.getTextOfLatestToast());
        } finally {
            synchronized (StubServer.class) {
                StubServer.db.remove("fail");
            }
        }
    }

    @Test
    public void theSessionResumesOnlyOnceBackgroundLocationIsGranted() throws Exception {
        storedSession();
        Login login = launch(false);
        // Clears any queued started activities, so the check below sees only activities started
        // from here on.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(PERMS);
        // new int[PERMS.length] is all zeros, that is, every permission granted.
        login.onRequestPermissionsResult(124, PERMS, new int[PERMS.length]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Waits 2 s and idles to show that nothing is started while background location is still
        // missing.
        Thread.sleep(2000);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).grantPermissions(BG);
        login.onRequestPermissionsResult(444, new String[]{BG}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SplashTurno.class.getName(), nextStarted().getComponent().getClassName());
    }
}
