/*
 * Drives the main screen's service rows through the helpers imported statically from
 * PrincipalTest. Each action is checked against what it leaves behind: the stored Servico status,
 * the SyncServicos row queued for it, and the dialog, toast, status bar or started screen that
 * follows. The per-test host logs in before each test and closes after it. setUp moves 101 and 201
 * out of the pending state, and each test adjusts further fixtures with srv before calling open.
 */
package com.ralterio.vuuptdriver;

import static com.ralterio.vuuptdriver.PrincipalTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.ralterio.vuuptdriver.entidades.*;
import com.ralterio.vuuptdriver.servicos.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import in.aabhasjindal.otptextview.OtpTextView;

/** The actions on a service row of the main screen (issue 10, job 3). */
@RunWith(RobolectricTestRunner.class)
public class ServiceActionsTest {
    /**
     * One host per test instance; its login in setUp and close in tearDown bracket every test.
     */
    final PrincipalTest host = new PrincipalTest();

    /** Logged in; no offers pending: 101 accepted, route 201 not started. */
    @Before public void setUp() throws Exception {
        host.login();
        // With 101 accepted and 201 not started, the list opens without any offer waiting for an
        // answer.
        srv("services", 101, "status", "accepted");
        srv("routes", 201, "status", "not_started");
    }

    @After public void tearDown() {
        host.close();
    }

    /**
     * Reads the status from the local Servico table by cloud id, so assertions check what was
     * stored rather than what the row shows.
     */
    static String status(String id) {
        return one(Servico.class, "id_cloud = ?", id).getStatus();
    }

    /**
     * Finds the queued change for a service and target status, and requires it still flagged
     * notup; it is returned so callers can check columns such as outside radius, done status,
     * reason or new schedule.
     */
    static SyncServicos queued(String id, String newStatus) {
        // There must be a matching row, or the flag check fails.
        SyncServicos s = one(SyncServicos.class, "order_id = ? and new_status = ?", id, newStatus);
        assertEquals("notup", s.getFlagUpload());
        return s;
    }

    static String bar() {
        // A hidden status bar reads as the empty string, so a single assertEquals covers both the
        // hidden case and the visible case with its text.
        return p.findViewById(R.id.principalStatus).getVisibility() == View.VISIBLE ? ((TextView) p.findViewById(R.id.principalStatusText)).getText().toString() : "";
    }

    /**
     * Walks one row through start, arrival and finish. The row is fetched again before each check
     * instead of reusing a view.
     */
    @Test public void startArriveAndFinishBySlide() throws Exception {
        open(1);
        slide(row("103"), R.id.right_slide);
        assertEquals("on_route", status("103"));
        // Starting by slide stores on_route and also queues the same change.
        queued("103", "on_route");
        assertEquals(p.getString(R.string.listing_on_route_response), ShadowToast.getTextOfLatestToast());
        row("103");
        assertEquals(p.getString(R.string.status_layout_inroute), bar());

        // a fix far from the customer: the arrival is recorded as outside the radius
        Location far = new Location(LocationManager.GPS_PROVIDER);
        far.setLatitude(-22.9);
        far.setLongitude(-43.2);
        far.setAccuracy(5);
        far.setTime(System.currentTimeMillis());
        // Idling the main looper lets any callback posted for this fix run before the next slide
        // reads the position.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(far);
        ShadowLooper.idleMainLooper();
        slide(row("103"), R.id.right_slide);
        assertEquals("arrived", status("103"));
        // The far fix set above is what makes the arrival carry the value "2" here.
        assertEquals("2", queued("103", "arrived").getOutsideRadius());
        row("103");
        assertEquals(p.getString(R.string.status_layout_onplace), bar());

        // finish with success: queued, the status bar goes, the delivery checklist opens
        started();
        click(row("103"), R.id.details_btn);
        yes();
        assertEquals("done", status("103"));
        assertEquals("success", queued("103", "done").getStatusDone());
        // Once the service is done, the bar is hidden and reads as empty.
        assertEquals("", bar());
        Intent checklist = started();
        assertEquals(ChecklistDispatcher.class.getName(), cls(checklist));
        assertEquals("finished_service", checklist.getStringExtra("trigger"));
    }

