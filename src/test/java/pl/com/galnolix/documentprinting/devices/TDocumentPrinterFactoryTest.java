/*
 * Checks how TDocumentLayout places a graphic document's sections on pages, and that the system
 * printer writes one PNG per page per copy. Both tests share FORMAT and DATA. FORMAT declares a
 * header for pages after the first, a title, a table line and a footer with page number and page
 * count. DATA repeats only the table line, 60 times, and answers every field with fixed text. The
 * layout test reads the layout's public pageCount and items; an item with null text is a page
 * number or page count field.
 */
package pl.com.galnolix.documentprinting.devices;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.*;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType;
import pl.com.galnolix.eventlog.EventJournalFactory;

/** Page layout of graphic documents and printing to PNG files. */
class TDocumentPrinterFactoryTest {

    static final Font F = new Font("Arial", Font.PLAIN, 8);

    /**
     * Wraps one field in the array shape that createSection takes.
     */
    static IDocumentFormatFieldBase[] text(IDocumentFormatFieldBase f) {return new IDocumentFormatFieldBase[] {f};}

    /** Title (500), 60 table rows (100 each), "continued" header on later pages (100), page footer "n/m" (100). */
    static final IDocumentFormat FORMAT = new IDocumentFormat() {
        public String[] getCopiesNames() {return new String[] {"ORYGINAL", "KOPIA"};}
        // Heights are 100 for the header, the table line and the footer, and 500 for the title.
        // The NotFirstPageHeader type is what keeps "cd." off page 0, as the last layout assertion
        // checks.
        public IDocumentFormatSection[] getSections() {
            return new IDocumentFormatSection[] {
                TDocumentFormatFactory.createSection("head", text(TDocumentFormatFactory.createTextStatic("cd.", new Point(0, 0),
                        EDocFieldAnchorType.atLeftTop, F, 500, EDocFormatTextJustify.Left)), 100, ESectionType.NotFirstPageHeader),
                TDocumentFormatFactory.createSection("title", text(TDocumentFormatFactory.createTextDynamic("uf_title", new Point(0, 0),
                        EDocFieldAnchorType.atLeftTop, F, 1900, EDocFormatTextJustify.Center)), 500, ESectionType.Basic),
                TDocumentFormatFactory.createSection("rows", text(TDocumentFormatFactory.createTextDynamic("uf_col0", new Point(0, 0),
                        EDocFieldAnchorType.atLeftTop, F, 500, EDocFormatTextJustify.Right)), 100, ESectionType.TableLine),
                TDocumentFormatFactory.createSection("foot", new IDocumentFormatFieldBase[] {
                        TDocumentFormatFactory.createPageNo(new Point(0, 0), EDocFieldAnchorType.atLeftTop, F, 100, EDocFormatTextJustify.Right),
                        TDocumentFormatFactory.createPageCount(new Point(101, 0), EDocFieldAnchorType.atLeftTop, F, 100, EDocFormatTextJustify.Left)},
                        100, ESectionType.PageFooter)};
        }
        public int getWidth() {return 1900;}
        public boolean getFitToPageWidth() {return false;}
        public int getFormatVersion() {return 1;}
    };

    static final IDocumentPrintData DATA = new IDocumentPrintData() {
        public Image getImage(String s, String f) {return null;}
        // Only the table line repeats, 60 times. Every other section appears once, and nothing
        // repeats across.
        public int getSectionRepetitionY(String s) {return s.equals("rows") ? 60 : 1;}
        public int getSectionRepetitionX(String s) {return 1;}
        public boolean isSubsectionVisible(String s) {return true;}
        // Each table line reads "row n" with its zero-based index, so "row 21" opening page 1
        // shows that page 0 held rows 0 to 20.
        public String getFieldRepeatable(String s, int row, int x, String f) {return "row " + row;}
        public String getField(String s, String f) {return "Title";}
    };

    @Test
    void rowsFlowOverPagesWithHeadersAndFooters() {
        // A4 body 2770 - footer 100: page 1 title + 21 rows, then "cd." + 25 rows per page
        TDocumentLayout l = new TDocumentLayout(FORMAT, DATA, 2770);
        assertEquals(3, l.pageCount);
        assertEquals(21, l.items.stream().filter(i -> i.page == 0 && i.text != null && i.text.startsWith("row")).count());
        assertTrue(l.items.stream().anyMatch(i -> i.page == 1 && "cd.".equals(i.text) && i.y == 0));
        // Item y is relative to its page: the header fills 0 to 100, so the first row on page 1
        // starts at 100.
        assertTrue(l.items.stream().anyMatch(i -> i.page == 1 && "row 21".equals(i.text) && i.y == 100));
        // The footer has two null-text fields, page number and page count, and it repeats on each
        // of the three pages, so six such items are expected.
        assertEquals(6, l.items.stream().filter(i -> i.text == null).count());   // page no / count on each of 3 pages
        assertTrue(l.items.stream().noneMatch(i -> i.page == 0 && "cd.".equals(i.text)));
    }

    @Test
    void printsEveryCopyToPngFiles() throws Exception {
        Path dir = Files.createTempDirectory("docprint");
        String out = dir.resolve("doc").toString();
        ISIngleSectionConfigParams params = new ISIngleSectionConfigParams() {
            // Only OutputFile is set, to a path prefix. The printer appends _n.png for each page
            // image it writes.
            public String readParamAsStringWithDefault(String k, String d) {return k.equals("OutputFile") ? out : d;}
            public int readParamAsIntWithDefault(String k, int d) {return d;}
            public boolean readParamAsBooleanWithDefault(String k, boolean d) {return d;}
        };
        TDocumentPrinterFactory.createSystemPrinter(params, EventJournalFactory.createEventJournalConsole()).printDocument(FORMAT, DATA, 1, true, false);
        // Numbering runs on across the copies instead of restarting, so the sixth image is _6 and
        // a seventh file would mean an extra page.
        assertTrue(new File(out + "_6.png").isFile());       // 2 copies x 3 pages
        assertFalse(new File(out + "_7.png").exists());
    }
}
