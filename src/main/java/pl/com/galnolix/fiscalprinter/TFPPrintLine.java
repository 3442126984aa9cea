/*
 * Immutable line of non-fiscal text carrying bold and centre flags.
 * TFiscalPrinterThermal102.printDocument splits getLine() to the document width and sends each
 * piece with these attributes. The fixed getters always report plain format, font 0, font
 * parameters 0 and no underline.
 */
package pl.com.galnolix.fiscalprinter;

/** Linia wydruku niefiskalnego z atrybutami. */
public class TFPPrintLine {

    private final String line;
    private final boolean bold;
    private final boolean center;

    public TFPPrintLine(String line, boolean bold, boolean center) {
        this.line = line;
        this.bold = bold;
        this.center = center;
    }

    public String getLine() {return line;}

    public boolean isBold() {return bold;}

    public boolean isCenter() {return center;}

    /** Podkreslenie (linie z pliku nie sa podkreslane). */
    public boolean isUnderline() {return false;}

    /** Format linii: 0 - zwykla, 1 - negatyw. */
    public int getFormat() {return 0;}

    /** Numer czcionki. */
    public int getFont() {return 0;}

    /** Parametry czcionki. */
    public int getFontParams() {return 0;}
}