    /**
     * Two refused starts, in order: first while 102 is on_route, then with GPS off. Both leave 103
     * accepted.
     */
    @Test public void startBlockedWhileAnotherIsUnderWayAndWithGpsOff() throws Exception {
        srv("services", 102, "status", "on_route");
        open(1);
        // the account forbids several services at once
        slide(row("103"), R.id.right_slide);
        assertEquals(p.getString(R.string.ja_existe_servico_em_andamento), ((TextView) dlg().findViewById(android.R.id.message)).getText().toString());
        assertEquals("accepted", status("103"));
        // The count ignores status, so no sync row of any kind may exist for 103.
        assertEquals(0, SyncServicos.count(SyncServicos.class, "order_id = ?", new String[]{"103"}));
        // GPS off: asks to open the location settings
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        slide(row("103"), R.id.right_slide);
        assertEquals(p.getString(R.string.habilite_gps), ((TextView) dlg().findViewById(android.R.id.message)).getText().toString());
        // Consumes any pending intent, so the next one taken is the settings screen opened by the
        // dialog's positive answer.
        started();
        yes();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
        assertEquals("accepted", status("103"));
    }

    /**
     * 102 fails with the first listed reason, stored as reason id "1". 103 is rescheduled through
     * the neutral button and a date picker instead.
     */
    @Test public void failWithReasonOrRecreate() throws Exception {
        srv("services", 102, "status", "arrived");
        srv("services", 103, "status", "arrived");
        open(1);
        click(row("102"), R.id.reject_btn);
        pick(0);
        assertEquals("done", status("102"));
        SyncServicos failed = queued("102", "done");
        assertEquals("failed", failed.getStatusDone());
        assertEquals("1", failed.getFailedReasonId());

        // recreate on another day
        click(row("103"), R.id.reject_btn);
        ((androidx.appcompat.app.AlertDialog) dlg()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The looper must run before the date picker is the latest dialog.
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) dlg();
        // updateDate takes zero-based months, so month 0 is stored as month 01 in the queued date.
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2030-01-15", queued("103", "recreate").getScheduledFor());
        // A rescheduled service leaves the list.
        assertFalse(rows().contains("103"));
    }

    @Test public void otpValidation() throws Exception {
        // The account flag is a string on the static account object and is set before open, so the
        // rows are built with it.
        MyApplicationClass.empresa.setServiceValidationEnabled("true");
        // The cloud ids end in 4102 and 4103, so those are the codes the dialog accepts for these
        // two rows.
        srv("services", 102, "status", "arrived", "id", 24102);
        srv("services", 103, "status", "arrived", "id", 24103);
        srv("services", 104, "status", "arrived");
        open(1);
        Button details = row("24102").findViewById(R.id.details_btn);
        assertEquals(p.getString(R.string.validar), details.getText().toString());
        click(row("24102"), R.id.details_btn);
        OtpTextView otp = dlg().findViewById(R.id.otp_view);
        Button ok = dlg().findViewById(R.id.v_finish_button);
        assertFalse(ok.isEnabled());
        otp.setOTP("1234");
        // 1234 is not the last four characters of 24102, so the text turns red and the button
        // stays disabled.
        assertEquals(Color.RED, otp.getCurrentTextColor());
        assertFalse(ok.isEnabled());
        // the code is the last four characters of the service id
        otp.setOTP("4102");
        assertTrue(ok.isEnabled());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        ok.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("true", one(Servico.class, "id_cloud = ?", "24102").getValidated());
        assertEquals(p.getString(R.string.provalidation_approved), ShadowToast.getTextOfLatestToast());

        // reject the validation, allowed by the account
        click(row("24103"), R.id.details_btn);
        dlg().findViewById(R.id.v_reject_button).performClick();
        ShadowLooper.idleMainLooper();
        yes();
        // The stored result is the string "false", not a missing value.
        assertEquals("false", one(Servico.class, "id_cloud = ?", "24103").getValidated());
        assertEquals(p.getString(R.string.provalidation_rejected), ShadowToast.getTextOfLatestToast());

        // an account that requires validation offers no reject
        MyApplicationClass.empresa.setServiceValidationRequired("true");
        click(row("104"), R.id.details_btn);
        assertEquals(View.GONE, dlg().findViewById(R.id.v_reject_button).getVisibility());
    }

