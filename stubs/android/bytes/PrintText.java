// Stand-in for the Bluetooth thermal printer library's text printable (bytes.PrintText): ESC/POS commands
// for font (ESC M), size (GS !), bold (ESC E), line spacing (ESC 3), alignment (ESC a), then the text
// (ISO-8859-1) and the line feeds asked for.
package bytes;

import app.bytes.ByteListProvider;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class PrintText {
    public static class Builder {
        private String text = "";
        private int font, fontSize, bold, spacing, alignment, newLines;

        public Builder text(String text) { this.text = text; return this; }

        public Builder font(int font) { this.font = font; return this; }

        public Builder fontSize(int fontSize) { this.fontSize = fontSize; return this; }

        public Builder bold(int bold) { this.bold = bold; return this; }

        public Builder spacing(int spacing) { this.spacing = spacing; return this; }

        public Builder alignment(int alignment) { this.alignment = alignment; return this; }

        public Builder newLines(int newLines) { this.newLines = newLines; return this; }

        public ByteListProvider build() {
            byte[] feeds = new byte[newLines];
            Arrays.fill(feeds, (byte) '\n');
            final byte[][] parts = {
                    {0x1B, 'M', (byte) font}, {0x1D, '!', (byte) fontSize}, {0x1B, 'E', (byte) bold},
                    {0x1B, '3', (byte) spacing}, {0x1B, 'a', (byte) alignment},
                    text.getBytes(StandardCharsets.ISO_8859_1), feeds};
            return request -> Arrays.asList(parts);
        }
    }
}
