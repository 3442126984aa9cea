/*
 * Builds a print manager that renders a document layout either to the system's default printer or,
 * when the section's "OutputFile" key is set, to one grayscale PNG file per page. Both
 * printDocument variants lead into print. print computes a scale and builds one TDocumentLayout
 * per requested copy and copy name. It then flattens their pages into a single list of (layout,
 * page) pairs and passes that list to toFiles or toPrinter. The OutputFile value and the journal
 * are captured once, when the manager is created. All geometry stays in 0.1 mm until it is
 * converted to pixels or points.
 */
package pl.com.galnolix.documentprinting.devices;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.imageio.ImageIO;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintManager;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.BlockingProgressListener;

/**
 * Drukarki dokumentow graficznych. Drukarka systemowa: domyslna drukarka systemu (PrinterJob) albo,
 * gdy klucz "OutputFile" sekcji jest ustawiony, pliki PNG stron (OutputFile_1.png, OutputFile_2.png...,
 * A4 150 dpi).
 */
public class TDocumentPrinterFactory {

    /**
     * A4 is 2100 by 2970; with the margin on both sides the usable area is 1900 by 2770, which
     * sets both the fit-to-width scale and the page height handed to layouts.
     */
    private static final int A4_WIDTH = 2100, A4_HEIGHT = 2970, MARGIN = 100;   // 0,1 mm

