/*
 * Settings screen that mirrors the single stored ConfigsGerais row in four switches and writes
 * each change back at once. The auto arrive and auto start switches are locked when their matching
 * forced flag is set. Turning the thermal printer switch on does not save directly. Instead it
 * starts the scanning activity with request 115, and onActivityResult decides whether the printer
 * is enabled and which printer object MyApplicationClass.printerConnection receives.
 */
package com.ralterio.vuuptdriver;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.mazenrashed.printooth.ui.ScanningActivity;
import com.ralterio.vuuptdriver.entidades.ConfigsGerais;

import printer.PrinterManager;
import printing.ImageHelper;

public class Configuracoes extends androidx.appcompat.app.AppCompatActivity {
    SwitchCompat serviceAutoArriveSwitch;
    SwitchCompat serviceAutoStartSwitch;
    SwitchCompat barcodeBluetoothSwitch;
    SwitchCompat thermalPrinterSwitch;
    /**
     * The row that every listener and onActivityResult change and save. It is loaded once in
     * onCreate.
     */
    ConfigsGerais configs = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracoes);

        Toolbar toolbar = findViewById(R.id.configuracoes_toolbar);
        toolbar.setTitle("Configura\u00e7\u00f5es");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        serviceAutoArriveSwitch = findViewById(R.id.service_auto_arrive);
        serviceAutoStartSwitch = findViewById(R.id.service_auto_start);
        barcodeBluetoothSwitch = findViewById(R.id.barcode_bluetooth_enable);
        thermalPrinterSwitch = findViewById(R.id.thermal_printer_bluetooth_enable);

         // first returns the first stored row. At least one row must exist for the reads below.
         configs = com.orm.SugarRecord.first(ConfigsGerais.class);

        if (configs.isServiceAutoArrive()) {
            serviceAutoArriveSwitch.setChecked(true);
        }

        if (configs.isServiceAutoStart()) {
            serviceAutoStartSwitch.setChecked(true);
        }

        if (configs.isBarcodeBluetoothEnabled())
            barcodeBluetoothSwitch.setChecked(true);

        if (configs.isThermalPrinterBluetoothEnabled())
            thermalPrinterSwitch .setChecked(true);


        // A forced setting only disables its switch; the checked state still comes from the stored
        // value above.
        if (configs.isServiceAutoArriveForced())
            serviceAutoArriveSwitch.setEnabled(false);

        if (configs.isServiceAutoStartForced())
            serviceAutoStartSwitch.setEnabled(false);



        // Click listeners are used rather than checked-change listeners, so the setChecked calls
        // above restore state without saving anything.
        serviceAutoArriveSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serviceAutoArriveSwitch.isChecked()) {
                    configs.setServiceAutoArrive(true);
                } else {
                    configs.setServiceAutoArrive(false);
                }
                configs.save();
            }
        });

        serviceAutoStartSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (serviceAutoStartSwitch.isChecked()) {
                    configs.setServiceAutoStart(true);
                } else {
                    configs.setServiceAutoStart(false);
                }
                configs.save();
            }
        });

        barcodeBluetoothSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barcodeBluetoothSwitch.isChecked()) {
                    configs.setBarcodeBluetoothEnabled(true);
                } else {
                    configs.setBarcodeBluetoothEnabled(false);
                }
                configs.save();
            }
        });

        // Checking the switch only starts the scan; the flag is set and saved in onActivityResult.
        // Unchecking clears the flag and saves, but leaves any paired printer and
        // printerConnection as they are.
        thermalPrinterSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thermalPrinterSwitch.isChecked()) {
                    Intent intent = new Intent(getApplicationContext(), ScanningActivity.class);
                    startActivityForResult(intent, 115);
                } else {
                    configs.setThermalPrinterBluetoothEnabled(false);
                    configs.save();
                }
            }
        });
    }

    /**
     * A successful scan enables the printer and stores a printer in printerConnection. Names
     * starting with "P25" get the image printer and all others the plain one. Any other result,
     * including other request codes, removes the paired printer, clears printerConnection and
     * unchecks the switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 115 is the scan request started by the printer switch. A RESULT_OK with no paired
        // printer still enables the flag but leaves printerConnection unchanged.
        if (requestCode == 115 && resultCode == RESULT_OK) {
            configs.setThermalPrinterBluetoothEnabled(true);
            PrinterManager printerManager = PrinterManager.instance;
            if (printerManager.hasPairedPrinter()){
                if (printerManager.getPairedPrinter().getName().startsWith("P25")) {
                    MyApplicationClass.printerConnection = printerManager.getImagePrinter(new ImageHelper());
                } else {
                    MyApplicationClass.printerConnection = printerManager.getPrinter();
                }
            }
        } else{
            PrinterManager printerManager = PrinterManager.instance;
            if (printerManager.hasPairedPrinter()){
                printerManager.removeCurrentPrinter();
                MyApplicationClass.printerConnection = null;
            }
            // Unchecking here undoes the user's check, so the switch matches the disabled flag.
            thermalPrinterSwitch.setChecked(false);
            configs.setThermalPrinterBluetoothEnabled(false);
        }
        // One save covers both branches.
        configs.save();
    }
}
