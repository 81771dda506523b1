// Stand-in for the Bluetooth thermal printer library's printer connection (connection.DeviceConnection).
// No socket: the bytes of each printable are appended to the file PrinterManager.outputFile() names, then
// the listener hears of success (or of the write error).
package connection;

import app.bytes.ByteListProvider;
import callback.PrinterListener;
import printer.PrinterManager;
import reports.ReportRequest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class DeviceConnection {
    private final ReportRequest request;
    private PrinterListener listener;

    public DeviceConnection(ReportRequest request) {
        this.request = request;
    }

    public void setListener(PrinterListener listener) {
        this.listener = listener;
    }

    public void printBytes(ArrayList<ByteListProvider> printables) {
        try (OutputStream out = new FileOutputStream(PrinterManager.instance.outputFile(), true)) {
            for (ByteListProvider printable : printables) {
                for (byte[] bytes : printable.loadBytes(request)) out.write(bytes);
            }
        } catch (IOException e) {
            if (listener != null) listener.onConnectionError(e.getMessage());
            return;
        }
        if (listener != null) listener.onSuccess();
    }
}
