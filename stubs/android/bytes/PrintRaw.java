// Stand-in for the Bluetooth thermal printer library's raw printable (bytes.PrintRaw): the bytes as given.
package bytes;

import app.bytes.ByteListProvider;

import java.util.Collections;

public class PrintRaw {
    public static class Builder {
        private final byte[] bytes;

        public Builder(byte[] bytes) { this.bytes = bytes; }

        public ByteListProvider build() {
            return request -> Collections.singletonList(bytes);
        }
    }
}
