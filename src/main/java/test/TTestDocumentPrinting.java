/*
 * Prints one fixed test document through the system printer configured in a settings file. main
 * picks the config path, and run reads the printer settings, builds a printer that logs through
 * the console-only TEventJournal, and prints the in-memory layout TPrintFormatTest with values
 * from TDocumentPrintData. The layout is built once in the constructor: a section of type
 * NotFirstPageHeader, a Basic section, a TableLine master section with three TableLine
 * subsections, and a PageFooter section holding page number and page count. The data source
 * answers each field request with the field's own name, so the printout shows which field landed
 * where.
 */
package test;

import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify.Left;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify.Right;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType.Basic;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType.NotFirstPageHeader;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType.PageFooter;
import static pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType.TableLine;

import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.util.LinkedList;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.documentprinting.devices.TDocumentPrinterFactory;
import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.eventlog.IExceptionListener;

/**
 * Klasa testowa drukowania dokumentu
 *
 */

public class TTestDocumentPrinting {

    /**
     * Entry point; prints one test document and exits. Argument: config file path.
     */
    public static void main(String args[]) {
        TTestDocumentPrinting test = new TTestDocumentPrinting();
        // With no argument the built-in default path is used.
        test.run(args.length > 0 ? args[0] : "c:\\Projects\\Java\\PcPos7.baza\\pcpos7.conf");
    }

    /**
     * Reads the "DocumentPrinter" section from the config file. Only
     * EDocumentPrintingException is caught here; any other exception propagates out of main.
     */
    private void run(String configPath) {
        try {
            // The same section name is given to the config controller and to the single-section
            // wrapper.
            ISIngleSectionConfigParams params = AppConfigFactory.createSingleSectionParams(
                    AppConfigFactory.createConfigParamController(
                            configPath, "DocumentPrinter", ""),
                    "DocumentPrinter");

            // Printer creation and printing are chained, so an EDocumentPrintingException from
            // either step reaches the one catch below.
            TDocumentPrinterFactory.createSystemPrinter(params, new TEventJournal())
                    .printDocument(new TPrintFormatTest(), new TDocumentPrintData(), 1, true, true);
        } catch (EDocumentPrintingException e) {
            // The error is only printed; run then returns normally and main ends.
            e.printStackTrace();
        }
    }

    /**
     * Fixed layout built entirely in the constructor; the getters only return the array and
     * constants prepared here.
     */
    final class TPrintFormatTest implements IDocumentFormat {

        /**
         * The two copy names handed out by getCopiesNames.
         */
        private final String[] copies = new String[]{"ORYGINAŁ", "KOPIA"};
        /**
         * Top-level sections in the order they were added, assigned once at the end of the
         * constructor.
         */
        private final IDocumentFormatSection[] sectionsTab;

        public TPrintFormatTest() {
            // Scratch lists are reused for every section. Each section receives a fresh array from
            // toArray, so clearing the lists afterwards leaves sections already built unchanged.
            LinkedList<IDocumentFormatSection> sectionList = new LinkedList<>();
            LinkedList<IDocumentFormatSection> subsectionList = new LinkedList<>();
            LinkedList<IDocumentFormatFieldBase> fieldList = new LinkedList<>();
            // Body text uses 8 pt; page number and page count use 10 pt.
            Font font = new Font("Arial", Font.PLAIN, 8);
            Font pageFont = new Font("Arial", Font.PLAIN, 10);
            //----------sect1
            fieldList.addLast(
                    TDocumentFormatFactory.createTextStatic("field not first page header", new Point(0, 0),
                            atLeftTop, font, 500, Left));
            // Uses the short createSection form: name, fields, the value 500 and the section type.
            sectionList.add(
                    TDocumentFormatFactory.createSection("section not first page header",
                            fieldList.toArray(new IDocumentFormatFieldBase[fieldList.size()]), 500, NotFirstPageHeader));

            //----------sect2
            fieldList.clear();
            subsectionList.clear();

            fieldList.addLast(TDocumentFormatFactory.createTextStatic("field base", new Point(0, 0),
                            atLeftTop, font, 200, Left));
            // Long createSection form with an empty subsection array, so this Basic section has no
            // children.
            sectionList.add(
                    TDocumentFormatFactory.createSection("section base",
                            fieldList.toArray(new IDocumentFormatFieldBase[fieldList.size()]), 500, -1, Basic, false, false, new IDocumentFormatSection[]{}));
            
            

            //---------sub1
            fieldList.clear();
            subsectionList.clear();
            // From here the fields are built with createTextDynamic, unlike the static texts in
            // the two sections above.
            fieldList.addLast(TDocumentFormatFactory.createTextDynamic("lead field", new Point(0, 0),
                            atLeftTop, font, 250, Left));
            // The lead section is the only subsection whose first boolean flag is true;
            // subsection1 and subsection2 pass false.
            subsectionList.add(TDocumentFormatFactory.createSection("lead section",
                            fieldList.toArray(new IDocumentFormatFieldBase[fieldList.size()]), 100, 300, TableLine, true, true, new IDocumentFormatSection[]{}));
            fieldList.clear();
            fieldList.addLast(TDocumentFormatFactory.createTextDynamic("subfield1", new Point(0, 0),
                            atLeftTop, font, 250, Left));
            subsectionList.add(TDocumentFormatFactory.createSection("subsection1",
                            fieldList.toArray(new IDocumentFormatFieldBase[fieldList.size()]), 100, 300, TableLine, false, true, new IDocumentFormatSection[]{}));
            fieldList.clear();
            fieldList.addLast(TDocumentFormatFactory.createTextDynamic("subfield2", new Point(0, 0),
                            atLeftTop, font, 250, Left));
            subsectionList.add(TDocumentFormatFactory.createSection("subsection2",
                            fieldList.toArray(new IDocumentFormatFieldBase[fieldList.size()]), 100, 300, TableLine, false, true, new IDocumentFormatSection[]{}));
            //---------sect3
            fieldList.clear();
            fieldList.addLast(TDocumentFormatFactory.createTextDynamic("field master", new Point(0, 0),
                            atLeftTop, font, 250, Left));
            // Both arrays are taken before the lists are cleared at the end of this block, so the
            // master section keeps its field and all three subsections.
            IDocumentFormatFieldBase[] bases = fieldList.toArray(new IDocumentFormatFieldBase[fieldList.size()]);
            IDocumentFormatSection[] sections = subsectionList.toArray(new IDocumentFormatSection[subsectionList.size()]);
            // The children keep their add order: lead section, subsection1, subsection2. The
            // master passes 1000 where each child passes 300.
            sectionList.add(TDocumentFormatFactory.createSection("section master",
                            bases, 100, 1000, TableLine, false, true, sections));
            fieldList.clear();
            subsectionList.clear();
            //--------stopka
            fieldList.addLast(
                    TDocumentFormatFactory.createPageNo(new Point(0, 0), atLeftTop, pageFont, 200, Right));
            // The page-count field starts at x 201, one past the 200 passed with the
            // right-justified page number, so the number and the left-justified count sit side by
            // side.
            fieldList.addLast(
                    TDocumentFormatFactory.createPageCount(new Point(201, 0), atLeftTop, pageFont, 200, Left));
            sectionList.add(
                    TDocumentFormatFactory.createSection("section footer",
                            fieldList.toArray(new IDocumentFormatFieldBase[fieldList.size()]), 100, PageFooter));
            fieldList.clear();
            subsectionList.clear();
            // Resulting order: NotFirstPageHeader section, Basic section, master section, footer.
            sectionsTab = sectionList.toArray(new IDocumentFormatSection[sectionList.size()]);
        }