    /**
     * Uses each button on row 102 in turn, then refuses 104.
     */
    @Test public void rowButtons() throws Exception {
        open(1);
        // call the customer
        started();
        click(row("102"), R.id.map_btn);
        yes();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // For an ACTION_DIAL intent with a tel URI, the scheme-specific part is the number alone.
        assertEquals("+55 11 98888-0102", dial.getData().getSchemeSpecificPart());

        // directions: the mini maps (service and sender); a tap opens navigation
        click(row("102"), R.id.delete_btn);
        MapView map = dlg().findViewById(R.id.service_map);
        assertEquals(1, map.map.markers.size());
        assertEquals(View.VISIBLE, dlg().findViewById(R.id.slider_3).getVisibility());
        map.performClick();
        // The data string starts with geo: followed by the service's coordinates.
        assertTrue(started().getDataString().startsWith("geo:-23.5874,-46.6376"));
        dlg().dismiss();

        // details
        click(row("102"), R.id.edit_btn);
        Intent details = started();
        assertEquals(DetalheServico.class.getName(), cls(details));
        assertEquals("102", MyApplicationClass.servico.getIdCloud());
        // The default is true, so a missing extra would also fail this check.
        assertFalse(details.getBooleanExtra("isChild", true));

        // attach: each item opens its capture screen; the QR item reads a QR code, the barcode item a barcode
        Class<?>[] screens = {AddNote.class, AddPhotoCameraX.class, AddGallery.class, AddSignature.class, AddDocument.class, AddBarcodeMlkit.class, AddBarcodeMlkit.class};
        for (int i = 0; i < screens.length; i++) {
            click(row("102"), R.id.share_btn);
            pick(i);
            Intent attach = started();
            assertEquals(screens[i].getName(), cls(attach));
            // For i = 5, false is expected and the default is true. For i = 6, true is expected
            // and the default is false. Because the default is always the opposite of the expected
            // value, the check only passes if isBarcode is present and set: false for the QR item,
            // true for the barcode item.
            if (i >= 5) assertEquals(i == 6, attach.getBooleanExtra("isBarcode", i != 6));
        }

        // report an event about this service
        click(row("102"), R.id.note_btn);
        pick(0);
        SyncEventos event = one(SyncEventos.class, "entity_id = ?", "102");
        assertEquals("1", event.getEventTypeId());
        // The Java literal holds single backslashes, so the stored type is the namespaced model
        // name.
        assertEquals("Vuupt\\Models\\Order", event.getEntityType());

        // manual checklist (the account has a rule with the "manually" trigger)
        click(row("102"), R.id.sign_btn);
        pick(0);
        assertEquals("102", one(ChecklistToBeFilled.class, "trigger = ?", "manually").getEntityId());
        assertEquals(ChecklistDispatcher.class.getName(), cls(started()));

        // refuse an accepted service outside routes: it and its joined child go
        click(row("104"), R.id.call_btn);
        yes();
        queued("104", "refused");
        // Counts 104 together with its joined child 105, so a refusal must remove both from the
        // local table.
        assertEquals(0, Servico.count(Servico.class, "id_cloud in (?, ?)", new String[]{"104", "105"}));
        assertFalse(rows().contains("104"));
    }

    /**
     * 104 is on_route with child 105 joined to it. The nested list holds two cards, and position 1
     * is the child.
     */
    @Test public void joinedChildrenFollowTheirMain() throws Exception {
        srv("services", 104, "status", "on_route");
        open(1);
        RecyclerView nested = row("104").findViewById(R.id.item_recycler);
        assertEquals(View.VISIBLE, row("104").findViewById(R.id.detailsRow_h).getVisibility());
        assertEquals(2, nested.getAdapter().getItemCount());
        assertEquals("Entrega de peças (volume extra)", ((TextView) nested.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.weight_conv)).getText().toString());

        // arriving at the main service arrives at the child; the child is finished on its own card
        slide(row("104"), R.id.right_slide);
        assertEquals("arrived", status("105"));
        // The nested list is fetched again after the slide so the card reflects the child's new
        // state.
        nested = row("104").findViewById(R.id.item_recycler);
        View child = nested.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, child.findViewById(R.id.action_row).getVisibility());
        child.findViewById(R.id.check_btn).performClick();
        yes();
        assertEquals("done", status("105"));
        // Finishing the child leaves the main service at arrived.
        assertEquals("arrived", status("104"));
    }
}
