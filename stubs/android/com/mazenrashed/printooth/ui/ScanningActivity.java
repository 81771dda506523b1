// Stand-in for the Bluetooth printer pairing screen com.mazenrashed.printooth.ui.ScanningActivity (library
// not served): lists the bonded Bluetooth devices; a tap stores that printer and returns RESULT_OK.
package com.mazenrashed.printooth.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import printer.PrinterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ScanningActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Only devices already bonded are listed; the real screen also discovers nearby printers
        // and pairs with them.
        Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
        final List<BluetoothDevice> devices = bonded == null ? new ArrayList<>() : new ArrayList<>(bonded);
        List<String> names = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            names.add(device.getName() + "\n" + device.getAddress());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            PrinterManager.instance.setPrinter(devices.get(position).getName(), devices.get(position).getAddress());
            setResult(RESULT_OK);
            finish();
        });
        setContentView(list);
    }
}
