/*
 * Handles the terminal's print packets and turns buffered print text into printer output. D2
 * clears the default buffer file in dir and enters print mode, and each D6 appends a chunk to it.
 * D3 either discards the buffer or copies it to a freshly named file, parses that copy into print
 * lines and clears the default buffer. D1 and D4 only report buffer state and printer
 * capabilities, with replies sent through the terminal as D0 confirmations or a D5 reply. Printing
 * runs on its own thread, which waits for the printer to leave any transaction and clears its file
 * only after printing; the constructor replays buffer files found at startup.
 */
package pl.com.galnolix.cardpayment.frob;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.frob.packets.AFROBData;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD0;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD3;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD4;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD5;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataD6;
import pl.com.galnolix.fiscalprinter.TFPPrintLine;
import pl.com.galnolix.stela.tools.TTools;

public class TFROBPrintManager {

    /**
     * Drukarka
     */
    private final ICardPaymentPrinter printer;
    /**
     * Terminal FROB
     */
    private final TFROBTerminal terminal;
    /**
     * Strona znaków terminala
     */
    private TTools.PlCharSet charset;
    /**
     * Ścieżka do katologu bufora terminala
     */
    private String dir;
    /**
     * Znacznik zastępujący cudzysłów poprzedzony znakiem \
     */
    private final String QUOTE_SEPARATOR = "<QUOTE_SEPARATOR>";
    /**
     * Capacity reported to the terminal in D5, and the base from which sendConfirmation counts
     * free lines.
     */
    private final int MAX_BUFFER_LINES = 250;

    /**
     * Czy jest w trakcie operacji drukowania
     */
    private boolean isInPrintMode = false;

