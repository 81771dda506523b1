/*
 * Drives GPSService under Robolectric. Each test starts the service through its create and
 * startCommand steps, feeds it GPS fixes through the shadow location manager, and then checks four
 * kinds of state: the stored GPSLocation rows, the ConfigsGerais, Servico and SyncServicos
 * records, the agent and queue JSON held in StubServer.db, and toasts. Both fix overloads share
 * the clock field, so each fix carries a later time than the one before it. setUp grants fine
 * location, enables the GPS provider and logs in locally before any test starts the service. Reads
 * of StubServer.db synchronize on the StubServer class.
 */
package com.ralterio.vuuptdriver;

import static com.ralterio.vuuptdriver.BackgroundSyncTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.os.SystemClock;

import com.corundumstudio.socketio.SocketIOServer;
import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.entidades.*;
import com.ralterio.vuuptdriver.gps.GPSService;

import org.json.JSONObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import app.api.ApiConnector;
import server.StubServer;

/** Issue 16, job 1: GPSService as Principal starts it, fed fixes through the location manager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsTrackingTest.TargetSdk30LocationManager.class)
public class GpsTrackingTest {
    /** The location manager of a device running an app that targets SDK 30, which still serves GpsStatus listeners. */
    @Implements(LocationManager.class)
    public static class TargetSdk30LocationManager extends ShadowLocationManager {
        /**
         * Keeps every listener registered through addGpsStatusListener, so a test can call them
         * directly, as gpsAndPowerSavingChangesSendTheDeviceStatus does with GPS_EVENT_STOPPED.
         */
        final List<GpsStatus.Listener> gpsStatusListeners = new ArrayList<>();

        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            // Returns what ArrayList.add returns, which is always true, so registration always
            // reports success and a listener added twice is stored twice.
            return gpsStatusListeners.add(listener);
        }
    }

    static final double LAT = -23.5505, LNG = -46.6333; // the agent's seed position
    Context app;
    ShadowLocationManager gps;
    ServiceController<GPSService> service;
    /**
     * Milliseconds added per fix, shared by both fix overloads; JUnit builds a new instance for
     * each test, so it restarts at 0 in every test.
     */
    long clock = 0;

    @Before public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Because of the @Config shadows, this shadow is a TargetSdk30LocationManager, which is
        // why gpsAndPowerSavingChangesSendTheDeviceStatus can cast gps to it.
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        loginLocally();
    }

    @After public void tearDown() {
        // Tests that destroy the service themselves set service to null, so it is not destroyed a
        // second time here.
        if (service != null) service.destroy();
        restoreServer();
    }

    void start() {
        // Runs onCreate and then onStartCommand with flags 0 and startId 1.
        service = Robolectric.buildService(GPSService.class).create().startCommand(0, 1);
    }

    /** A fix north of the seed position by metres, 10 s after the last one. */
    void fix(double northMetres, float accuracy) {
        // Uses 111 195 m per degree of latitude, with the longitude unchanged; for example 1000 m
        // gives 1000 / 111195 ≈ 0.008993 degrees north of LAT.
        fix(LAT + northMetres / 111_195.0, LNG, accuracy);
    }

    void fix(double lat, double lng, float accuracy) {
        // The first fix gets clock 10 000, so its time is 1_700_000_010_000 and every later fix is
        // 10 s later.
        clock += 10_000;
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setTime(1_700_000_000_000L + clock);
        // clock is in milliseconds, so it is multiplied by 1 000 000 to get nanoseconds; the
        // elapsed realtime then moves forward in step with the wall time.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + clock * 1_000_000);
        gps.simulateLocation(l);
        idle();
    }

    @Test public void acceptedFixGoesLiveAndIsStored() throws Exception {
        start();
        // The service must be in the foreground under notification id 2 before any fix arrives.
        assertEquals(2, shadowOf(service.get()).getLastForegroundNotificationId());
        fix(1000, 5);
        await(() -> SugarRecord.count(GPSLocation.class) == 1);
        GPSLocation row = SugarRecord.first(GPSLocation.class);
        // A new row is stored with the flag "notup", the same flag the batch test seeds for
        // positions still waiting to upload.
        assertEquals("notup", row.getFlagUpload());
        assertEquals(LAT + 1000 / 111_195.0, Double.parseDouble(row.getLatitude()), 1e-9);
        // The agent's latitude in StubServer.db is a string, so it is parsed before being compared
        // with the fix.
        await(() -> Math.abs(Double.parseDouble(agent().optString("latitude")) - (LAT + 1000 / 111_195.0)) < 1e-9);
    }

    @Test public void filterKeepsOnlyAccurateOrMovingFixes() throws Exception {
        ConfigsGerais c = SugarRecord.first(ConfigsGerais.class);
        // With a cap of 50, any fix whose accuracy is worse than 50 m is expected to be dropped.
        c.setAccuracyCap(50);
        c.save();
        start();
        fix(0, 30);
        await(() -> SugarRecord.count(GPSLocation.class) == 1);
        fix(300, 80);   // worse than the cap
        // The last accepted fix is at 0 m with accuracy 30; this one is 20 m away, which is under
        // 30, and its accuracy of 40 is worse, so the previous point stays at LAT.
        fix(20, 40);    // closer than the last accuracy and less accurate: standing still
        assertEquals(LAT, SugarRecord.first(ConfigsGerais.class).getPontoAnteriorLat(), 1e-9);
        // -15 m is again within 30 m of the last accepted fix, but accuracy 10 beats 30, so the
        // fix is kept; the three kept fixes are 0, -15 and 400 m.
        fix(-15, 10);   // standing still but more accurate
        fix(400, 5);    // moving
        await(() -> SugarRecord.count(GPSLocation.class) == 3);
        // Waits so that any late write would show up, then checks that the count is still 3.
        Thread.sleep(300);
        assertEquals(3, SugarRecord.count(GPSLocation.class));
        assertEquals(LAT + 400 / 111_195.0, SugarRecord.first(ConfigsGerais.class).getPontoAnteriorLat(), 1e-9);
    }

    @Test public void loopUploadsStoredPositionsInBatchesOf50() throws Exception {
        // Seeds 51 positions that have not been uploaded, each 0.001 degrees further north, for
        // the upload loop to find as soon as the service starts.
        for (int i = 0; i < 51; i++) {
            GPSLocation p = new GPSLocation();
            p.setLatitude(String.valueOf(LAT + i * 0.001));
            p.setLongitude(String.valueOf(LNG));
            p.setTime(String.valueOf(1_700_000_000_000L + i));
            p.setUserApiKey(KEY);
            p.setFlagUpload("notup");
            p.save();
        }
        int before = count("positions");
        start();
        // One pass uploads 50 of the 51 rows and deletes them, which leaves exactly one.
        await(() -> SugarRecord.count(GPSLocation.class) == 1);
        assertEquals(before + 50, count("positions"));
        // The row left over is i = 50, so the batch took the first 50 rows in the order they were
        // inserted.
        assertEquals(String.valueOf(LAT + 50 * 0.001), SugarRecord.first(GPSLocation.class).getLatitude());
    }

    @Test public void autoArriveMarksTheServiceOnRouteArrived() throws Exception {
        ConfigsGerais c = SugarRecord.first(ConfigsGerais.class);
        c.setServiceAutoArrive(true);
        c.save();
        Servico s = new Servico();
        s.setIdCloud("103");
        s.setStatus("on_route");
        s.setIsJoinMain("false");
        s.setIsJoined("false");
        s.setLatitude(String.valueOf(LAT + 2000 / 111_195.0));
        s.setLongitude(String.valueOf(LNG));
        s.save();
        start();
        fix(0, 5);          // 2 km away, outside the 500 m of the account
        await(() -> SugarRecord.count(GPSLocation.class) == 1);
        Thread.sleep(300);
        assertEquals("on_route", SugarRecord.first(Servico.class).getStatus());
        // 1700 m north leaves the fix 300 m from the service at 2000 m, inside the 500 m radius.
        fix(1700, 5);       // 300 m away
        await(() -> "arrived".equals(SugarRecord.first(Servico.class).getStatus()));
        await(() -> app.getString(R.string.listing_arrived_response).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> SugarRecord.count(SyncServicos.class) == 1);
        assertEquals("arrived", SugarRecord.first(SyncServicos.class).getNewStatus());
        // Row id 2 is the second stored fix, the one that triggered the arrival, and it is tagged
        // with the service's id.
        assertEquals("103", SugarRecord.findById(GPSLocation.class, 2L).getOrderId());
    }

    @Test public void enteringAndLeavingAQueueIsChecked() throws Exception {
        // Loads the queues from StubServer into MyApplicationClass.filas, which the service checks
        // on each fix.
        new ApiConnector(app).fetchQueues();
        await(() -> MyApplicationClass.filas != null && MyApplicationClass.filas.size() == 1);
        start();
        fix(-23.5489, -46.6388, 5);     // at Base Centro (radius 0.5 km)
        await(() -> queueAgents().contains("1"));
        fix(-23.6, -46.6388, 5);        // 5.7 km south
        await(() -> !queueAgents().contains("1"));
    }

    @Test public void gpsAndPowerSavingChangesSendTheDeviceStatus() throws Exception {
        start();
        // Removes any earlier device status, so the checks below can only pass on a status sent
        // after this point.
        synchronized (StubServer.class) { agent().remove("device"); }
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Calls the captured GpsStatus listeners by hand with GPS_EVENT_STOPPED, just after the
        // provider is disabled.
        for (GpsStatus.Listener l : ((TargetSdk30LocationManager) gps).gpsStatusListeners) l.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
        await(() -> agent().has("device") && !agent().getJSONObject("device").getBoolean("gps_status"));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        // Runs the main looper so the receiver handles the power-save broadcast.
        idle();
        await(() -> agent().getJSONObject("device").getBoolean("power_saving"));
    }

    @Test public void theChatSocketStopsWithTheService() throws Exception {
        MyApplicationClass.socketManager = null;
        // Reads StubServer's private static io field through reflection, to inspect the rooms of
        // its socket server.
        java.lang.reflect.Field f = StubServer.class.getDeclaredField("io");
        f.setAccessible(true);
        SocketIOServer io = (SocketIOServer) f.get(null);
        String room = "private-account.1.chat.user.1";
        start();
        await(() -> io.getRoomOperations(room).getClients().size() == 1);
        // Destroys the service here and clears the field, so tearDown does not destroy it again.
        service.destroy();
        service = null;
        await(() -> io.getRoomOperations(room).getClients().isEmpty());
    }

    static JSONObject agent() throws Exception {
        // Reads the first agent in StubServer.db while holding the lock on the StubServer class.
        synchronized (StubServer.class) { return StubServer.db.getJSONArray("agents").getJSONObject(0); }
    }

    static String queueAgents() throws Exception {
        // Returns the first queue's agents array as JSON text; callers use contains("1"), which is
        // a substring test on that text.
        synchronized (StubServer.class) { return StubServer.db.getJSONArray("queues").getJSONObject(0).optJSONArray("agents").toString(); }
    }

    @Test public void theSyncLoopEndsWithTheService() throws Exception {
        start();
        service.destroy();
        service = null;
        // Passes once no live thread has a stack frame from a nested or anonymous class of
        // GPSService, that is, a class name starting with "GPSService$".
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(GPSService.class.getName() + "$"))));
    }

    @Test public void aQueueWhoseRadiusDoesNotParseIsSkipped() throws Exception {
        // Cleared so that the await below only passes after fetchQueues has refilled the list with
        // one queue.
        MyApplicationClass.filas = null;
        new ApiConnector(app).fetchQueues();
        await(() -> MyApplicationClass.filas != null && MyApplicationClass.filas.size() == 1);
        Fila blank = new Fila();
        blank.setName("Sem raio");
        // An empty radius string gives a queue whose radius cannot be parsed.
        blank.setMaxOperationalBaseRadius("");
        // Inserted at index 0, so the service meets this queue before Base Centro and must skip
        // it.
        MyApplicationClass.filas.add(0, blank);
        start();
        fix(-23.5489, -46.6388, 5);     // at Base Centro, the second queue in the list
        await(() -> queueAgents().contains("1"));
    }
}
