/*
 * Drives a fiscal receipt printer over a serial port with ESC P commands closed by
 * calculateChecksum, and also serves a four-row customer display and non-fiscal printouts. Items
 * are added by localPrintRecItem and localPrintRecPackage, which update total, totalDiscount and
 * lineNo and either send at once or queue on fsThread. endFiscalReceipt, or vatInvoiceEnd after
 * vatInvoiceBegin, then sends payments and the end command and clears openedReceiptId. checkDLE,
 * sendAndReceive and sendAndCheckEndTransaction provide the status handshake, retries and
 * cancellation. Reports, card slips, kitchen orders and documents are laid out as 38-column lines
 * inside printExStart and printExStop blocks.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixFormat;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixFormatSection;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.pcm72db.TPcmTypWplatWyplat;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Sterownik do drukarek fiskalnych Novitus K17.
 */
public class TFiscalPrinterNovitusK17 extends TFiscalPrinterNovitusDelio403 implements IFiscalPrinter, ICustomerDisplay, IMatrixPrinter {

    /**
     * Line width that vatInvoiceBegin passes when it formats buyer and recipient data. It is wider
     * than the 38 columns that the printout layouts elsewhere in this class use.
     */
    protected static final int MAX_LINE_LEN = 42;       // Maksymalna dlugosc linii wydruku

    // czy ma uzywac watku wydruku
    private final boolean cfgUseFsThread;               // Czy sterownik ma korzystac z watku FS
    //kasa drukuje kod QR
    /** Wyswietl ( True ) lub nie (False) kod Qr zamiast numeru systemowego */
    boolean printQR = false;                            // Flaga obslugi drukowania kodu QR na paragonie
    /** Tresc dla kodu Qr */
    protected String QRCode;                            // Zawartosc kodu QR
    /** Oddzielny atrybyt pod numer konta */
    protected String invoiceShopAccount;
    /**
     * Set by vatInvoiceBegin from its transaction number and date text, and printed under the
     * invoice by sendAdditionalLinesVat. invoiceShopAccount above is filled the same way from the
     * shop's bank account, and both keep their values until the next vatInvoiceBegin.
     */
    protected String invoiceComment;
    
    /**
     * Guards initialize(). Once it is set, later calls return without sending the setup commands
     * again, including the call openConnection makes every ten minutes.
     */
    boolean isInitialize = false;                       // Czy drukarka zostala zainicjalizowana
    // Watek obslugujacy przesylanie do drukarki fiskalnej
    protected TFSThread fsThread = null;                // Watek FS

    /**
     * Set by gotoXY. print() always writes a whole row at dspPosY, so the column value does not
     * affect where text lands.
     */
    private int dspPosX = 0;                            // Aktualna pozycja kursora na wyswietlaczu klienta
    private int dspPosY = 0;
    /**
     * Row buffer for the customer display. Rows are sent together by sendAllLinesToDisplay, and
     * initialize() fills them with spaces so that rows never written still send blanks.
     */
    private String dspLines[] = new String[4];          // Zawartosc wyswietlacza klienta
    /**
     * Per-row invert flags. sendAllLinesToDisplay combines them into a bit mask in which row 0
     * adds 1 and row 3 adds 8.
     */
    private boolean dspLinesInverted[] = new boolean[4];  // Czy kolejne linie wyswietlacza sa wyswietlane w trybie inwersji
    private final int DSP_ROWS = 4;                     // Wymiary wyswietlacza (wiersze, kolumny)
    private final int DSP_COLS = 21;
    
    // ----------------------------------------------------------------------------
    // Konstruktory
    // ----------------------------------------------------------------------------
    TFiscalPrinterNovitusK17(ISIngleSectionConfigParams deviceConfig, ISIngleSectionConfigParams presConfig, IEventJournal eventJournal, ISerialPort serialPort) throws EFiscalPrinterException {
        // The super constructor runs first, so the settings read below replace anything the base
        // read into the same fields. cfgFiscalOnLineByPrinter is read again from a key specific to
        // this model and defaults to true.
        super(deviceConfig, presConfig, eventJournal, serialPort);
        cfgFiscalOnLineByPrinter = deviceConfig.readParamAsBooleanWithDefault("FiscalOnLineByPrinterK17", true);
        
        // With UseFsThread true, which is the default, fsThreadStart creates the queueing thread,
        // and item and package commands go through it instead of being sent and checked one by
        // one.
        cfgUseFsThread = deviceConfig.readParamAsBooleanWithDefault("UseFsThread", true);
        // When PrintQR is set, endFiscalReceipt and vatInvoiceEnd send QR content built by
        // prepareQRCode from the QRCode template in place of the system number or its barcode.
        printQR = deviceConfig.readParamAsBooleanWithDefault("PrintQR", false);
        QRCode = deviceConfig.readParamAsStringWithDefault("QRCode", "");
    }
    
    // ----------------------------------------------------------------------------
    // Destruktor
    // ----------------------------------------------------------------------------
    @Override
    protected void finalize() {
    }

    /**
     * Sends the one-time setup: base initialization, then the protocol, cutter, unique-number and
     * invoice-mode parameters, each as a checksummed ESC P1^c command, and blanks the display
     * buffer. Each step catches and logs its own failure, so one rejected setting does not stop
     * the rest. A TTools.sleep(150) follows each command before the next one is sent.
     */
    @Override
    public void initialize() {
        if(!isInitialize) {
            // Ustawienia domyslne
            try {super.initialize();} catch(EFiscalPrinterException ex){locEventJournal.logEvent(Level.WARNING, "Błąd podczas inicjalizacji drukarki", ex);}

            // Standard protokolu komunikacyjnego
            try{sendOnly(calculateChecksum(String.format("%cP1^c5\r%d\r", 27, 1)));} catch(Exception e){locEventJournal.logEvent(Level.WARNING, "Błąd inicjalizacji protokołu komunikacyjnego", e);}
            TTools.sleep(150);

            // Parametry obcinacza
            try {
                int cutterType = 0;
                // Maps the configured cutter mode to the value sent: DISABLED gives 0, FULL gives
                // 1 and PARTIAL gives 2. Any other mode keeps the initial 0.
                if(cfgPrinterCutter.equals(AFiscalPrinter.PRINTER_CUTTER.DISABLED)) cutterType = 0;
                else if(cfgPrinterCutter.equals(AFiscalPrinter.PRINTER_CUTTER.FULL)) cutterType = 1;
                else if(cfgPrinterCutter.equals(AFiscalPrinter.PRINTER_CUTTER.PARTIAL)) cutterType = 2;

                sendOnly(calculateChecksum(String.format("%cP1^c66\r%d\r", 27, cutterType)));
            } catch(Exception e){locEventJournal.logEvent(Level.WARNING, "Błąd inicjalizacji parametrów obcinacza", e);}
            TTools.sleep(150);


            // Ustawienie numeru unikatowego
            try{sendOnly(calculateChecksum(String.format("%cP1^c10\r%d\r", 27, 0)));} catch(Exception e){locEventJournal.logEvent(Level.WARNING, "Błąd inicjalizacji numeru unikatowego", e);}
            TTools.sleep(150);

            // Ustawienie trybu wydruku faktury
            try{sendOnly(calculateChecksum(String.format("%cP1^c31\r%d\r", 27, 0)));} catch(Exception e){locEventJournal.logEvent(Level.WARNING, "Błąd inicjalizacji opcji wydruku faktury", e);}
            TTools.sleep(150);

            // Czyszczenie wyswietlacza klienta
            for (int i = 0; i < dspLines.length; i++) {
                // Each row gets 22 spaces. sendAllLinesToDisplay sizes every row to the 21 columns
                // from getColumnCount before sending.
                dspLines[i] = "                      ";
            }

            // Set even when some setup commands failed, because those failures were only logged. A
            // later initialize() call will not resend them.
            isInitialize = true;
        }
    }

