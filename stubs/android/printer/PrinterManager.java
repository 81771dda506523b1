// Stand-in for the Bluetooth thermal printer library's printer registry (printer.PrinterManager), one
// singleton. The paired printer (name, address) is kept in SharedPreferences "printer"; its key
// "output_file" names the file printed bytes go to (default: <files dir>/printer.bin).
package printer;

import android.content.Context;
import android.content.SharedPreferences;

import connection.DeviceConnection;
import printing.ImageHelper;
import reports.ReportRequest;
import style.PrintStyle;

import java.io.File;

public class PrinterManager {
    public static final PrinterManager instance = new PrinterManager();
    private SharedPreferences prefs;
    private File filesDir;

    public static class Printer {
        private final String name;
        public final String address;

        Printer(String name, String address) {
            this.name = name;
            this.address = address;
        }

        public String getName() {
            return name;
        }
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("printer", Context.MODE_PRIVATE);
        filesDir = context.getFilesDir();
    }

    public void setPrinter(String name, String address) {
        prefs.edit().putString("name", name).putString("address", address).apply();
    }

    public boolean hasPairedPrinter() {
        return prefs.contains("name");
    }

    public Printer getPairedPrinter() {
        return hasPairedPrinter() ? new Printer(prefs.getString("name", ""), prefs.getString("address", null)) : null;
    }

    public void removeCurrentPrinter() {
        prefs.edit().remove("name").remove("address").apply();
    }

    public DeviceConnection getPrinter() {
        return connectWith(PrintStyle.defaults);
    }

    public DeviceConnection getImagePrinter(ImageHelper images) {
        return connectWith(new ReportRequest(images));
    }

    public DeviceConnection connectWith(ReportRequest request) {
        return new DeviceConnection(request);
    }

    public File outputFile() {
        return new File(prefs.getString("output_file", new File(filesDir, "printer.bin").getPath()));
    }
}
