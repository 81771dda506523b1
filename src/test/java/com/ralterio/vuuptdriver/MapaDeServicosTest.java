/*
 * Tests the MapaDeServicos screen. setUp logs in through ApiConnector against StubServer and waits
 * for the account, sets the agent's vehicle to driving, clears the static gpsService, enables GPS
 * and saves customer 1, which every service built by service() points to. Each test saves Servico
 * rows, then opens the map either from Principal's drawer menu or directly with rota set to false.
 * It then reads the map's Style (sources, layers, images), its camera target and the card's texts.
 * The style, point and line helpers cast the GeoJSON features straight to Point or LineString and
 * take only the first feature of a source. tearDown closes any map still held in the map field.
 */
package com.ralterio.vuuptdriver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mikepenz.materialdrawer.Drawer;
import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.entidades.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.api.ApiConnector;
import server.StubServer;

/** Issue 11: the map of services (MapaDeServicos and its listeners) on the Mapbox stand-in and the OSRM replacement. */
@RunWith(RobolectricTestRunner.class)
public class MapaDeServicosTest {
    /**
     * The position every simulated fix reports, and so where the driver's pin and route are
     * expected to start.
     */
    static final double FIX_LAT = -23.5505, FIX_LNG = -46.6333;
    Application app;
    ShadowLocationManager gps;
    ActivityController<MapaDeServicos> map;

