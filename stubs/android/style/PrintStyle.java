// Stand-in for the Bluetooth thermal printer library's default printer profile (style.PrintStyle): the
// ESC/POS values the ticket's text uses (font, size GS !, bold ESC E, line spacing ESC 3, alignment ESC a).
// The getter names are the code's; each value suits the builder call it is passed to.
package style;

import printing.ImageHelper;
import reports.ReportRequest;

public class PrintStyle extends ReportRequest {
    public static final PrintStyle defaults = new PrintStyle();

    public PrintStyle() {
        super(new ImageHelper());
    }

    public int getFont() { return 0; }

    public int getFontFace() { return 0; }

    public int getFontSize() { return 0x00; }

    public int getTitleFontSize() { return 0x11; }

    public int getHeight() { return 0x00; }

    public int getWeight() { return 0; }

    public int getLabelWeight() { return 1; }

    public int getTitleWeight() { return 1; }

    public int getAlignment() { return 30; }

    public int getIndent() { return 30; }

    public int getTitleSpacing() { return 60; }

    public int getMargin() { return 0; }
}