    // ----------------------------------------------------------------------------
    // Obliczenie sumy kontrolnej dla wysylanego lub otrzymywanego pakietu
    // ----------------------------------------------------------------------------
    @Override
    protected String calculateChecksum(String packet) {
        // The checksum runs over the packet bytes from index 2 on, so the leading ESC and the
        // character after it are left out. Each byte is XORed into a 16-bit value that starts at
        // 0xFFFF, after a left shift of (0xAA + i - 2) % 9. Because 0xAA % 9 is 8, the shift
        // cycles 8, 0, 1, 2 and so on up to 7, then 8 again, as i moves on from 2.
        byte[] buffer = TTools.strLSBBytes(packet);
        int check = 0xFFFF;

        for (int i=2; (i<buffer.length); i++) {
            // % binds tighter than <<, so the shift amount is (0xAA+i-2)%9, at most 8, and a byte
            // shifted by 8 still fits the 16 bits that are kept. Example: for ESC P0 only '0'
            // (0x30) is summed, at i = 2 with shift 8, so check = 0xFFFF ^ 0x3000 = 0xCFFF.
            check ^= (0xFF&buffer[i])<<(0xAA+i-2)%9;
        }

        // Appends the sum as four upper-case hex digits, then ESC and a backslash, so ESC P0
        // becomes ESC P0CFFF ESC backslash. replaceChecksum looks for exactly this tail when it
        // masks the digits in debug output.
        return String.format("%s%04X%c\\", packet, check&0xFFFF, 27);
    }
    // ----------------------------------------------------------------------------
    // Automatyczne otwarcie polaczenia z drukarka
    // ----------------------------------------------------------------------------
    @Override
    protected void openConnection() throws EFiscalPrinterException {
        // Returns at once while the port is active. The cancel resend and the ten-minute reinit
        // below therefore run only on calls that had to open the port.
        if (port.isActive()) {
            return;
        }
        try {
            // A port name containing ':' is passed whole to open(). Any other name is opened as a
            // serial line at 9600 baud, 8 data bits, 1 stop bit and no parity.
            if (cfgPortName.contains(":")) {
                port.open(cfgPortName);
            } else {
                port.open(cfgPortName, ISerialPort.ESpeed.BR__9600,
                        ISerialPort.EDataBits.DATABITS_8, ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_NONE);
            }
            // RTS and DTR are raised and a read timeout of 5000 is set after every successful
            // open.
            port.setRTS(true);
            port.setDTR(true);
            port.setTimeout(5000);
        } catch (ESerialPortException ex) {
            // A serial error while opening is reported as OPERATION_NOT_POSSIBLE, not IO_ERROR.
            // sendEndTransaction rethrows that type at once instead of retrying.
            throw new EFiscalPrinterException(
                    Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_otwarcia_portu_komunikacyjnego"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }
        
        // Wznowienie transakcji, jesli paragon nie zostal jeszcze otwarty
        if (isInTransaction() && openedReceiptId==null) {
            // Sent when the printer reports a transaction but the driver holds no opened receipt.
            // It is the same ESC P0$e command that sendAndCheckEndTransaction and vatInvoiceBegin
            // send to cancel a transaction.
            sendOnly(calculateChecksum(String.format("%cP0$e",27)));
        }
        // Co okreslony czas wysylamy inicjalizacje drukarki, dlatego
        // zapamietujemy czas ostatniej inicjalizacji.
        long currentTime = System.currentTimeMillis();
        // Co 10 minut inicjalizacja
        if (currentTime - 10L*60L*1000L > lastInitTime) {
            // Ten minutes is 600000 ms, measured from lastInitTime. The time is stored before
            // initialize() runs, and initialize() itself skips its work once isInitialize is set.
            lastInitTime = currentTime;
            initialize();
        }
    }
    // ----------------------------------------------------------------------------
    // Kontrola bitow stanu posylanych przez drukarke w odpowiedzi na DLE
    // ----------------------------------------------------------------------------
    // BIT0 - ERROR
    // BIT1 - PE/BATTERY
    // BIT2 - ONLINE/OFFLINE
    @Override
    protected boolean checkDLE() throws EFiscalPrinterException {
        // Polls the printer's status byte by sending DLE until the byte reports online with no
        // error and no paper or battery flag, and returns whether a message was shown along the
        // way. ERR is retried at most 10 times, 300 apart, before failing with IO_ERROR.
        // PE/battery and offline states are waited out with no limit.
        int flagsRetry = 0;
        final int flagsRetryCnt = 10;
        boolean errorShown = false;     // Czy pokazano komunikat o bledzie
        // Opens the port first, so every caller of checkDLE also gets the reconnect, the cancel
        // resend and the periodic reinit done by openConnection.
        openConnection();
        long startTime = System.currentTimeMillis();
        try {
            while (true) {
                byte dleByte;
                debugIt("PC:", "<DLE>", 1);
                port.put((byte) 16, true);          // DLE
                // Bytes equal to 17 (XON) are skipped, and the first other byte is taken as the
                // status byte.
                while ((dleByte=port.get())==17) {  // pomijamy XON
                }
                // Brak odpowiedzi - drukarka nie odpowiada
                if (port.bytesReceived() == 0) {
                    // When no byte was received the printer counts as not answering. The call
                    // fails at once with IO_ERROR, without the retries used for the flags.
                    debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"), 0);
                    throw new EFiscalPrinterException(
                            Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"),
                            getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
                }
                // FLAGI
                boolean errorFlag = (dleByte&1) != 0;
                // Example: a status byte of 5 (0b101) has ERR and online set, so the error branch
                // retries. A byte with bit 2 set and bits 0 and 1 clear, such as 4, ends the loop.
                boolean peBatteryFlag = (dleByte&2) != 0;
                boolean onLineFlag = (dleByte&4) != 0;
                debugIt("DF:", String.format("%s (ONL=%b, PE/AKK=%b, ERR=%b)",Integer.toString(dleByte,2),onLineFlag,peBatteryFlag,errorFlag),0);
                // Obslugujemy priorytety...
                if (errorFlag) {
                    // ERR is tested first, so it wins over PE/battery and offline in the same
                    // byte. The takeover timeout is reset on every waiting pass.
                    if (locCriticalSection!=null)
                        locCriticalSection.resetTakeoverTimeout();
                    // Ponawiamy odczyt DLE, az blad zniknie lub skonczy sie limit prob
                    debugIt("PC:", Messages.getInstance().getString("TFiscalPrinterThermal102.(ponowie_odczyt_DLE_z_powodu_ERRtrue)"), 0);
                    TTools.sleep(300);
                    // The counter is raised before the test, so the 11th ERR reply in this call
                    // throws. Replies with other flags in between do not reset the count.
                    if (++flagsRetry > flagsRetryCnt) {
                        debugIt("PC:", Messages.getInstance().getString("TFiscalPrinterThermal102.(wyjatek_z_powodu_ERRtrue)"), 0);
                        throw new EFiscalPrinterException(
                                Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_od_dluzszego_czasu_zglasza_blad_(DLE/ERRtrue)"),
                                getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
                    }
                    continue;
                }
                if (peBatteryFlag) {
                    if (locCriticalSection != null) {
                        locCriticalSection.resetTakeoverTimeout();
                    }
                    debugIt("PC:", Messages.getInstance().getString("TFiscalPrinterThermal102.(okienko_SPRAWDZ_PAPIER_LUB_BATERIE_AKUMULATOROW)"), 0);
                    // errorShown is set before the message is shown. The caller therefore learns
                    // that a message was displayed even when the flag later clears and the loop
                    // exits normally.
                    errorShown = true;
                    errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterThermal102.SPRAWDZ_PAPIER_LUB_BATERIE_AKUMULATOROW"), errorShown);
                    TTools.sleep(500);
                    continue;
                }
                if (!onLineFlag) {
                    if (locCriticalSection != null) {
                        locCriticalSection.resetTakeoverTimeout();
                    }
                    long currentTime = System.currentTimeMillis();
                    // Offline is waited out quietly for the first 3000 ms of the call. After that
                    // the unlock message is shown on every pass, with a 500 pause between passes.
                    if (currentTime > startTime + 3000) {
                        debugIt("PC:", Messages.getInstance().getString("TFiscalPrinterThermal102.(okienko_ODBLOKUJ_DRUKARKE)"), 0);
                        errorShown = true;
                        errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterThermal102.Odblokuj_drukarke"), errorShown);
                    }
                    TTools.sleep(500);
                    continue;
                }
                if (onLineFlag && !peBatteryFlag && !errorFlag) {
                    break;
                }
            }
        } catch (ESerialPortException ex) {
            // Serial failures during polling become IO_ERROR, the type that sendEndTransaction
            // treats as retryable.
            throw new EFiscalPrinterException(
                    Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
        }
        return errorShown;
    }
    // ----------------------------------------------------------------------------

    @Override
    protected String sendAndReceive(String outPacket) throws EFiscalPrinterException {
        // Ponawiamy wysylanie pakietu az do otrzymania odpowiedzi; po bledzie
        // sprawdzamy stan drukarki przez DLE
        while (true) {
            // Resends the whole packet after every failed receive. Apart from a reply, the only
            // way out is an exception from checkDLE, which throws when the printer gives no answer
            // or keeps reporting ERR, and waits while it is offline or out of paper.
            sendOnly(outPacket);
            try {
                return receivePacket();
            } catch (EFiscalPrinterException ex) {
                checkDLE();
            }
        }
    }

    // ============================================================================
    /* (TFiscalPrinterNovitusK17.2)
     * Novitus K17 driver that reuses the Delio 403 base and overrides only the VAT invoice printout.
     * The invoice is laid out as plain text lines in a 38-column grid.
     */

    @Override
    public IReceiptFiscalReturn vatInvoice(IInvoiceData vatInvoice, 
                                           IFPPayment payments[], 
                                           boolean isNormalSale) 
                                        throws EFiscalPrinterException {
        // Prints the invoice as one non-fiscal block. It covers the header, seller, buyer and
        // optional recipient, item lines with net, rate, VAT and gross, the VAT summary, packages,
        // discount, payments, the amount due with its wording, a comment and optional signature
        // fields. Any printer failure is wrapped in a new EFiscalPrinterException, and on success
        // a fresh result from TFiscalPrinterFactory is returned.
        final int maxTxtLen = 200;
        String t = "";
        String code = "";
        String desc = new String();
        try {

            // Every line uses the same 200 value that opens the block here, while the text itself
            // is laid out for 38 columns.
            printExStart(maxTxtLen, 1);

            printExLine(maxTxtLen, 0, convertPl("FAKTURA"), true, false, 0, true, 0);
            // The document number and POS name are concatenated without a null check, so a null
            // value prints as the text null.
            printExLine(maxTxtLen, 0, convertPl("Numer dokumentu: ") + vatInvoice.getDocumentNumber(), false, false, 0, false, 0);
            // Issue date, sale date and base receipt number are printed only when present, all as
            // dd-MM-yyyy for the dates.
            if (vatInvoice.getDocumentDate() != null) {
                printExLine(maxTxtLen, 0, convertPl("Data wystawienia: ") 
                                          + vatInvoice.getDocumentDate().toStringFormatted("dd-MM-yyyy"), 
                                          false, false, 0, false, 0);
            }
            if (vatInvoice.getDocumentDateOfSale() != null) {
                printExLine(maxTxtLen, 0, convertPl("Data sprzedaży: ") 
                                          + vatInvoice.getDocumentDateOfSale().toStringFormatted("dd-MM-yyyy"), 
                                          false, false, 0, false, 0);
            }
            printExLine(maxTxtLen, 0, convertPl("Numer kasy: ") + vatInvoice.getPosName(), false, false, 0, false, 0);

            final String baseReceiptNr = vatInvoice.getBaseReceiptFiscalNumber();
            if (baseReceiptNr != null && !baseReceiptNr.isEmpty()) {
                printExLine(maxTxtLen, 0, convertPl("Do paragonu nr: ") + baseReceiptNr, false, false, 0, false, 0);
            }
            printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
            printExLine(maxTxtLen, 0, convertPl("Sprzedawca:"), false, false, 0, false, 0);

            int i;
            // The seller name is word-wrapped to 38 columns, one printed line per piece. The
            // seller street and city lines are not cut to 38, unlike the buyer's.
            String[] oerRadio = TTools.wrapWordsToStrings(vatInvoice.getShopInfo().getName(),
                                                          38);
            for (i = 0; i < oerRadio.length; i++) {
                printExLine(maxTxtLen, 0, convertPl(oerRadio[i]), false, false, 0, true, 0);
            }
            printExLine(maxTxtLen, 0, convertPl(vatInvoice.getShopInfo().getStreet()), false, false, 0, true, 0);
            printExLine(maxTxtLen, 0, convertPl(vatInvoice.getShopInfo().getZIPCode() + " " + vatInvoice.getShopInfo().getCity()), false, false, 0, true, 0);
            printExLine(maxTxtLen, 0, convertPl("NIP: " + vatInvoice.getShopInfo().getNip()), false, false, 0, true, 0);

            // The bank account heading and number are skipped when the account is null or empty.
            if (vatInvoice.getShopInfo().getBankAccount() != null && vatInvoice.getShopInfo().getBankAccount().length() > 0) {
                printExLine(maxTxtLen, 0, convertPl("Numer rachunku bankowego:"), false, false, 0, true, 0);
                printExLine(maxTxtLen, 0, convertPl(vatInvoice.getShopInfo().getBankAccount()), false, false, 0, true, 0);
            }
            printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
            printExLine(maxTxtLen, 0, convertPl("Nabywca:"), false, false, 0, false, 0);

            // The buyer name is wrapped like the seller's. Street and ZIP-plus-city are cut to 38
            // with strMax.
            oerRadio = TTools.wrapWordsToStrings(vatInvoice.getCustomerInfo().getName(),
                                                 38);
            for (i = 0; i < oerRadio.length; i++) {
                printExLine(maxTxtLen, 0, convertPl(oerRadio[i]), false, false, 0, true, 0);
            }
            printExLine(maxTxtLen, 0, convertPl(TTools.strMax(vatInvoice.getCustomerInfo().getStreet(), 38)), false, false, 0, true, 0);
            printExLine(maxTxtLen, 0, convertPl(TTools.strMax(vatInvoice.getCustomerInfo().getZIPCode() + " " + vatInvoice.getCustomerInfo().getCity(), 38)), false, false, 0, true, 0);
            // Driver, registration number, meter reading, car type and comment each print only
            // when non-null and non-empty. The NIP line after them always prints.
            if (vatInvoice.getCustomerInfo().getDriveName() != null && !vatInvoice.getCustomerInfo().getDriveName().isEmpty()) {
                printExLine(maxTxtLen, 0, convertPl("Kierowca: " + vatInvoice.getCustomerInfo().getDriveName()), false, false, 0, true, 0);
            }
            if (vatInvoice.getCustomerInfo().getRegistrationNumber() != null && !vatInvoice.getCustomerInfo().getRegistrationNumber().isEmpty()) {
                printExLine(maxTxtLen, 0, convertPl("Numer rejestracyjny: " + vatInvoice.getCustomerInfo().getRegistrationNumber()), false, false, 0, true, 0);
            }
            if (vatInvoice.getCustomerInfo().getMeterInfo() != null && !vatInvoice.getCustomerInfo().getMeterInfo().isEmpty()) {
                printExLine(maxTxtLen, 0, convertPl("Stan licznika: " + vatInvoice.getCustomerInfo().getMeterInfo()), false, false, 0, true, 0);
            }
            if (vatInvoice.getCustomerInfo().getCarType() != null && !vatInvoice.getCustomerInfo().getCarType().isEmpty()) {
                printExLine(maxTxtLen, 0, convertPl("Typ samochodu: " + vatInvoice.getCustomerInfo().getCarType()), false, false, 0, true, 0);
            }
            if (vatInvoice.getCustomerInfo().getComment() != null && !vatInvoice.getCustomerInfo().getComment().isEmpty()) {
                printExLine(maxTxtLen, 0, convertPl("Uwagi: " + vatInvoice.getCustomerInfo().getComment()), false, false, 0, true, 0);
            }
            printExLine(maxTxtLen, 0, convertPl("NIP: " + vatInvoice.getCustomerInfo().getNip()), false, false, 0, true, 0);

            // The recipient block, with its own separator and NIP, is printed only when tax payer
            // info is present.
            if (vatInvoice.getTaxPayerInfo() != null) {
                printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
                printExLine(maxTxtLen, 0, convertPl("Odbiorca:"), false, false, 0, false, 0);

                oerRadio = TTools.wrapWordsToStrings(vatInvoice.getTaxPayerInfo().getName(),
                                                     38);
                for (i = 0; i < oerRadio.length; i++) {
                    printExLine(maxTxtLen, 0, convertPl(oerRadio[i]), false, false, 0, true, 0);
                }
                printExLine(maxTxtLen, 0, convertPl(TTools.strMax(vatInvoice.getTaxPayerInfo().getStreet(), 38)), false, false, 0, true, 0);
                printExLine(maxTxtLen, 0, convertPl(TTools.strMax(vatInvoice.getTaxPayerInfo().getZIPCode() + " " + vatInvoice.getTaxPayerInfo().getCity(), 38)), false, false, 0, true, 0);
                printExLine(maxTxtLen, 0, convertPl("NIP: " + vatInvoice.getTaxPayerInfo().getNip()), false, false, 0, true, 0);
            }
            printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
            // These two header lines describe the two lines printed per item: name with quantity
            // times price, then net, rate, VAT and gross.
            printExLine(maxTxtLen, 0, convertPl("Nazwa        Ilość*Cena Jedn. Brutto  "), false, false, 0, false, 0);
            printExLine(maxTxtLen, 0, convertPl(" Wart.Netto Stawka Podatek Wart.Brutto"), false, false, 0, false, 0);
            printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
            for (IInvoiceData.IInvoiceVATItem iItem : vatInvoice.getItems()) {
                // Parsed again for every item. A config value that names no ADD_LINE constant
                // makes valueOf throw IllegalArgumentException, which the EFiscalPrinterException
                // catch below does not take.
                final TFiscalPrinterNovitusDelio403.ADD_LINE addLine = TFiscalPrinterNovitusDelio403.ADD_LINE.valueOf(cfgAdditionalLine.toUpperCase());
                // DESC1 to DESC5 copy one item description into desc, and TEXT copies the barcode
                // into code. Because the same branch runs for every item, the chosen variable is
                // replaced item by item, while the other keeps its initial empty value.
                switch (addLine) {
                    case DESC1: {
                        desc = iItem.getDescription1();
                        break;
                    }
                    case DESC2: {
                        desc = iItem.getDescription2();
                        break;
                    }
                    case DESC3: {
                        desc = iItem.getDescription3();
                        break;
                    }
                    case DESC4: {
                        desc = iItem.getDescription4();
                        break;
                    }
                    case DESC5: {
                        desc = iItem.getDescription5();
                        break;
                    }
                    case TEXT: {
                        code = iItem.getBarcode();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // With line discounts enabled and a non-zero item discount, the item shows its
                // base gross price plus a separate Rabat or Narzut line. Otherwise it shows the
                // gross price with the discount already applied.
                if (!iItem.getDiscountValue().isZero() && cfgPrintLineDiscount) {
                    // Example: quantity 2 and base price 3.50 give s = " 2.000*3.50", which is 11
                    // characters. The name then gets 27 columns, so the line totals 38.
                    final String s = " " + iItem.getQuantity().toStringFormatted("0.000") + "*" + iItem.getPriceBaseBrutto().toStringFormatted("0.00");
                    printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(iItem.getProductName(), 38 - s.length(), 38 - s.length(), ' ') + s), false, false, 0, false, 0);
                    // A positive discount prints under Rabat with its value negated, so 1.50 shows
                    // as -1.50. A negative one prints under Narzut, where the negation shows it as
                    // positive. The label takes 26 columns and the value 12.
                    if (iItem.getDiscountValue().isPositive()) {
                        printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax("Rabat:", 26, 26, ' ')
                                            + TTools.strMinMax(iItem.getDiscountValue().negate().toStringFormatted("0.00"), 12, 12, ' ')), false, false, 0, false, 0);
                    }
                    else {
                        printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax("Narzut:", 26, 26, ' ')
                                            + TTools.strMinMax(iItem.getDiscountValue().negate().toStringFormatted("0.00"), 12, 12, ' ')), false, false, 0, false, 0);
                    }
                }
                else {
                    final String s0 = " " + iItem.getQuantity().toStringFormatted("0.000") + "*" + iItem.getPriceBrutto().toStringFormatted("0.00");
                    printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(iItem.getProductName(), 38 - s0.length(), 38 - s0.length(), ' ') + s0), false, false, 0, false, 0);
                }
                // Opis towaru
                if (desc.length() > 0) {
                    // Up to 32 characters fit after the 6-character "Opis: " label on one
                    // 38-column line. Longer text prints the label alone and then the text wrapped
                    // to 38.
                    if (desc.length() <= 32) {
                        printExLine(maxTxtLen, 0, convertPl("Opis: ") + desc, false, false, 0, false, 0);
                    }
                    else {
                        printExLine(maxTxtLen, 0, convertPl("Opis: "), false, false, 0, false, 0);
                        final String[] oerRadio0 = TTools.wrapWordsToStrings(desc,
                                                                             38);
                        for (i = 0; i < oerRadio0.length; i++) {
                            printExLine(maxTxtLen, 0, convertPl(oerRadio0[i]), false, false, 0, false, 0);
                        }
                    }
                }
                // Kod towaru
                if (code.length() > 0) {
                    printExLine(maxTxtLen, 0, convertPl("Kod: ") + code, false, false, 0, false, 0);
                }
                // After a leading space come the net value in 9 columns, then rate 5, VAT 8 and
                // gross 14, for 37 characters in all.
                t = " " + TTools.strMinMax(iItem.getAmountNetto().toStringFormatted("0.00"), 9, 9, ' ');
                t = t + TTools.strPadRight(iItem.getVatRate(), 5, ' ');
                t = t + TTools.strPadRight(iItem.getVatAmount().toStringFormatted("0.00"), 8, ' ');
                t = t + TTools.strPadRight(iItem.getAmountBrutto().toStringFormatted("0.00"), 14, ' ');
                printExLine(maxTxtLen, 0, convertPl(t), false, false, 0, false, 0);
                // A short pause after each item's lines, before the next item is sent.
                TTools.sleep(40);
            }
            printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
            printExLine(maxTxtLen, 0, convertPl("St.VAT Wart.Netto Wart.VAT Wart.Brutto"), false, false, 0, false, 0);
            printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
            for (i = 0; i < vatInvoice.getVatInfo().length; i++) {
                final ISingleVatRateInfo vatRate = vatInvoice.getVatInfo()[i];
                // The rate name takes 3 columns, then 12, 11 and 12 for net, VAT and gross, making
                // 38. The totals line below starts with 3 spaces so that its numbers sit in the
                // same columns.
                t = TTools.strMinMax(vatRate.getVatRate().getName(), 3, 3, ' ')
                    + TTools.strPadRight(vatRate.getNetto().toStringFormatted("0.00"), 12, ' ');
                t = t + TTools.strPadRight(vatRate.getVat().toStringFormatted("0.00"), 11, ' ');
                t += TTools.strPadRight(vatRate.getBrutto().toStringFormatted("0.00"), 12, ' ');
                printExLine(maxTxtLen, 0, convertPl(t), false, false, 0, false, 0);
            }
            printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
            t = "   " + TTools.strPadRight(vatInvoice.getVatTotalNetto().toStringFormatted("0.00"), 12, ' ');
            t = t + TTools.strPadRight(vatInvoice.getVatTotalVat().toStringFormatted("0.00"), 11, ' ');
            t = t + TTools.strPadRight(vatInvoice.getVatTotalBrutto().toStringFormatted("0.00"), 12, ' ');
            printExLine(maxTxtLen, 0, convertPl(t), false, false, 0, false, 0);
            printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
            t = vatInvoice.getTotal().toStringFormatted("0.00");
            // The label is sized to 19 minus the amount's length, so label and amount fill 19
            // columns. For example, 123.45 leaves 13 columns for "Suma: ".
            printExLine(maxTxtLen, 0, TTools.strMinMax("Suma: ", 19 - t.length(), 19 - t.length(), ' ') + t, true, false, 0, false, 0);

            // The package section prints when either the returned or the sold package amount is
            // non-zero. Each list inside prints only when its own amount is non-zero.
            if (!vatInvoice.getPackagesReturnedAmount().isZero()
                || !vatInvoice.getPackagesSoldAmount().isZero()) {
                printExEmptyLine(maxTxtLen);
                printExLine(maxTxtLen, 0, convertPl("        Opakowania zwrotne            "), false, false, 0, false, 0);
                printExLine(maxTxtLen, 0, convertPl("--------------------------------------"), false, false, 0, false, 0);
                if (!vatInvoice.getPackagesReturnedAmount().isZero()) {
                    for (IInvoiceData.IVatInvoicePackageItem pack : vatInvoice.getPackagesReturned()) {
                        // "Zwrot " (6) plus name 12, quantity 4, '*', price 7 and amount 8 make 38
                        // columns. Returned quantity and amount are shown negated.
                        t = "Zwrot " + TTools.strMinMax(pack.getProductName(), 12, 12, ' ');
                        t = t + TTools.strPadRight(pack.getQuantity().negate().toStringFormatted("0"), 4, ' ') + "*";
                        t = t + TTools.strMinMax(pack.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
                        t = t + TTools.strPadRight(pack.getAmount().negate().toStringFormatted("0.00"), 8, ' ');
                        printExLine(maxTxtLen, 0, convertPl(t), false, false, 0, false, 0);
                    }
                }
                if (!vatInvoice.getPackagesSoldAmount().isZero()) {
                    for (IInvoiceData.IVatInvoicePackageItem pack : vatInvoice.getPackagesSold()) {
                        // Sold packages use the same 38-column layout with "Sprz. " and their
                        // quantity and amount as stored.
                        t = "Sprz. " + TTools.strMinMax(pack.getProductName(), 12, 12, ' ');
                        t = t + TTools.strPadRight(pack.getQuantity().toStringFormatted("0"), 4, ' ') + "*";
                        t = t + TTools.strMinMax(pack.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
                        t = t + TTools.strPadRight(pack.getAmount().toStringFormatted("0.00"), 8, ' ');
                        printExLine(maxTxtLen, 0, convertPl(t), false, false, 0, false, 0);
                    }
                }
                // The package total uses the same 19-column layout as the Suma line. The closing
                // separator is sent with the short three-argument printExLine.
                t = vatInvoice.getTotalPackages().toStringFormatted("0.00");
                printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax("Suma: ", 19 - t.length(), 19 - t.length(), ' ') + t), false, false, 0, false, 0);
                printExLine(maxTxtLen, 0, convertPl("--------------------------------------"));
            }

            //
            // Podsumowanie rabatu
            //
            if (!vatInvoice.getTotalDiscount().isZero()) {
                // The invoice-level discount is printed right-aligned in 38 columns with its sign
                // as stored. A positive value is labelled Rabat and a negative one Narzut.
                final String s = vatInvoice.getTotalDiscount().toStringFormatted("0.00");
                String s0;
                if (vatInvoice.getTotalDiscount().isPositive()) {
                    s0 = TTools.strMinMax("Rabat: ", 38 - s.length(), 38 - s.length(), ' ') + s;
                }
                else {
                    s0 = TTools.strMinMax("Narzut: ", 38 - s.length(), 38 - s.length(), ' ') + s;
                }
                printExLine(maxTxtLen, 0, s0, false, false, 0, false, 0);
            }
            // Forma płatności
            t = vatInvoice.getPaymentMethod();
            // The label alone is given 38 columns before the method text is appended, so this line
            // is 38 characters plus the method text.
            printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax("Formy płatności: ", 38, 38, ' ') + t), false, false, 0, false, 0);
            // platnosci w walucie podstawowej
            IFPPayment lastPayment = null;
            // Only the first default-currency payment is itemized, because the break below ends
            // the loop. lastPayment keeps that payment when it has change, and the change line is
            // printed after the foreign-currency lines.
            for (IFPPayment curpayment : payments) {
                if (curpayment.isDefaultCurrency()) {
                    if (!curpayment.getChange().isZero()) {
                        lastPayment = curpayment;
                    }
                    if (!curpayment.getCash().isZero()) {
                        t = "Gotówka ";
                        String _number = curpayment.getCash().toStringFormatted("0.00");
                        printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(t, 38 - _number.length(), 38 - _number.length(), ' ') + _number),
                                    false, false, 0, false, 0);
                    }
                    if (!curpayment.getCard().isZero()) {
                        // Card names are lower-cased, a leading "karta " is removed and "Karta "
                        // is put back, so "KARTA VISA" becomes "Karta visa". Each card description
                        // gets its own line with its value at the right edge.
                        for (IFPExtPaymentDescription IFPExtPaymentDescr : curpayment.getCardDescription()) {
                            String txt = IFPExtPaymentDescr.getName().toLowerCase();
                            if (txt.startsWith("karta ")) {
                                txt = txt.replaceFirst("karta ", "");
                            }
                            txt = "Karta " + txt;
                            String _number = IFPExtPaymentDescr.getValue().toStringFormatted("0.00");
                            printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(txt, 38 - _number.length(), 38 - _number.length(), ' ') + _number),
                                        false, false, 0, false, 0);
                        }
                    }
                    if (!curpayment.getCheck().isZero()) {
                        t = "Czek " + convertPl(curpayment.getCheckNumber());
                        String _number = curpayment.getCheck().toStringFormatted("0.00");
                        printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(t, 38 - _number.length(), 38 - _number.length(), ' ') + _number), false, false, 0, false, 0);
                    }
                    if (!curpayment.getCoupon().isZero()) {
                        // Coupon names follow the card rule with "bon ": "BON ABC" becomes "Bon
                        // abc". Each description prints its own value.
                        for (IFPExtPaymentDescription IFPExtPaymentDescr : curpayment.getCouponDescription()) {
                            String txt = IFPExtPaymentDescr.getName().toLowerCase();
                            if (txt.startsWith("bon ")) {
                                txt = txt.replaceFirst("bon ", "");
                            }
                            txt = "Bon " + txt;
                            String _number = IFPExtPaymentDescr.getValue().toStringFormatted("0.00");
                            printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(txt, 38 - _number.length(), 38 - _number.length(), ' ') + _number),
                                        false, false, 0, false, 0);
                        }
                    }
                    if (!curpayment.getMoneyTransfer().isZero()) {
                        t = "Przelew ";
                        String _number = curpayment.getMoneyTransfer().toStringFormatted("0.00");
                        printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(t, 38 - _number.length(), 38 - _number.length(), ' ') + _number),
                                    false, false, 0, false, 0);
                    }
                    if (!curpayment.getCredit().isZero()) {
                        t = "Karta k. " + convertPl(curpayment.getCreditCardCode());
                        String _number = curpayment.getCredit().toStringFormatted("0.00");
                        printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(t, 38 - _number.length(), 38 - _number.length(), ' ') + _number),
                                    false, false, 0, false, 0);
                    }
                    if (!curpayment.getResidual().isZero()) {
                        t = "Inne ";
                        String _number = curpayment.getResidual().toStringFormatted("0.00");
                        printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(t, 38 - _number.length(), 38 - _number.length(), ' ') + _number),
                                    false, false, 0, false, 0);
                    }
                    break;
                }
            }
            // podsumowania dewizowe
            for (IFPPayment curpayment : payments) {
                // Every non-default-currency payment with a non-zero amount in its currency gets a
                // line. The left side runs together the amount in currency (#.##), the currency
                // code, 'x' and the rate (#.####), cut to 38, and the amount in the default
                // currency goes on the right.
                if (!curpayment.isDefaultCurrency() && !curpayment.getTotalInCurrency().isZero()) {
                    String _number = curpayment.getTotal().toStringFormatted("0.00");
                    String line = String.format("%s%sx%s",
                                                curpayment.getTotalInCurrency().toStringFormatted("#.##"), curpayment.getCurrencyCode(),
                                                curpayment.getCurrencyRate().toStringFormatted("#.####")),
                           string = TTools.strMinMax(TTools.strMax(line, 38),
                                                     38 - _number.length(),
                                                     38 - _number.length(), ' ') + _number;
                    printExLine(maxTxtLen, 0, convertPl(string), false, false, 0, false, 0);
                }
            }
            // reszta z ostatniej platnosci - jak jest
            if (lastPayment != null) {
                // Printed only for a default-currency payment that had non-zero change.
                String textaa = "Reszta ";
                String _number = lastPayment.getChange().toStringFormatted("0.00");
                printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax(textaa, 38 - _number.length(), 38 - _number.length(), ' ') + _number), false, false, 0, false, 0);
            }
            // termin platnosci
            if (vatInvoice.getPaymentDate() != null) {
                // prepareLine cuts the date to 38 and sizes the label to the remaining columns,
                // which puts the date at the right edge.
                printExLine(maxTxtLen, 0, prepareLine(convertPl("Termin płatności: "), vatInvoice.getPaymentDate().toStringFormatted("dd-MM-yyyy"), 38), false, false, 0, false, 0);
            }
            // suma z opakowaniami
            t = vatInvoice.getTotalWithPackages().toStringFormatted("0.00");
            // The amount due includes packages and uses the same 19-column layout as the Suma
            // line.
            printExLine(maxTxtLen, 0, convertPl(TTools.strMinMax("Do zapłaty: ", 19 - t.length(), 19 - t.length(), ' ') + t), true, false, 0, false, 0);
            // slownie
            printExLine(maxTxtLen, 0, convertPl("Słownie:"), false, false, 0, false, 0);
            // The amount in words comes from TNumbersFactory.numberToText of the total with
            // packages, converted and then wrapped to 38 columns.
            final String[] oerRadio1 = TTools.wrapWordsToStrings(
                    convertPl(TNumbersFactory.numberToText(vatInvoice.getTotalWithPackages())),
                    38);
            for (String oerRadio10 : oerRadio1) {
                printExLine(maxTxtLen, 0, oerRadio10, false, false, 0, false, 0);
            }
            printExEmptyLine(maxTxtLen);

            // Komentarz
            if (vatInvoice.getDocumentComment() != null && vatInvoice.getDocumentComment().length() > 0) {
                // The document comment prints under its own heading, wrapped to 38, followed by an
                // empty line.
                printExLine(maxTxtLen, 0, convertPl("Komentarz:"), false, false, 0, false, 0);
                oerRadio = TTools.wrapWordsToStrings(vatInvoice.getDocumentComment(),
                                                     38);
                for (i = 0; i < oerRadio.length; i++) {
                    printExLine(maxTxtLen, 0, convertPl(oerRadio[i]), false, false, 0, false, 0);
                }
                printExEmptyLine(maxTxtLen);
            }
            // The cashier name and the two dotted signature fields are printed only when
            // cfgIsVatInvoiceSignature is set.
            if (cfgIsVatInvoiceSignature) {
                printExLine(maxTxtLen, 0, convertPl(vatInvoice.getCashierName()), false, false, 0, true, 0);
                printExEmptyLine(maxTxtLen);
                printExEmptyLine(maxTxtLen);
                printExLine(maxTxtLen, 0, convertPl("  ..................................  "), false, false, 0, false, 0);
                printExLine(maxTxtLen, 0, convertPl("     imię, nazwisko, podpis osoby     "), false, false, 0, false, 0);
                printExLine(maxTxtLen, 0, convertPl(" upoważnionej do wystaw. faktury VAT  "), false, false, 0, false, 0);
                printExEmptyLine(maxTxtLen);
                printExEmptyLine(maxTxtLen);
                printExLine(maxTxtLen, 0, convertPl("  ..................................  "), false, false, 0, false, 0);
                printExLine(maxTxtLen, 0, convertPl("     imię, nazwisko, podpis osoby     "), false, false, 0, false, 0);
                printExLine(maxTxtLen, 0, convertPl(" upoważnionej do odbioru faktury VAT  "), false, false, 0, false, 0);
            }
            printExStop(maxTxtLen);
        }
        catch (EFiscalPrinterException FPE) {
            // Any printer failure inside the block is rethrown with an invoice-specific message,
            // and the original is kept as the cause.
            throw new EFiscalPrinterException("Błąd podczas wydruku faktury VAT", FPE);
        }
        return TFiscalPrinterFactory.createReceiptFiscalReturn();
    }

    // ============================================================================
    /* (TFiscalPrinterNovitusK17.3)
     * Novitus K17 fiscal printer driver: closing a fiscal receipt, sending the end-of-transaction
     * command and handling its acknowledgement, sending EUR payment data, printing the daily report,
     * and opening and filling a VAT invoice.
     */


    @Override
	public IReceiptFiscalReturn endFiscalReceipt( IFPTransactionId receiptId, INumber calculatedTotal, IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] extInfos ) throws EFiscalPrinterException {
    	// Closes a fiscal receipt: it derives the discount code, collects payment data, builds the
    	// end command and sends EUR payment, other payments, customer ID, end command, trailing
    	// lines and air ticket data in that order. In simulate mode nothing is sent and a fresh
    	// result returns. receiptId must be a TFiscalPrinterThermal102.TTransactionId, since it is
    	// cast without a check.
    	if ( (receiptId != null) && ((TFiscalPrinterThermal102.TTransactionId)receiptId).simulateMode ) {
        	return TFiscalPrinterFactory.createReceiptFiscalReturn();
    	}
    	// Runs after the simulate check, so an id in simulate mode is never passed to
    	// throwBadReceiptId.
    	throwBadReceiptId( receiptId );
    	
        IFPPayment eurPayment = null;
        int paymentMethodsCount = 0;
        String paymentMethodsType = "";
        String paymentMethodsValue = "";
        String paymentMethodsDesc = "";
        INumber cashPayment = TNumbersFactory.createNumber( 0 );
        INumber cardPayment = TNumbersFactory.createNumber( 0 );
        INumber creditPayment = TNumbersFactory.createNumber( 0 );
        INumber cardOrCheckPayment = TNumbersFactory.createNumber( 0 );
        byte discountType = 0;
        
    	//totals
        debugIt( "", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_TOTAL_przyslany_z_paragonu_") + calculatedTotal, 0);
        // Both the caller's total and the driver's own total are logged, along with package sums
        // when present, for comparison in the debug log.
        debugIt( "", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_TOTAL_obliczony_przez_sterownik_") + total, 0);
        if ( !packagesReturned.isEmpty() ) {
            debugIt( "", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_OPAK_ZWR._obliczone_przez_sterownik_") + packagesReturned.sum(), 0);
        }
        if ( !packagesSold.isEmpty() ) {
            debugIt( "", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_OPAK_SPRZ._obliczone_przez_sterownik_") + packagesSold.sum(), 0);
        }
            
        //DISCOUNT TYPE
        switch (discount.getType()) {
            // NONE with a non-zero value is rejected as OPERATION_NOT_POSSIBLE before anything is
            // sent.
            case NONE :
                if ( !discount.getValue().isZero() ) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.Niezdefiniowany_rodzaj_rabatu"), getErrorDescription( EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0 ) );
                }
                discountType = 0; //bez rabatu
                break;
            // Discount codes for the end command are 0 none, 1 percentage discount, 2 percentage
            // surcharge, 3 value discount and 4 value surcharge. Only signum() > 0 selects a
            // discount code, so a zero value under RATE or VALUE gets the surcharge code.
            case RATE :
                if ( discount.getValue().signum() > 0 ) {
                    discountType = 1; //rabat procentowy
                }
                else {
                    discountType = 2;//narzut procentowy
                }
                break;
            case VALUE :
                if ( discount.getValue().signum() > 0) {
                    discountType = 3; //rabat wartosciowy
                }
                else {
                    discountType = 4;//narzut wartosciowy
                }
                break;
            default :
                discountType = 0; //bez rabatu
                break;
        }
        
            //zbieranie informacji o platnosciach w walucie domyslnej (tylko pierwsza taka platnosc)
            for (IFPPayment p : payments) {
                // Reads the first default-currency payment only. Each method adds a type code
                // ended by ';' (1 card, 2 check, 3 coupon, 4 transfer, residual or foreign
                // currency, 5 credit), a description of at most 16 characters ended by CR, and a
                // value ended by '/'. The three strings grow in step.
                if (!p.isDefaultCurrency()) {
                    continue;
                }
                
                if (!p.getCash().isZero()) {
                    // Cash is kept apart in cashPayment and passed to sendPayments as its own
                    // argument, not added to the method lists.
                    cashPayment = p.getCash();
                }
                if (!p.getCard().isZero()) {
                    for ( IFPExtPaymentDescription epd : p.getCardDescription() ) {
                        paymentMethodsCount++;
                        paymentMethodsType += "1;";
                        // Example: a card described as "Karta Visa" with value 50.00 adds "1;" to
                        // the types, "visa" plus CR to the descriptions and "50.00/" to the
                        // values.
                        String description = epd.getName().toLowerCase();
                        if ( description.startsWith("karta ") ) {
                            description = description.replaceFirst("karta ", "");
                        }
                        paymentMethodsDesc += String.format("%s\r", TTools.strMax(convertPl( description), 16));
                        paymentMethodsValue += epd.getValue().toStringFormatted( "0.00" ) + "/";
                    }
                }
                if (!p.getCheck().isZero()) {
                    paymentMethodsCount++;
                    paymentMethodsType += "2;";
                    paymentMethodsDesc += TTools.strMax(convertPl( p.getCheckNumber()), 16) + "\r";
                    paymentMethodsValue += p.getCheck().toStringFormatted("0.00") + "/";
                }
                if (!p.getCoupon().isZero()) {
                    for ( IFPExtPaymentDescription epd : p.getCouponDescription() ) {
                        paymentMethodsCount++;
                        paymentMethodsType += "3;";
                        String couponNo = epd.getName().toLowerCase();
                        if ( couponNo.startsWith("bon ")) {
                            couponNo = couponNo.replaceFirst("bon ", "");
                        }
                        paymentMethodsDesc += String.format("%s\r", TTools.strMax(convertPl( couponNo ), 16));
                        paymentMethodsValue += epd.getValue().toStringFormatted( "0.00" ) + "/";
                    }
                }
                if (!p.getMoneyTransfer().isZero()) {
                    paymentMethodsCount++;
                    paymentMethodsType += "4;";
                    paymentMethodsDesc += Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.przelew") + "\r";
                    paymentMethodsValue += p.getMoneyTransfer().toStringFormatted("0.00") + "/";
                }
                if (!p.getResidual().isZero()) {
                    paymentMethodsCount++;
                    paymentMethodsType += "4;";
                    // Residual amounts use type 4 like transfers, but with an empty description
                    // line.
                    paymentMethodsDesc += "\r";
                    paymentMethodsValue += p.getResidual().toStringFormatted("0.00") + "/";
                }
                if (!p.getCredit().isZero()) {
                    paymentMethodsCount++;
                    paymentMethodsType += "5;";
                    paymentMethodsDesc += TTools.strMax(convertPl( p.getCreditCardCode()), 16) + "\r";
                    paymentMethodsValue += p.getCredit().toStringFormatted("0.00") + "/";
                }
                break;
            }
            
            //waluty zagraniczne
            for (IFPPayment p : payments) {
                // Default-currency payments and foreign ones with a zero amount in currency are
                // skipped. The EUR payment, matched ignoring case, is kept aside for
                // sendPaymentEUR, so the last EUR payment wins. Other currencies join the list as
                // type 4 with amount, code, 'x' and rate cut to 16.
                if (p.isDefaultCurrency()) {
                    continue;
                }
                
                if (p.getTotalInCurrency().isZero()) {
                    continue;
                }
                if ( p.getCurrencyCode().equalsIgnoreCase("EUR") ) {
                    //platnosc w EUR wysylana jest osobnym poleceniem
                    eurPayment = p;
                    continue;
                }
                paymentMethodsCount++;
                paymentMethodsType += "4;";
                paymentMethodsDesc += TTools.strMax(String.format("%sx%s", p.getTotalInCurrency().toStringFormatted("#.##") + p.getCurrencyCode(), p.getCurrencyRate().toStringFormatted("#.####")), 16) + "\r";
                paymentMethodsValue += p.getTotal().toStringFormatted("0.00") + "/";
            }
            
            
        //
        //total i roznica
        INumber diffTotal = null;
        INumber receiptTotal;
        if ( diffTotal != null && !diffTotal.isZero() ) {
            receiptTotal = TNumbersFactory.createNumber( diffTotal );
        }
        else {
            receiptTotal = TNumbersFactory.createNumber( total );
        }
        // The difference is the receipt total plus sold packages minus returned packages, so
        // 100.00 + 2.00 - 5.00 = 97.00. Its sign sets flag (2) of the command, and its absolute
        // value is sent.
        INumber difference = receiptTotal.add( packagesSold.sum() ).subtract( packagesReturned.sum() );
            
        //kod kreskowy
        String barcode = "";
        // QR content takes priority. Otherwise the system number is sent as a '#'-prefixed barcode
        // when cfgPrintBarcodeSystemNo is set, or as plain text. prepareQRCode receives ecrNumber
        // as its third argument, the value it uses for @accountName.
        if ( printQR ) {
        	barcode = prepareQRCode(QRCode, ((TFiscalPrinterThermal102.TTransactionId)receiptId).systemNo, ecrNumber, shopNumber);
        }
        else if ( cfgPrintBarcodeSystemNo ) {
            barcode = "#" + createBarCode( ((TFiscalPrinterThermal102.TTransactionId)receiptId).systemNo, ecrNumber, null, null);
        }
        else {
            barcode = ((TFiscalPrinterThermal102.TTransactionId)receiptId).systemNo;
        }
        
     
            // After ESC P come 0, 3, 0, the negative flag, the discount code, the sold and
            // returned package flags, 1, 0, 0, 1 and 0, then $y and the CR-ended ECR number (8),
            // cashier (17) and barcode. Then a CR pair for each package kind present, and
            // '/'-ended total, |difference|, |discount|, cash, card or check amount and package
            // sums. Example: 100.00 paid in cash with no discount or packages gives "ESC
            // P0;3;0;0;0;0;0;1;0;0;1;0$y..." ending "100.00/100.00/0.00/100.00/0.00/".
            String command =
                String.format(
                        "\u001bP%d;3;0;%d;%d;%d;%d;%d;0;0;1;%d$y%s\r%s\r%s\r%s%s%s%s%s/%s/%s/%s/%s/%s%s",
                        0, // (1)
                        difference.signum() == -1 ? 1 : 0, // (2) ujemna wartosc paragonu
                        discountType,// (3) DISCOUNT TYPE
                        packagesSold.count() > 0 ? 1 : 0,// (4) opakowania sprzedane
                        packagesReturned.count() > 0 ? 1 : 0,// (5) opakowania zwrocone
                        1, // (6)
                        0, // (7)
                        TTools.strMax(ecrNumber, 8), // ECR number
                        TTools.strMax(convertPl( formatCashierName( operator )  ), 17), // kasjer
                        barcode,
                        "",
                        packagesSold.count() > 0 ? "\r\r" : "", // sold packages
                        packagesReturned.count() > 0 ? "\r\r" : "", // returned packages
                        "",
                        receiptTotal.toStringFormatted("0.00"), // TOTAL
                        difference.abs().toStringFormatted("0.00"), // zawsze dodatni
                        discount.getValue().abs().toStringFormatted("0.00"), // rabat
                        cashPayment.toStringFormatted("0.00"), // gotowka
                        cardOrCheckPayment.abs().toStringFormatted("0.00"),
                        packagesSold.count() > 0 ? packagesSold.sum().toStringFormatted("0.00") + "/" : "",
                        packagesReturned.count() > 0 ? packagesReturned.sum().toStringFormatted("0.00") + "/" : ""
                        );
            //
            //wydruk platnosci w EUR
            sendPaymentEUR( eurPayment, difference );
            //wydruk platnosci
            sendPayments( paymentMethodsType, paymentMethodsDesc, paymentMethodsValue, cashPayment );
            //
            //wydruk identyfikatora klienta
            sendCustomerID( extInfos );
            //
            //zakonczenie
            sendEndTransaction( command );
            //
            //wydruk dodatkowych linii
            sendAdditionalLines( extInfos );
            //
            if ( airTicketInfo != null ) {
                // Air ticket data follows the additional lines. Customer ID and payments precede
                // the end command, while trailing lines come after it, and resetReceipt then
                // clears the receipt state.
                sendAirTicketInfo( airTicketInfo );
            }
            //
            resetReceipt();
        
        //
        debugIt( "", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_Zakonczono_poprawnie"), 0);
        // Cleared only after every step above succeeded. An exception leaves openedReceiptId set,
        // so openConnection does not send ESC P0$e for a transaction the printer still reports.
        openedReceiptId = null;
        //
        return TFiscalPrinterFactory.createReceiptFiscalReturn();
    }
    

    /**
     * Makes at most two attempts. Before each, a printer that is no longer in a transaction is
     * taken to have cancelled the receipt itself, reported as TRANSACTION_ERROR. After each,
     * success is judged by the transaction flag clearing. IO_ERROR failures lead to the next
     * attempt, and any other type is rethrown at once. Two attempts without success give IO_ERROR.
     */
    @Override
    protected void sendEndTransaction( String command ) throws EFiscalPrinterException {
        //wydruk paragonu
        boolean succeeded = false;
        for ( int retry = 0; retry < 2; retry++ ) {
            try {
                if ( !isInTransaction() ) {
                    throw new EFiscalPrinterException( Messages.getInstance().getString("TFiscalPrinterThermal102.Paragon_zostal_samoczynnie_zaanulowany_przez_drukarke"), getErrorDescription( EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, 0 ) );
                }
		        
		        // The checksum is added here, so callers pass the bare command.
		        // sendAndCheckEndTransaction sends up to twice itself, so the command can go out
		        // four times in all.
		        sendAndCheckEndTransaction( calculateChecksum(command) );
		        
		        if ( !isInTransaction() ) {
		            succeeded = true;
		            break;
		        }
            }
            catch ( EFiscalPrinterException ex ) {
	            // Only IO_ERROR is retried. TRANSACTION_ERROR from a rejected command or from the
	            // self-cancel check above passes straight to the caller.
	            if ( ex.getErrorDescription().getType() != EFiscalPrinterException.FPErrorType.IO_ERROR ) {
	                throw ex;
	            }
            }
        }
        
        if ( !succeeded ) {
            throw new EFiscalPrinterException( Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription( EFiscalPrinterException.FPErrorType.IO_ERROR, 0 ) );
        }
    }

    /**
     * send command and check for response
     * @param command
     * @throws EFiscalPrinterException 
     */
    protected void sendAndCheckEndTransaction( String command ) throws EFiscalPrinterException {
    
    // Sends up to twice. After each send, checkDLE waits for a ready printer, then ENQ (5) is
    // repeated until a byte other than XON arrives, with checkDLE run again after every silent
    // try. Bit 0x04 of that byte means the command was accepted. Otherwise the printer's error
    // number decides: 0, 2 and 4 allow the next attempt, and any other number cancels the
    // transaction and throws TRANSACTION_ERROR carrying that number.
    int errorNo = 0;
    for ( int retry = 0; retry < 2; retry++ ) {

        sendOnly( command );
        checkDLE();
        byte received;
        try {
        	//pytanie o status (ENQ) az drukarka odpowie
        	while ( true ) {
	            debugIt( "PC:", "<ENQ>", 0);
            	port.put( (byte) 5, true );
            	//pomijanie bajtow 17 (XON)
            	do {
                    received = port.get();
                } while ( received == 17 );
                // A non-zero byte count means a status byte arrived. With none, the printer is
                // checked through DLE and ENQ is sent again, with no limit other than checkDLE's
                // own exceptions.
                if ( port.bytesReceived() != 0 ) {
                    break;
                }
            	debugIt( "DF:", Messages.getInstance().getString("TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"), 0);
            	checkDLE();
            }
        }
        catch ( ESerialPortException ex ) {
            throw new EFiscalPrinterException( Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription( EFiscalPrinterException.FPErrorType.IO_ERROR, 0 ) );
        }
        // Example: a reply of 4 (0b100) is accepted and returns. A reply of 3 (0b011) is not, so
        // readErrorNo is consulted.
        boolean commandAccepted = ( received & 0x04 ) != 0;
        debugIt( "DF:", String.format("%s (CMD=%b)", Integer.toString( received, 2 ), commandAccepted), 0);
        
        if ( commandAccepted ) {
            return;
        }
        
        errorNo = readErrorNo();
        if ( errorNo == 2 ||
             errorNo == 4 ||
             errorNo == 0 ) {
            //ponowienie proby
        }
        else {
            try {
                // Failure of the cancel send is ignored, so the exception thrown next still
                // carries the printer's error number.
                sendOnly( calculateChecksum("\u001bP0$e") );//anulowanie transakcji
            }
            catch ( EFiscalPrinterException ex ) {
            }
            throw new EFiscalPrinterException( Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription( EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo ) );
        }
    }
        // Reached after two attempts that ended with error 0, 2 or 4. A non-zero last error gives
        // TRANSACTION_ERROR with that number, while zero gives IO_ERROR, which sendEndTransaction
        // retries.
        throw errorNo != 0 ?
            new EFiscalPrinterException( Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription( EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo ) ):
            new EFiscalPrinterException( Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription( EFiscalPrinterException.FPErrorType.IO_ERROR, 0 ) );
    }

    
    /**
     * Wyslanie komendy wydruku platnosci w EUR
     * @param p platnosc w EUR
     * @param paragonValue wartosc paragonu
     * @throws EFiscalPrinterException 
     */
    protected void sendPaymentEUR( IFiscalPrinter.IFPPayment p, INumber paragonValue ) throws EFiscalPrinterException {
        //
        if ( p != null ) {
            // Does nothing when no EUR payment was found. Otherwise four CR-ended fields follow
            // ESC P99;4$z: the rate (#.####), the receipt value divided by the rate at 2 decimals
            // (#.##), the payment in EUR (#.###) and the payment in the default currency (0.00).
            // Example: value 100.00 at rate 4.00 gives 25.00 before formatting. The command is
            // sent without checking a reply.
            String paragonValue_strPLN = "0.00", 
                    paymentEUR_strPLN = "0.00", 
                    paymentEUR_strEUR = "0.00", 
                    currencyRate = "0.00"; 

            //kurs walut
            currencyRate = p.getCurrencyRate().toStringFormatted("#.####");
            //obliczony ekwiwalent
            paragonValue_strPLN = paragonValue.divideStd( p.getCurrencyRate(), 2 ).toStringFormatted("#.##");
            //wartosc platnosci w walucie zagranicznej
            paymentEUR_strEUR = p.getTotalInCurrency().toStringFormatted("#.###");
            //wartosc platnosci w walucie podstawowej
            paymentEUR_strPLN = p.getTotal().toStringFormatted("0.00");
            
            //
            String command = String.format( "\u001bP99;4$z%s\r%s\r%s\r%s\r", currencyRate, paragonValue_strPLN, paymentEUR_strEUR, paymentEUR_strPLN );
            //
            sendOnly( calculateChecksum(command) );
        }
    }
    
    /**
     * Polecenie drukuje raport dobowy i resetuje liczniki podatkowe w drukarce.
     */
    @Override
	public void printDailyReport( IFPTotalizer[] totalizers, IFPOperator operator, String ecrNumber ) throws EFiscalPrinterException {
    	// The report date comes from the printer clock, with the year sent as year % 2000. The
    	// cashier text defaults to the logged-on ECR and operator, and a given operator with a
    	// non-empty ecrNumber replaces it. With neither, no text follows #r. After the report the
    	// clock is corrected, and a failure there is only logged as a warning.
    	openConnection();
    	
        //raport za dzien wg daty drukarki
        IDateTime dateTimeNow = getDeviceDateTime();
        
        String description = "";
        if ( ecrNumberLogOn != null && operatorLogOn != null ) {
            //numer kasy (max 8 znakow) i kasjer (max 17 znakow)
            description = String.format( "%s\r%s\r",  
                    TTools.strMax( ecrNumberLogOn, 8 ),
                    TTools.strMax( convertPl( formatCashierName( operatorLogOn ) ), 17 ) );
        }
        if ( operator != null && ecrNumber != null && ecrNumber.length() > 0 ) {
            //numer kasy (max 8 znakow) i kasjer (max 17 znakow)
            description = String.format( "%s\r%s\r",  
                    TTools.strMax( ecrNumber, 8 ),
                    TTools.strMax( convertPl( formatCashierName( operator ) ), 17 ) );
        }
        
        // Fields are ESC P1, two-digit year, month and day, then #r and the optional ECR and
        // cashier text, each ended by CR. sendAndCheckDailyReport sends the command and checks the
        // outcome.
        sendAndCheckDailyReport( calculateChecksum( String.format( "\u001bP1;%d;%d;%d#r%s", dateTimeNow.getYear() % 2000, dateTimeNow.getMonth(), dateTimeNow.getDay(), description ) ) );
        
        //kontrola czasu
        try {
            correctPrinterClock( true );
        }
        catch ( EFiscalPrinterException ex ) {
            locEventJournal.logEvent( Level.WARNING, Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Nie_powiodla_sie_korekta_czasu_na_drukarce._") + ex.getMessage() );
        }
        
    }
    
    @Override
    public IFPTransactionId vatInvoiceBegin( IFPOperator operator, String ecrNumber, 
            String receiptId, IShopInfo shopInfo, String invoiceTitle, 
            String invoicePlace, IDateTime invoiceDate, IFPCustomer ifpCustomerIssuer, 
            IFPCustomer ifpCustomerRecipient, String posTransactionSystemNumberAndDate ) throws EFiscalPrinterException {
        
        // Starts an invoice. An open transaction is first cancelled with ESC P0$e, with no reply
        // checked. Then it stores the operator, ECR number, shop account and the comment that
        // vatInvoiceEnd prints later, sends the header with buyer data and checks the reply, sends
        // a second dated command unchecked, and returns a working transaction id holding
        // receiptId.
        if ( isInTransaction() ) {
            //anuluj paragon
            sendOnly( calculateChecksum("\u001bP0$e") );
        }
        
        //rest
        this.operator = operator;
        this.ecrNumber = ecrNumber;
        invoiceShopAccount = shopInfo.getBankAccount();
        this.invoiceComment = posTransactionSystemNumberAndDate;
        
        //dane nabywcy (maksymalnie 42 znaki w linii)
        String customerNamesAndAddresses;
        String nip;
        // The two-party layout is used only when a recipient exists and its name differs from the
        // issuer's. Equal names fall back to the issuer's own name, street and ZIP plus city.
        // ifpCustomerIssuer is dereferenced on both paths.
        if ( ifpCustomerRecipient != null && !ifpCustomerIssuer.getName().equals( ifpCustomerRecipient.getName() ) ) {
            customerNamesAndAddresses = formatVatCustomerName( ifpCustomerIssuer, ifpCustomerRecipient, MAX_LINE_LEN );
            nip = ifpCustomerRecipient.getNip();
        }
        else {
            customerNamesAndAddresses = formatVatCustomerName( ifpCustomerIssuer.getName(), ifpCustomerIssuer.getStreetBuildingApartment(),
                    ifpCustomerIssuer.getZIPCode() + " " + ifpCustomerIssuer.getCity(), MAX_LINE_LEN );
            nip = ifpCustomerIssuer.getNip();
        }
        // Buyer lines are counted by splitting on CR, and that count goes into the second numeric
        // field of the header command.
        int customerLines = TTools.countWords( customerNamesAndAddresses, "\r" );
        
        // The same dd-MM-yyyy date goes into both commands. Header numeric fields are 0, line
        // count, 1, 2, 0, an empty field, 0, two empty fields, then 0 when a signature is
        // configured and 1 otherwise. Its text fields are title, buyer lines, NIP cut to 13, date,
        // place, an empty field, cashier cut to 26 and the transaction number, each ended by CR.
        String dateInvoice = invoiceDate.toStringFormatted( "dd-MM-yyyy" );
        
        //komenda rozpoczecia faktury
        String command = 
                String.format( "\u001bP%d;%d;%d;%d;%d;;%d;;;%d;$h%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r",
                    0,
                    //liczba linii danych nabywcy
                    customerLines,
                    1,
                    2,
                    0,
                    0,
                    cfgIsVatInvoiceSignature ? 0 : 1,
                    //tytul faktury
                    invoiceTitle,
                    //dane nabywcy
                    customerNamesAndAddresses,
                    //numer nip
                    TTools.strMax( nip, 13 ),
                    dateInvoice,
                    //miejscowosc
                    convertPl( invoicePlace ),
                    "",
                    //sprzedawca
                    convertPl( TTools.strMax( formatCashierName( operator ), 26 ) ),
                    //numer transakcji
                    receiptId
                    );
        
        //wyslij, sprawdz
        sendAndCheck( calculateChecksum( command ) );  
        
        // Sent with sendOnly, so its reply is not checked. String.format gets no arguments here,
        // and the dd-MM-yyyy date text holds no '%'.
        sendOnly( calculateChecksum( String.format( "\u001bP0;1;1;0;0;0;0;0;128;0;0@c" + dateInvoice + "\r\r\r\r\r\r" ) ) );

        //roboczy wskaznik paragonu
        openedReceiptId = new TFiscalPrinterThermal102.TTransactionId( receiptId, 0 );
        
        // The id, with 0 as its second value, is stored in openedReceiptId and returned. It stays
        // set until vatInvoiceEnd completes.
        return openedReceiptId;
    }

    /**
     * Invoice items take the same path as receipt items through printRecItem, with false as the
     * last argument.
     */
    @Override
    public void vatInvoicePrintItem( IFPTransactionId transactionId, 
            String itemDescription, 
            String vatSymbol, 
            IFPVatRate vatRate, 
            INumber quantity, 
            INumber price, 
            IFPDiscount itemDiscount, 
            String[] multipleDiscounts, 
            String transactionJournalInfo ) throws EFiscalPrinterException {
        //
        printRecItem( transactionId, 
                    itemDescription, 
                    vatSymbol, 
                    vatRate, 
                    quantity, 
                    price, 
                    itemDiscount, 
                    multipleDiscounts, 
                    transactionJournalInfo, 
                    false ); 
    }
    

    @Override
    protected String formatVatCustomerName( String customer, String address, String city_and_zip, int lineWidth ) {
        // Builds CR-separated buyer lines for the invoice header. Address and city are wrapped
        // together, joined by ",\n", and the name may use only the lines left from 8, so a 2-line
        // address leaves at most 6 name lines. Address lines are always kept in full. Any
        // Throwable is logged as SEVERE and the text built so far is returned.
        String formated = new String();
        try {
            //nazwa i adres
            String[] word1 = TTools.wrapWordsToStrings( customer, lineWidth );
            String[] word2 = TTools.wrapWordsToStrings( address + ",\n" + city_and_zip, lineWidth );
            
            //nazwa zajmuje linie pozostale z 8 po adresie
            int limitCustomerNameLines = 8 - word2.length;
            // Name pieces beyond limitCustomerNameLines are dropped. If the address alone takes 8
            // or more lines, no name line is printed.
            for ( int row = 0; row < limitCustomerNameLines && row < word1.length; row++ ) {
                formated += ( word1[row] + "\r" );
            }
            
            //wiersze adresu
            for ( String word : word2 ) {
                formated += ( word + "\r" );
            }
            
            //usun ostatni znak \r
            if ( formated.endsWith( "\r" ) ) {
                // The last CR is dropped, so CR separates the lines rather than ending them.
                formated = formated.substring( 0, formated.length() - 1 );
            }
        } 
        catch ( Throwable ex ) {
            locEventJournal.logEvent( Level.SEVERE, Messages.getInstance().getString("TFiscalPrinterNovitusQuarto.Blad_podczas_formatowania_danych_odbiorcy_") + customer + ", " + address + ", " + city_and_zip + "\"", ex );
        }

        return convertPl( formated );
    }

    // ============================================================================
    /* (TFiscalPrinterNovitusK17.4)
     * Novitus driver variant that can print a QR code instead of the system number. It also prints an
     * optional comment and the shop account number after a VAT invoice.
     */


	/**
	 * Formatowanie danych do wyslania
	 *
	 * @param customer nabywca
	 * @param customer_receiver odbiorca
	 * @param max szerokosc linii
	 * @return String do wydruku na drukarce
	 */
	protected String formatVatCustomerName(IFPCustomer customer, IFPCustomer customer_receiver, int max) {
		// Builds 8 CR-separated lines: buyer name, address and city, buyer NIP, " Odbiorca:", then
		// recipient name, address and city. When a name is longer than max but street, ZIP and
		// city fit on one line, the name takes its first two wrapped pieces and the address the
		// third line. Otherwise name, street and city get one line each, sized to max.
		String ret = new String();

		List<String> listString = new ArrayList<>();

		String streetbuildingapartment_zipcity = customer.getStreetBuildingApartment() + ", " + customer.getZIPCode() + " " + customer.getCity();
		String streetbuildingapartment_zipcity_receiver = customer_receiver.getStreetBuildingApartment() + ", " + customer_receiver.getZIPCode() + " " + customer_receiver.getCity();

		if (customer.getName().length() > max && streetbuildingapartment_zipcity.length() <= max) {

			// Only the first two wrapped pieces are used, so any pieces after the second do not
			// appear.
			String[] split_names = TTools.wrapWordsToStrings(customer.getName(), max);
			listString.add(split_names[0]);
			listString.add(split_names[1]);
			listString.add(streetbuildingapartment_zipcity);
		} else {
			listString.add(TTools.strMinMax(customer.getName(), max, max, ' '));
			listString.add(TTools.strMinMax(customer.getStreetBuildingApartment() + ",", max, max, ' '));
			listString.add(TTools.strMinMax(customer.getZIPCode() + " " + customer.getCity(), max, max, ' '));
		}
		listString.add(TTools.strMinMax("NIP: " + customer.getNip(), max, max, ' '));
		listString.add(TTools.strMinMax(" Odbiorca:", max, max, ' '));
		if (customer_receiver.getName().length() > max && streetbuildingapartment_zipcity_receiver.length() <= max) {

			String[] split_names = TTools.wrapWordsToStrings(customer_receiver.getName(), max);
			listString.add(split_names[0]);
			listString.add(split_names[1]);
			listString.add(streetbuildingapartment_zipcity_receiver);
		} else {
			listString.add(TTools.strMinMax(customer_receiver.getName(), max, max, ' '));
			listString.add(TTools.strMinMax(customer_receiver.getStreetBuildingApartment() + ",", max, max, ' '));
			listString.add(TTools.strMinMax(customer_receiver.getZIPCode() + " " + customer_receiver.getCity(), max, max, ' '));
		}

		// Lines are joined with CR and the final CR is removed before convertPl runs on the whole
		// text.
		for (String str : listString) {
			ret += str + "\r";
		}

		if (ret.endsWith("\r")) {
			ret = ret.substring(0, ret.length() - 1);
		}

		return convertPl(ret);
	}

	@Override
	public void vatInvoiceEnd(
			IFPTransactionId repId, INumber _total, IFPDiscount discount,
			IFPPayment[] payments, IFPTransactionExtInfo[] additionalInformation)
			throws EFiscalPrinterException {
		// Closes an invoice much as endFiscalReceipt closes a receipt, with these differences:
		// every foreign-currency payment, EUR included, joins the list as type 4, the card or
		// check field is fixed at "0.00", and after the end command marketing lines and the stored
		// comment and account are printed. In simulate mode nothing is sent.
		if (repId != null && ((TFiscalPrinterThermal102.TTransactionId) repId).simulateMode) {
			return;
		}

		throwBadReceiptId(repId);

		debugIt("", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_TOTAL_przyslany_z_paragonu_") + _total, 0);
		debugIt("", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_TOTAL_obliczony_przez_sterownik_") + total, 0);

		if (!packagesReturned.isEmpty()) {
			debugIt("", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_OPAK_ZWR._obliczone_przez_sterownik_") + packagesReturned.sum(), 0);
		}
		if (!packagesSold.isEmpty()) {
			debugIt("", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_OPAK_SPRZ._obliczone_przez_sterownik_") + packagesSold.sum(), 0);
		}

		int discountType;
		// Same discount codes as the receipt: 0 none, 1 and 2 percentage discount or surcharge, 3
		// and 4 value discount or surcharge. NONE with a non-zero value is rejected.
		switch (discount.getType()) {
			case NONE:
				if (discount.getValue().isZero()) {
					discountType = 0;
				} else {
					throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.Niezdefiniowany_rodzaj_rabatu"), getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
				}
				break;

			case RATE:
				if (discount.getValue().signum() > 0) {
					discountType = 1;
				} else {
					discountType = 2;
				}
				break;

			case VALUE:
				if (discount.getValue().signum() > 0) {
					discountType = 3;
				} else {
					discountType = 4;
				}
				break;
			default:
				discountType = 0;
				break;
		}

		// formsOfPayment holds the type codes, formsOfPaymentCargos the CR-ended descriptions and
		// cardAuthCodes the '/'-ended values. The three strings grow in step, one entry per
		// payment method.
		String formsOfPayment = "";
		int formPlatCount = 0;
		String cardAuthCodes = "";
		String formsOfPaymentCargos = "";
		INumber cash = TNumbersFactory.createNumber(0);
		INumber totalPackaging = TNumbersFactory.createNumber(0);
		INumber totalSoldValue = TNumbersFactory.createNumber(0);

		for (IFPPayment payment : payments) {
			if (!payment.isDefaultCurrency()) {
				continue;
			}

			if (!payment.getCash().isZero()) {
				cash = payment.getCash();
			}
			if (!payment.getCard().isZero()) {
				for (IFPExtPaymentDescription desc : payment.getCardDescription()) {
					formPlatCount++;
					formsOfPayment += "1" + ";";
					String cardName = desc.getName().toLowerCase();
					if (cardName.startsWith("karta ")) {
						cardName = cardName.replaceFirst("karta ", "");
					}
					formsOfPaymentCargos += String.format("%s\r", TTools.strMax(convertPl(cardName), 16));
					cardAuthCodes += desc.getValue().toStringFormatted("0.00") + "/";
				}
			}
			if (!payment.getCheck().isZero()) {
				formPlatCount++;
				formsOfPayment += "2" + ";";
				formsOfPaymentCargos += TTools.strMax(convertPl(payment.getCheckNumber()), 16) + "\r";
				cardAuthCodes += payment.getCheck().toStringFormatted("0.00") + "/";
			}
			if (!payment.getCoupon().isZero()) {
				for (IFPExtPaymentDescription desc : payment.getCouponDescription()) {
					formPlatCount++;
					formsOfPayment += "3" + ";";
					String couponName = desc.getName().toLowerCase();
					if (couponName.startsWith("bon ")) {
						couponName = couponName.replaceFirst("bon ", "");
					}
					formsOfPaymentCargos += String.format("%s\r", TTools.strMax(convertPl(couponName), 16));
					cardAuthCodes += desc.getValue().toStringFormatted("0.00") + "/";
				}
			}
			if (!payment.getMoneyTransfer().isZero()) {
				formPlatCount++;
				formsOfPayment += "4" + ";";
				formsOfPaymentCargos += Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.przelew") + "\r";
				cardAuthCodes += payment.getMoneyTransfer().toStringFormatted("0.00") + "/";
			}
			if (!payment.getResidual().isZero()) {
				formPlatCount++;
				formsOfPayment += "4" + ";";
				formsOfPaymentCargos += "\r";
				cardAuthCodes += payment.getResidual().toStringFormatted("0.00") + "/";
			}
			if (!payment.getCredit().isZero()) {
				formPlatCount++;
				formsOfPayment += "5" + ";";
				formsOfPaymentCargos += TTools.strMax(convertPl(payment.getCreditCardCode()), 16) + "\r";
				cardAuthCodes += payment.getCredit().toStringFormatted("0.00") + "/";
			}

			// Only the first default-currency payment is read.
			break;
		}

		// Dodatnie plateczki obcej waluty
		for (IFPPayment payment : payments) {
			// Default-currency payments and foreign ones with zero amount in currency are skipped.
			// All others, EUR included, become type 4 entries.
			if (payment.isDefaultCurrency() || payment.getTotalInCurrency().isZero()) {
				continue;
			}

			formPlatCount++;
			formsOfPayment += "4" + ";";
			formsOfPaymentCargos += TTools.strMax(String.format("%s%sx%s",
							payment.getTotalInCurrency().toStringFormatted("#.##"), payment.getCurrencyCode(),
							payment.getCurrencyRate().toStringFormatted("#.####"))
					, 16) + "\r";

			cardAuthCodes += payment.getTotal().toStringFormatted("0.00") + "/";
		}

		INumber totalToConfirm = null;
		if (totalToConfirm == null || totalToConfirm.isZero()) {
			totalToConfirm = TNumbersFactory.createNumber(total);
		} else {
			totalToConfirm = TNumbersFactory.createNumber(totalToConfirm);
		}
		// Example: total 250.00 with 3.00 sold and 1.00 returned packages gives 252.00. A negative
		// result sets the first flag and is sent as its absolute value.
		INumber totalWithPackages = totalToConfirm.add(packagesSold.sum()).subtract(packagesReturned.sum());

		String systemNumberOrQR;
		// Same choice as in endFiscalReceipt: QR content, a '#' barcode of the system number, or
		// the plain system number.
		if (printQR) {
			systemNumberOrQR = prepareQRCode(QRCode, ((TFiscalPrinterThermal102.TTransactionId) repId).systemNo, this.ecrNumber, this.shopNumber);
		} else {
			// Drukowania jako numer kreskowy
			if (cfgPrintBarcodeSystemNo) {
				systemNumberOrQR = "#" + createBarCode(((TFiscalPrinterThermal102.TTransactionId) repId).systemNo, this.ecrNumber, null, null);
			} else {
				systemNumberOrQR = ((TFiscalPrinterThermal102.TTransactionId) repId).systemNo;
			}
		}

		String confirmStatus;
		// Same field layout as the receipt end command, built from the total, the package-adjusted
		// total, the discount and cash, with the card or check amount fixed at 0.00.
		confirmStatus = String.format("\033P%d;3;0;%d;%d;%d;%d;%d;0;0;1;%d$y%s\r%s\r%s\r%s%s%s%s%s/%s/%s/%s/%s/%s%s",
				0,
				// ujemna wartosc faktury
				(totalWithPackages.signum() == -1 ? 1 : 0),
				// 0 - FPRateType.NONE - bez, 1-FPRateType.RATE - %, 2-FPRateType.RATE - -%, 3-FPRateType.VALUE - kwotowo 4- FPRateType.VALUE - -kwotowo
				discountType,
				// opakowania sprzedane
				(packagesSold.count() > 0) ? 1 : 0,
				// opakowania zwrocone
				(packagesReturned.count() > 0) ? 1 : 0,
				1,
				0,

				TTools.strMax(ecrNumber, 8),
				TTools.strMax(convertPl(formatCashierName(operator)), 17), systemNumberOrQR,
				"",
				packagesSold.count() > 0 ? "\r\r" : "",
				packagesReturned.count() > 0 ? "\r\r" : "",
				"",

				totalToConfirm.toStringFormatted("0.00"),
				totalWithPackages.abs().toStringFormatted("0.00"),
				discount.getValue().abs().toStringFormatted("0.00"),
				cash.toStringFormatted("0.00"),
				"0.00",
				// sumy opakowan
				(packagesSold.count() > 0 ? packagesSold.sum().toStringFormatted("0.00") + "/" : ""),
				(packagesReturned.count() > 0 ? packagesReturned.sum().toStringFormatted("0.00") + "/" : "")
		);

		// Payments go first, then the end command. Marketing lines, the comment and account, and
		// the closing ESC P28;0$z follow only after the end command succeeded.
		sendPayments(formsOfPayment, formsOfPaymentCargos, cardAuthCodes, cash);

		sendEndTransaction(confirmStatus);

		sendAdditionalLinesCommonText(additionalInformation);

		sendAdditionalLinesVat();

		// Receipt state is reset and openedReceiptId cleared only when everything above returned
		// normally.
		resetReceipt();

		debugIt("", Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.###_Zakonczono_poprawnie"), 0);

		openedReceiptId = null;
	}

	/**
	 * Wydruk tekstow marketingowych pod paragonem
	 */
	private void sendAdditionalLinesCommonText(IFPTransactionExtInfo[] additionalInformation) {

		// Prints only MARKETING_TEXT entries, using their bold, inverse and center flags. Any
		// exception, including one from a null array, is logged as a warning and ends the loop, so
		// these lines never fail the invoice end.
		try {
			for (IFPTransactionExtInfo info : additionalInformation) {
				if (info.getType() == IFPTransactionExtInfo.FPTransactionExtInfoType.MARKETING_TEXT) {
					printExLine(200, 0, convertPl(info.getInfo()), info.isInfoBold(), info.isInfoInwers(), 0, info.isInfoCenter(), 0);
				}
			}
		} catch (Exception e) {
			locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
		}
	}

	/**
	 * Dodatkowe linie informacyjne pod faktura.
	 */
	private void sendAdditionalLinesVat() {

		// The comment, wrapped to 38, and the shop account are printed when non-empty, from the
		// fields vatInvoiceBegin stored. Print errors are logged, not thrown.
		try {
			if (invoiceComment != null && invoiceComment.length() > 0) {
				printExLine(200, 0, convertPl("Komentarz:"), false, false, 0, false, 0);
				String[] lines_in_comment = TTools.wrapWordsToStrings(invoiceComment, 38);
				for (String line : lines_in_comment) {
					printExLine(200, 0, convertPl(line), false, false, 0, false, 0);
				}
			}
			if (invoiceShopAccount != null && invoiceShopAccount.length() > 0) {
				printExLine(200, 0, convertPl("Numer rachunku sprzedawcy:"), false, false, 0, false, 0);
				printExLine(200, 0, convertPl(invoiceShopAccount), false, false, 0, false, 0);
			}

		} catch (Exception e) {
			locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
		}

		// The closing ESC P28;0$z is sent even when printing the lines above failed. A failure of
		// sendAndCheckOnlyOnce is only logged.
		String sendAdd = String.format("\033P28;0$z");
		try {
			sendAndCheckOnlyOnce(calculateChecksum(sendAdd));
		} catch (EFiscalPrinterException e) {
			locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterNovitusDelio403.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
		}
	}


    // ============================================================================
    /* (TFiscalPrinterNovitusK17.5)
     * Novitus K17 fiscal printer driver.
     */

	@Override
	public void printCashierReport( final IFPCashierShiftReportDef def ) throws EFiscalPrinterException {
		
		// Prints a non-fiscal cashier shift or till-state report: a heading chosen by shift state,
		// shift details when a shift number is given, a cash settlement for the default currency,
		// fund balances, cash in and out by type, and sales statistics. Any printer failure is
		// rethrown with a report-specific message. A default locale language of "en" sets
		// plLanguage to 0 and selects English names for cash types, while any other language
		// selects Polish.
		final int plLanguage;
		{
			final boolean isEnglish = Locale.getDefault().getLanguage().equals("en");
			plLanguage = isEnglish ? 0 : 1;
		}
		
		String currency = "";
		
		//szerokość całego raportu
		int raportWidth = 200;

		//kwota w kasie
		INumber cash = TNumbersFactory.ZERO;

		//Styl nagłówka
		boolean printUberschriftInBold		= true;
		// Local style flags for headings and item lines are passed to every printExLine call in
		// the same argument positions.
		boolean printUberschriftCenteret 	= false;
		boolean printUberschriftInDoubleSize= true;
		int     printUberschriftST 			= 0;
		
		//Styl opisu pozycji
		boolean printStatNameInBold 	= false;
		boolean printStatNameCentrete 	= false;
		boolean printStatNameInDoubleSize = false;
		int     printStatNameST 		= 0;

		try{
			printExStart(raportWidth, 1);
			//głowa raportu
			if (def.getIsShiftClosed())
				printExLine( raportWidth, 0, 
					convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.RAPORT_KASJERA")),
					printUberschriftInBold, printUberschriftCenteret, printUberschriftST, printUberschriftInDoubleSize, 0);
			else
			    printExLine( raportWidth, 0, 
			    		convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.STAN_KASY")),
			    		printUberschriftInBold, printUberschriftCenteret, printUberschriftST, printUberschriftInDoubleSize, 0);

			// Shift details print only when getShiftNo() is not -1. The stop-time line prints only
			// when a stop time exists.
			if (def.getShiftNo()!=-1){
				printExLine( raportWidth, 0, 
						prepareLine(
								Messages.getInstance().getString("TFiscalPrinterNovitusK17.Status_zmiany"),
								def.getIsShiftClosed()? convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.zamknieta")): convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.otwarta")),38),
							printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				printExLine( raportWidth, 0, 
						prepareLine(
								Messages.getInstance().getString("TFiscalPrinterNovitusK17.Zmiana_nr"),
								String.valueOf(def.getShiftNo()),38),
							printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				printExLine( raportWidth, 0, 
						prepareLine(
								Messages.getInstance().getString("TFiscalPrinterNovitusK17.Kasjer"),
								def.getOperatorName(),38),
							printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

				printExLine( raportWidth, 0, 
						prepareLine(
								Messages.getInstance().getString("TFiscalPrinterNovitusK17.Zmiane_rozpoczeto"),
								def.getStartTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"),38),
							printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				if (def.getStopTime()!=null)
					printExLine( raportWidth, 0,
							prepareLine(
									Messages.getInstance().getString("TFiscalPrinterNovitusK17.Zmiane_zakonczono"),
									def.getStopTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), 38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				printExLine( raportWidth, 0, 
						prepareLine(
								Messages.getInstance().getString("TFiscalPrinterNovitusK17.Czas_trwania"),
								def.getDurationString(),38),
							printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

				printExLine( raportWidth, 0, 
						prepareLine(
								Messages.getInstance().getString("TFiscalPrinterNovitusK17.Transakcji_godz"),
								def.getRecPerHour().toStringFormatted("0.00"),38),
							printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				printExLine( raportWidth, 0, 
						prepareLine(
								Messages.getInstance().getString("TFiscalPrinterNovitusK17.Utarg_godz"),
								def.getValuePerHour().toStringFormatted("0.00"),38),
							printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				printExLine( raportWidth, 0, 
						prepareLine(
								Messages.getInstance().getString("TFiscalPrinterNovitusK17.Pozycji_godz"),
								def.getItemsPerHour().toStringFormatted("0.00"), 38),
							printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				printExEmptyLine( raportWidth );
			}

			//Rozliczenie gotówki w walucie domyślnej
			for( IFPCashierShiftReportDef.IFPCashierShiftFund value: def.getFunds() )
				if (value.isCurrencyDefault()){
    				// Only the first default-currency fund is used. currency and cash are taken
    				// from it for later sections, and the break ends the loop whether or not the
    				// settlement prints. With no such fund, currency stays empty and cash stays
    				// zero.
    				INumber cashDeklarate = TNumbersFactory.ZERO;
    
    				currency = value.getCurrencyCode();
    				cash = value.getCash();

    				// cashDeklarate ends up holding the value of the last cash-out entry of ext
    				// type 2, because each match overwrites the previous one.
    				for (IFiscalPrinter.IFPCashInOutByExtType typ: def.getCashOutByExtType())
   						if (typ.getExtType() == 2){
   							cashDeklarate = typ.getValue();
   						}
    				
   					if (def.printUllageSurplus()){
   						printExLine( raportWidth, 0, 
   								convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Rozliczenie_gotowki") + value.getCurrencyCode()),
   								false, false, 0, true, 0);
   						printExLine( raportWidth, 0, 
   								convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.na_zamkniecie_zmiany")),
   									false, false, 0, true, 0);
   						// The first line is cash plus the declared amount. The next shows the
   						// declared amount, and the last shows |cash| under Manko when cash is
   						// positive, otherwise under Superata, zero included. Example: cash 20.00
   						// and declared 480.00 print 500.00, 480.00 and Manko 20.00.
   						printExLine( raportWidth, 0, 
   								prepareLine(
   										Messages.getInstance().getString("TFiscalPrinterNovitusK17.Winno_byc"),
   										value.getCash().add(cashDeklarate).toStringFormatted("0.00"),38),
   									false, false, 0, false, 2);
   						printExLine( raportWidth, 0, 
   								prepareLine(
   										Messages.getInstance().getString("TFiscalPrinterNovitusK17.Zadeklarowano"),
   										cashDeklarate.toStringFormatted("0.00"),38),
   									false, false, 0, false, 2);
   						if (value.getCash().isPositive())
   							printExLine( raportWidth, 0, 
   									prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Manko"),
   											value.getCash().abs().toStringFormatted("0.00"),38),
   										false, false, 0, false, 2);
   						else
   							printExLine( raportWidth, 0, 
   									prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Superata"),
   											value.getCash().abs().toStringFormatted("0.00"),38),
   										false, false, 0, false, 2);
   						printExEmptyLine( raportWidth );
   					}
   					break;
			}

			//Stan środków w kasie
			printExLine( raportWidth, 0, 
					convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Stan_srodkow_w_kasie")),
					false, false, 0, true, 0);
			
			//Stan gotówki
			for( IFPCashierShiftReportDef.IFPCashierShiftFund value: def.getFunds() )
				if (value.isCurrencyDefault()){
					// The balance line is printed for the first default-currency fund only. Each
					// non-default fund gets its own line in the loop below.
					printExLine( raportWidth, 0, 
							prepareLine(
									Messages.getInstance().getString("TFiscalPrinterNovitusK17.Gotowka") + value.getCurrencyCode() + " " + Messages.getInstance().getString("TFiscalPrinterNovitusK17.saldo") + ":",
									value.getCash().toStringFormatted("0.00"),38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
					break;
				}

			//Stan gotówki w walutie
			for( IFPCashierShiftReportDef.IFPCashierShiftFund value: def.getFunds() )
				if (!value.isCurrencyDefault())
					printExLine( raportWidth, 0, 
							prepareLine(
									Messages.getInstance().getString("TFiscalPrinterNovitusK17.Gotowka") + value.getCurrencyCode() + ":",
									value.getCash().toStringFormatted("0.00"),38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			//Waluty inne niż gotówka
			for( IFPCashierShiftReportDef.IFPCashierShiftFund value: def.getFunds() )
				if (value.isCurrencyDefault()){
					// Non-cash totals are printed for every default-currency fund, since this loop
					// has no break.
					printExLine( raportWidth, 0, 
							prepareLine(
									Messages.getInstance().getString("TFiscalPrinterNovitusK17.Karty_platnicze"),
									value.getCard().toStringFormatted("0.00"),38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

					printExLine( raportWidth, 0, 
							prepareLine(
									Messages.getInstance().getString("TFiscalPrinterNovitusK17.Karty_kredytowe"),
									value.getCredit().toStringFormatted("0.00"),38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

					printExLine( raportWidth, 0, 
							prepareLine(
									Messages.getInstance().getString("TFiscalPrinterNovitusK17.Bony"),
									value.getCoupon().toStringFormatted("0.00"),38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

					printExLine( raportWidth, 0, 
							prepareLine(
									Messages.getInstance().getString("TFiscalPrinterNovitusK17.Przelewy"),
									value.getMoneyTransfer().toStringFormatted("0.00"),38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
					printExLine( raportWidth, 0, 
							prepareLine(
									Messages.getInstance().getString("TFiscalPrinterNovitusK17.Czeki"),
									value.getCheck().toStringFormatted("0.00"),38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

					printExLine( raportWidth, 0, 
							prepareLine(
									Messages.getInstance().getString("TFiscalPrinterNovitusK17.Inne_platnosci"),
									value.getOther().toStringFormatted("0.00"),38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				}
			printExEmptyLine( raportWidth );

			//Obrót gotówki
			printExLine( raportWidth, 0, 
					convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Obrot_gotowki") + " " + currency),
					false, false, 0, true, 0);
			// Cash from sales is cash minus the net cash movement. Example: cash 500.00, cash in
			// 100.00 and cash out 30.00 print 430.00.
			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Gotowka_ze_sprzedazy") ,
						cash.subtract(def.getCashIn().subtract(def.getCashOut())).toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Wplaty"), 
						def.getCashIn().toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
			
			// Each cash-in type is named through TPcmTypWplatWyplat in the language chosen at the
			// start. Cash-out types below follow the same rule.
			for (IFiscalPrinter.IFPCashInOutByExtType typ: def.getCashInByExtType())
				printExLine( raportWidth, 0, 
						prepareLine(
						" - " + ((plLanguage==0)? TPcmTypWplatWyplat.getNameEN(typ.getExtType()): TPcmTypWplatWyplat.getNamePL(typ.getExtType())),
						typ.getValue().toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Wyplaty"), 
						def.getCashOut().toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
			
			for (IFiscalPrinter.IFPCashInOutByExtType typ: def.getCashOutByExtType())
				printExLine( raportWidth, 0, 
						prepareLine(
						" - " + ((plLanguage==0)? TPcmTypWplatWyplat.getNameEN(typ.getExtType()): TPcmTypWplatWyplat.getNamePL(typ.getExtType())),
						typ.getValue().toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			// The closing balance label is a format string that receives the currency code from
			// the first default fund.
			printExLine( raportWidth, 0, 
					prepareLine(
						String.format(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Gotowka_saldo"), currency),
						cash.toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
			printExEmptyLine( raportWidth );

			//Podsumowanie sprzedaży
			printExLine( raportWidth, 0, 
					convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Podsumowanie_sprzedazy")),
					false, false, 0, true, 0);

			// Three-column lines use label 20, count 7 and value 11. The receipt value leaves out
			// packages by subtracting sold and adding returned, so 110.00 - 12.00 + 2.00 = 100.00.
			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Paragony_i_faktury"), 
						String.valueOf(def.getReceiptCount()),
						def.getReceiptValue().subtract(def.getPackagesSold()).add(def.getPackagesReturned()).toStringFormatted("0.00")),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			// The item count leaves out both package counts, and an empty string fills the value
			// column.
			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Pozycje_towarowe"), 
						String.valueOf(
								def.getItemsCount()-
								def.getPackagesReturnedCount()-
								def.getPackagesSoldCount()), ""),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Anulowane_paragony"), 
						String.valueOf(def.getReceiptCancelCount()),
						def.getReceiptCancelValue().toStringFormatted("0.00")),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Stornowanye_pozycje"), 
						String.valueOf(def.getStornoCount()),
						def.getStornoValue().toStringFormatted("0.00")),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			// Percentages are printed without trailing zeros to at most 2 places, inside the
			// label, before the value column.
			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Rabaty_suma")+def.getDiscountStat2Perc().toStringFormattedNoTrailingZeros(2)+"%:", 
						def.getDiscountStat2Value().toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.kwotowe"), 
						def.getDiscountValued().toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.procentowe"), 
						def.getDiscountPerc().toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Transakcje_z_rabatem")+def.getDiscountStat1Perc().toStringFormattedNoTrailingZeros(2)+"%:", 
						def.getDiscountStat1Value().toStringFormatted("0.00"),38),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			// The package balance is sold minus returned, both in count and in value.
			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.Opakowania_saldo"), 
						String.valueOf(def.getPackagesSoldCount()-def.getPackagesReturnedCount()),
						def.getPackagesSold().subtract(def.getPackagesReturned()).toStringFormatted("0.00")),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.wydane"), 
						String.valueOf(def.getPackagesSoldCount()),
						def.getPackagesSold().toStringFormatted("0.00")),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			printExLine( raportWidth, 0, 
					prepareLine(
						Messages.getInstance().getString("TFiscalPrinterNovitusK17.przyjete"), 
						String.valueOf(def.getPackagesReturnedCount()),
						def.getPackagesReturned().toStringFormatted("0.00")),
					printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
			
			printExEmptyLine( raportWidth );
			printExStop(raportWidth);
		}
		catch( EFiscalPrinterException e ){
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Blad_podczas_wydruku_raportu"), e);
		}
	}

	@Override
	public String prepareLine(String name, String value, int width){
		// The value is cut to width and the name sized to the remaining columns, which places the
		// value at the right edge. Width 38 and value "12.50" give the name 33 columns, while a
		// value filling the width leaves none. convertPl runs on the whole result.
		value = TTools.strMax(value, width);
		return convertPl( TTools.strMinMax(
				name, 
				(width-value.length()), 
				(width-value.length()), ' ')+value);
	}
	
	private String prepareLine(String name, String value1, String value2){
		// Fixed 20/7/11 layout for 38 columns. A count over 7 characters keeps its first 3 plus
		// "...". A value over 11 keeps its first 7 plus "...", so "1234567890.00" becomes
		// "1234567...".
		name = TTools.strMinMax(name, 20, 20, ' ');
		if (value1.length()>7)
			name += TTools.strMax(TTools.strPadRight(value1.substring(0, 3) +"...", 7, ' '),7);
		else
			name += TTools.strMax(TTools.strPadRight(value1, 7, ' '),7);
		if (value2.length()>11)
			name += TTools.strMax(TTools.strPadRight(value2.substring(0, 7)+"...",11,' '),11);
		else
			name += TTools.strMax(TTools.strPadRight(value2,11,' '),11);
		return convertPl(name);
	}

	@Override
	protected void cashInOut(final boolean cashIn, final IFPOperator operator, final String till, final String client,
			final String comment, final IFPCurrencyPayment[] netto) throws EFiscalPrinterException {

		//szerokość całego raportu
		int raportWidth = 200;
		
		// Prints a non-fiscal cash-in or cash-out slip: heading, cashier, till, optional client,
		// one line per currency amount and an optional comment, styled like the cashier report.
		// Printer failures are rethrown with a report message.
		boolean printUberschriftInBold		= true;
		boolean printUberschriftCenteret 	= false;
		boolean printUberschriftInDoubleSize= true;
		int     printUberschriftST 			= 0;
		
		//Styl opisu pozycji
		boolean printStatNameInBold 	= false;
		boolean printStatNameCentrete 	= false;
		boolean printStatNameInDoubleSize = false;
		int     printStatNameST 		= 0;

		try{
			printExStart(raportWidth,1);
			if (cashIn)
				printExLine( raportWidth, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.WPLATA")), 
						printUberschriftInBold, printUberschriftCenteret, printUberschriftST, printUberschriftInDoubleSize, 0);
			else
				printExLine( raportWidth, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.WYPLATA")),
						printUberschriftInBold, printUberschriftCenteret, printUberschriftST, printUberschriftInDoubleSize, 0);

			printExLine( raportWidth, 0, 
					prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Kasjer"),operator.getName(),38),
						printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
			printExLine( raportWidth, 0, 
					prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Kasa"),till,38),
						printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
			if (client!=null&&client.length()>0)
				printExLine( raportWidth, 0, 
						prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Klient"),client,38),
							printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			// One line per currency payment, with the amount at 0.00 followed by the currency code
			// as the right-hand value.
			for( IFPCurrencyPayment payment: netto )
				printExLine( raportWidth, 0, 
						prepareLine(
							convertPl(cashIn? Messages.getInstance().getString("TFiscalPrinterNovitusK17.Wplata_srodkow"): Messages.getInstance().getString("TFiscalPrinterNovitusK17.Wyplata_srodkow")),
							payment.getValue().toStringFormatted("0.00") + " " + payment.getCode(),38),
						printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);

			// Comments of up to 25 characters share a line with the label. Longer ones print the
			// label alone, then the comment in 38-character pieces from TTools.split, each
			// converted.
			if (comment!=null&&comment.length()>0)
				if (comment.length()<=25){
					printExLine( raportWidth, 0, 
							prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Komentarz"),comment,38),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				}
				else{
					printExLine( raportWidth, 0, 
							Messages.getInstance().getString("TFiscalPrinterNovitusK17.Komentarz"),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
					String[] lines = TTools.split(comment, 38);
					for (String line: lines)
						printExLine( raportWidth, 0, convertPl(line),
								printStatNameInBold, printStatNameCentrete, printStatNameST, printStatNameInDoubleSize, 0);
				}
			printExStop(raportWidth);
		}
		catch( EFiscalPrinterException e ) {
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Blad_podczas_wydruku_raportu"), e);
		}
	}


    // ============================================================================
    /* (TFiscalPrinterNovitusK17.6)
     * This class prints card-payment slips and the EFT daily report on a 38-column line, on top of the
     * Delio403 behaviour it extends.
     */
    @Override
    public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData i, ICardPaymentPrinter.REPORT_MODE report_mode) throws ECardPaymentPrinterException {
        // Prints the card terminal day-close report: date, receipt range, TID and MID, count and
        // amount per operation, total, cashback, and a transaction list whose detail depends on
        // report_mode. Printer failures become ECardPaymentPrinterException.
        final int print_code = 200;
        try {
            printExStart(print_code, 1);        // duzy format znakow
            printExLine(print_code, 0, convertPl("ZAMKNIĘCIE DNIA"), true, false, 0, true, 0);
            printExLine(print_code, 0, i.getDate().toStringFormatted("dd.MM.yyyy HH:mm"), true, false, 0, true, 0);
            printExEmptyLine(print_code);
            printExLine(print_code, 0, prepareLine("od rach.:", i.getReceiptBegin(), 38), false, false, 0, false, 0);
            printExLine(print_code, 0, prepareLine("do rach.:", i.getReceiptEnd(), 38), false, false, 0, false, 0);
            printExLine(print_code, 0, prepareLine("TID:", i.getTID(), 38), false, false, 0, false, 0);
            printExLine(print_code, 0, prepareLine("MID:", i.getMID(), 38), false, false, 0, false, 0);
            printExEmptyLine(print_code);
            printExLine(print_code, 0, prepareLine("", "ilość   kwota", 38), false, false, 0, false, 0);
            // The count takes 3 columns, then a space, then the amount in 8, forming a
            // 12-character value for prepareLine's 38-column line.
            printExLine(print_code, 0, prepareLine("Sprzedaż",
                    TTools.strPadRight(Integer.toString(i.getSaleNumber()), 3, ' ') + " "
                            + TTools.strPadRight(i.getSaleAmount().toStringFormatted("0.00"), 8, ' '), 38), false, false, 0, false, 0);
            printExLine(print_code, 0, prepareLine("Sprzedaż anul", TTools.strPadRight(Integer.toString(i.getSaleCancelNumber()), 3, ' ') + " "
                    + TTools.strPadRight(i.getSaleCancelAmount().toStringFormatted("0.00"), 8, ' '), 38), false, false, 0, false, 0);
            printExLine(print_code, 0, prepareLine("Zwrot", TTools.strPadRight(Integer.toString(i.getRefundNumber()), 3, ' ') + " "
                    + TTools.strPadRight(i.getRefundAmount().toStringFormatted("0.00"), 8, ' '), 38), false, false, 0, false, 0);
            printExLine(print_code, 0, prepareLine("Zwrot anul.",
                    TTools.strPadRight(Integer.toString(i.getRefundCancelNumber()), 3, ' ') + " "
                            + TTools.strPadRight(i.getRefundCancelAmount().toStringFormatted("0.00"), 8, ' '), 38), false, false, 0, false, 0);
            printExLine(print_code, 0, "-------------------------------------", false, false, 0, false, 0);
            printExLine(print_code, 0, prepareLine("Razem", TTools.strPadRight(Integer.toString(i.getTotalNumber()), 3, ' ') + " "
                    + TTools.strPadRight(i.getTotalAmount().toStringFormatted("0.00"), 8, ' '), 38), false, false, 0, false, 0);
            printExEmptyLine(print_code);
            printExLine(print_code, 0, prepareLine("Wypłata got.",
                    TTools.strPadRight(Integer.toString(i.getCashBackNumber()), 3, ' ') + " "
                            + TTools.strPadRight(i.getCashBackAmount().toStringFormatted("0.00"), 8, ' '), 38), false, false, 0, false, 0);
            printExEmptyLine(print_code);

            // The list section prints when the config flag is set or the mode is not SIMPLIFIED.
            // Inside it, EXTENDED, or UNKNOWN with the flag, prints three lines per transaction
            // and NORMAL prints one. SIMPLIFIED with the flag, or UNKNOWN without it, prints only
            // the two separator lines.
            if (cfgPrintTransactionsOnSPReport || report_mode != ICardPaymentPrinter.REPORT_MODE.SIMPLIFIED) {
                printExLine(print_code, 0, "--------------TRANSAKCJE-------------", false, false, 0, false, 0);
                for (TCardPaymentDailyReportData.TDailyReportTransaction t : i.getTransactions()) {
                    String op = "";
                    // Operation codes are S sale, SC sale cancel, R refund, RC refund cancel, and
                    // UN for any other type.
                    switch (t.getType()) {
                        case SALE:
                            op = "S";
                            break;
                        case SALE_CANCEL:
                            op = "SC";
                            break;
                        case REFUND:
                            op = "R";
                            break;
                        case REFUND_CANCEL:
                            op = "RC";
                            break;
                        default:
                            op = "UN";
                            break;
                    }
                    if (report_mode == ICardPaymentPrinter.REPORT_MODE.EXTENDED
                            || (report_mode == ICardPaymentPrinter.REPORT_MODE.UNKNOWN && cfgPrintTransactionsOnSPReport)) {
                        // 2 + 1 + 10 + 1 + 24 = 38 columns for operation, transaction number and
                        // time with date.
                        String line = String.format("%-2s %10s %24s", op, t.getTransactionNumber(), t.getDate().toStringFormatted("HH:mm dd.MM.yy"));
                        line = TTools.strMax(line, 38);
                        printExLine(print_code, 0, line, false, false, 0, false, 0);

                        // 16 + 1 + 11 + 1 + 9 = 38 columns for card number, card name and amount,
                        // with the two texts cut to their widths.
                        String line2 = String.format("%16s %11s %9s", TTools.strMax(t.getCardNumber(), 16), TTools.strMax(t.getCardName(), 11), t.getAmount().toStringFormatted("0.00"));
                        line2 = TTools.strMax(line2, 38);
                        printExLine(print_code, 0, line2, false, false, 0, false, 0);

                        // The authorization line is rebuilt only when the authorization code,
                        // method or card read method is non-empty. The cashback is then added
                        // through "%26s %11s" and the result cut to 38.
                        if (t.getAuthorizationCode().length() > 0 || t.getAuthorizationMethod().length() > 0 || t.getCardReadMethod().length() > 0) {
                            line2 = String.format("%-16s %-4s %4s",
                                    TTools.strMax(t.getAuthorizationCode(), 16),
                                    TTools.strMax(t.getAuthorizationMethod(), 4),
                                    TTools.strMax(t.getCardReadMethod(), 4));
                        }
                        line2 = String.format("%26s %11s", line2, t.getCashback().toStringFormatted("0.00"));
                        line2 = TTools.strMax(line2, 38);
                        printExLine(print_code, 0, line2, false, false, 0, false, 0);
                        printExEmptyLine(print_code);

                        continue;
                    }

                    if (report_mode == ICardPaymentPrinter.REPORT_MODE.NORMAL) {
                        // 2 + 1 + 7 + 8 + 1 + 9 + 1 + 9 = 38 columns for operation, card name,
                        // number, cashback and amount.
                        String line = String.format("%-2s %7s%8s %9s %9s", op, TTools.strMax(t.getCardName(), 7), t.getTransactionNumber(), t.getCashback().toStringFormatted("0.00"), t.getAmount().toStringFormatted("0.00"));
                        line = TTools.strMax(line, 38);
                        printExLine(print_code, 0, line, false, false, 0, false, 0);
                    }
                }
                printExLine(print_code, 0, "-------------------------------------", false, false, 0, false, 0);
            }
            printExStop(print_code);
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Blad_podczas_wydruku_raportu"), ex);
        }
    }

    @Override
    public void printRTAS(ICardPaymentPrinter.IEFTPrintableData i, boolean current_transaction) throws ECardPaymentPrinterException {
        // DCC transaction if conversion rate is defined.
        if (i.getDCC_CurrencyAmount() != null && !i.getDCC_CurrencyAmount().isZero()
            && i.getDCC_ConversionRate() != null && !i.getDCC_ConversionRate().isZero()) {
            // A non-null, non-zero DCC amount together with a non-null, non-zero rate sends the
            // slip to printRTASDCC instead.
            printRTASDCC(i, current_transaction);
            return;
        }
        final int print_code = 200;
        // The inner finally makes printExStop run even when the header, body or footer fails. The
        // outer catch then turns the failure into ECardPaymentPrinterException with the same
        // message.
        try {
            printExStart(print_code, 0);        // standard format znakow
            try {
                printEFTHeader(print_code, i, false);
                printExEmptyLine(print_code);

                // Transaction type "R" selects the credit request text, and any other type the
                // charge request text.
                if (i.getTransactionType().compareTo("R") == 0) {
                    printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Prosze_uznac_moje_konto")), false, false, 0, true, 0);
                } else {
                    printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Prosze_obciazyc_moje_konto")), false, false, 0, true, 0);
                }
                printExEmptyLine(print_code);
                printExEmptyLine(print_code);
                printExLine(print_code, 0, convertPl("  ..................................  "), false, false, 0, false, 0);
                printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.podpis")), false, false, 0, true, 0);
                printEFTFooter(print_code, i, current_transaction);
            } finally {
                printExStop(print_code);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTASDCC(ICardPaymentPrinter.IEFTPrintableData i, boolean current_transaction) throws ECardPaymentPrinterException {
        final int print_code = 200;
        try {
            printExStart(print_code, 0);        // standard format znakow
            try {
                printEFTHeaderDCC(print_code, i, false);
                printExEmptyLine(print_code);
                // When current_transaction is true, a signature-confirmed line is printed.
                // Otherwise a blank dotted signature field is printed for the cardholder.
                if (current_transaction) {
                    // signed by cardholder
                    printExLine(print_code, 0, convertPl("Signature is correct"), false, false, 0, true, 0);
                    printExEmptyLine(print_code);
                } else {
                    printExEmptyLine(print_code);
                    printExEmptyLine(print_code);
                    printExLine(print_code, 0, convertPl("  ..................................  "), false, false, 0, false, 0);
                    printExLine(print_code, 0, convertPl("Cardholder signature"), false, false, 0, true, 0);
                    printExEmptyLine(print_code);
                }

                printEFTFooterDCC(print_code, i, current_transaction);
            } finally {
                printExStop(print_code);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTAP(ICardPaymentPrinter.IEFTPrintableData i, boolean current_transaction) throws ECardPaymentPrinterException {
        // DCC transaction if conversion rate is defined.
        if (i.getDCC_CurrencyAmount() != null && !i.getDCC_CurrencyAmount().isZero()
            && i.getDCC_ConversionRate() != null && !i.getDCC_ConversionRate().isZero()) {
            // DCC data routes to printRTAPDCC, the same test that printRTAS uses.
            printRTAPDCC(i, current_transaction);
            return;
        }
        final int print_code = 200;
        try {
            printExStart(print_code, 0);        // standard format znakow
            try {
                printEFTHeader(print_code, i, false);
                printExEmptyLine(print_code);
                printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Transakcja_potwierdzona")), false, false, 0, true, 0);
                printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Kod_PIN_zgodny")), false, false, 0, true, 0);
                printEFTFooter(print_code, i, current_transaction);
            } finally {
                printExStop(print_code);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTAPDCC(ICardPaymentPrinter.IEFTPrintableData i, boolean current_transaction) throws ECardPaymentPrinterException {
        final int print_code = 200;
        try {
            printExStart(print_code, 0);        // standard format znakow
            try {
                printEFTHeaderDCC(print_code, i, false);
                printExEmptyLine(print_code);
                // Refunds add a signature-not-required line, and every DCC PIN slip then states
                // PIN Verified.
                if (i.getTransactionType().compareTo("R") == 0) {
                    printExLine(print_code, 0, convertPl("Signature not required"), false, false, 0, true, 0);
                }
                printExLine(print_code, 0, convertPl("PIN Verified"), false, false, 0, true, 0);
                printExEmptyLine(print_code);

                printEFTFooterDCC(print_code, i, current_transaction);
            } finally {
                printExStop(print_code);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTAN(ICardPaymentPrinter.IEFTPrintableData i, boolean current_transaction) throws ECardPaymentPrinterException {
        // DCC transaction if conversion rate is defined.
        if (i.getDCC_CurrencyAmount() != null && !i.getDCC_CurrencyAmount().isZero()
            && i.getDCC_ConversionRate() != null && !i.getDCC_ConversionRate().isZero()) {
            // DCC data routes to printRTANDCC, the same test as in printRTAS.
            printRTANDCC(i, current_transaction);
            return;
        }
        final int print_code = 200;
        try {
            printExStart(print_code, 0);        // standard format znakow
            try {
                printEFTHeader(print_code, i, false);
                printExEmptyLine(print_code);
                printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Transakcja_potwierdzona")), false, false, 0, true, 0);
                printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Karta_bezstykowa")), false, false, 0, true, 0);
                printEFTFooter(print_code, i, current_transaction);
            } finally {
                printExStop(print_code);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTANDCC(ICardPaymentPrinter.IEFTPrintableData i, boolean current_transaction) throws ECardPaymentPrinterException {
        final int print_code = 200;
        try {
            printExStart(print_code, 0);        // standard format znakow
            try {
                printEFTHeaderDCC(print_code, i, false);
                printExEmptyLine(print_code);
                if (i.getTransactionType().compareTo("R") == 0) {
                    printExLine(print_code, 0, convertPl("Signature not required"), false, false, 0, true, 0);
                }
                // The Contactless line prints only when the authorization method is CONTACTLESS.
                if (i.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.CONTACTLESS) {
                    printExLine(print_code, 0, convertPl("Contactless"), false, false, 0, true, 0);
                }

                printExEmptyLine(print_code);
                printEFTFooterDCC(print_code, i, current_transaction);
            } finally {
                printExStop(print_code);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData i, boolean current_transaction) throws ECardPaymentPrinterException {
        final int print_code = 200;
        try {
            printExStart(print_code, 0);        // standard format znakow
            try {
                // The header is printed with print_transaction_region_only true, so void slips
                // leave out the amount, cashback and approval code.
                printEFTHeader(print_code, i, true);
                printExEmptyLine(print_code);
                printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Transakcja_uniewazniona")), false, false, 0, true, 0);
                printEFTFooter(print_code, i, current_transaction);
            } finally {
                printExStop(print_code);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }


    @Override
    public void printRTE(ICardPaymentPrinter.IEFTPrintableData i, boolean current_transaction) throws ECardPaymentPrinterException {
        // This kind of slip is printed exactly as printRTD prints a voided transaction.
        printRTD(i, current_transaction);
    }

    @Override
    public void printRTC(ICardPaymentPrinter.IEFTPrintableData i, boolean current_transaction) throws ECardPaymentPrinterException {
        // This kind of slip is also printed as a voided transaction through printRTD.
        printRTD(i, current_transaction);
    }


    /**
     * Prints the slip heading by transaction type, then date, till and cashier, slip number, TID
     * and MID, receipt number, card name, and card number with expiry. Unless
     * print_transaction_region_only is set, it also prints the amount, cashback and approval code.
     */
    protected void printEFTHeader(int print_code, ICardPaymentPrinter.IEFTPrintableData i, boolean print_transaction_region_only) throws EFiscalPrinterException {
        printExEmptyLine(print_code);
        printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.POTWIERDZENIE")), true, false, 0, true, 0);

        if (i.getTransactionType().compareTo("R") == 0) {
            printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.TRANSAKCJI_UZNANIA")), true, false, 0, true, 0);
        } else {
            printExLine(print_code, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.ZAPLATY_KARTA")), true, false, 0, true, 0);
        }

        printExEmptyLine(print_code);

        if (i.getDateTimeTransaction() != null) {
            // %1$tF %1$tT formats the one date argument as yyyy-MM-dd HH:mm:ss. The line is
            // skipped when no date is present.
            printExLine(print_code,
                    0,
                    prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Data_transakcji"),
                            String.format("%1$tF %1$tT", i.getDateTimeTransaction()), 38), false, false, 0, false, 0);
        }

        printExLine(print_code,
                0,
                prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Kasa") + " " + String.valueOf(i.getPOSNumber()),
                        Messages.getInstance().getString("TFiscalPrinterNovitusK17.Kasjer") + " " + i.getPOSCashierName()
                        , 38), false, false, 0, false, 0);
        printExLine(print_code,
                0,
                prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Nr_transakcji"),
                        String.valueOf(i.getTransactionNumber())
                        , 38), false, false, 0, false, 0);

        // The nested prepareLine calls give TID 17 columns and MID 21, which together make 38.
        printExLine(print_code,
                0,
                prepareLine(prepareLine(convertPl("TID:"), i.getCardAcceptorTerminalIdentification(), 17),
                        prepareLine(convertPl(" MID:"), i.getCardAcceptorIdentificationCodeMID(), 21)
                        , 38), false, false, 0, false, 0);


        printExLine(print_code,
                0,
                prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Nr_rachunku"),
                        String.valueOf(i.getPOSTransactionNumber())
                        , 38), false, false, 0, false, 0);
        if (i.getCardName().length() > 0) {
            printExLine(print_code,
                    0,
                    prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Karta"),
                            TTools.strMax(i.getCardName(), 26)
                            , 38), false, false, 0, false, 0);

        }
        // The card number line prints only when a receipt form of the number exists, followed by
        // its data input mode in brackets.
        if (i.getPrimaryAccountNumber_Receipt().length() > 0) {
            String expYear, expMonth;
            expYear = String.format("%02d", i.getDateExpiration().get(Calendar.YEAR) % 100);
            expMonth = String.format("%02d", i.getDateExpiration().get(Calendar.MONTH) + 1);
            if (expYear.equals("00")) {
                expMonth = "**";
                expYear = "**";
            }
            printExLine(print_code,
                    0,
                    prepareLine(i.getPrimaryAccountNumber_Receipt() + " (" + i.getCardDataInputModeIndicator() + ")",
                            Messages.getInstance().getString("TFiscalPrinterNovitusK17.Wazna_do") + String.format("%s/%s", expMonth, expYear)
                            , 38), false, false, 0, false, 0);


        }

        printExEmptyLine(print_code);

        if (!print_transaction_region_only) {
            // The transaction amount is held in hundredths, so 1250 becomes 12.50. A zero amount
            // prints no amount line, and the sale and refund lines use 19 columns.
            INumber amount = TNumbersFactory.createNumber(i.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
            if (!amount.isZero()) {
                if (!i.getTransactionType().equals("R")) {
                    printExLine(print_code,
                            0,
                            prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Sprzedaz"), amount.toStringFormatted("0.00"), 19), true, false, 0, false, 0);
                } else {
                    printExLine(print_code,
                            0,
                            prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Uznanie"), amount.toStringFormatted("0.00"), 19), true, false, 0, false, 0);
                }
            }
            // Cashback and approval code lines print only when non-zero or non-empty.
            if (!i.getCashbackAmountAuthorized().isZero()) {
                printExLine(print_code,
                        0,
                        prepareLine(convertPl("Cashback:"), (i.getCashbackAmountAuthorized().toStringFormatted("0.00")), 19), true, false, 0, false, 0);
            }
            if (i.getApprovalCode().length() > 0) {
                printExLine(print_code,
                        0,
                        prepareLine(Messages.getInstance().getString("TFiscalPrinterNovitusK17.Kod_autoryzacji"), i.getApprovalCode(), 38), false, false, 0, false, 0);
            }
        }

    }

    // ============================================================================
    /* (TFiscalPrinterNovitusK17.7)
     * Novitus K17 variant of the Delio 403 driver. It prints card-payment slips, kitchen orders and
     * plain text documents, all laid out for a 38-character line.
     */

    protected void printEFTFooter(int id,
            ICardPaymentPrinter.IEFTPrintableData data,
            boolean duplicate)
            throws EFiscalPrinterException { //EFTPOS
        // Prints the copy or original label between empty lines, then each EMV field (AID, TC,
        // AAC, ARQC) that is non-empty. duplicate true selects the copy label. The local constants
        // name the printExLine arguments shared by every line.
        final int red = 0;
        final int font = 0;
        final boolean expand = false;
        final boolean fiscal = false;
        final int align = 0;
        this.printExEmptyLine(id);
        if (duplicate) //KOPIA
        {
            this.printExLine(id, red, this.convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.KOPIA")), true, expand, font, true, align);
        } else //ORYGINAL
        {
            this.printExLine(id, red, this.convertPl(Messages.getInstance().getString("TFiscalPrinterNovitusK17.ORYGINAL")), true, expand, font, true, align);
        }
        this.printExEmptyLine(id);

        String tmp = null;
        if (data.getEMV_AID().length() != 0) {
            tmp = this.prepareLine(this.convertPl("AID:"), data.getEMV_AID(), 38);
            this.printExLine(id, red, tmp, false, fiscal, font, false, align);
        }
        if (data.getEMV_TC().length() != 0) {
            tmp = this.prepareLine(this.convertPl("TC:"), data.getEMV_TC(), 38);
            this.printExLine(id, red, tmp, false, fiscal, font, false, align);
        }
        if (data.getEMV_AAC().length() != 0) {
            tmp = this.prepareLine(this.convertPl("AAC:"), data.getEMV_AAC(), 38);
            this.printExLine(id, red, tmp, false, fiscal, font, false, align);
        }
        if (data.getEMV_ARQC().length() != 0) {
            tmp = this.prepareLine(this.convertPl("ARQC:"), data.getEMV_ARQC(), 38);
            this.printExLine(id, red, tmp, false, fiscal, font, false, align);
        }
    }

    @Override
    protected void printEFTHeaderDCC(int id,
            ICardPaymentPrinter.IEFTPrintableData ceftpd,
            boolean duplicate)
            throws EFiscalPrinterException { //EFTPOS
        // Prints the DCC slip body: terminal and card data, expiry (masked when the year is 00), a
        // type line, the amount in PLN, optional cashback, exchange rate, commission and mark-up,
        // the total in the card currency, the conversion statement and, unless duplicate, the
        // credit or charge request. The local constants name printExLine arguments, with cut and
        // !cut used as the two values of one flag.
        final int red = 0;
        final int font = 0;
        final boolean bold = false;
        final boolean cut = true;
        final boolean fiscal = false;
        final int align = 0;
        String tmp = this.prepareLine(this.convertPl("POS ID:"), String.valueOf(ceftpd.getPOSNumber()), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        tmp = this.prepareLine(this.convertPl("Cashier:"), this.convertPl(ceftpd.getPOSCashierName()), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        tmp = this.prepareLine(this.convertPl("Slip number:"), String.valueOf(ceftpd.getTransactionNumber()), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        tmp = this.prepareLine(this.convertPl("Tran. number:"), String.valueOf(ceftpd.getPOSTransactionNumber()), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        tmp = this.prepareLine(this.convertPl("TID:"), ceftpd.getCardAcceptorTerminalIdentification(), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        tmp = this.prepareLine(this.convertPl("MID:"), ceftpd.getCardAcceptorIdentificationCodeMID(), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        tmp = this.prepareLine(this.convertPl("Card:"), ceftpd.getCardName(), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        String year = String.format("%02d", ceftpd.getDateExpiration().get(Calendar.YEAR) % 100);
        String month = String.format("%02d", ceftpd.getDateExpiration().get(Calendar.MONTH) + 1);
        if (year.equals("00")) {
            month = "**";
            year = "**";
        }
        tmp = this.prepareLine(this.convertPl("Valid to:"), String.format("%s/%s", month, year), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        tmp = this.prepareLine(ceftpd.getPrimaryAccountNumber_Receipt() + " (" + ceftpd.getCardDataInputModeIndicator() + ")", "", 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        this.printExEmptyLine(id);

        // duplicate true prints TRANSACTION VOIDED regardless of type. Otherwise "R" prints REFUND
        // and anything else SALE.
        if (duplicate) {
            tmp = this.prepareLine(this.convertPl("TRANSACTION VOIDED"), "", 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, cut, align);
        } else if (ceftpd.getTransactionType().compareTo("R") == 0) {
            tmp = this.prepareLine(this.convertPl("REFUND"), "", 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, cut, align);
        } else {
            tmp = this.prepareLine(this.convertPl("SALE"), "", 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, cut, align);
        }

        // The amount is in hundredths and divided by 100, as in printEFTHeader.
        INumber amount = TNumbersFactory.createNumber(ceftpd.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
        tmp = this.prepareLine(this.convertPl("Transaction Amount:"), amount.toStringFormatted("0.00") + " PLN", 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        if (!ceftpd.getCashbackAmountAuthorized().isZero()) {
            tmp = this.prepareLine(this.convertPl("Cashback:"), ceftpd.getCashbackAmountAuthorized().toStringFormatted("0.00"), 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        }
        String str = null;

        tmp = this.prepareLine(this.convertPl("Exchange Rate:"), "", 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        // The rate line reads "1 PLN =" followed by the rate to 4 decimals and the card currency
        // code.
        tmp = this.prepareLine(this.convertPl("1 PLN ="), ceftpd.getDCC_ConversionRate().toStringFormatted("0.0000") + " " + ceftpd.getDCC_CurrencyShortcut(), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);

        if (!ceftpd.getDCC_ConversionCommision().isZero()) {
            tmp = this.prepareLine(this.convertPl("Commision:"), ceftpd.getDCC_ConversionCommision().toStringFormatted("0.00"), 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        }

        // Mark-up prints only when non-empty. With a label text, a combined line over 38
        // characters is wrapped, otherwise the text is the label and the percentage the value.
        // Without a label text, "Fee/Mark-Up:" is used.
        if (ceftpd.getDCC_ConversionMarkUp() != null && ceftpd.getDCC_ConversionMarkUp().length() != 0) {
            if (ceftpd.getDCC_ConversionMarkUpText() != null && ceftpd.getDCC_ConversionMarkUpText().length() != 0) {
                str = ceftpd.getDCC_ConversionMarkUpText() + " " + ceftpd.getDCC_ConversionMarkUp() + "%";
                if (str.length() > 38) {
                    String lines[] = TTools.wrapWordsToStrings(this.convertPl(str), 38);
                    for (String aline : lines) {
                        this.printExLine(id, red, this.convertPl(aline), bold, fiscal, font, !cut, align);
                    }
                } else {
                    tmp = this.prepareLine(this.convertPl(ceftpd.getDCC_ConversionMarkUpText()), ceftpd.getDCC_ConversionMarkUp() + "%", 38);
                    this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
                }
            } else {
                tmp = this.prepareLine(this.convertPl("Fee/Mark-Up:"), ceftpd.getDCC_ConversionMarkUp() + "%", 38);
                this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
            }
        }

        tmp = this.prepareLine(this.convertPl("Transaction currency:"), ceftpd.getDCC_CurrencyShortcut(), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);

        this.printExEmptyLine(id);

        this.printExLine(id, red, this.convertPl("Total Transaction Amount"), bold, fiscal, font, cut, align);
        this.printExLine(id, red, this.convertPl(ceftpd.getDCC_CurrencyAmount().toStringFormatted("0.00") + " " + ceftpd.getDCC_CurrencyShortcut()), true, fiscal, font, cut, align);
        this.printExEmptyLine(id);

        str = new String();
        // A supplied statement has its literal backslash-n sequences turned into newlines before
        // wrapping. With none, a default two-sentence text naming getDCC_Service() is used.
        if ((ceftpd.getDCC_Statement() != null) && (ceftpd.getDCC_Statement().length() > 0)) {
            str = ceftpd.getDCC_Statement().replace("\\n", "\n");
        } else {
            str = str + "This currency conversion is provided by " + ceftpd.getDCC_Service() + "\n";
            str = str + "I have chosen not to use card issuer currency conversion method and I will have no recourse against card issuer concerning" +
                    " the currency conversion or its disclosure";
        }

        // The statement is wrapped to 38 columns, and each piece is converted again before
        // printing.
        String lines[] = TTools.wrapWordsToStrings(this.convertPl(str), 38);
        for (String aline : lines) {
            this.printExLine(id, red, this.convertPl(aline), bold, fiscal, font, cut, align);
        }
        if (!duplicate) {
            this.printExEmptyLine(id);
            if (ceftpd.getTransactionType().compareTo("R") == 0) {
                this.printExLine(id, red, "Please credit my account", bold, fiscal, font, cut, align);
            } else {
                this.printExLine(id, red, "Please charge my account", bold, fiscal, font, cut, align);
            }
        }
    }

    @Override
    protected void printEFTFooterDCC(int id,
            ICardPaymentPrinter.IEFTPrintableData ceftpd,
            boolean duplicate)
            throws EFiscalPrinterException { //EFTPOS
        // Prints the non-empty EMV fields (AID, TC, ATC, AAC, ARQC), the approval code, the
        // transaction date, a cardholder-copy or original label chosen by duplicate, and a closing
        // line.
        final int red = 0;
        final int font = 0;
        final boolean bold = false;
        final boolean cut = true;
        final boolean fiscal = false;
        final int align = 0;

        String tmp = null;
        if (ceftpd.getEMV_AID().length() != 0) {
            tmp = this.prepareLine(this.convertPl("AID:"), ceftpd.getEMV_AID(), 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        }
        if (ceftpd.getEMV_TC().length() != 0) {
            tmp = this.prepareLine(this.convertPl("TC:"), ceftpd.getEMV_TC(), 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        }

        if (ceftpd.getEMV_ATC().length() != 0) {
            tmp = this.prepareLine(this.convertPl("ATC:"), ceftpd.getEMV_ATC(), 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        }
        if (ceftpd.getEMV_AAC().length() != 0) {
            tmp = this.prepareLine(this.convertPl("AAC:"), ceftpd.getEMV_AAC(), 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        }
        if (ceftpd.getEMV_ARQC().length() != 0) {
            tmp = this.prepareLine(this.convertPl("ARQC:"), ceftpd.getEMV_ARQC(), 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        }

        if (ceftpd.getApprovalCode().length() > 0) {
            tmp = this.prepareLine(this.convertPl("Auth. code:"), ceftpd.getApprovalCode(), 38);
            this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);
        }

        // The date is formatted as yyyy-MM-dd HH:mm:ss with no null check, unlike printEFTHeader.
        tmp = this.prepareLine(this.convertPl("Date:"), String.format("%1$tF %1$tT", ceftpd.getDateTimeTransaction()), 38);
        this.printExLine(id, red, tmp, bold, fiscal, font, !cut, align);

        if (duplicate) { //KOPIA
            this.printExLine(id, red, "CARDHOLDER COPY", true, fiscal, font, cut, align);
        } else {
            this.printExLine(id, red, "ORIGINAL", true, fiscal, font, cut, align);
        }
        this.printExEmptyLine(id);

        this.printExLine(id, red, "Please retain receipt", bold, fiscal, font, cut, align);
    }

    /**
     * Wydruk dokumentu na drukarkę kuchenną.
     *
     * @param doc dokument
     * @throws EKitchenDocException
     */
    @Override
    public void printKitchenDoc(IDocDisplay doc) throws EKitchenDocException {
        // Prints a kitchen order as a non-fiscal block: heading, till, document, time, order and
        // table data and status lines, then a 38-column table of index, wrapped name and quantity
        // with item comments. After the table come the kitchen comment and the order number in
        // large digits when it is short and positive. Printer failures become
        // EKitchenDocException.
        final int timeout = 200;
        final boolean bold = false;
        final boolean expand = true;
        final boolean fiscal = false;
        final int font = 0;
        final boolean cut = true;
        final int red = 0;
        final int gray = 1;
        final int align = 0;
        final int transparent = 0;
        try {

            this.printExStart(timeout, 1);
            // With a table number the heading reads as a kitchen order, otherwise as a plain
            // order.
            this.printExLine(timeout, red, doc.getGastroTableNo().length() > 0 ? "ZAMÓWIENIE KUCHENNE" : "ZAMÓWIENIE", expand, fiscal, font, cut, align);
            this.printExEmptyLine(timeout);

            boolean multiplePrinter = false;
            // A POS printer id of -1 prints "Kuchnia" as the till and "Wszystkie zamówienia" in
            // place of the order number.
            if (doc.getPosPrinterId() == (-1)) {
                multiplePrinter = true;
            }
            // id kasy
            this.printExLine(timeout, red, "Kasa: " + TTools.strPadRight(!multiplePrinter ? "" + doc.getPosPrinterId() : "Kuchnia", 32, ' '), bold, fiscal, font, !cut, align);
            //nazwa dokumentu
            if (doc.getGastroTableNo().length() > 0) {
                this.printExLine(timeout, red, "Dokument: " + TTools.strPadRight(doc.getDocName(), 30, ' '), bold, fiscal, font, !cut, align);
            }
            // czas wystawienia
            this.printExLine(timeout, red, "Czas: " + TTools.strPadRight(doc.getTime().toStringFormatted("HH:mm:ss"), 32, ' '), bold, fiscal, font, !cut, align);
            this.printExEmptyLine(timeout);
            boolean cancelled = false;
            // Order and table lines print only when a table number exists, and so does the
            // document name line above.
            if (doc.getGastroTableNo().length() > 0) {
                this.printExLine(timeout, red, !multiplePrinter ? "Zlecenie nr " + doc.getOrderNo() : "Wszystkie zamówienia", true, fiscal, font, cut, align);
                this.printExLine(timeout, red, doc.getGastroTableNo() != null && doc.getGastroTableNo().length() > 0 ? "Stolik nr " + doc.getGastroTableNo() : "", bold, fiscal, font, cut, align);

            }
            this.printExLine(timeout, red, doc.getUserName() != null && doc.getUserName().length() > 0 ? doc.getUserName() : "", bold, fiscal, font, cut, align);
            // A deleted document sets cancelled, which marks every item's quantity as "anul.". A
            // changed note prints only when the document is not deleted.
            if (doc.isDeleted()) {
                this.printExLine(timeout, red, "Anulowano", bold, fiscal, gray, cut, align);
                cancelled = true;
            }
            if (doc.isChanged() && !doc.isDeleted()) {
                this.printExLine(timeout, red, "Następiły zmiany", bold, fiscal, gray, cut, align);
            }

            if (doc.isError()) {
                this.printExLine(timeout, red, "Przerwa w łączności", bold, fiscal, gray, cut, align);
            }
            this.printExEmptyLine(timeout);

            this.printExLine(timeout, red, TTools.strMinMax("", 38, 38, '-'));
            this.printExLine(timeout, red, "LP | PRODUKT                   | "+this.convertPl("ILOŚĆ"));
            this.printExLine(timeout, red, TTools.strMinMax("", 38, 38, '-'));

            // Items are sorted in place before printing, so the document's own order changes.
            doc.sortItems();
            for (int itemRow = 0; itemRow < doc.getItemCount(); itemRow++) {
                // sprawdza czy pozycja została wykonana
                boolean isDone = false;
                // An item counts as done when its non-null UUID equals the UUID of any done item.
                // An item without a UUID is never done.
                for (int doneItemRow = 0; doneItemRow < doc.getItemsDone().length; doneItemRow++) {
                    if (doc.getItem(itemRow).getUUID() != null) {
                        if (doc.getItem(itemRow).getUUID().equals(doc.getItemsDone()[doneItemRow].getUUID())) {
                            isDone = true;
                        }
                    }
                }

                String[] selectedComments = doc.getItem(itemRow).getSelectedGastroComments();
                // An item order of 999 prints no index.
                String idx = doc.getItem(itemRow).getItemOrder() == 999 ? "" : Integer.toString(doc.getItem(itemRow).getItemOrder());
                String itemName = convertPl(doc.getItem(itemRow).getName());
                // Changed items that are not done get a "## " prefix. Set and formula items get a
                // leading "-" afterwards, so a changed set item reads "-## name".
                if ((doc.getItem(itemRow).isChanged()) && (!isDone)) {
                    itemName = "## " + itemName;
                }
                if (doc.getItem(itemRow).isGastroSetItem()) {
                    itemName = "-" + itemName;
                } else if (doc.getItem(itemRow).isFormulaItem()) {
                    itemName = "-" + itemName;
                }

                String itemQty = "";
                String itemQtySign = ""; //znaki: -,+,
                if (doc.getItem(itemRow).getQuantity() != null) {
                    // The quantity text is "anul." for a Normal storno or a cancelled document,
                    // "wyk." when done, nothing for item id -6, and otherwise the quantity to 3
                    // decimals.
                    if ((doc.getItem(itemRow).isItemStorno() && "Normal".equals(doc.getItem(itemRow).getStornoType())) || cancelled) {
                        itemQty = "anul.";
                    } else if (isDone) {
                        itemQty = "wyk.";
                    } else {
                        if (doc.getItem(itemRow).getItemId() == -6) {
                            itemQty = "";
                            itemQtySign = "";
                        } else {
                            INumber qty = doc.getItem(itemRow).getQuantity();
                            // In a changed document the quantity gets a sign and its absolute
                            // value, so -2 prints as "-2.000". Zero takes the "-" sign, and a
                            // change only in gastro comments prints no quantity.
                            if (doc.isChanged()) {
                                if (!doc.getItem(itemRow).isChangedOnlyGastroComment()) {
                                    itemQtySign = qty.isPositive() ? "+" : "-";
                                    qty = qty.isNegative() ? qty.negate() : qty;
                                } else {
                                    qty = null;
                                }
                            }
                            itemQty = (qty == null) ? "" : qty.toStringFormatted("0.000");
                        }
                    }
                }
                itemName = itemName.trim();
                final int splitBy = 27;
                String[] chunks = new String[0];

                // Names over 27 characters are wrapped to 27, and only the first piece carries the
                // index and quantity.
                if (itemName.length() > splitBy) {
                    chunks = TTools.wrapWordsToStrings(itemName, splitBy);
                } else {
                    chunks = new String[1];
                    chunks[0] = TTools.strMinMax(itemName, splitBy, splitBy, ' ');
                }

                StringBuilder lineStr;
                for (int i = 0; i < chunks.length; i++) {
                    lineStr = new StringBuilder("");
                    if (i == 0) {
                        lineStr.append(TTools.strMinMax(idx, 3, 3, ' '));
                    } else {
                        lineStr.append(TTools.strMinMax("", 3, 3, ' '));
                    }
                    lineStr.append("|");
                    lineStr.append(TTools.strMinMax(chunks[i], splitBy, splitBy, ' '));
                    lineStr.append("|");
                    if (i == 0) {
                        lineStr.append(itemQtySign);
                        // 3 + 1 + 27 + 1 = 32 columns come before the sign. The quantity is padded
                        // to 38 minus the current length, so sign and quantity fill the rest of
                        // the line.
                        lineStr.append(TTools.strPadRight(itemQty, 38 - lineStr.length(), ' '));
                    }
                    // Negative-change and cancelled rows are sent with extra flags set, and all
                    // other rows with the short printExLine form.
                    if ("-".equals(itemQtySign) || "anul.".equals(itemQty)) {
                        this.printExLine(timeout, red, lineStr.toString(), bold, true, transparent, !cut, align);
                    } else {
                        this.printExLine(timeout, red, lineStr.toString());
                    }
                }

                String comment = doc.getItem(itemRow).getCommentsToItem();
                if (comment != null && comment.length() > 0) {
                    // Item comments wrap to 20 columns. "   |  * " (8) plus the text is sized to
                    // 28, then a 9-character column closer follows. The star marks only the first
                    // line, and CR and LF are removed.
                    String commentLines[] = TTools.wrapWordsToStrings(comment, 20);
                    String header = "   |  * ";
                    for (int y = 0; y < commentLines.length; y++) {
                        this.printExLine(timeout, red, TTools.strMinMax(header + convertPl(commentLines[y].replaceAll("(\\r|\\n)", "")), 28, 28, ' ') + "|        ");
                        header = "   |    ";
                    }
                }
                // Selected gastro comments print for items that are not formula items, in the same
                // 28-column layout.
                if (!doc.getItem(itemRow).isFormulaItem() && selectedComments != null) {
                    for (int sc = 0; sc < selectedComments.length; sc++) {
                        this.printExLine(timeout, red, TTools.strMinMax("   |  * " + convertPl(selectedComments[sc].replaceAll("(\\r|\\n)", "")), 28, 28, ' ') + "|        ");
                    }
                }
            }
            this.printExLine(timeout, red, TTools.strMinMax("", 38, 38, '-'));

            final String kitchenComment = doc.getKitchenComment();
            final String orderNo = doc.getOrderNo();
            // The kitchen comment is printed after the table under its own heading, wrapped to 38
            // columns.
            if (kitchenComment != null && kitchenComment.length() > 0) {
                this.printExLine(timeout, red, "Nazwa", bold, fiscal, font, !cut, align);
                final String[] split = TTools.wrapWordsToStrings(convertPl(kitchenComment), 38);
                for (String s : split) {
                    this.printExLine(timeout, red, s);
                }
            }
            this.printExEmptyLine(timeout);

            // Large digits print only for 1 to 3 characters that are all digits and parse to a
            // value above 0. cfgOrderNumberLimit passes 3 to parseNumberToASCII, and -1 otherwise.
            if (orderNo != null && orderNo.length() <= 3 && !TTools.containsAnyOtherChar(orderNo, TTools.DIGITS)) {
                final int orderNoInt = TTools.parseInt(orderNo, 0);
                if (orderNoInt > 0) {
                    String[] list = TTools.parseNumberToASCII(orderNoInt, cfgOrderNumberLimit ? 3 : -1, 5);
                    for (int i = 0; i < list.length; i++) {
                        this.printExLine(timeout, red, list[i], expand, bold, font, cut, align);
                    }
                }
            }
            this.printExEmptyLine(timeout);

            this.printExStop(timeout);
        } catch (EFiscalPrinterException e) {
            throw new EKitchenDocException("Błąd podczas wydruku zamówienia kuchennego", e);
        }
    }

    /**
     * Wysłanie dokumentu tekstowego do drukarki paragonowej
     *
     * @param printerMonitor
     * @param lines
     * @throws EFiscalPrinterException
     */
    @Override
    public void printDocument(IFiscalPrinterProgressListener printerMonitor, TFPPrintLine lines[]) throws EFiscalPrinterException {
        // Prints text lines in 38-character pieces, each with its own bold, center, format, font
        // and parameter values. Cancellation through printerMonitor is checked before each source
        // line and prints a cancel notice before stopping.
        final int timeout = 200;
        final boolean expand = true;
        final boolean fiscal = false;
        final int font = 0;
        final boolean cut = true;
        final int black = 0;
        final int align = 0;
        int line = 0;
        int subDocument = 1;
        this.printExStart(timeout, 1);
        for (TFPPrintLine pline : lines) {
            if (printerMonitor != null) {
                if (printerMonitor.isCanceled()) {
                    this.printExLine(timeout, 1, convertPl("WYDRUK ANULOWANY"), expand, fiscal, font, cut, align);
                    break;
                }
            }
            String str = pline.getLine();
            final boolean printingBold = pline.isBold();
            final boolean printingExpand = pline.isCenter();
            // Only format 1 sets the fiscal flag. isCenter and getFontParams go into the positions
            // that the locals name expand and align.
            final boolean printingFiscal = pline.getFormat() == 1;
            final int color = pline.getFont();
            final int printingAlign = pline.getFontParams();
            for (String str1 : TTools.split(str, 38)) {
                line++;
                // After 990 pieces the block is closed with an end marker and a new block opened
                // with a continuation line. The 991st piece triggers the split and then prints in
                // the new block.
                if (line > 990) {
                    line = 0;
                    this.printExLine(timeout, 1, convertPl("KONIEC " + subDocument + " WYDRUKU"), expand, fiscal, font, cut, align);
                    this.printExStop(timeout);
                    this.printExStart(timeout, 1);
                    this.printExLine(timeout, 1, convertPl("KONTYNUACJA WYDRUKU"), expand, fiscal, font, cut, align);
                    subDocument++;
                }
                // wysyłka do drukarki
                this.printExLine(timeout, black, convertPl(str1), printingBold, printingFiscal, color, printingExpand, printingAlign);
            }
        }
        this.printExStop(timeout);
    }

    @Override
    public int getDocumentLineLenght() {
        // 38 matches the line width that every layout in this class uses.
        return 38;
    }

    @Override
	public int getCardPaymentDocumentBoldLineLenght() {
		// Bold lines hold half the normal card slip line length, rounded down by integer division.
		return getCardPaymentDocumentNormalLineLenght() / 2;
	}

    @Override
    protected void debugIt(String fnName, String msg, int type) {
        // Debug text passes through replaceChecksum, so checksum digits appear as xxxx in the log.
        super.debugIt(fnName, replaceChecksum(msg), type);
    }

    @Override
    protected void debugIt(String fnName, String msg, int type, boolean nl) {
        super.debugIt(fnName, replaceChecksum(msg), type, nl);
    }

    private String replaceChecksum(final String str) {
        // Masks only strings longer than 6 that start with ESC, end with ESC and a backslash, and
        // have 4 hex digits before that tail, which is the shape calculateChecksum produces.
        // Anything else is returned unchanged. Example: ESC P0CFFF ESC backslash becomes ESC
        // P0xxxx ESC backslash.
        final int strLength = str.length();
        if (strLength <= 6) {
            return str;
        }
        // sprawdzenie ostatnich bajtów polecenia
        if (str.charAt(0) != 0x1b || str.charAt(strLength - 1) != '\\' || str.charAt(strLength - 2) != 0x1b) {
            return str;
        }
        // sprawdzenie poprawności ostatnich bajtów polecenia
        if (TTools.containsAnyOtherChar(str.substring(strLength - 6, strLength - 2), TTools.HEXDIGITS)) {
            return str;
        }
        final StringBuffer sb = new StringBuffer(str);
        // maskowanie ostatnich bajtów polecenia (suma kontrolna)
        sb.replace(strLength - 6, strLength - 2, "xxxx");
        return sb.toString();
    }


    // ============================================================================

    @Override
    public void sendVatRates(IFPVatRate[] rates) throws EFiscalPrinterException {
        // Exactly seven rates are required, and they fill the slots in order. The rates are sent
        // with sendAndCheck, so a rejected reply fails the call.
        if (rates.length != 7) {
            throw new EFiscalPrinterException("Błąd programisty: dostarczona tablica stawek VAT do sterownika musi zawierać 7 elementów.");
        }
        sendAndCheck(calculateChecksum(String.format("\033P7$p1\rkasjer\r%s/%s/%s/%s/%s/%s/%s/",
                convertVatRateToString(rates[0]),
                convertVatRateToString(rates[1]),
                convertVatRateToString(rates[2]),
                convertVatRateToString(rates[3]),
                convertVatRateToString(rates[4]),
                convertVatRateToString(rates[5]),
                convertVatRateToString(rates[6])
        )));
    }

    /**
     * A null rate is sent as 99.99, a tax-free rate as 98.99, and any other rate as its value to
     * two decimals.
     */
    private String convertVatRateToString(IFPVatRate rate) {
        if (rate == null) {
            return "99.99";
        }
        if (rate.isTaxFree()) {
            return "98.99";
        }
        return rate.getValue().toStringFormatted("0.00");
    }

    @Override
    public IFPStatus getPrinterStatus(int statusMask) throws EFiscalPrinterException {
        // Reads the status once through readStatus and fills only the parts selected by
        // statusMask: 1 counters, 2 cash, 4 receipt totalizers, 8 device data, 0x10 invoice
        // totalizers, 0x20 report count. VAT slots holding 101 are skipped and left out of
        // ptuCount, and 100 is treated as tax-free at 0.
        AFiscalPrinter.TFPStatus statusResult = null;
        int ptuCount = 0;
        int totalizersItr = 0;
        INumber val100 = TNumbersFactory.createNumber(100);
        INumber val101 = TNumbersFactory.createNumber(101);
        INumber val0 = TNumbersFactory.createNumber(0);
        readStatus();
        for (INumber ptuItem : status.ptu) {
            if (ptuItem.compareTo(val101) != 0) {
                ptuCount++;
            }
        }
        statusResult = new AFiscalPrinter.TFPStatus(ptuCount, "Posnet Thermal 1.02");
        if ((statusMask & 1) > 0) {
            statusResult.receiptCount = status.parNum;
            statusResult.isReceiptCount = true;
            // Invoice and print counts are reported only when readStatus could parse them. It
            // marks a failure with -1.
            if (status.fvNum != -1) {
                statusResult.invoiceCount = status.fvNum;
                statusResult.isInvoiceCount = true;                
            }
            if (status.printNum != -1) {
                statusResult.printsCount = status.printNum;
                statusResult.isPrintsCount = true;
            }
        }
        if ((statusMask & 0x20) > 0) {
            // The report count is word 6 of a further reply split on CR. A non-number there throws
            // NumberFormatException, which is not caught here.
            statusResult.reportCount = Integer.valueOf(TTools.selectWord(sendAndReceive(""), 6, "\r"));
            statusResult.isReportCount = true;
        }
        if ((statusMask & 2) > 0) {
            statusResult.cash = TNumbersFactory.createNumber(status.totalCash);
            statusResult.isCash = true;
        }
        if ((statusMask & 4) > 0) {
            // Letters follow the slot index, so slot 0 is A. Net is gross / (1 + rate/100), so
            // 123.00 at 23 gives 100.00. totalizersItr counts only used slots, so a skipped slot
            // leaves no gap in the index but keeps its letter.
            for (int i = 0; i < status.ptu.length; i++) {
                if (status.ptu[i].compareTo(val101) != 0) {
                    boolean isTaxFree = false;
                    INumber vat = null;
                    if (status.ptu[i].compareTo(val100) == 0) {
                        vat = val0;
                        isTaxFree = true;
                    } else {
                        vat = TNumbersFactory.createNumber(status.ptu[i]);
                    }
                    INumber td = vat.divideStd(TNumbersFactory.HUNDRED, 4).add(TNumbersFactory.createNumber(1));
                    INumber a = status.brutto[i].divideStd(td, 2);
                    statusResult.setTotalizer(totalizersItr++, vat, isTaxFree, (char) (65 + i), a, status.brutto[i]);
                }
            }
            statusResult.isTotalizers = true;
        }
        if ((statusMask & 0x10) > 0) {
            int itr = 0;
            for (int i = 0; i < status.ptu.length; i++) {
                if (status.ptu[i].compareTo(val101) != 0) {
                    boolean isTaxFree = false;
                    INumber vat = null;
                    if (status.ptu[i].compareTo(val100) == 0) {
                        vat = val0;
                        isTaxFree = true;
                    } else {
                        vat = TNumbersFactory.createNumber(status.ptu[i]);
                    }
                    // Invoice totalizers use the same net calculation on the invoice gross values,
                    // with their own index.
                    INumber td = vat.divideStd(TNumbersFactory.HUNDRED, 4).add(TNumbersFactory.createNumber(1));
                    INumber a = status.bruttoFV[i].divideStd(td, 2);
                    
                    statusResult.setTotalizerFV(itr++, vat, isTaxFree, (char) (65 + i), a, status.bruttoFV[i]);                                        
                }
            }
            statusResult.isTotalizersFV = true;
        }
        if ((statusMask & 8) > 0) {
            statusResult.ramClearCount = status.ramResetCounter;
            statusResult.uniqueNumber = status.serialNo;
            statusResult.firmwareVersion = "";
            // A fiscalMode of 1 is reported as FISCAL and any other value as TRAINING. The
            // firmware version is left empty.
            statusResult.workMode = status.fiscalMode == 1
                    ? FPWorkMode.FISCAL : FPWorkMode.TRAINING;
            statusResult.isRAMClearCount = true;
            statusResult.isUniqueNumber = true;
            statusResult.isVersionInfo = true;
            statusResult.isWorkMode = true;
        }
        return statusResult;
    }
    
    @Override
    protected void readStatus() throws EFiscalPrinterException {
        // Clears the status and fills it from three replies. The first gives error number, fiscal
        // mode, work mode, transaction flag, RAM reset count and last record date from words split
        // on ';' and '/', plus VAT rates, gross totals, receipt count, cash and serial number. The
        // second gives invoice gross totals, and the third gives invoice and print counts.
        try {
            status.clear();
            sendOnly(calculateChecksum(""));
            String res = sendAndReceive("");
            String lastErrorText = TTools.selectWord(res, 0, ";/").replace("", "");
            status.lastErrorNo = Integer.valueOf(lastErrorText);
            status.fiscalMode = Integer.valueOf(TTools.selectWord(res, 1, ";/"));
            status.workMode = Integer.valueOf(TTools.selectWord(res, 2, ";/"));
            status.transactionFlag = Integer.valueOf(TTools.selectWord(res, 3, ";/"));
            status.ramResetCounter = Integer.valueOf(TTools.selectWord(res, 4, ";/"));
            status.lastRecordingPy = Integer.valueOf(TTools.selectWord(res, 6, ";/"));
            status.lastRecordingPm = Integer.valueOf(TTools.selectWord(res, 7, ";/"));
            status.lastRecordingPd = Integer.valueOf(TTools.selectWord(res, 8, ";/"));
            String n;
            // VAT rates are '/'-only words 1 to 7, while the other fields split on both ';' and
            // '/'.
            for (int i = 1; i <= 7; i++) {
                n = TTools.selectWord(res, i, "/");
                status.ptu[i - 1] = TNumbersFactory.createNumber(n);
            }                        
            status.parNum = Integer.valueOf(TTools.selectWord(res, 16, ";/"));
            // Gross totals are '/' words 9 to 15 and are stored at indexes 0 to 6.
            for (int i = 9; i <= 15; i++) {
                n = TTools.selectWord(res, i, "/");
                status.brutto[i - 9] = TNumbersFactory.createNumber(n);
            }                        
            // The last two words give cash and serial number, and the serial's last four
            // characters are dropped.
            int n1 = TTools.countWords(res, ";/");
            status.totalCash = TNumbersFactory.createNumber(TTools.selectWord(res, (n1 - 2), ";/"));
            status.serialNo = TTools.selectWord(res, n1 - 1, ";/");
            status.serialNo = status.serialNo.substring(0, status.serialNo.length() - 4);
            
            // suma brutto fv
            sendOnly(calculateChecksum(""));
            res = sendAndReceive("");
            for (int i = 9; i <= 15; i++) {
                n = TTools.selectWord(res, i, "/");
                status.bruttoFV[i - 9] = TNumbersFactory.createNumber(n);
            }
            
            // liczba wydrukow
            sendOnly(calculateChecksum(""));
            res = sendAndReceive("");
            try {
                // A reply with 7 '/'-words has the invoice count at word 2 and the print count in
                // word 0 after its first 5 characters. Other replies have the invoice count at
                // word 1 and prints as that count plus word 0 from character 5. Any parse error
                // sets both to -1.
                if (TTools.countWords(res, "/") == 7) {
                    status.fvNum = Integer.valueOf(TTools.selectWord(res, 2, ";/\r"));
                    status.printNum = Integer.valueOf(TTools.selectWord(res, 0, ";/\r", "").substring(5));
                } else {
                    status.fvNum = Integer.valueOf(TTools.selectWord(res, 1, ";/\r"));
                    status.printNum = status.fvNum + Integer.valueOf(TTools.selectWord(res, 0, ";/\r", "").substring(5));
                }
            } catch (Exception e) {
                status.fvNum = -1;
                status.printNum = -1;                
            }
        } catch (NumberFormatException e) {
            // A NumberFormatException from the first two replies is rethrown as
            // EFiscalPrinterException with the same message.
            throw new EFiscalPrinterException(e.getMessage(), e);
        }
    }

    @Override
    protected TFiscalPrinterThermal102.ISuplementaryMessage getSuplementaryMessage(int errNo) {
        // consumed() is true for error numbers 1 to 58, 82 to 84 and every number from 99 up.
        // getMessage returns the printer's text for each listed number and the default branch for
        // any other.
        return new TFiscalPrinterThermal102.ISuplementaryMessage() {
            @Override
            public boolean consumed() {
                if (errNo >= 1 && errNo <= 58
                        || errNo >= 82 && errNo <= 84
                        || errNo >= 99
                        || errNo >= 1000 && errNo <= 1076
                        || errNo >= 1084 && errNo <= 1087) {
                    return true;
                }
                return false;
            }

            @Override
            public String getMessage() {
                switch (errNo) {
                    case 1:
                        return "Niezaprogramowany zegar";
                    case 2:
                        return "Błąd transmisji";
                    case 3:
                        return "Błąd ilości parametrów";
                    case 4:
                        return "Błąd parametru";
                    case 5:
                        return "Błąd zegara";
                    case 6:
                        return "Błąd modułu fiskalnego";
                    case 7:
                        return "";
                    case 8:
                        return "Sprzedaż musi być zerowa. Wykonaj raport fiskalny dobowy.";
                    case 9:
                        return "Błąd operacji I/O";
                    case 10:
                        return "";
                    case 11:
                        return "Zła ilość stawek PTU";
                    case 12:
                        return "";
                    case 13:
                        return "Refiskalizacja niedozwolona";
                    case 14:
                        return "";
                    case 15:
                        return "Błąd tekstu paragonu";
                    case 16:
                        return "Błąd nazwy towaru";
                    case 17:
                        return "Błąd ilości towaru";
                    case 18:
                        return "Błąd stawki PTU towaru";
                    case 19:
                        return "Błąd ceny towaru";
                    case 20:
                        return "Błąd wartości towaru";
                    case 21:
                        return "";
                    case 22:
                        return "Błąd operacji STORNO";
                    case 23:
                        return "Błąd liczby linii paragonu";
                    case 24:
                        return "Przepełnienie bufora wydruku";
                    case 25:
                        return "Błąd danych kasjera lub tekstu";
                    case 26:
                        return "Błąd kwoty WPŁATA";
                    case 27:
                        return "Błąd kwoty SUMA lub RABAT";
                    case 28:
                        return "Przepełnienie totalizera";
                    case 29:
                        return "";
                    case 30:
                        return "Błąd kwoty WPŁATA";
                    case 31:
                        return "Przepełnienie stanu gotówki";
                    case 32:
                        return "Ujemny stan kasy wyzerowany";
                    case 33:
                        return "Błąd tekstu zmiany kasjera";
                    case 34:
                        return "Błąd kwoty lub tekstu";
                    case 35:
                        return "Sprzedaż zerowa";
                    case 36:
                        return "Istnieje zapis o tej dacie";
                    case 37:
                        return "Operacja anulowana";
                    case 38:
                        return "";
                    case 39:
                        return "Błąd symbolu PTU";
                    case 40:
                        return "";
                    case 41:
                        return "Błąd numeru kasy";
                    case 42:
                        return "Błąd numeru kasjera";
                    case 43:
                        return "Błąd numeru pararagonu";
                    case 44:
                        return "Błąd pola Kontrahent";
                    case 45:
                        return "Błąd pola Terminal";
                    case 46:
                        return "Błąd pola Nazwa Karty";
                    case 47:
                        return "Błąd pola Numer karty";
                    case 48:
                        return "Błąd pola Data miesiąc";
                    case 49:
                        return "Błąd pola Data rok";
                    case 50:
                        return "";
                    case 51:
                        return "Błąd pola Kwota";
                    case 52:
                        return "Niepusta tablica wycen";
                    case 53:
                        return "";
                    case 54:
                        return "Brak wyceny leku";
                    case 55:
                        return "Brak opisu leku";
                    case 56:
                        return "Błąd kwoty OPŁATA";
                    case 57:
                        return "Przepełnienie tablicy wycen";
                    case 58:
                        return "Bufor offline pełny";
                    case 82:
                        return "Niedozwolony rozkaz";
                    case 83:
                        return "";
                    case 84:
                        return "";
                    case 99:
                        return "Niedozwolony rozkaz";
                    case 1000:
                        return "Błąd inicjalizacji";
                    case 1001:
                        return "Błąd pamięci RAM";
                    case 1002:
                        return "";
                    case 1003:
                        return "Brak numeru NIP";     
                    case 1004:
                        return "Błąd rabatu";
                    case 1005:
                        return "Błąd danych";
                    case 1006:
                        return "Tryb niefiskalny";
                    case 1007:
                        return "Brak zaprogramowanych stawek";          
                    case 1008:
                        return "Koniec pamięci fiskalnej";
                    case 1009:
                        return "Błąd pamięci RAM";        
                    case 1010:
                        return "Błąd bazy PLU";        
                    case 1011:
                        return "";        
                    case 1012:
                        return "Błąd danych kasjera"; 
                    case 1013:
                        return "Błąd stanu kasy";
                    case 1014:
                        return "";
                    case 1015:
                        return "Brak numeru unikatowego";
                    case 1016:
                        return "Brak pamięci fiskalnej";     
                    case 1017:
                        return "Brak drukarki";
                    case 1018:
                        return "";          
                    case 1019:
                        return "Zmiana pamięci fiskalnej";
                    case 1020:
                        return "Stawki PTU już zaprogramowane";
                    case 1021:
                        return "";
                    case 1022:
                        return "";
                    case 1023:
                        return "";
                    case 1024:
                        return "Błąd zakresu raportu";     
                    case 1025:
                        return "Brak danych w tym zakresie";
                    case 1026:
                        return "Przepełniony bufor komunikacji";
                    case 1027:
                        return "";
                    case 1028:
                        return "Błąd danych w pamięci fisk.";
                    case 1029:
                        return "";
                    case 1030:
                        return "Błąd mapy pam. fiskalnej";
                    case 1031:
                        return "";
                    case 1032:
                        return "Błąd transmisji";
                    case 1033:
                        return "Błąd magistrali pamięci fisk.";  
                    case 1034:
                        return "Drukarka jest zajęta";
                    case 1035:
                        return "";                      
                    case 1036:
                        return "Błąd nieprawidłowe logo graficzne";
                    case 1037:
                        return "Brak papieru";   
                    case 1038:
                        return "";
                    case 1039:
                        return "Błąd instalacji karty pamięci";
                    case 1040:
                        return "Karta pamięci została zamknięta";
                    case 1041:
                        return "";
                    case 1042:
                        return "Pamięć podręczna pełna.";  
                    case 1043:   
                        return "";
                    case 1044:
                        return "";    
                    case 1045:  
                        return "";
                    case 1046:
                        return "Brak danych";  
                    case 1047:
                        return "Karta niegotowa";    
                    case 1048:
                        return "";    
                    case 1049:
                        return "Błąd otwierania karty";               
                    case 1050:
                        return "Błąd pliku id.txt";    
                    case 1051:
                        return "Błąd pliku no.txt";     
                    case 1052:
                        return "";
                    case 1053:
                        return "Błąd hasła karty pamięci";  
                    case 1054:
                        return "Brak dostępu";    
                    case 1055:
                        return "";
                    case 1056:
                        return ""; 
                    case 1057:
                        return "Błąd bazy kart Kopii El.";      
                    case 1058:
                        return "Błąd bazy plików Kopii El.";     
                    case 1059:
                        return "";
                    case 1060:
                        return ""; 
                    case 1061:
                        return "Błąd formatowania karty pamięci";  
                    case 1062:
                        return "Błąd dostępu wew. karty pamięci"; 
                    case 1063:
                        return "Błąd linii wew. kopii elektron."; 
                    case 1064:
                        return "Błąd weryf.wew. kopii elektron.";  
                    case 1065:
                        return "Brak bieżącej karty pamięci"; 
                    case 1066:
                        return "Błąd stanu kopii zapasowej"; 
                    case 1067:
                        return "Błąd podpisu kopii zapasowej"; 
                    case 1068:
                        return "Błąd danych weryf. zapisu"; 
                    case 1069:
                        return "";
                    case 1070:
                        return "";
                    case 1071:
                        return "";
                    case 1072:
                        return "";
                    case 1073:
                        return "";
                    case 1074:
                        return "Błędna grafika wydruku"; 
                    case 1075:
                        return "Błędna grafika";
                    case 1076:
                        return "Grafika już zaprogramowana";
                    case 1084:
                        return "Niedozwolona wersja programu";
                    case 1085:
                        return "";
                    case 1086:
                        return "Wykonaj zaległy raport dobowy";
                    case 1087:
                        return "Błąd źródła pamięci podręcznej";
                    default:
                        return "";
                }
            }
        };
    }


    // ============================================================================
    /* (TFiscalPrinterNovitusK17.9)
     * Obsluga drukarek fiskalnych Novitus K17
     */


    @Override
    public int getMaxLinesCount() {
        return 255;
    }

    @Override
    public void openDrawer() {
        // Failures are printed to the error stream and not rethrown, so the caller cannot tell
        // whether the command was sent.
        try {
            sendOnly(calculateChecksum(""));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Tworzenie tresci dla kodu QR
    protected String prepareQRCode(String text, String systemNo, String currentTransactionUUID, String qrPaymentTitle) {
        // Prefixes '@' to the template, replaces @systemNo and @accountName with the given values
        // (null becomes empty), cuts the result to 120 characters, upper-cases it and converts
        // Polish letters from UTF-8 to ASCII. Both callers pass ecrNumber as the @accountName
        // value and shopNumber as the last argument.
        String qr = "@"+ text;
        if(qr.contains("@systemNo")) {
            qr = qr.replaceAll("@systemNo", systemNo != null ? systemNo : "");
        }
        if(qr.contains("@accountName")) {
            qr = qr.replaceAll("@accountName", currentTransactionUUID != null ? currentTransactionUUID : "");
        }
        if(qr.contains("")) {
            qr = qr.replaceAll("", qrPaymentTitle != null ? qrPaymentTitle : "");
        }

        return TTools.convertPl(TTools.strMax(qr, 120).toUpperCase(), TTools.PlCharSet.UTF8, TTools.PlCharSet.ASCII);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void clear() {
        // Logs entry and exit at FINER. A send failure is logged as SEVERE and printed, not
        // rethrown.
        String trace = "clear()";
        try {
            locEventJournal.logEvent(Level.FINER, "-> " + trace);
            sendOnly(String.format(""));
            locEventJournal.logEvent(Level.FINER, "<- " + trace);
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.SEVERE, ex.getMessage(), ex);
            locEventJournal.logEvent(Level.FINER, "<-! " + trace);
            ex.printStackTrace();
        }
    }

    @Override
    public void clearLine(int lineNo) {
        // An out-of-range row is ignored, but all rows are resent either way.
        if(lineNo < dspLines.length) {
            dspLines[lineNo] = "";
        }
        sendAllLinesToDisplay();

    }

    @Override
    public void print(String disp, boolean bInvert) {
        // Stores the converted text and invert flag for row dspPosY and ignores out-of-range rows.
        // Only a write to the last row or beyond sends the display, so callers must fill the rows
        // from top to bottom and end with row 3.
        if(dspPosY < dspLines.length) {
            dspLines[dspPosY] = convertPl(disp);
            dspLinesInverted[dspPosY] = bInvert;
        }
        // Ostatnia linie, wiecej juz nie beda wysylane wiec trzeba teraz wszystko wyswietlic
        if(dspPosY >= dspLines.length - 1) {
            sendAllLinesToDisplay();
        }

    }

    @Override
    public void gotoXY(int x, int y) {
        // Only the row value is used later, by print().
        dspPosX = x;
        dspPosY = y;
    }

    @Override
    public int getColumnCount() {
        // 21 columns by 4 rows, the same sizes as the display buffers.
        return 21;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    private void sendAllLinesToDisplay() {
        String trace = "sendAllLinesToDisplay()";
        try {
            locEventJournal.logEvent(Level.FINER, "-> " + trace);
            // Builds the invert mask from the four row flags, so rows 0 and 2 inverted give 1 + 4
            // = 5. Each row is then sized to 21 columns and all four are sent in one checksummed
            // command. Failures are logged, not thrown.
            int displayFormat = 0;
            if(dspLinesInverted[0]) {
                displayFormat++;
            }
            if(dspLinesInverted[1]) {
                displayFormat+=2;
            }
            if(dspLinesInverted[2]) {
                displayFormat+=4;
            }
            if(dspLinesInverted[3]) {
                displayFormat+=8;
            }
            int columnCount = getColumnCount();
            String line0 = TTools.strMinMax(dspLines[0], columnCount, columnCount, ' ');
            String line1 = TTools.strMinMax(dspLines[1], columnCount, columnCount, ' ');
            String line2 = TTools.strMinMax(dspLines[2], columnCount, columnCount, ' ');
            String line3 = TTools.strMinMax(dspLines[3], columnCount, columnCount, ' ');
            sendOnly(calculateChecksum(String.format("", displayFormat, line0, line1, line2, line3)));
            locEventJournal.logEvent(Level.FINER, "<- " + trace);
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.SEVERE, ex.getMessage(), ex);
            locEventJournal.logEvent(Level.FINER, "<-! " + trace);
        }

    }

    @Override
    public boolean isAllLinesOnce() {
        return true;
    }

    // wprowadza wyswietlacz w stan czuwania
    @Override
    public void sleep() {
        // Failures are logged as SEVERE and printed, not rethrown.
        String trace = "displaySleep()";
        try {
            locEventJournal.logEvent(Level.FINER, "-> " + trace);
            sendOnly(calculateChecksum(String.format("")));
            locEventJournal.logEvent(Level.FINER, "<- " + trace);
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.SEVERE, ex.getMessage(), ex);
            locEventJournal.logEvent(Level.FINER, "<-! " + trace);
            ex.printStackTrace();
        }
    }

    @Override
    public void printDocument(IMatrixFormat frm, IDocumentPrintData dat) throws EDocumentPrintingException {
        // For each copy name in order, sets currentCopyName and prints sections by type. Basic and
        // TableHeader print once, with row -1, when their repetition count is non-zero. TableLine
        // prints once per row with its index, and TableFooter once with row 0. A PageFooter is
        // only remembered, then printed after the other sections of each copy. Any Throwable
        // becomes EDocumentPrintingException.
        int columns = 200;
        try {
            printExStart(columns, 1, 8);
            for (int i = 0; i < frm.getCopies().length; i++) {
                currentCopyName = frm.getCopies()[i];
                for (IMatrixFormatSection s: frm.getSections()) {
                    switch (s.getSectionType()) {
                        case Basic:
                            if (dat.getSectionRepetitionY(s.getSectionName()) != 0)
                                printSection(columns, s, -1, dat);
                            break;
                        case PageFooter:
                            secPageFooter = s;
                            break;
                        case TableHeader:
                            if (dat.getSectionRepetitionY(s.getSectionName()) != 0)
                            printSection(columns, s, -1, dat);
                            break;
                        case TableLine:
                            for (int j = 0; j < dat.getSectionRepetitionY(s.getSectionName()); j++)
                                printSection(columns, s, j, dat);
                            break;
                        case TableFooter:
                            if (dat.getSectionRepetitionY(s.getSectionName()) != 0)
                            printSection(columns, s, 0, dat);
                            break;
                        default:
                            break;
                    }
                }

                // The remembered footer prints once per copy, after that copy's body.
                if (secPageFooter != null)
                    printSection(columns, secPageFooter, -1, dat);
            }
            printExStop(columns);

        }
        catch (EFiscalPrinterException ex) {
            throw new EDocumentPrintingException("Błąd wydruku dokumentu niefiskalnego", ex);
        } catch (Throwable t) {
            throw new EDocumentPrintingException("Błąd wydruku dokumentu niefiskalnego", t);
        }

    }

    private void printSection(int columns, IMatrixFormatSection sec, int rep, IDocumentPrintData dat)
            throws EDocumentPrintingException, EFiscalPrinterException {
        // Every template line of the section is printed with the same row index rep.
        String lines[] = sec.getLines();
        for (String s: lines) {
            printLineFormatted(columns, s, sec.getSectionName(), rep, dat);
        }
    }

    private void printLineFormatted(int columns, String s, String sectionName, int rep, IDocumentPrintData dat)
            throws EDocumentPrintingException, EFiscalPrinterException {
        // Dynamic fields are filled for the section and row first, then sequences are replaced,
        // and the result is cut to 38 and converted. paramBold sets the bold flag.
        printExLine(columns, 0, convertPl(TTools.strMax(replaceSeqences(replaceDynamicFields(s, sectionName, rep, dat)),38)), paramBold, false, 0, false, 0);
    }

    // Wydruk pojedynczej pozycji paragonu.
    @Override
    public void localPrintRecItem(
            IFPTransactionId transactionId,
            String recName,
            String recCode,
            IFPVatRate vatRate,
            INumber quantity,
            INumber unitPrice,
            IFPDiscount discount,
            boolean isStorno,
            String addLines[], // Dodatkowe linie opisu
            String barcode)
            throws EFiscalPrinterException {
        // Sends one receipt item. It picks an extra description line or barcode from the ADD_LINE
        // config, computes item value, unit price and discount, builds the sale command, sends it
        // directly or queues it on fsThread, and updates total and totalDiscount.
        String descString = "";
        String barcodeString = "";
        String descriptionLine = "";
        String barcodeLine = "";
        try {
            // Any failure here, such as an unknown config value or addLines shorter than the
            // chosen index, is swallowed and leaves both extras empty. DESC1 to DESC5 take
            // addLines[0] to [4] plus CR, TEXT gives the barcode plus a space, and CODE gives '#'
            // plus the barcode.
            ADD_LINE addLineType = ADD_LINE.valueOf(cfgAdditionalLine.toUpperCase());
            switch (addLineType) {
                case DESC1 :
                    descriptionLine = addLines[0] + "\r";
                    break;
                case DESC2 :
                    descriptionLine = addLines[1] + "\r";
                    break;
                case DESC3 :
                    descriptionLine = addLines[2] + "\r";
                    break;
                case DESC4 :
                    descriptionLine = addLines[3] + "\r";
                    break;
                case DESC5 :
                    descriptionLine = addLines[4] + "\r";
                    break;
                case TEXT:
                    barcodeLine = barcode + " ";
                    break;
                case CODE:
                    barcodeLine = "#" + barcode;
                    break;
                default:
                    break;
            }
        }
        catch (Throwable t) {
        }
        // Sprawdzenie identyfikatora transakcji
        throwBadReceiptId(transactionId);

        INumber itemValue, unitPrice2, discountValue;

        String sNamePos;
        String sSale;

        // The item name is formatted to 40 characters together with its VAT rate by
        // formatItemName.
        sNamePos = formatItemName(recName, vatRate, 1, 40, ' ');

        //Wylicz wartość pozycji
        if (cfgPrintLineDiscount) {
            // With line discounts, the undiscounted price and value are sent, and discountValue is
            // gross minus discounted value. Example: 2 x 10.00 with calculateItemValue returning
            // 18.00 gives value 20.00 and discount 2.00.
            unitPrice2     = unitPrice;
            itemValue      = quantity.multiply(unitPrice).round(2);
            discountValue  = quantity.multiply(unitPrice).round(2).subtract(calculateItemValue(quantity, unitPrice, discount, getRecItemRoundupMethod()));

        }
        else {
            // Without line discounts, the discounted value is sent. When a discount applies, the
            // unit price becomes value / quantity to 2 decimals, so 18.00 / 2 = 9.00 and
            // discountValue is 20.00 - 18.00 = 2.00.
            itemValue = calculateItemValue(quantity, unitPrice, discount, getRecItemRoundupMethod());
            if ((discount.getType() != FPDiscountType.NONE) && (!discount.getValue().isZero()))
                unitPrice2 = itemValue.divideStd(quantity, 2); //Cena po uwzględnieniu rabatu
            else
                unitPrice2 = unitPrice;
            discountValue = quantity.multiply(unitPrice).round(2).subtract(quantity.multiply(unitPrice2).round(2));
        }

        // Separate discount fields are sent only when line discounts are on and the discount has a
        // type, a non-zero value and a non-zero effect.
        if ((cfgPrintLineDiscount) &&
                (discount.getType() != FPDiscountType.NONE) &&
                (!discount.getValue().isZero()) &&
                (!discountValue.isZero())) {
            int discountFormat;
            // Item discount codes differ from the receipt-level ones: 1 value discount, 2
            // percentage discount, 3 value surcharge, 4 percentage surcharge, and 0 otherwise.
            switch (discount.getType()) {
                case VALUE:
                    if (discount.getValue().signum() > 0)
                        discountFormat = 1;  //Rabat kwotowy
                    else
                        discountFormat = 3;  //Narzut kwotowy
                    break;
                case RATE:
                    if (discount.getValue().signum() > 0)
                        discountFormat = 2;  //Rabat procentowy
                    else
                        discountFormat = 4;  //Narzut procentowy
                    break;
                default:
                    discountFormat = 0; //Brak rabatu
                    break;
            }

            // The discount name is cut to 40. A non-empty name passes 0x10 in the flag argument,
            // and an empty one passes 0.
            String sDiscount = TTools.strMax(discount.getName(),40);
            if (barcodeLine.length() != 0) {
                // Storno items pass 0 instead of lineNo, and the discount value is always passed
                // as a positive number.
                sSale = String.format("", isStorno? 0 : lineNo, discountFormat, (sDiscount.isEmpty()? 0 : 0x10),
                        sNamePos, barcodeLine, quantity.toStringFormattedNoTrailingZeros(3), vatLetter(vatRate),
                        unitPrice2.toStringFormatted("0.00"), itemValue.toStringFormatted("0.00"),
                        ((discount.getValue().signum() < 0) ? discount.getValue().negate().toStringFormatted("0.00") : discount.getValue().toStringFormatted("0.00")),
                        convertPl(sDiscount));

            }
            else {
                sSale = String.format("", isStorno? 0 : lineNo, discountFormat, (sDiscount.isEmpty()? 0 : 0x10),
                        ((descriptionLine.length() > 0) ? 1 : 0),
                        sNamePos, quantity.toStringFormattedNoTrailingZeros(3), vatLetter(vatRate),
                        unitPrice2.toStringFormatted("0.00"), itemValue.toStringFormatted("0.00"),
                        ((discount.getValue().signum() < 0) ? discount.getValue().negate().toStringFormatted("0.00") : discount.getValue().toStringFormatted("0.00")),
                        convertPl(sDiscount),
                        convertPl(descriptionLine));
            }
        }
        else {
            if (barcodeLine.length() != 0) {
                sSale = String.format("",
                        isStorno ? 0 : lineNo,0, 0,
                        sNamePos, barcodeLine, quantity.toStringFormattedNoTrailingZeros(3), vatLetter(vatRate),
                        unitPrice2.toStringFormatted("0.00"), itemValue.toStringFormatted("0.00"),
                        discount.getValue().toStringFormatted("0.00"), "");
            }
            else {
                sSale = String.format("", isStorno? 0 : lineNo,  0, 0,
                        ((descriptionLine.length() > 0) ? 1 : 0),
                        sNamePos, quantity.toStringFormattedNoTrailingZeros(3), vatLetter(vatRate),
                        unitPrice2.toStringFormatted("0.00"), itemValue.toStringFormatted("0.00"),
                        convertPl(descriptionLine));
            }
        }
        // lineNo advances for every item, storno included, before the checksum is added.
        lineNo++;
        sSale = calculateChecksum(sSale);

        // Without a running fsThread, the item is sent and checked right away with a 4000 timeout.
        // Otherwise it is queued with the item name for the thread to send.
        if (fsThread == null) {
            sendAndCheckENQ(sSale);
        }
        else {
            fsThread.addRecItem(new TFSRecItem(TFSRecItem.EFSType.fs_RecItem, sSale, recName));
        }

        // The driver's totals always use calculateItemValue, whatever the line discount setting.
        // Storno subtracts both the value and its discount.
        if (isStorno) {
            total = total.subtract(calculateItemValue(quantity, unitPrice, discount, getRecItemRoundupMethod()));
            totalDiscount = totalDiscount.subtract(discountValue);
        }
        else {
            total = total.add(calculateItemValue(quantity, unitPrice, discount, getRecItemRoundupMethod()));
            totalDiscount = totalDiscount.add(discountValue);
        }

    }

    // Wydruk pojedynczej pozycji opakowania zwrotnego na paragonie.
    @Override
    protected void localPrintRecPackage(int packType, int packCount, INumber quantity, INumber packValue ) throws EFiscalPrinterException {
        // The package value is price times quantity rounded to 2, so 0.50 x 3 = 1.50. The command
        // is sent with a 4000 timeout, or queued as fs_RecPackage, labelled with its number, while
        // fsThread runs.
        INumber sum = packValue.multiply(quantity).round(2);
        String pack = calculateChecksum(String.format("", packType, sum.toStringFormatted("0.00"),
                packCount, quantity.toStringFormatted("0.00")));

        if (fsThread == null) {
            sendAndCheck(pack, 4000);
        }
        else
            fsThread.addRecItem(new TFSRecItem(TFSRecItem.EFSType.fs_RecPackage, pack, "Opakowanie nr " + packCount));

    }

    // Wysylanie pozycji paragonu do drukarki
    protected void sendAndCheckENQ(String msg) throws EFiscalPrinterException {
        // Item commands use sendAndCheck with a 4000 timeout.
        sendAndCheck(msg, 4000);
    }

    @Override
    public void fsThreadStart() {
        // When enabled, each call creates and starts a new thread. Otherwise fsThread is null, and
        // items are sent and checked one by one.
        if (cfgUseFsThread) {
            fsThread = new TFSThread(this);
            fsThread.start();
        }
        else
            fsThread = null;
    }

    @Override
    public void fsThreadJoin() throws EFiscalPrinterException {
        // Waits for the thread to finish, then clears it, so items sent afterwards go directly
        // until fsThreadStart runs again.
        if (fsThread != null) {
            fsThread.join();
            fsThread = null;
        }
    }

}
