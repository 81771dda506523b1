/*
 * Robolectric tests of the settings screen. Each switch is written to the stored ConfigsGerais row
 * at once, and a freshly opened screen shows it again. The barcode switch decides which scanner
 * the service detail screen's attach menu starts. The printer switch pairs through
 * ScanningActivity, and the paired printer's name decides the print profile its connection uses;
 * cancelling pairing leaves the switch off and no printer or connection. The shared state is that
 * stored config row, PrinterManager.instance and MyApplicationClass.printerConnection.
 */
package com.ralterio.vuuptdriver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.mazenrashed.printooth.ui.ScanningActivity;
import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.entidades.ConfigsGerais;
import com.ralterio.vuuptdriver.entidades.Servico;
import com.ralterio.vuuptdriver.servicos.AddBarCodeBt;
import com.ralterio.vuuptdriver.servicos.AddBarcodeMlkit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import app.bytes.ByteListProvider;
import printer.PrinterManager;
import reports.ReportRequest;
import style.PrintStyle;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * A new instance each time, so reopening proves the screen reads stored state rather than
     * keeping its own.
     */
    Configuracoes open() {
        return Robolectric.buildActivity(Configuracoes.class).setup().get();
    }

    /**
     * Read again on every call, so asserts see what the screen saved.
     */
    static ConfigsGerais stored() {
        return SugarRecord.first(ConfigsGerais.class);
    }

    @Test
    public void switchesAreSavedAtOnceAndShownOnTheNextOpen() {
        // An auto-start that is forced must show checked but locked.
        ConfigsGerais forced = stored();
        forced.setServiceAutoStart(true);
        forced.setServiceAutoStartForced(true);
        forced.save();

        Configuracoes cfg = open();
        assertTrue(cfg.serviceAutoStartSwitch.isChecked());
        assertFalse(cfg.serviceAutoStartSwitch.isEnabled());
        assertTrue(cfg.serviceAutoArriveSwitch.isEnabled());
        cfg.serviceAutoArriveSwitch.performClick();
        assertTrue(stored().isServiceAutoArrive());
        cfg.barcodeBluetoothSwitch.performClick();
        assertTrue(stored().isBarcodeBluetoothEnabled());
        assertEquals(AddBarCodeBt.class.getName(), scannerOpenedByAttachMenu());

        cfg = open();
        assertTrue(cfg.serviceAutoArriveSwitch.isChecked());
        assertTrue(cfg.barcodeBluetoothSwitch.isChecked());
        cfg.serviceAutoArriveSwitch.performClick();
        cfg.barcodeBluetoothSwitch.performClick();
        assertFalse(stored().isServiceAutoArrive());
        assertFalse(stored().isBarcodeBluetoothEnabled());
        // Toggling the other switches leaves the forced auto-start as it was.
        assertTrue(stored().isServiceAutoStart());
        assertEquals(AddBarcodeMlkit.class.getName(), scannerOpenedByAttachMenu());
    }

    /** The service detail screen's "add attachment" menu, entry 5 (barcode): the scanner it starts. */
    String scannerOpenedByAttachMenu() {
        // The screen needs a session and a current service in MyApplicationClass before it is
        // built.
        AppUtilsTest.localSession();
        Servico servico = new Servico();
        servico.setIdCloud("101");
        servico.setTitle("Entrega");
        servico.setCustomerId("7");
        MyApplicationClass.servico = servico;

        DetalheServico detalhe = Robolectric.buildActivity(DetalheServico.class,
                new Intent(app, DetalheServico.class).putExtra("isChild", false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        detalhe.findViewById(R.id.btnAddAnexo).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 5 is the barcode entry; it asks for permissions before starting a scanner.
        items.performItemClick(null, 5, 5);
        ShadowActivity.PermissionsRequest asked = shadowOf(detalhe).getLastRequestedPermission();
        // Cleared so the next started activity read below is the scanner launched once both
        // permissions are granted.
        shadowOf(app).clearNextStartedActivities();
        detalhe.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("isBarcode", false));
        return started.getComponent().getClassName();
    }

    @Test
    public void printerIsPairedThroughTheScanningScreenOrForgottenOnCancel() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Configuracoes cfg = open();

        pair(cfg, "P25-M", Activity.RESULT_OK);
        assertTrue(stored().isThermalPrinterBluetoothEnabled());
        assertEquals("P25-M", PrinterManager.instance.getPairedPrinter().getName());
        // A printer named P25-M gets its own profile with images; MPT-II gets the shared defaults.
        ReportRequest profile = profileOf(MyApplicationClass.printerConnection);
        assertNotSame(PrintStyle.defaults, profile);
        assertNotNull(profile.images);
        assertTrue(open().thermalPrinterSwitch.isChecked());

        // Turning the switch off clears the stored flag; pair then turns it back on.
        cfg.thermalPrinterSwitch.performClick();
        assertFalse(stored().isThermalPrinterBluetoothEnabled());
        pair(cfg, "MPT-II", Activity.RESULT_OK);
        assertSame(PrintStyle.defaults, profileOf(MyApplicationClass.printerConnection));

        cfg.thermalPrinterSwitch.performClick();
        // A cancelled pairing undoes everything: switch, stored flag, paired printer and
        // connection.
        pair(cfg, null, Activity.RESULT_CANCELED);
        assertFalse(cfg.thermalPrinterSwitch.isChecked());
        assertFalse(stored().isThermalPrinterBluetoothEnabled());
        assertFalse(PrinterManager.instance.hasPairedPrinter());
        assertNull(MyApplicationClass.printerConnection);
        assertFalse(open().thermalPrinterSwitch.isChecked());
    }

    /** Switches the printer on, then picks the bonded device of that name on the pairing screen, or backs out. */
    void pair(Configuracoes cfg, String name, int result) {
        // With the switch off, a click turns it on and starts the scanning screen for a result.
        cfg.thermalPrinterSwitch.performClick();
        ShadowActivity.IntentForResult request = shadowOf(cfg).getNextStartedActivityForResult();
        assertEquals(ScanningActivity.class.getName(), request.intent.getComponent().getClassName());
        Intent data = null;
        if (name != null) {
            // One bonded device with the given name, so list position 0 is that device.
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
            shadowOf(device).setName(name);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
            ScanningActivity scan = Robolectric.buildActivity(ScanningActivity.class, request.intent).setup().get();
            ((ListView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
            assertTrue(scan.isFinishing());
            // When a device is picked, the scanning screen's own result replaces the one passed
            // in.
            result = shadowOf(scan).getResultCode();
            data = shadowOf(scan).getResultIntent();
        }
        shadowOf(cfg).receiveResult(request.intent, result, data);
    }

    static ReportRequest profileOf(connection.DeviceConnection connection) {
        // The lambda records the request the connection hands to each byte provider; returning no
        // bytes means nothing is printed. The one-slot array lets the lambda write to it.
        final ReportRequest[] seen = new ReportRequest[1];
        ArrayList<ByteListProvider> probe = new ArrayList<>();
        probe.add(request -> {
            seen[0] = request;
            return Collections.emptyList();
        });
        connection.printBytes(probe);
        return seen[0];
    }
}