    /**
     * Konstruktor
     *
     * @param printer - drukarka
     * @param terminal - terminal FROB
     * @param charset - ustawienie strony kodowej terminala
     * @param path - ścieżka do katologu bufora terminala
     */
    public TFROBPrintManager(ICardPaymentPrinter printer, TFROBTerminal terminal, TTools.PlCharSet charset, String path) {
        this.printer = printer;
        this.terminal = terminal;
        this.charset = charset;
        this.dir = path;

        try {
            // Replays leftover buffer files. An exception from any file ends the loop silently, so
            // later files are not printed by this construction.
            for (String fn : TFROBTools.printGetFileNames(this.dir)) {
                printData(getPrintData(fn), fn);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Czy jest w trakcie operacji drukowania
     *
     * @return - wartość true oznacza że terminal trakcie operacji drukowania
     */
    public boolean isInPrintMode() {
        return this.isInPrintMode;
    }

    /**
     * Reakcja na pakiet D1 (sprawdzenie bufora wydruków terminala)
     *
     * @param packetData - pakiet D1
     */
    public void processD1(AFROBData packetData) {
        // Print status is "1" when the default buffer holds at least one line and "0" when it is
        // empty.
        sendConfirmation(
                ((TFROBDataD1) packetData).getTokenPakietu(),
                "0",
                this.getLines(TFROBTools.getDefaultFileName()).size() == 0 ? "0" : "1"
        );
    }

    /**
     * Reakcja na pakiet D2 (rozpoczęcie procedury drukowania)
     *
     * @param packetData - pakiet D2
     */
    public void processD2(AFROBData packetData) {
        TFROBDataD2 packet = (TFROBDataD2) packetData;
        // Clearing before confirming makes the confirmation report all 250 lines free.
        TFROBTools.printClearData(this.dir, TFROBTools.getDefaultFileName());
        sendConfirmation(packet.getTokenPakietu(), "0", "1");
        this.isInPrintMode = true;
    }

    /**
     * Reakcja na pakiet D3 (zakończenie procedury drukowania)
     *
     * @param packetData - pakiet D3
     */
    public void processD3(AFROBData packetData) {

        TFROBDataD3 packet = (TFROBDataD3) packetData;

        // Only the cancel flag "1" discards the buffer; any other value, null included, leads to
        // printing.
        if ("1".equals(packet.getPolecenieAnulowaniaWydruku())) {
            TFROBTools.printClearData(this.dir, TFROBTools.getDefaultFileName());
            sendConfirmation(packet.getTokenPakietu(), "0", "0");
        } else {
            try {
                // Printing works from a copy under a new name, so the default buffer can be
                // cleared and refilled while the thread prints; the thread clears only its copy.
                String fileName = TFROBTools.getGeneratedFileName();
                TFROBTools.copyFile(this.dir, TFROBTools.getDefaultFileName(), fileName);
                printData(getPrintData(fileName), fileName);
                TFROBTools.printClearData(this.dir, TFROBTools.getDefaultFileName());
                sendConfirmation(packet.getTokenPakietu(), "0", "0");
            } catch (Exception ex) {
                // A failure in copying, parsing or starting the thread is answered with result 1
                // and status 1. The default buffer is cleared only when every earlier step
                // succeeded.
                sendConfirmation(packet.getTokenPakietu(), "1", "1");
            }
        }

        // Print mode ends whichever branch ran.
        this.isInPrintMode = false;
    }

    /**
     * Reakcja na pakiet D4 (wysłanie informacji o formatowaniu czcionek)
     *
     * @param packetData - pakiet D4
     */
    public void processD4(AFROBData packetData) {
        TFROBDataD4 packet = (TFROBDataD4) packetData;

        // Line widths come from the printer; without one, 0 is reported.
        int normalCPL = this.printer != null ? this.printer.getCardPaymentDocumentNormalLineLenght() : 0;
        int boldCPL = this.printer != null ? this.printer.getCardPaymentDocumentBoldLineLenght() : 0;

        TFROBDataD5 packetReplay = new TFROBDataD5(packet.getTokenPakietu());
        packetReplay.setCPL(Integer.toString(normalCPL));
        packetReplay.setCPL2x(Integer.toString(boldCPL));
        packetReplay.setCPL4x("0");
        packetReplay.setCPLN(Integer.toString(boldCPL));
        packetReplay.setH2("0");
        packetReplay.setH4("0");
        packetReplay.setNegatyw("1");
        packetReplay.setDlugoscKoduKreskowego("0");
        packetReplay.setDlugoscKoduQR("0");
        packetReplay.setIloscGrafik("0");
        packetReplay.setSzerokoscGrafiki("0");
        packetReplay.setWysokoscGrafiki("0");
        packetReplay.setWspolczynnikProporcji("0");
        // Advertises the same 250-line capacity that sendConfirmation uses.
        packetReplay.setWielkoscBuforaWydruku(Integer.toString(MAX_BUFFER_LINES));
        packetReplay.setDLC("3");
        packetReplay.setDCPL("50");
        packetReplay.setOpisyKlawiszy("\u001F\u001F\u001F\u001F\u001F\u001F\u001F\u001F\u001F");
        packetReplay.setTopologiaEFT("1");
        packetReplay.setCzytnikNFC("0");
        packetReplay.setCzytnikCCR("0");
        packetReplay.setCzytnikMCR("0");
        packetReplay.setCzytnikKodowKreskowych("0");
        packetReplay.setDodatkoweAtrybuty("");

        this.terminal.sendData(packetReplay);
    }

    /**
     * Reakcja na pakiet D6 (porcja danych do wydruku)
     *
     * @param packetData - pakiet D6
     */
    public void processD6(AFROBData packetData) {
        TFROBDataD6 packet = (TFROBDataD6) packetData;

        // Appends the raw chunk; it is split into lines only when read back by getLines.
        TFROBTools.printAddData(this.dir, packet.getPorcjaDanychDoDruku());
        sendConfirmation(packet.getTokenPakietu(), "0", "1");
    }

    /**
     * Pobiera dane do wydruku na podstawie nazwy pliku
     *
     * @param fileName - nazwa pliku
     * @return - dane do wydruku
     */
    private List<TFPPrintLine> getPrintData(String fileName) throws Exception {

        List<TFPPrintLine> rows = null;
        List<String> lines = null;

        try {
            rows = new ArrayList<TFPPrintLine>();

            lines = this.getLines(fileName);
            // Each line is split at its first quote: the text before it is the format, and an N
            // anywhere in that prefix makes the line bold.
            for (String line : lines) {

                String dataFormat = "";
                String data = "";

                // A quote at position 0 fails the > 0 test, so such a line becomes plain text,
                // quotes included, with no format.
                if (line.indexOf("\"") > 0) {
                    dataFormat = line.substring(0, line.indexOf("\""));
                    // Text is taken between the first and last quote when the line ends with a
                    // quote that is not the opening one. Otherwise everything after the opening
                    // quote is taken, so N followed by a lone quote yields empty text.
                    if (line.endsWith("\"") && line.lastIndexOf("\"") > line.indexOf("\"")) {
                        data = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\""));
                    } else {
                        data = line.substring(line.indexOf("\"") + 1, line.length());
                    }
                } else {
                    data = line;
                }

                boolean isBold = dataFormat.contains("N");

                // Escaped quotes masked by getLines are restored as plain quotes only after the
                // quote positions above have been used.
                data = data.replace(this.QUOTE_SEPARATOR, "\"");

                TFPPrintLine nline = new TFPPrintLine(
                        TTools.convertPl(
                                data,
                                this.charset,
                                TTools.PlCharSet.UTF8
                        ), isBold,
                        false
                );

                rows.add(nline);
            }

        } catch (Throwable ex) {
            // Any Throwable, errors included, is rethrown as a plain Exception carrying only the
            // message.
            throw new Exception(ex.getMessage());
        }

        return rows;
    }

    /**
     * Pobiera linie
     *
     * @param fileName - identyfikator bufora wydruku
     * @return - zwraca listę linii
     */
    private List<String> getLines(String fileName) {
        List<String> lines = new ArrayList<String>();
        String tmp = null;
        String data = TFROBTools.printGetData(this.dir, fileName);

        while (true) {
            // Masking escaped quotes first keeps them from being taken as delimiters.
            data = data.replace("\\\"", this.QUOTE_SEPARATOR);
            if (data.contains("\"")) {
                tmp = "";

                String line = "";
                // Each pass cuts one line: everything up to the first quote, then up to the next
                // quote. For example, N"Hi"B"Yo" gives N"Hi" and B"Yo". With no closing quote,
                // indexOf returns -1, so tmp is empty and data is unchanged; the next pass finds
                // no quote, and the rest becomes its own line.
                int index = data.indexOf("\"");
                line = data.substring(0, index + 1);
                data = data.substring(index + 1, data.length());

                tmp = data.substring(0, data.indexOf("\"") + 1);
                data = data.substring(data.indexOf("\"") + 1, data.length());

                line += tmp;
                lines.add(line);
            } else {
                break;
            }
        }

        // Text after the last closing quote, or a buffer with no quotes at all, is kept as a final
        // line; an empty buffer gives an empty list.
        if (data.length() > 0) {
            lines.add(data);
        }

        return lines;
    }

    /**
     * Wysyła potwierdzenie przetworzenia pakietu
     *
     * @param idTask - identyfikator zadania, do którego wysyłane jest
     * potwierdzenie
     * @param result - wartość 0 oznacza brak błędów, wartość 1 oznacza błąd
     * @param printStatus - status wydruku
     */
    private void sendConfirmation(String idTask, String result, String printStatus) {

        TFROBDataD0 packetReplay = new TFROBDataD0(idTask);

        packetReplay.setWynik(result);
        packetReplay.setStatusWydruku(printStatus);
        // Free lines are 250 minus the lines now in the default buffer, so the value is negative
        // when more than 250 lines are buffered.
        packetReplay.setIloscWolnychLiniiWBuforzeWydruku(Integer.toString(MAX_BUFFER_LINES - getLines(TFROBTools.getDefaultFileName()).size()));

        this.terminal.sendData(packetReplay);

    }

    /**
     * Drukuje dane
     *
     * @param printData - linie do wydruku
     * @param fileName - identyfikator bufora drukuk
     * @throws Exception
     */
    private void printData(
            final List<TFPPrintLine> printData,
            String fileName
    ) throws Exception {
        // No thread is started for an empty list or without a printer, and the file is then not
        // cleared.
        if (printData.size() == 0 || printer == null) {
            return;
        }

        // Each call gets its own thread, and the caller does not wait for printing to finish.
        Thread printThread = new Thread(new PrintRunnable(printData, fileName));
        printThread.start();
    }

    /**
     * Holds the lines and the name of the buffer file they came from, so that file can be cleared
     * once printing succeeds.
     */
    class PrintRunnable implements Runnable {

        private List<TFPPrintLine> printLines;
        private String fileName;

        PrintRunnable(List<TFPPrintLine> printData, String fileName) {
            this.printLines = printData;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // czekanie na zakończenie transakcji; błąd sprawdzania ponawia próbę
                    try {
                        // Polls every 2000 ms until the printer reports no transaction in
                        // progress.
                        while (printer.isInTransaction()) {
                            TTools.sleep(2000);
                        }
                    } catch (Exception ex) {
                        continue;
                    }

                    printer.printCardPaymentDocument(
                            printLines.toArray(
                                    new TFPPrintLine[printLines.size()]
                            )
                    );
                    // The file is cleared only after a successful print. If printing throws
                    // ECardPaymentPrinterException, the thread ends and the file stays in dir.
                    TFROBTools.printClearData(dir, this.fileName);
                    return;
                }
            } catch (ECardPaymentPrinterException ex) {
            }

        }

    }

}