    public static IDocumentPrintManager createSystemPrinter(ISIngleSectionConfigParams params, IEventJournal journal) {
        // Read only here, so the choice between files and printer is fixed for the life of the
        // returned manager; an empty value selects the printer.
        String outputFile = params.readParamAsStringWithDefault("OutputFile", "");
        return new IDocumentPrintManager() {
            // Always prints one copy with every copy name, then releases the listener; a printer
            // dialog cancelled by the user returns normally from print, so it also ends in release
            // rather than releaseWithError.
            public void printDocument(IDocumentFormat format, IDocumentPrintData data, boolean showDialog, BlockingProgressListener listener)
                    throws EDocumentPrintingException {
                try {
                    print(format, data, 1, true, showDialog);
                    if (listener != null) listener.release();
                } catch (EDocumentPrintingException ex) {
                    // Only EDocumentPrintingException reports the error to the listener; it is
                    // then rethrown so the caller still receives it.
                    if (listener != null) listener.releaseWithError(ex.getMessage());
                    throw ex;
                }
            }

            public void printDocument(IDocumentFormat format, IDocumentPrintData data, int copies, boolean allCopyNames, boolean showDialog)
                    throws EDocumentPrintingException {
                print(format, data, copies, allCopyNames, showDialog);
            }

            private void print(IDocumentFormat format, IDocumentPrintData data, int copies, boolean allCopyNames, boolean showDialog)
                    throws EDocumentPrintingException {
                // skala: jednostki ukladu na szerokosc strony (bez marginesow) albo 1:1
                double scale = format.getFitToPageWidth() ? (double) (A4_WIDTH - 2 * MARGIN) / format.getWidth() : 1.0;
                // Page height in layout units, so that after scaling a page fills the 2770 usable
                // height; e.g. an 800-wide format fitted to width gives scale 1900/800 = 2.375 and
                // pageHeight (int)(2770/2.375) = 1166.
                int pageHeight = (int) ((A4_HEIGHT - 2 * MARGIN) / scale);
                List<TDocumentLayout> copiesLayout = new ArrayList<TDocumentLayout>();
                for (int c = 0; c < copies; c++) {
                    String[] names = format.getCopiesNames();
                    // With allCopyNames each copy gets one layout per name, otherwise only the
                    // first name; copies 2 with two names give 4 layouts or 2, and an empty names
                    // array gives no layouts and zero pages.
                    for (int n = 0; n < (allCopyNames ? names.length : Math.min(1, names.length)); n++) {
                        copiesLayout.add(new TDocumentLayout(format, data, pageHeight));
                    }
                }
                // Flattens all layouts into one ordered list of {layout, page index} pairs; a
                // pair's position in this list is the global page number used for file names and
                // printer page indices.
                List<Object[]> pages = new ArrayList<Object[]>();
                for (TDocumentLayout l : copiesLayout) {
                    for (int p = 0; p < l.pageCount; p++) {
                        pages.add(new Object[] {l, p});
                    }
                }
                // Logged before any output, so the page count is recorded even if writing or
                // printing then fails.
                journal.logEvent(Level.INFO, "Wydruk dokumentu: " + pages.size() + " stron" + (outputFile.isEmpty() ? "" : " do " + outputFile));
                if (!outputFile.isEmpty()) {
                    toFiles(pages, scale);
                } else {
                    toPrinter(pages, scale, showDialog);
                }
            }

            private void toFiles(List<Object[]> pages, double scale) throws EDocumentPrintingException {
                // 150 dpi divided by 254 tenths of a millimetre per inch gives about 0.59 pixels
                // per unit.
                double px = 150 / 254.0;                         // pikseli na 0,1 mm przy 150 dpi
                for (int i = 0; i < pages.size(); i++) {
                    // A4 at that density: 2100*150/254 truncates to 1240 pixels wide and
                    // 2970*150/254 to 1753 high.
                    BufferedImage img = new BufferedImage((int) (A4_WIDTH * px), (int) (A4_HEIGHT * px), BufferedImage.TYPE_BYTE_GRAY);
                    Graphics2D g = img.createGraphics();
                    g.setColor(Color.WHITE);
                    // A new grayscale image starts black, so it is filled white before black is
                    // set for the layout's drawing.
                    g.fillRect(0, 0, img.getWidth(), img.getHeight());
                    g.setColor(Color.BLACK);
                    // Transforms compose in order: pixels per 0.1 mm, then the margin in 0.1 mm,
                    // then the layout scale, so layout point u lands at pixel (100 +
                    // u*scale)*0.59; u = 0 sits about 59 pixels in.
                    g.scale(px, px);
                    g.translate(MARGIN, MARGIN);
                    g.scale(scale, scale);
                    ((TDocumentLayout) pages.get(i)[0]).paint(g, (Integer) pages.get(i)[1]);
                    g.dispose();
                    try {
                        // Files are numbered from 1 across all copies and layouts, e.g. a two-page
                        // layout printed twice gives _1 to _4.
                        ImageIO.write(img, "png", new File(outputFile + "_" + (i + 1) + ".png"));
                    } catch (IOException ex) {
                        // A failed write stops the loop, and pages already written remain on disk.
                        throw new EDocumentPrintingException("Blad zapisu wydruku do pliku " + outputFile, ex);
                    }
                }
            }

            private void toPrinter(List<Object[]> pages, double scale, boolean showDialog) throws EDocumentPrintingException {
                PrinterJob job = PrinterJob.getPrinterJob();
                // The printing system asks for pages by index until it gets NO_SUCH_PAGE and may
                // ask for the same index more than once, so painting must not change layout state.
                job.setPrintable((g, pf, index) -> {
                    if (index >= pages.size()) {
                        return Printable.NO_SUCH_PAGE;
                    }
                    Graphics2D g2 = (Graphics2D) g;
                    // The origin moves to the printer's imageable area, which takes the place of
                    // MARGIN used in toFiles.
                    g2.translate(pf.getImageableX(), pf.getImageableY());
                    g2.scale(72 / 254.0, 72 / 254.0);            // 0,1 mm -> punkty
                    g2.scale(scale, scale);
                    ((TDocumentLayout) pages.get(index)[0]).paint(g2, (Integer) pages.get(index)[1]);
                    return Printable.PAGE_EXISTS;
                }, job.defaultPage());
                try {
                    // A cancelled dialog returns without printing and without an exception; with
                    // showDialog false the job goes straight to the default printer.
                    if (showDialog && !job.printDialog()) {
                        return;
                    }
                    job.print();
                } catch (PrinterException | java.awt.HeadlessException ex) {
                    throw new EDocumentPrintingException("Blad wydruku na drukarce systemowej: " + ex.getMessage(), ex);
                }
            }
        };
    }
}
