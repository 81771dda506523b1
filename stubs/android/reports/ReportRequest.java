// Stand-in for the Bluetooth thermal printer library's printer profile (reports.ReportRequest), handed to
// each printable (app.bytes.ByteListProvider.loadBytes); it says how images are converted.
package reports;

import printing.ImageHelper;

public class ReportRequest {
    public final ImageHelper images;

    public ReportRequest(ImageHelper images) {
        this.images = images;
    }
}