        @Override
        public String[] getCopiesNames() {
            return copies;
        }

        @Override
        public IDocumentFormatSection[] getSections() {
            return sectionsTab;
        }

        @Override
        public int getWidth() {
            // Fixed width of 1950, with fit-to-page-width turned off below.
            return 1950;
        }

        @Override
        public boolean getFitToPageWidth() {
            return  false;
        }

        @Override
        public int getFormatVersion() {
            // Always reports format version 1.
            return 1;
        }
    }

    /**
     * Test data source that answers from the requested names and fixed numbers.
     */
    private class TDocumentPrintData implements IDocumentPrintData {

        public TDocumentPrintData() {
        }

        @Override
        public String getField(String fieldName, String fieldFunctionName) {
            // Returns the requested field name and ignores the function name, so the printed value
            // is the name itself.
            return fieldName;
        }

        @Override
        public boolean isSubsectionVisible(String subsectionName) {
            // Both branches return true, so every subsection, subsection2 included, is reported
            // visible.
            if (subsectionName.equalsIgnoreCase("subsection2")) {
                return true;
            } else {
                return true;
            }
        }

        @Override
        public int getSectionRepetitionX(String sectionName) {
            // Every section name gets the same counts: 6 here and 30 from getSectionRepetitionY.
            return 6;
        }

        @Override
        public int getSectionRepetitionY(String sectionName) {
            return 30;
        }

        @Override
        public String getFieldRepeatable(String fieldName, int total, int position, String functionName) {
            // For example, name subfield1 at position 4 of total 30 gives "subfield1 [4/30]".
            return String.format("%s [%d/%d]", fieldName, position, total);
        }

        @Override
        public Image getImage(String imageName, String functionName) {
            // No images are supplied; every name yields null.
            return null;
        }
   }

    /**
     * Journal that writes to standard output only; several overloads drop their events.
     */
    private class TEventJournal implements IEventJournal {

        public TEventJournal() {
        }

        @Override
        public void logEvent(Level level, String message) {
            // %7s right-aligns the level name in seven columns, so INFO appears as three spaces,
            // INFO, a colon, a space and then the message.
            System.out.println(String.format("%7s: %s", level.toString(), message));
        }

        @Override
        public void logEvent(Level level, String message, Throwable throwable) {
            System.out.println(String.format("%7s: %s", level.toString(), message));
            // The message goes to standard output and the stack trace to standard error, so the
            // two streams may interleave in the console.
            throwable.printStackTrace();
        }

        /**
         * The packData overloads discard the event; nothing is printed.
         */
        @Override
        public void logEvent(Level level, String message, boolean packData) {
        }

        @Override
        public void logEvent(Level level, String message, Throwable throwable, boolean packData) {
        }

        /**
         * The console flag is ignored.
         */
        @Override
        public void setAdditionalConsoleOutput(boolean flag) {
        }

        @Override
        public void logBytes(Level level, String message, byte[] bytes) {
            // Only the level name and the message are printed, joined by "|"; the byte content is
            // not shown.
            System.out.println(level.getName() + "|" + message);
        }

        /**
         * Discards the event, like the other packData overloads.
         */
        @Override
        public void logBytes(Level level, String message, byte[] bytes, boolean packData) {
        }

        /**
         * Listeners are not stored, so this journal never notifies any.
         */
        @Override
        public void addExceptionListener(IExceptionListener listener) {
        }

        @Override
        public void removeExceptionListener(IExceptionListener listener) {

        }
    };
}
