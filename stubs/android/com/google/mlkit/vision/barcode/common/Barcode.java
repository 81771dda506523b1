// Stand-in for ML Kit's Barcode (com.google.mlkit:barcode-scanning-common): a decoded code, its format
// given in ML Kit's numbering (1 CODE_128 ... 256 QR_CODE ... 4096 AZTEC).
package com.google.mlkit.vision.barcode.common;

public class Barcode {
    public static final int FORMAT_QR_CODE = 256;

    private final int format;
    private final String rawValue;

    public Barcode(int format, String rawValue) {
        this.format = format;
        this.rawValue = rawValue;
    }

    public int getFormat() {
        return format;
    }

    public String getRawValue() {
        return rawValue;
    }
}