    @Before public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        // Cleared so the waitFor below only passes once this login has loaded the account.
        MyApplicationClass.usuario = null;
        MyApplicationClass.empresa = null;
        new ApiConnector(app).login("carlos@exemplo.com.br", "senha123");
        waitFor(10, () -> MyApplicationClass.empresa != null);
        MyApplicationClass.usuario.setVeiculo("driving");
        MyApplicationClass.usuario.save();
        // gpsService is static and would otherwise carry over from an earlier test.
        MapaDeServicos.gpsService = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Cliente c = new Cliente();
        c.setIdCloud("1");
        c.setName("Padaria Pão Quente");
        c.save();
    }

    @After public void tearDown() {
        if (map != null) map.pause().stop().destroy();
    }

    /**
     * Unlike LoginTest.waitFor, this polls at most seconds × 10 times and then asserts once; for
     * example 25 gives up to 250 polls of 100 ms.
     */
    static void waitFor(int seconds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** An open service of the logged-in driver; lat null = no coordinates. In a route it is ordered by seq, else priority is seq. */
    Servico service(String id, String status, String route, int seq, String lat, String lng) {
        Servico s = new Servico();
        s.setIdCloud(id);
        s.setTitle("Serviço " + id);
        s.setAddress("Rua " + id);
        s.setServicoType("delivery");
        s.setStatus(status);
        s.setRouteId(route);
        s.setRouteSequence(route == null ? null : String.valueOf(seq));
        s.setPrevisionSequence(route == null ? null : String.valueOf(seq));
        // Outside a route the priority is seq; inside one it is 10 - seq, so seq 1 gets 9 and seq
        // 2 gets 8, which lets the route test tell sequence order apart from priority.
        s.setPriority(String.valueOf(route == null ? seq : 10 - seq));
        s.setLatitude(lat);
        s.setLongitude(lng);
        s.setCustomerId("1");
        s.setDriverId(MyApplicationClass.appConfig.getUserId());
        s.setIsJoinMain("false");
        s.setIsJoined("false");
        s.save();
        return s;
    }

    MapaDeServicos openOrphans() {
        map = Robolectric.buildActivity(MapaDeServicos.class, new Intent(app, MapaDeServicos.class)
                .putExtra("veiculo", "driving").putExtra("rota", false)).setup();
        return map.get();
    }

    void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        // The current time is used, so the fix is not older than the map's start.
        l.setTime(System.currentTimeMillis());
        gps.simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    static Style style(MapaDeServicos m) {
        return ((MapView) m.findViewById(R.id.mapView3)).map.getStyle();
    }

    static LatLng camera(MapaDeServicos m) {
        return ((MapView) m.findViewById(R.id.mapView3)).map.cameraPosition.target;
    }

    static Point point(Style style, String source) {
        // Takes the first feature of the named GeoJsonSource; this throws if the source is
        // missing, empty or not a point.
        return (Point) ((GeoJsonSource) style.sources.get(source)).features.features().get(0).geometry();
    }

    static List<Point> line(Style style, String source) {
        return ((LineString) ((GeoJsonSource) style.sources.get(source)).features.features().get(0).geometry()).coordinates();
    }

    static String text(MapaDeServicos m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    static void assertAt(double lat, double lng, Point p) {
        assertEquals(lat, p.latitude(), 1e-5);
        assertEquals(lng, p.longitude(), 1e-5);
    }

    /** Picks an item of the drawer's map menu in Principal and opens the map it starts. */
    MapaDeServicos fromMapMenu(Principal p, int item) throws Exception {
        // drawerMenu is private in Principal, so it is read through reflection.
        Field f = Principal.class.getDeclaredField("drawerMenu");
        f.setAccessible(true);
        ((Drawer) f.get(p)).setSelectionAtPosition(1, true);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, menu.getListView().getCount());
        // In these tests item 1 opens the orphan map and item 2 the route map.
        menu.getListView().performItemClick(null, item, item);
        Intent started = shadowOf(p).getNextStartedActivity();
        assertEquals(MapaDeServicos.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MapaDeServicos.class, started).setup().get();
    }

    @Test public void drawerMapMenuOpensRouteAndOrphanMaps() throws Exception {
        Rota r = new Rota();
        r.setIdCloud("301");
        r.setName("Rota Zona Sul");
        r.setStatus("started");
        r.setStartAt("2024-06-03 08:00:00");
        r.setEndLocationType("service");
        r.save();
        // 312 is first in the route but has no coordinates, so its pin is expected at 0, 0.
        service("312", "accepted", "301", 1, null, null);
        service("311", "accepted", "301", 2, "-23.5874", "-46.6376");
        service("321", "accepted", null, 1, "-23.5617", "-46.6918");
        service("322", "on_route", null, 2, "-23.5329", "-46.6395");
        Principal p = Robolectric.buildActivity(Principal.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The fix comes after Principal is set up and before either map opens, so both maps can
        // use it.
        fix(FIX_LAT, FIX_LNG);

        // started route: pins in route order, numbered by the route's sequence; its first stop has no location
        MapaDeServicos route = fromMapMenu(p, 2);
        Style style = style(route);
        // One black marker image for each of the two route services.
        assertEquals(2, style.images.keySet().stream().filter(k -> k.startsWith("marker_icon_preto-")).count());
        assertAt(0, 0, point(style, "312"));
        assertAt(-23.5874, -46.6376, point(style, "311"));
        assertEquals("312", style.getLayer("layer-todos-os-pins-312").sourceId);
        assertEquals("1", text(route, R.id.txtordemlista));
        assertEquals("Serviço 312", text(route, R.id.txttitulocomboservico));
        assertEquals("Padaria Pão Quente", text(route, R.id.txtclientecomboservico));
        assertEquals(View.VISIBLE, route.findViewById(R.id.avisocard).getVisibility());
        assertEquals(View.VISIBLE, route.findViewById(R.id.slide_to_act_view).getVisibility());
        // the driver's pin after the GPS fix
        waitFor(10, () -> style.sources.containsKey("eu"));
        assertAt(FIX_LAT, FIX_LNG, point(style, "eu"));
        assertNotNull(style.getLayer("layer-agente"));
        assertEquals(View.GONE, route.findViewById(R.id.idloadinglayoutservicemap).getVisibility());

        // orphans: numbered by priority, the card opens on the service already on route
        MapaDeServicos orphans = fromMapMenu(p, 1);
        Style style2 = style(orphans);
        // The test expects the first two source keys to be 321 and then 322, the priority order.
        assertEquals(List.of("321", "322"), List.copyOf(style2.sources.keySet()).subList(0, 2));
        assertEquals("2", text(orphans, R.id.txtordemlista));
        assertEquals("Serviço 322", text(orphans, R.id.txttitulocomboservico));
        assertEquals("Cheguei", text(orphans, R.id.botaoconcluirservicostatuscombo));
        assertEquals(View.GONE, orphans.findViewById(R.id.slide_to_act_view).getVisibility());
        assertEquals(View.GONE, orphans.findViewById(R.id.avisocard).getVisibility());
        // start-point marks the service shown on the card, 322, the one already on route.
        assertAt(-23.5329, -46.6395, point(style2, "start-point"));
    }

    @Test public void routeLinesComeFromOsrmAndTheSecondDrawsBelow() throws Exception {
        service("401", "accepted", null, 1, "-23.5617", "-46.6918");
        service("402", "accepted", null, 2, null, null);
        service("403", "accepted", null, 3, "-23.5874", "-46.6376");
        MapaDeServicos m = openOrphans();
        Style style = style(m);

        // the route through every service with a location, drawn red on "line-layer" under the pins
        waitFor(10, () -> style.sources.containsKey("rota-desenhada"));
        List<Point> all = line(style, "rota-desenhada");
        // 402 has no location, so the line only joins 401 and 403.
        assertEquals(2, all.size());
        assertAt(-23.5617, -46.6918, all.get(0));
        assertAt(-23.5874, -46.6376, all.get(1));
        Layer first = style.getLayer("line-layer");
        assertEquals(Color.parseColor("#e55e5e"), first.properties.get("line-color"));
        // A lower index in style.layers means the layer is drawn below, so the route line stays
        // under the pin.
        assertTrue(style.layers.indexOf(first) < style.layers.indexOf(style.getLayer("layer-todos-os-pins-401")));

        // after a GPS fix: the driver's way to the first service, in orange below the first line
        fix(FIX_LAT, FIX_LNG);
        waitFor(10, () -> style.sources.containsKey("rota-desenhada-com-minhaposicao"));
        List<Point> mine = line(style, "rota-desenhada-com-minhaposicao");
        assertAt(FIX_LAT, FIX_LNG, mine.get(0));
        assertAt(-23.5617, -46.6918, mine.get(1));
        Layer second = style.getLayer("line-layer-agente");
        assertEquals(Color.parseColor("#e55000"), second.properties.get("line-color"));
        // Exactly one index below the red line, so the driver's line is drawn beneath it.
        assertEquals(style.layers.indexOf(first) - 1, style.layers.indexOf(second));
    }

    @Test public void previousNextOverviewMoveCardPinAndCamera() throws Exception {
        service("501", "accepted", null, 1, "-23.5617", "-46.6918");
        service("502", "accepted", null, 2, "-23.5874", "-46.6376");
        service("503", "accepted", null, 3, null, null);
        MapaDeServicos m = openOrphans();
        Style style = style(m);
        Button previous = m.findViewById(R.id.button_previous), next = m.findViewById(R.id.button_next),
                overview = m.findViewById(R.id.button_overview);
        // opens on all the located services
        assertEquals((-23.5617 - 23.5874) / 2, camera(m).getLatitude(), 1e-9);
        assertEquals("Ver todos", overview.getText().toString());

        // The first click zooms to the current service, 501, and the label changes to "Visão
        // geral".
        overview.performClick();
        assertEquals("Visão geral", overview.getText().toString());
        assertEquals(-23.5617, camera(m).getLatitude(), 1e-9);
        overview.performClick();
        assertEquals("Ver todos", overview.getText().toString());
        // With a delta of 1e-3, this only checks that the camera has moved away from 501's
        // latitude.
        assertNotEquals(-23.5617, camera(m).getLatitude(), 1e-3);

        // Previous on the first service stays on 501.
        previous.performClick();
        assertEquals("Serviço 501", text(m, R.id.txttitulocomboservico));
        next.performClick();
        assertEquals("Serviço 502", text(m, R.id.txttitulocomboservico));
        assertEquals("2", text(m, R.id.txtordemlista));
        assertAt(-23.5874, -46.6376, point(style, "start-point"));
        assertEquals(-23.5874, camera(m).getLatitude(), 1e-9);
        assertEquals(-46.6376, camera(m).getLongitude(), 1e-9);
        next.performClick();
        // The second next leaves the card on 503, so it does not wrap past the last service.
        next.performClick();
        assertEquals("Serviço 503", text(m, R.id.txttitulocomboservico));
        // 503 has no location, so the notice card shows; moving back to 502 hides it.
        assertEquals(View.VISIBLE, m.findViewById(R.id.avisocard).getVisibility());
        previous.performClick();
        assertEquals("Serviço 502", text(m, R.id.txttitulocomboservico));
        assertEquals(View.GONE, m.findViewById(R.id.avisocard).getVisibility());
        previous.performClick();
        assertAt(-23.5617, -46.6918, point(style, "start-point"));
        assertEquals(-46.6918, camera(m).getLongitude(), 1e-9);

        // no fix within 20 s: the notice replaces "searching"
        assertEquals("Buscando sua localização…", text(m, R.id.txtwaitingforlocation));
        // Allows 25 s, which is more than the 20 s the map waits for a fix.
        waitFor(25, () -> text(m, R.id.txtwaitingforlocation).startsWith("Sem sinal de GPS"));
        assertEquals(View.VISIBLE, m.findViewById(R.id.idloadinglayoutservicemap).getVisibility());
        assertFalse(style.sources.containsKey("eu"));
    }

    static void slide(MapaDeServicos m) {
        // The SeekBar is the first child of the slide view.
        SeekBar bar = (SeekBar) ((ViewGroup) m.findViewById(R.id.slide_to_act_view)).getChildAt(0);
        // Moving the bar to its maximum completes the slide.
        bar.setProgress(bar.getMax());
    }

    @Test public void slideStartsTheCurrentServiceAndCloses() {
        service("601", "accepted", null, 1, "-23.5617", "-46.6918");
        service("602", "accepted", null, 2, "-23.5874", "-46.6376");
        MapaDeServicos m = openOrphans();
        ((Button) m.findViewById(R.id.button_next)).performClick();
        slide(m);
        assertEquals("on_route", SugarRecord.find(Servico.class, "id_cloud = ?", "602").get(0).getStatus());
        assertEquals("accepted", SugarRecord.find(Servico.class, "id_cloud = ?", "601").get(0).getStatus());
        SyncServicos sync = SugarRecord.first(SyncServicos.class);
        assertEquals("602", sync.getOrderId());
        assertEquals("on_route", sync.getNewStatus());
        assertEquals("Serviço iniciado", ShadowToast.getTextOfLatestToast());
        assertTrue(m.isFinishing());
    }

    @Test public void slideIsRefusedWithoutGpsOrWhileAnotherServiceIsOnRoute() {
        service("701", "accepted", null, 1, "-23.5617", "-46.6918");
        service("702", "on_route", null, 2, "-23.5874", "-46.6376");
        for (String expected : new String[]{"O GPS está desligado", "Já existe um serviço em andamento"}) {
            // GPS is disabled only for the first case; in the second, 702 is already on route.
            gps.setProviderEnabled(LocationManager.GPS_PROVIDER, expected.contains("Já"));
            MapaDeServicos m = openOrphans();
            ((Button) m.findViewById(R.id.button_previous)).performClick();
            assertEquals(View.VISIBLE, m.findViewById(R.id.slide_to_act_view).getVisibility());
            slide(m);
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertTrue(message.getText().toString().startsWith(expected));
            assertEquals("accepted", SugarRecord.find(Servico.class, "id_cloud = ?", "701").get(0).getStatus());
            assertEquals(0, SugarRecord.count(SyncServicos.class));
            // Each map is closed inside the loop, and map is cleared afterwards so tearDown does
            // not close the last one twice.
            map.pause().stop().destroy();
        }
        map = null;
    }

    @Test public void theRouteLineRequestCarriesNoAgentKey() throws Exception {
        // Port 0 lets the system pick a free loopback port; the bare socket only records the raw
        // request that would go to OSRM.
        try (java.net.ServerSocket osrm = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            String url = System.getProperty("app.osrm.url");
            System.setProperty("app.osrm.url", "http://127.0.0.1:" + osrm.getLocalPort());
            new ApiConnector(app).generatePolyline(new java.util.ArrayList<>(List.of(new LatLng(FIX_LAT, FIX_LNG), new LatLng(-23.56, -46.64))), "driving");
            // The property is restored straight after the call, so the test relies on
            // generatePolyline having read the URL before it returns.
            System.setProperty("app.osrm.url", url);
            osrm.setSoTimeout(10000);
            try (java.net.Socket s = osrm.accept()) {
                java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                StringBuilder head = new StringBuilder();
                // Reads the request line and headers in lower case, up to the blank line that ends
                // them.
                for (String l; !(l = in.readLine()).isEmpty(); ) head.append(l.toLowerCase()).append('\n');
                assertTrue(head.toString(), head.toString().startsWith("get /route/v1/driving/"));
                // No authorization header may be sent, in any letter case.
                assertFalse(head.toString(), head.toString().contains("authorization"));
            }
        }
    }

    @Test public void overviewFitsOnlyTheServicesWithALocation() throws Exception {
        service("801", "accepted", null, 1, "-23.5617", "-46.6918");
        service("802", "accepted", null, 2, null, null);
        service("803", "accepted", null, 3, "-23.5874", "-46.6376");
        MapaDeServicos m = openOrphans();
        Button overview = m.findViewById(R.id.button_overview);
        // Two clicks go to the current service and back to the view of all services.
        overview.performClick();
        overview.performClick();
        assertEquals("Ver todos", overview.getText().toString());
        assertEquals((-23.5617 - 23.5874) / 2, camera(m).getLatitude(), 1e-9);
        // The midpoint ignores 802, which has no location: the longitude is (-46.6918 - 46.6376) /
        // 2 = -46.6647.
        assertEquals((-46.6918 - 46.6376) / 2, camera(m).getLongitude(), 1e-9);
    }
}
