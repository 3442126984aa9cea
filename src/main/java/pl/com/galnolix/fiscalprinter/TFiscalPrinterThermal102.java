/*
 * Base driver that speaks the Thermal command set over a serial or TCP port and implements the
 * fiscal printer interface on top of it. Every command takes the same path: a format string builds
 * the body, calculateChecksum appends the checksum and the ESC '\' terminator, and sendAndCheck
 * sends it. sendAndCheck then waits in checkDLE until the printer is online, reads the ENQ byte
 * and, on failure, asks for the error number. Receipt state (open id, running total, line number,
 * packages) lives in fields cleared by resetReceipt and is meaningful only between
 * beginFiscalReceipt and endFiscalReceipt or cancelReceipt. The methods share these fields and the
 * port without any locking, so calls on one instance must come one at a time.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.pcl.confirmation.EConfirmationException;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationAddNewCardPrintData;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixFormat;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixFormatSection;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.ETransportOrderException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Sterownik drukarek w protokole Posnet Thermal (ramka ESC P parametry; litery dane CHK ESC \).
 * <ul>
 * <li>DLE - bajt stanu: bit0 ERR, bit1 PE (papier/akumulator), bit2 ONL.</li>
 * <li>ENQ - bajt stanu: bit0 TRF (ostatnia transakcja poprawna), bit1 PAR (otwarta transakcja),
 * bit2 CMD (ostatni rozkaz wykonany), bit3 FSK (tryb fiskalny).</li>
 * <li>Suma kontrolna: XOR bajtow po "ESC P", dwie cyfry hex.</li>
 * <li>Odpowiedzi drukarki: #n - numer bledu, #c - zegar, #s - stan i sumy.</li>
 * </ul>
 * Klasy pochodne (Novitus, Epson, Innova) zmieniaja rozkazy zakonczenia, platnosci i wydrukow.
 */
public abstract class TFiscalPrinterThermal102 extends AFiscalPrinter {

    /**
     * ASCII escape. Every command here starts with ESC 'P', and every frame ends with ESC '\'.
     */
    protected static final char ESC = 27;

    /** Identyfikator otwartego dokumentu. */
    public static class TTransactionId implements IFPTransactionId {
        public final String systemNo;
        public final boolean simulateMode;

        /** mode: 0 - drukowanie, 1 - symulacja (nic nie jest wysylane do drukarki). */
        public TTransactionId(String systemNo, int mode) {
            this.systemNo = systemNo;
            // Any mode other than 1 means real printing. For a simulation id, printRecItem,
            // stornoRecItem, the package methods and endFiscalReceipt return before checking the
            // id or sending anything.
            this.simulateMode = mode == 1;
        }
    }

    /** Opis bledu drukarki o danym numerze. */
    public interface ISuplementaryMessage {
        /** Czy numer bledu ma wlasny opis. */
        boolean consumed();

        String getMessage();
    }

    /** Opakowania zwrotne paragonu (sprzedane albo zwrocone). */
    protected static class TPackages {
        /**
         * Sum and count change together, only through add and clear.
         */
        private INumber sum = TNumbersFactory.ZERO;
        private int count = 0;

        /**
         * Adds a value that the caller has already rounded. The count rises for every call,
         * including negative values. localPrintRecPackage uses the count as the package number, so
         * the first package is 1.
         */
        void add(INumber value) {sum = sum.add(value); count++;}
        public boolean isEmpty() {return count == 0;}
        public INumber sum() {return sum;}
        public int count() {return count;}
        void clear() {sum = TNumbersFactory.ZERO; count = 0;}
    }

    /** Ostatnio odczytany stan drukarki (#s). */
    protected static class TThermalStatus {
        /**
         * Seven slots for rate letters A to G. A rate of 101 marks an unused slot and 100 a
         * tax-free one; getPrinterStatus and sendVatRates rely on this.
         */
        public INumber[] ptu = new INumber[7], brutto = new INumber[7], bruttoFV = new INumber[7];
        public int lastErrorNo, fiscalMode, workMode, transactionFlag, ramResetCounter;
        /**
         * fvNum and printNum start at -1, while the other counters start at 0; clear() restores
         * the same values.
         */
        public int lastRecordingPy, lastRecordingPm, lastRecordingPd, parNum, fvNum = -1, printNum = -1;
        public INumber totalCash = TNumbersFactory.ZERO;
        public String serialNo = "";

        /**
         * readStatus calls this before every parse. If parsing fails halfway, the fields set
         * before the failure keep their new values and the rest keep these defaults.
         */
        public void clear() {
            for (int i = 0; i < 7; i++) {
                // Uses 101 rather than zero, so a slot that was never read is not mistaken for a
                // 0% rate.
                ptu[i] = TNumbersFactory.createNumber(101);
                brutto[i] = TNumbersFactory.ZERO;
                bruttoFV[i] = TNumbersFactory.ZERO;
            }
            lastErrorNo = fiscalMode = workMode = transactionFlag = ramResetCounter = parNum = 0;
            fvNum = printNum = -1;
            totalCash = TNumbersFactory.ZERO;
            serialNo = "";
        }
    }

    // konfiguracja
    protected final String cfgPortName;
    /**
     * Not final, unlike most other settings, so subclasses can change it after construction.
     */
    protected AFiscalPrinter.PRINTER_CUTTER cfgPrinterCutter;
    protected boolean cfgFiscalOnLineByPrinter;
    protected final boolean cfgPrintLineDiscount;
    protected final String cfgAdditionalLine;
    protected final boolean cfgPrintBarcodeSystemNo;
    protected final boolean cfgIsVatInvoiceSignature;
    protected final boolean cfgPrintTransactionsOnSPReport;
    protected final boolean cfgOrderNumberLimit;
    protected final String cfgCashierShiftReportType;
    protected final ECashierNameFormat cfgCashierNameFormat;
    /**
     * Read by correctPrinterClock; a subclass may change it after construction.
     */
    protected boolean autoCorrectPrinterClock;

    // stan sterownika
    protected long lastInitTime = 0;
    /**
     * throwBadReceiptId compares this by reference, so only the exact object returned by
     * beginFiscalReceipt is accepted. Null means no receipt is open.
     */
    protected IFPTransactionId openedReceiptId = null;
    /**
     * operator is set when a receipt begins, operatorLogOn by operatorLogOn; both only record who
     * is working.
     */
    protected IFPOperator operator = null, operatorLogOn = null;
    /**
     * ecrNumber holds the cashierName given to beginFiscalReceipt and is printed, cut to 8
     * characters, in the receipt-closing command.
     */
    protected String ecrNumber = "", ecrNumberLogOn = null;
    protected String shopNumber = "";
    /**
     * Running sums over the item lines of the open receipt. Storno lines subtract.
     * endFiscalReceipt sends total as the receipt sum.
     */
    protected INumber total = TNumbersFactory.ZERO, totalDiscount = TNumbersFactory.ZERO;
    /**
     * Starts at 1 for each receipt and rises after every item line, storno included.
     */
    protected int lineNo = 1;
    protected final TPackages packagesSold = new TPackages(), packagesReturned = new TPackages();
    protected IFPAirlineTicketInfo airTicketInfo = null;
    /**
     * A single object, refilled in place by every readStatus.
     */
    protected final TThermalStatus status = new TThermalStatus();
    /**
     * Template printing state: printDocument sets the copy name and the footer section, and
     * replaceDynamicFields reads the copy name for {copy}.
     */
    protected String currentCopyName = "";
    protected IMatrixFormatSection secPageFooter = null;
    /**
     * Set by replaceSeqences for the line just processed and read by printDocument when it sends
     * that line.
     */
    protected boolean paramBold = false;

    protected TFiscalPrinterThermal102(ISIngleSectionConfigParams deviceConfig, ISIngleSectionConfigParams presConfig, IEventJournal eventJournal, ISerialPort serialPort) throws EFiscalPrinterException {
        super(deviceConfig, presConfig, eventJournal, serialPort);
        // A name containing ':' is later opened as host:port instead of a serial port.
        cfgPortName = deviceConfig.readParamAsStringWithDefault("PortName", "COM1");
        try {
            // Both enum settings are parsed in one try. PrinterCutter is upper-cased first, but
            // CashierNameFormat must match a constant name exactly, such as cnFullName. An unknown
            // value stops construction with EFiscalPrinterException.
            cfgPrinterCutter = AFiscalPrinter.PRINTER_CUTTER.valueOf(deviceConfig.readParamAsStringWithDefault("PrinterCutter", "DISABLED").toUpperCase());
            cfgCashierNameFormat = ECashierNameFormat.valueOf(deviceConfig.readParamAsStringWithDefault("CashierNameFormat", "cnFullName"));
        } catch (IllegalArgumentException ex) {
            throw new EFiscalPrinterException("Nieprawidlowa konfiguracja drukarki: " + ex.getMessage(), ex);
        }
        cfgFiscalOnLineByPrinter = deviceConfig.readParamAsBooleanWithDefault("FiscalOnLineByPrinter", false);
        cfgPrintLineDiscount = deviceConfig.readParamAsBooleanWithDefault("PrintLineDiscount", false);
        cfgAdditionalLine = deviceConfig.readParamAsStringWithDefault("AdditionalLine", "NONE");
        cfgPrintBarcodeSystemNo = deviceConfig.readParamAsBooleanWithDefault("PrintBarcodeSystemNo", false);
        cfgIsVatInvoiceSignature = deviceConfig.readParamAsBooleanWithDefault("VatInvoiceSignature", false);
        cfgPrintTransactionsOnSPReport = deviceConfig.readParamAsBooleanWithDefault("PrintTransactionsOnSPReport", false);
        cfgOrderNumberLimit = deviceConfig.readParamAsBooleanWithDefault("OrderNumberLimit", false);
        cfgCashierShiftReportType = deviceConfig.readParamAsStringWithDefault("CashierShiftReportType", "NORMAL");
        autoCorrectPrinterClock = deviceConfig.readParamAsBooleanWithDefault("AutoCorrectPrinterClock", false);
        // Fills the status slots with their defaults, so status fields hold values even before the
        // first printer read.
        status.clear();
    }

    // ----------------------------------------------------------------------------
    // Transmisja
    // ----------------------------------------------------------------------------

    /** Ramka z suma kontrolna: XOR bajtow od trzeciego (po ESC P), dwie cyfry hex, ESC \. */
    protected String calculateChecksum(String packet) {
        // The XOR starts at 0xFF and covers every byte from index 2, so ESC and 'P' are left out.
        // Example: for ESC 'P' '0' the result is 0xFF ^ 0x30 = 0xCF, and the frame ends with "CF",
        // ESC, '\'.
        int chk = 0xFF;
        byte[] b = TTools.strLSBBytes(packet);
        for (int i = 2; i < b.length; i++) {
            chk ^= (b[i] & 0xFF);
        }
        // %02X always gives two upper-case hex digits, so 0x0A is written "0A". stripChecksum
        // depends on this fixed width.
        return String.format("%s%02X%c\\", packet, chk & 0xFF, ESC);
    }

    /** Otwiera port (9600 8N1 lub TCP dla "host:port"), gdy jest zamkniety. */
    protected void openConnection() throws EFiscalPrinterException {
        // Every send and state read calls this first. The port therefore opens on first use and
        // stays open until closeConnection or dispose.
        if (port.isActive()) {
            return;
        }
        try {
            // A name containing a colon is passed whole to the one-argument open used for TCP. Any
            // other name opens as a serial port at 9600 baud, 8 data bits, no parity and 1 stop
            // bit.
            if (cfgPortName.contains(":")) {
                port.open(cfgPortName);
            } else {
                port.open(cfgPortName, ISerialPort.ESpeed.BR__9600, ISerialPort.EDataBits.DATABITS_8,
                        ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_NONE);
            }
            // The 5000 ms timeout is set after either kind of open. It bounds each single port
            // read in readStateByte and receivePacket.
            port.setTimeout(5000);
        } catch (ESerialPortException ex) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_otwarcia_portu_komunikacyjnego"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }
    }

    @Override
    public void closeConnection() {
        port.close();
    }

    /** Odczyt jednego bajtu stanu po wyslaniu ctrl (DLE/ENQ); pomija XON. */
    protected byte readStateByte(byte ctrl) throws EFiscalPrinterException {
        try {
            // Sends the one control byte, DLE (16) or ENQ (5); the printer answers with a single
            // status byte.
            port.put(ctrl, true);
            byte b;
            // XON bytes (17) are read and dropped until some other byte arrives.
            while ((b = port.get()) == 17) {
            }
            // A timed-out read is recognised by bytesReceived() being zero after get, not by an
            // exception.
            if (port.bytesReceived() == 0) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"),
                        getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
            }
            return b;
        } catch (ESerialPortException ex) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
        }
    }

    /** Sprawdzenie stanu DLE: czeka az drukarka bedzie ONLINE bez bledu; true - pokazano komunikat. */
    protected boolean checkDLE() throws EFiscalPrinterException {
        return checkDLE(5000);
    }

    /** Jak checkDLE(), najwyzej timeout ms. */
    protected boolean checkDLE(int timeout) throws EFiscalPrinterException {
        openConnection();
        boolean shown = false;
        // The deadline is computed once, so polling, including the 300 ms pauses, stops soon after
        // timeout milliseconds.
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            byte b = readStateByte((byte) 16);
            // Ready means ONL (bit 2) set with ERR and PE (bits 0 and 1) clear. A byte of 4
            // returns at once; 5 or 6 keeps polling.
            if ((b & 4) != 0 && (b & 3) == 0) {
                return shown;
            }
            // The deadline is tested only after a byte that was not ready, so a printer that
            // becomes ready on the last poll still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_od_dluzszego_czasu_zglasza_blad_(DLE/ERRtrue)"),
                        getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
            }
            // While the paper or battery bit stays set, the message is shown again on every poll.
            // The method then returns true once the printer recovers.
            if ((b & 2) != 0) {
                shown = true;
                errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterThermal102.SPRAWDZ_PAPIER_LUB_BATERIE_AKUMULATOROW"), true);
            }
            TTools.sleep(300);
        }
    }

    /** Wyslanie pakietu bez czekania na odpowiedz. */
    protected void sendOnly(String packet) throws EFiscalPrinterException {
        openConnection();
        try {
            // Logged before writing, so the journal shows the packet even when the write fails.
            debugIt("PC:", packet, 1);
            port.write(packet, true);
        } catch (ESerialPortException ex) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
        }
    }

    /** Odbior pakietu "ESC P ... ESC \"; zwraca tresc po "ESC P" (z suma kontrolna, bez ESC \). */
    protected String receivePacket() throws EFiscalPrinterException {
        StringBuilder sb = new StringBuilder();
        try {
            // esc records whether the previous byte was ESC. ESC bytes are never appended, so an
            // ESC followed by anything other than '\' simply disappears.
            boolean esc = false;
            while (true) {
                byte b = port.get();
                if (port.bytesReceived() == 0) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"),
                            getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
                }
                // Only ESC immediately followed by '\' ends the frame. A backslash after any other
                // byte is kept as data.
                if (esc && b == '\\') {
                    break;
                }
                esc = b == ESC;
                if (!esc) {
                    sb.append((char) (b & 0xFF));
                }
            }
        } catch (ESerialPortException ex) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
        }
        String s = sb.toString();
        // Everything up to and including the first 'P' is removed. A received ESC 'P' "1#C…"
        // becomes "1#C…"; with no 'P' at all the whole text is returned.
        int p = s.indexOf('P');
        s = p >= 0 ? s.substring(p + 1) : s;
        debugIt("DF:", s, 0);
        return s;
    }

    /** Tresc odpowiedzi bez sumy kontrolnej (dlugosc sumy jak w calculateChecksum tego sterownika). */
    protected String stripChecksum(String res) {
        // The checksum width is measured as calculateChecksum("") minus the two-character ESC '\'
        // terminator. Here that is "FF" plus the terminator, 4 - 2 = 2 characters. A reply shorter
        // than that gives an empty string instead of an exception.
        int n = calculateChecksum("").length() - 2;
        return res.substring(0, Math.max(0, res.length() - n));
    }

    /** Wyslanie pakietu i odbior odpowiedzi. */
    protected String sendAndReceive(String outPacket) throws EFiscalPrinterException {
        // Runs no DLE or ENQ check. It is used for queries whose reply carries the data itself.
        sendOnly(outPacket);
        return receivePacket();
    }

    /** Czy drukarka ma otwarta transakcje (bit PAR odpowiedzi na ENQ). */
    @Override
    public boolean isInTransaction() throws EFiscalPrinterException {
        openConnection();
        // Sends ENQ (5) and tests bit 1, PAR. For example, a reply of 0x0B has bits 0, 1 and 3 set
        // and means a transaction is open.
        return (readStateByte((byte) 5) & 2) != 0;
    }

    /** Numer bledu ostatniego rozkazu (#n). */
    protected int readErrorNo() throws EFiscalPrinterException {
        String res = stripChecksum(sendAndReceive(calculateChecksum(ESC + "P0#n")));
        // The text after "#E" is used when present. The number is the first word ending at ';',
        // '/', CR or ESC, and text that does not parse gives -1.
        int p = res.indexOf("#E");
        return TTools.parseInt(TTools.selectWord(p >= 0 ? res.substring(p + 2) : res, 0, ";/\r" + ESC), -1);
    }

    /** Rozkaz i kontrola wykonania z domyslnym czasem oczekiwania. */
    protected void sendAndCheck(String packet) throws EFiscalPrinterException {
        sendAndCheck(packet, 5000);
    }

    /**
     * Rozkaz i kontrola wykonania (bit CMD po ENQ). Bledy 0/2/4 (transmisja, parametry) powoduja
     * jedno ponowienie; inny blad anuluje transakcje i konczy sie wyjatkiem.
     */
    protected void sendAndCheck(String packet, int timeout) throws EFiscalPrinterException {
        // Keeps the last error number read, so two failures with error 2 end in an exception
        // reporting 2.
        int errorNo = 0;
        // At most two attempts. The second resends the exact same framed packet.
        for (int retry = 0; retry < 2; retry++) {
            sendOnly(packet);
            checkDLE(timeout);
            // Bit 2 of the ENQ byte (CMD) set means the command was executed. Success returns
            // without asking for an error number.
            if ((readStateByte((byte) 5) & 4) != 0) {
                return;
            }
            errorNo = readErrorNo();
            // Errors 0, 2 and 4 allow the second attempt. Any other number, including -1 for an
            // unreadable reply, stops at once.
            if (errorNo != 0 && errorNo != 2 && errorNo != 4) {
                break;
            }
        }
        // Reached after the last failed attempt or a stopping error. throwPrinterError cancels an
        // open printer transaction before throwing.
        throwPrinterError(errorNo);
    }

    /** Rozkaz i kontrola wykonania, bez ponawiania. */
    protected void sendAndCheckOnlyOnce(String packet) throws EFiscalPrinterException {
        sendOnly(packet);
        checkDLE();
        // Same checks as one pass of sendAndCheck with the default 5 s DLE wait. Every failure is
        // thrown at once, errors 0, 2 and 4 included.
        if ((readStateByte((byte) 5) & 4) == 0) {
            throwPrinterError(readErrorNo());
        }
    }

    /** Raport dobowy trwa dlugo: kontrola DLE czeka do 60 s. */
    protected void sendAndCheckDailyReport(String packet) throws EFiscalPrinterException {
        sendAndCheck(packet, 60000);
    }

    private void throwPrinterError(int errorNo) throws EFiscalPrinterException {
        // Reads ENQ again, so a communication failure at this point surfaces as its own exception
        // instead of the printer error.
        if (isInTransaction()) {
            try {
                // The cancel is sent without checking its result, and any error from it is
                // swallowed, so errorNo is still the one reported.
                sendOnly(calculateChecksum(ESC + "P0$e"));      // anulowanie transakcji
                checkDLE();
            } catch (EFiscalPrinterException ex) {
            }
            // Local receipt state is cleared only when the printer reported an open transaction.
            resetReceipt();
            openedReceiptId = null;
        }
        ISuplementaryMessage msg = getSuplementaryMessage(errorNo);
        // errorNo 0 means the command failed without a printer error number and is reported as
        // IO_ERROR. Any other value, -1 included, is reported as TRANSACTION_ERROR.
        throw new EFiscalPrinterException(msg.consumed() ? msg.getMessage() : Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"),
                getErrorDescription(errorNo == 0 ? EFiscalPrinterException.FPErrorType.IO_ERROR : EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorNo));
    }

    /** Opisy bledow drukarki (klasy pochodne podaja wlasne). */
    protected ISuplementaryMessage getSuplementaryMessage(int errNo) {
        // The base version never consumes a number, so the texts fall back to the generic message
        // and "Blad drukarki nr" followed by the number.
        return new ISuplementaryMessage() {
            public boolean consumed() {return false;}
            public String getMessage() {return "";}
        };
    }

    protected EFiscalPrinterException.IFPErrorDescription getErrorDescription(EFiscalPrinterException.FPErrorType type, int errNo) {
        ISuplementaryMessage msg = getSuplementaryMessage(errNo);
        // For example, errNo 5 with the base messages gives the description "Blad drukarki nr 5".
        return new TFPErrorDescription(type, errNo, msg.consumed() ? msg.getMessage() : ("Blad drukarki nr " + errNo));
    }

    protected void debugIt(String fnName, String msg, int type) {
        debugIt(fnName, msg, type, true);
    }

    protected void debugIt(String fnName, String msg, int type, boolean nl) {
        if (locEventJournal != null) {
            // ESC is written as '^' so journal lines stay readable. String.valueOf turns a null
            // message into "null" rather than failing.
            locEventJournal.logEvent(Level.FINEST, fnName + " " + String.valueOf(msg).replace(ESC, '^'));
        }
    }

    /** Polskie litery w kodowaniu drukarki (bez ogonkow). */
    protected String convertPl(String s) {
        // Null becomes an empty string, so optional texts can be passed in directly.
        return TTools.convertPl(s == null ? "" : s, TTools.PlCharSet.UTF8, TTools.PlCharSet.ASCII);
    }

    // ----------------------------------------------------------------------------
    // Paragon
    // ----------------------------------------------------------------------------

    protected void throwBadReceiptId(IFPTransactionId id) throws EFiscalPrinterException {
        // Compares references. An equal but different TTransactionId is rejected, and so is every
        // id once end or cancel has set openedReceiptId to null.
        if (id == null || id != openedReceiptId) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Nieprawidlowy_identyfikator_paragonu"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, 0));
        }
    }

    /**
     * Clears only per-receipt sums, counters and ticket data. Operator, ecrNumber and
     * openedReceiptId stay as they are, so callers clear the id themselves.
     */
    protected void resetReceipt() {
        total = TNumbersFactory.ZERO;
        totalDiscount = TNumbersFactory.ZERO;
        lineNo = 1;
        packagesSold.clear();
        packagesReturned.clear();
        airTicketInfo = null;
    }

    @Override
    public IFPTransactionId beginFiscalReceipt(IFPOperator operator, String cashierName, String posName, boolean isInvoice,
            IFPAirlineTicketInfo airlineTicketInfo, String customerNip) throws EFiscalPrinterException {
        // A transaction still open on the printer is cancelled first, without checking the cancel,
        // so the open command below can succeed.
        if (isInTransaction()) {
            sendOnly(calculateChecksum(ESC + "P0$e"));
        }
        resetReceipt();
        this.operator = operator;
        // A null cashier name is stored as empty; endFiscalReceipt prints it.
        this.ecrNumber = cashierName == null ? "" : cashierName;
        this.airTicketInfo = airlineTicketInfo;
        // $h opens the receipt. openedReceiptId is replaced only after the printer has accepted
        // it.
        sendAndCheck(calculateChecksum(ESC + "P0$h"));
        // posName becomes the system number, and mode 0 means real printing.
        openedReceiptId = new TTransactionId(posName, 0);
        return openedReceiptId;
    }

    /**
     * Tells callers the percentage discount is applied to the line value. calculateItemValue
     * treats every method other than DISCOUNT_IN_PRICE this way.
     */
    @Override
    public FPRecItemRoundupMethod getRecItemRoundupMethod() {
        return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_1;
    }

    /** Wartosc pozycji po rabacie (2 miejsca). */
    protected INumber calculateItemValue(INumber amount, INumber price, IFPDiscount discount, FPRecItemRoundupMethod method) {
        // The undiscounted line value is rounded to 2 places first. For example, 7 x 1.17 = 8.19.
        INumber value = amount.multiply(price).round(2);
        // A null discount, type NONE or a zero discount returns that rounded value unchanged.
        if (discount == null || discount.getType() == FPDiscountType.NONE || discount.getValue().isZero()) {
            return value;
        }
        if (discount.getType() == FPDiscountType.VALUE) {
            // A value discount is subtracted from the line value: 8.19 - 0.50 = 7.69.
            return value.subtract(discount.getValue()).round(2);
        }
        // A percentage becomes a factor with 6 decimal places: 10% gives 1 - 0.1 = 0.9.
        INumber factor = TNumbersFactory.ONE.subtract(discount.getValue().divideStd(TNumbersFactory.HUNDRED, 6));
        if (method == FPRecItemRoundupMethod.DISCOUNT_IN_PRICE) {
            // The discount is applied to the price first: 1.17 x 0.9 = 1.053, rounded to 1.05,
            // then x 7 = 7.35.
            return amount.multiply(price.multiply(factor).round(2)).round(2);
        }
        // The discount is applied to the whole value: 8.19 x 0.9 = 7.371, rounded to 7.37, which
        // differs from the price-first result of 7.35.
        return value.multiply(factor).round(2);
    }

    /** Litera stawki VAT (stawka zwolniona - ostatnia litera wg drukarki). */
    protected char vatLetter(IFPVatRate vatRate) {
        // Returns the rate's own letter unchanged, so a TFPVatRate sends '?'.
        return vatRate.getLetter();
    }

    /** Nazwa towaru: polskie litery, dlugosc min..max. */
    protected String formatItemName(String name, IFPVatRate vatRate, int min, int max, char pad) {
        // The name is trimmed and converted before TTools.strMinMax fits it between min and max. A
        // null name becomes empty first.
        return TTools.strMinMax(convertPl(name == null ? "" : name.trim()), min, max, pad);
    }

    protected String formatCashierName(IFPOperator op) {
        if (op == null) {
            return "";
        }
        // cnFullName and any other value join first and family name with a space and trim the
        // result.
        switch (cfgCashierNameFormat) {
            case cnIdentifier: return op.getName();
            case cnDbId: return op.getDbLocalId();
            case cnDbExternalId: return op.getDbExternalId();
            default: return (op.getFirstName() + " " + op.getFamilyName()).trim();
        }
    }

    /** Kod kreskowy numeru systemowego: numer kasy i numer systemowy (same cyfry), 8 + 12 znakow. */
    protected String createBarCode(String systemNo, String ecrNo, String shopNo, String date) {
        // Only the digits of systemNo are kept. Only ecrNo is reduced to digits; shopNo is put in
        // front of it unchanged. That prefix is fitted to at most 8 characters with '0' padding,
        // and the system digits follow, so system number "A0042" contributes "0042".
        String digits = (systemNo == null ? "" : systemNo).replaceAll("[^0-9]", "");
        return TTools.strMinMax((shopNo == null ? "" : shopNo) + (ecrNo == null ? "" : ecrNo).replaceAll("[^0-9]", ""), 0, 8, '0') + digits;
    }

    @Override
    public void printRecItem(IFPTransactionId transactionId, String name, String code, IFPVatRate vatRate, INumber amount, INumber price,
            IFPDiscount discount, String[] descriptions, String unitName, boolean isStokazPrice) throws EFiscalPrinterException {
        // A simulation id returns before any check or command. A null id goes on to be rejected by
        // throwBadReceiptId.
        if (transactionId != null && ((TTransactionId) transactionId).simulateMode) {
            return;
        }
        // Null descriptions become an array of five nulls, and the item code is also passed as the
        // barcode.
        localPrintRecItem(transactionId, name, code, vatRate, amount, price, discount, false,
                descriptions == null ? new String[5] : descriptions, code);
    }

    @Override
    public void stornoRecItem(IFPTransactionId transactionId, String name, String code, IFPVatRate vatRate, INumber amount, INumber price,
            IFPDiscount discount) throws EFiscalPrinterException {
        if (transactionId != null && ((TTransactionId) transactionId).simulateMode) {
            return;
        }
        // Takes the sale path with isStorno set, so it uses the same value calculation and
        // subtracts the result from the totals.
        localPrintRecItem(transactionId, name, code, vatRate, amount, price, discount, true, new String[5], code);
    }

    /** Pozycja paragonu: ESC P nr;rabat $l nazwa CR ilosc CR ptu/cena/brutto/[rabat/]. */
    protected void localPrintRecItem(IFPTransactionId transactionId, String recName, String recCode, IFPVatRate vatRate, INumber quantity,
            INumber unitPrice, IFPDiscount discount, boolean isStorno, String addLines[], String barcode) throws EFiscalPrinterException {
        throwBadReceiptId(transactionId);
        // The value is calculated with this driver's own rounding method, whatever the caller
        // uses.
        INumber value = calculateItemValue(quantity, unitPrice, discount, getRecItemRoundupMethod());
        INumber disc = quantity.multiply(unitPrice).round(2).subtract(value);
        // Storno lines are sent with number 0 instead of lineNo. The discount flag is 1 only for a
        // non-zero discount, and then the discount amount with its own '/' follows the value.
        // Quantity keeps up to 3 decimals without trailing zeros; prices use 2.
        sendAndCheck(calculateChecksum(String.format("%cP%d;%d$l%s\r%s\r%c/%s/%s/%s", ESC, isStorno ? 0 : lineNo,
                disc.isZero() ? 0 : 1, formatItemName(recName, vatRate, 1, 40, ' '), quantity.toStringFormattedNoTrailingZeros(3),
                vatLetter(vatRate), unitPrice.toStringFormatted("0.00"), value.toStringFormatted("0.00"),
                disc.isZero() ? "" : disc.toStringFormatted("0.00") + "/")));
        lineNo++;
        // A storno subtracts the same computed value, so a matching sale and storno leave total
        // unchanged. The discount is the undiscounted value minus the discounted one, e.g. 8.19 -
        // 7.37 = 0.82.
        total = isStorno ? total.subtract(value) : total.add(value);
        totalDiscount = isStorno ? totalDiscount.subtract(disc) : totalDiscount.add(disc);
    }

    @Override
    public void printRecPackage(IFPTransactionId transactionId, String name, INumber amount, INumber price, IFPDiscount discount) throws EFiscalPrinterException {
        if (transactionId != null && ((TTransactionId) transactionId).simulateMode) {
            return;
        }
        throwBadReceiptId(transactionId);
        // The value is added before the command is sent, so count() is already this package's
        // number.
        packagesSold.add(amount.multiply(price).round(2));
        // Type 0 marks a sold package, type 1 a returned one.
        localPrintRecPackage(0, packagesSold.count(), amount, price);
    }

    @Override
    public void stornoRecPackage(IFPTransactionId transactionId, String name, INumber amount, INumber price) throws EFiscalPrinterException {
        if (transactionId != null && ((TTransactionId) transactionId).simulateMode) {
            return;
        }
        throwBadReceiptId(transactionId);
        packagesReturned.add(amount.multiply(price).round(2));
        localPrintRecPackage(1, packagesReturned.count(), amount, price);
    }

    /** Opakowanie: ESC P typ;nr $k wartosc/ilosc/ (0 - sprzedane, 1 - zwrocone). */
    protected void localPrintRecPackage(int packType, int packCount, INumber quantity, INumber packValue) throws EFiscalPrinterException {
        // Sends price times quantity rounded to 2 places, then the quantity with 2 decimals. For
        // example, 2 packages at 0.50 give "1.00/2.00/".
        sendAndCheck(calculateChecksum(String.format("%cP%d;%d$k%s/%s/", ESC, packType, packCount,
                packValue.multiply(quantity).round(2).toStringFormatted("0.00"), quantity.toStringFormatted("0.00"))));
    }

    @Override
    public void printAddItemDiscount(IFPTransactionId transactionId, IFPItemDiscount[] discounts, boolean isPercent, boolean isFirstLine)
            throws EFiscalPrinterException {
        throw notSupported();
    }

    @Override
    public boolean checkRecItem(String name, IFPVatRate vatRate) throws EFiscalPrinterException {
        // A local check only; nothing is sent. The name must not be blank after trimming, and the
        // rate must not be null.
        return name != null && !name.trim().isEmpty() && vatRate != null;
    }

    /**
     * Nothing is sent; this driver has no subtotal command.
     */
    @Override
    public void printSubTotal() throws EFiscalPrinterException {
    }

    /** Zakonczenie paragonu: ESC P 1;0 $e kod CR wplata/total/ (Thermal). */
    @Override
    public IReceiptFiscalReturn endFiscalReceipt(IFPTransactionId transactionId, INumber paid, IFPDiscount discounts, IFPPayment[] payments,
            IFPTransactionExtInfo[] extInfos) throws EFiscalPrinterException {
        // A simulation id ends with an empty result and leaves the driver state as it was.
        if (transactionId != null && ((TTransactionId) transactionId).simulateMode) {
            return TFiscalPrinterFactory.createReceiptFiscalReturn();
        }
        throwBadReceiptId(transactionId);
        // Cash is the sum of getCash() over default-currency payments only. A default payment with
        // cash 20 and a foreign one with cash 5 send 20.00.
        INumber cash = TNumbersFactory.ZERO;
        for (IFPPayment p : payments) {
            if (p.isDefaultCurrency()) {
                cash = cash.add(p.getCash());
            }
        }
        // Customer id lines go before the closing command; the other extra lines follow it.
        sendCustomerID(extInfos);
        // The closing command carries the cashier name cut to 8 characters, the cash given and the
        // accumulated total, both with 2 decimals.
        sendEndTransaction(String.format("%cP1;0$e%s\r%s/%s/", ESC, TTools.strMax(ecrNumber, 8),
                cash.toStringFormatted("0.00"), total.toStringFormatted("0.00")));
        sendAdditionalLines(extInfos);
        // Local state is reset and the id cleared only after every command has been accepted.
        resetReceipt();
        openedReceiptId = null;
        return TFiscalPrinterFactory.createReceiptFiscalReturn();
    }

    /** Rozkaz konczacy transakcje (suma kontrolna dodawana tutaj). */
    protected void sendEndTransaction(String command) throws EFiscalPrinterException {
        sendAndCheck(calculateChecksum(command));
        // After a successful close the PAR bit must be clear. If the printer still reports a
        // transaction, a TRANSACTION_ERROR is thrown.
        if (isInTransaction()) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, 0));
        }
    }

    /** Identyfikator klienta (NIP) jako linia stopki paragonu. */
    protected void sendCustomerID(IFPTransactionExtInfo[] extInfos) throws EFiscalPrinterException {
        if (extInfos == null) {
            return;
        }
        for (IFPTransactionExtInfo e : extInfos) {
            // Every NIP entry is sent, not just the first, each converted and cut to 20
            // characters.
            if (e.getType() == IFPTransactionExtInfo.FPTransactionExtInfoType.NIP_NUMBER) {
                sendAndCheck(calculateChecksum(String.format("%cP0$z%s\r", ESC, TTools.strMax(convertPl(e.getInfo()), 20))));
            }
        }
    }

    /** Dodatkowe linie stopki po paragonie (informacje inne niz NIP). */
    protected void sendAdditionalLines(IFPTransactionExtInfo[] extInfos) throws EFiscalPrinterException {
        if (extInfos == null) {
            return;
        }
        for (IFPTransactionExtInfo e : extInfos) {
            // Skips NIP entries and null or empty texts. The bold, centre and inverse flags become
            // 0/1 parameters and the text is cut to 40 characters; a TFPTransactionExtInfo always
            // sends 0;0;0.
            if (e.getType() != IFPTransactionExtInfo.FPTransactionExtInfoType.NIP_NUMBER && e.getInfo() != null && !e.getInfo().isEmpty()) {
                sendAndCheck(calculateChecksum(String.format("%cP%d;%d;%d$z%s\r", ESC, e.isInfoBold() ? 1 : 0, e.isInfoCenter() ? 1 : 0,
                        e.isInfoInwers() ? 1 : 0, TTools.strMax(convertPl(e.getInfo()), 40))));
            }
        }
    }

    /** Dane biletu lotniczego jako linie stopki. */
    protected void sendAirTicketInfo(IFPAirlineTicketInfo info) throws EFiscalPrinterException {
        // Sends one footer line per flight leg as "FROM-TO flight ticket", with no Polish
        // conversion or length cut.
        for (IFPAirlineTicketInfo.IFPAirlineTicketFlightLeg leg : info.getFlightLegs()) {
            sendAndCheck(calculateChecksum(String.format("%cP0;0;0$z%s-%s %s %s\r", ESC, leg.getStartingAirportCode(),
                    leg.getDestinationAirportCode(), leg.getFlightNo(), leg.getTicketNo())));
        }
    }

    @Override
    public void cancelReceipt() throws EFiscalPrinterException {
        // Unlike beginFiscalReceipt, the cancel is checked here. A refused cancel therefore throws
        // before this method's own reset runs.
        if (isInTransaction()) {
            sendAndCheck(calculateChecksum(ESC + "P0$e"));
        }
        resetReceipt();
        openedReceiptId = null;
    }

    // ----------------------------------------------------------------------------
    // Raporty, kasa, zegar
    // ----------------------------------------------------------------------------

    @Override
    public void printDailyReport(IFPTotalizer[] totalizers, IFPOperator op, String password) throws EFiscalPrinterException {
        // The report date comes from the printer's own clock, at the cost of one extra #c round
        // trip.
        IDateTime now = getDeviceDateTime();
        // The year is sent as its offset from 2000, the password cut to 8 characters and the
        // cashier name to 17. The DLE wait lasts up to 60 s.
        sendAndCheckDailyReport(calculateChecksum(String.format("%cP1;%d;%d;%d#r%s\r%s\r", ESC, now.getYear() % 2000, now.getMonth(),
                now.getDay(), TTools.strMax(password, 8), TTools.strMax(convertPl(formatCashierName(op)), 17))));
    }

    @Override
    public void printPeriodicReport(IDateTime from, IDateTime to, FPPeriodicReportType reportType) throws EFiscalPrinterException {
        // FULL and MONTHLY_FULL send 0 as the last parameter; every other report type sends 1.
        sendAndCheckDailyReport(calculateChecksum(String.format("%cP%d;%d;%d;%d;%d;%d;%d#o", ESC, from.getYear() % 2000, from.getMonth(),
                from.getDay(), to.getYear() % 2000, to.getMonth(), to.getDay(), reportType == FPPeriodicReportType.FULL
                        || reportType == FPPeriodicReportType.MONTHLY_FULL ? 0 : 1)));
    }

    @Override
    public void printPeriodicReportByNumbers(int fromNumber, int toNumber, FPPeriodicReportType reportType) throws EFiscalPrinterException {
        throw notSupported();
    }

    @Override
    public void printCustomReport(IFPCustomShiftReportDef def) throws EFiscalPrinterException {
        throw notSupported();
    }

    @Override
    public void printCashStatusReport(IFPCustomShiftReportDef def) throws EFiscalPrinterException {
        // Delegates to printCustomReport, so here it also throws notSupported, and overriding
        // printCustomReport changes both.
        printCustomReport(def);
    }

    @Override
    public void printCashierReport(IFPCashierShiftReportDef def) throws EFiscalPrinterException {
        throw notSupported();
    }

    @Override
    public void printTotalCash() throws EFiscalPrinterException {
        throw notSupported();
    }

    @Override
    public void cashIn(IFPOperator operator, String cashierName, INumber amount, String paymentName, String paymentInfo) throws EFiscalPrinterException {
        // The single-amount variants wrap the amount as one default-currency payment, so all four
        // entry points end in cashInOut.
        cashInOut(true, operator, cashierName, paymentName, paymentInfo, new IFPCurrencyPayment[] {defaultCurrency(amount)});
    }

    @Override
    public void cashIn(IFPOperator operator, String cashierName, String posName, String receiptNumber, IFPCurrencyPayment[] currencyPayments)
            throws EFiscalPrinterException {
        cashInOut(true, operator, cashierName, posName, receiptNumber, currencyPayments);
    }

    @Override
    public void cashOut(IFPOperator operator, String cashierName, INumber amount, String paymentType, String paymentInfo) throws EFiscalPrinterException {
        cashInOut(false, operator, cashierName, paymentType, paymentInfo, new IFPCurrencyPayment[] {defaultCurrency(amount)});
    }

    @Override
    public void cashOut(IFPOperator operator, String cashierName, String posName, String receiptNumber, IFPCurrencyPayment[] currencyPayments)
            throws EFiscalPrinterException {
        cashInOut(false, operator, cashierName, posName, receiptNumber, currencyPayments);
    }

    /**
     * Rate ONE, the same amount for both values, empty names and code, and always the default
     * currency.
     */
    private static IFPCurrencyPayment defaultCurrency(INumber amount) {
        return new IFPCurrencyPayment() {
            public String getName() {return "";}
            public String getNameAbbrev() {return "";}
            public String getCode() {return "";}
            public INumber getValue() {return amount;}
            public INumber getValueInDefaultCurrency() {return amount;}
            public boolean isDefault() {return true;}
            public INumber getRate() {return TNumbersFactory.ONE;}
        };
    }

    /** Wplata (#i) / wyplata (#d) gotowki w walucie domyslnej. */
    protected void cashInOut(boolean cashIn, IFPOperator operator, String till, String client, String comment, IFPCurrencyPayment[] payments)
            throws EFiscalPrinterException {
        // Sends one command per default-currency payment and silently skips every other payment.
        for (IFPCurrencyPayment p : payments) {
            if (p.isDefault()) {
                // abs() means only #i or #d sets the direction. An amount of -15 sent as cash out
                // gives "#d15.00/".
                sendAndCheck(calculateChecksum(String.format("%cP0#%c%s/", ESC, cashIn ? 'i' : 'd', p.getValue().abs().toStringFormatted("0.00"))));
            }
        }
    }

    /** Odczyt zegara (#c); odpowiedz "1#C rr;mm;dd;gg;mm;ss". */
    @Override
    public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
        String res = stripChecksum(sendAndReceive(calculateChecksum(ESC + "P0#c")));
        // The fields after "#C" are used when present; otherwise the whole reply is parsed.
        int p = res.indexOf("#C");
        String d = p >= 0 ? res.substring(p + 2) : res;
        IDateTime dt = TDateTimeFactory.createDateTime();
        try {
            // The two-digit year is offset by 2000, and the seconds field ends at ';' or '/'. Any
            // exception during parsing becomes EFiscalPrinterException carrying the raw text.
            dt.setDate(2000 + Integer.parseInt(TTools.selectWord(d, 0, ";")), Integer.parseInt(TTools.selectWord(d, 1, ";")),
                    Integer.parseInt(TTools.selectWord(d, 2, ";")));
            dt.setTime(Integer.parseInt(TTools.selectWord(d, 3, ";")), Integer.parseInt(TTools.selectWord(d, 4, ";")),
                    Integer.parseInt(TTools.selectWord(d, 5, ";/")));
        } catch (Exception ex) {
            throw new EFiscalPrinterException("Nieprawidlowa odpowiedz zegara drukarki: " + d, ex);
        }
        return dt;
    }

    /** Ustawienie zegara ($c). */
    @Override
    public void setDeviceDateTime(IDateTime dt) throws EFiscalPrinterException {
        // Uses the same field order as the read: year as offset from 2000, month, day, hour,
        // minute, second.
        sendAndCheck(calculateChecksum(String.format("%cP%d;%d;%d;%d;%d;%d$c", ESC, dt.getYear() % 2000, dt.getMonth(), dt.getDay(),
                dt.getHour(), dt.getMinute(), dt.getSecond())));
    }

    /** Korekta zegara drukarki do czasu komputera, gdy roznica przekracza minute (force - bez wzgledu na konfiguracje). */
    protected void correctPrinterClock(boolean force) throws EFiscalPrinterException {
        if (!force && !autoCorrectPrinterClock) {
            return;
        }
        IDateTime now = TDateTimeFactory.createDateTime();
        // The absolute difference in milliseconds. Only a gap of more than 60000 ms, for example
        // 61 s, sets the printer clock to the computer time.
        long diff = Math.abs(getDeviceDateTime().getTime().getTime() - now.getTime().getTime());
        if (diff > 60000L) {
            setDeviceDateTime(now);
        }
    }

    // ----------------------------------------------------------------------------
    // Stan drukarki
    // ----------------------------------------------------------------------------

    /** Odczyt stanu (#s) do pola status. */
    protected void readStatus() throws EFiscalPrinterException {
        // Cleared first, so no value from an earlier read can survive into this one.
        status.clear();
        parseStatusReply(stripChecksum(sendAndReceive(calculateChecksum(ESC + "P0#s"))));
    }

    /**
     * Odpowiedz stanu (bez sumy kontrolnej): "bl;fisk;tryb;trans;ram;0;rr;mm;dd/ptu1/../ptu7/nrPar/brutto1/../brutto7/gotowka/nrUnikatowy".
     * Stawka 101 - nieuzywana, 100 - zwolniona.
     */
    protected void parseStatusReply(String res) throws EFiscalPrinterException {
        try {
            // The five leading integers are words 0 to 4 when both ';' and '/' separate words.
            // Non-digits are removed from the error number before parsing.
            status.lastErrorNo = Integer.parseInt(TTools.selectWord(res, 0, ";/").replaceAll("[^0-9]", ""));
            status.fiscalMode = Integer.parseInt(TTools.selectWord(res, 1, ";/"));
            status.workMode = Integer.parseInt(TTools.selectWord(res, 2, ";/"));
            status.transactionFlag = Integer.parseInt(TTools.selectWord(res, 3, ";/"));
            status.ramResetCounter = Integer.parseInt(TTools.selectWord(res, 4, ";/"));
            for (int i = 1; i <= 7; i++) {
                // With '/' alone as separator, word 0 is the whole ';' header, words 1 to 7 are
                // the rates, 8 is the receipt number and 9 to 15 are the gross totals, so slot i
                // reads words i and i+8.
                status.ptu[i - 1] = TNumbersFactory.createNumber(TTools.selectWord(res, i, "/"));
                status.brutto[i - 1] = TNumbersFactory.createNumber(TTools.selectWord(res, i + 8, "/"));
            }
            status.parNum = Integer.parseInt(TTools.selectWord(res, 8, "/"));
            // Cash and unique number are taken from the second-to-last and last words, counted
            // from the end, so any extra fields after the gross totals are skipped.
            int n = TTools.countWords(res, "/");
            status.totalCash = TNumbersFactory.createNumber(TTools.selectWord(res, n - 2, "/"));
            status.serialNo = TTools.selectWord(res, n - 1, "/");
        } catch (RuntimeException ex) {
            throw new EFiscalPrinterException("Nieprawidlowa odpowiedz stanu drukarki", ex);
        }
    }

    @Override
    public IFPStatus getPrinterStatus(int flags) throws EFiscalPrinterException {
        readStatus();
        // A rate of 101 marks an unused slot and 100 a tax-free slot, as parseStatusReply stores
        // them.
        INumber v100 = TNumbersFactory.HUNDRED, v101 = TNumbersFactory.createNumber(101);
        int ptuCount = 0;
        for (INumber p : status.ptu) {
            if (p.compareTo(v101) != 0) ptuCount++;
        }
        AFiscalPrinter.TFPStatus st = new AFiscalPrinter.TFPStatus(ptuCount, getClass().getSimpleName());
        // Each block is filled only when its flag bit is requested. The values of other blocks
        // stay as the new TFPStatus was constructed.
        if ((flags & STATUS_RQ_RECEIPT_NUMBER) != 0) {
            st.receiptCount = status.parNum;
            st.isReceiptCount = true;
        }
        if ((flags & STATUS_RQ_CASH) != 0) {
            st.cash = status.totalCash;
            st.isCash = true;
        }
        if ((flags & STATUS_RQ_TOTALIZERS) != 0) {
            int t = 0;
            // Unused slots are skipped without leaving gaps: t numbers only the used rates, while
            // the letter still comes from the slot. Slots A, B and D in use give totalizers 0, 1
            // and 2 with letters A, B and D.
            for (int i = 0; i < 7; i++) {
                if (status.ptu[i].compareTo(v101) == 0) continue;
                boolean free = status.ptu[i].compareTo(v100) == 0;
                INumber rate = free ? TNumbersFactory.ZERO : status.ptu[i];
                // Net is gross divided by (1 + rate/100), rounded to 2 places: 123.00 at 23 gives
                // 123 / 1.23 = 100.00. A tax-free slot uses rate 0, so net equals gross.
                INumber netto = status.brutto[i].divideStd(rate.divideStd(v100, 4).add(TNumbersFactory.ONE), 2);
                st.setTotalizer(t++, rate, free, (char) ('A' + i), netto, status.brutto[i]);
            }
            st.isTotalizers = true;
        }
        if ((flags & STATUS_RQ_SERVICEINFO) != 0) {
            st.ramClearCount = status.ramResetCounter;
            st.uniqueNumber = status.serialNo;
            // fiscalMode 1 is reported as FISCAL, and every other value as TRAINING.
            st.workMode = status.fiscalMode == 1 ? FPWorkMode.FISCAL : FPWorkMode.TRAINING;
            st.isRAMClearCount = st.isUniqueNumber = st.isVersionInfo = st.isWorkMode = true;
        }
        return st;
    }

    @Override
    public IFPDeviceVersion getDeviceVersion() throws EFiscalPrinterException {
        // Costs a full #s read; the serial number from that reply is reported as version data.
        readStatus();
        return new TFPDeviceVersion(getClass().getSimpleName(), status.serialNo);
    }

    /** Stawki VAT A..G ($p); null - nieuzywana (101), zwolniona - 100. */
    @Override
    public void sendVatRates(IFPVatRate[] newVatRates) throws EFiscalPrinterException {
        StringBuilder sb = new StringBuilder();
        // Each slot becomes one '/'-terminated value: null gives 101, tax free gives 100, and
        // anything else the rate with 2 decimals. For example, {23, null, tax free} sends
        // "3$p23.00/101/100/".
        for (IFPVatRate r : newVatRates) {
            sb.append(r == null ? "101" : r.isTaxFree() ? "100" : r.getValue().toStringFormatted("0.00")).append('/');
        }
        sendAndCheck(calculateChecksum(String.format("%cP%d$p%s", ESC, newVatRates.length, sb)));
    }

    // ----------------------------------------------------------------------------
    // Inne
    // ----------------------------------------------------------------------------

    /** Zapamietuje czas inicjalizacji, zeby openConnection() nie uruchomil jej ponownie w trakcie. */
    @Override
    public void initialize() throws EFiscalPrinterException {
        // Records the time and clears receipt state; the port is not touched.
        lastInitTime = System.currentTimeMillis();
        resetReceipt();
    }

    public void operatorLogOn(IFPOperator operator, String password) throws EFiscalPrinterException {
        // Log-on and log-off only update these two fields; nothing is sent to the printer.
        operatorLogOn = operator;
        ecrNumberLogOn = password;
    }

    public void operatorLogOff(IFPOperator operator, String password) throws EFiscalPrinterException {
        operatorLogOn = null;
        ecrNumberLogOn = null;
    }

    @Override
    public void paperFeed(int lines) throws EFiscalPrinterException {
        // The line count is the only parameter of #l.
        sendAndCheck(calculateChecksum(String.format("%cP%d#l", ESC, lines)));
    }

    @Override
    public void displayMessage(String text, boolean animacja) throws EFiscalPrinterException {
        // The text is converted and cut to 20 characters.
        sendAndCheck(calculateChecksum(String.format("%cP0$d%s\r", ESC, TTools.strMax(convertPl(text), 20))));
    }

    /** Otwarcie szuflady ($d). */
    @Override
    public void openDrawer() {
        try {
            // Sent without any DLE or ENQ check. A send error is only logged, so the method never
            // throws EFiscalPrinterException.
            sendOnly(calculateChecksum(ESC + "P1$d"));
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.WARNING, ex.getMessage(), ex);
        }
    }

    @Override
    public void dispose() {
        // Closes the port; a later command would reopen it through openConnection.
        closeConnection();
    }

    /**
     * Fixed capability answers. The 40-character widths below drive line splitting in
     * printDocument and in the card slips; bold card lines get 20.
     */
    @Override public boolean isDepositInFirstLineAllowed() {return true;}
    @Override public boolean isDepositReturnedInFirstLineAllowed() {return true;}
    @Override public boolean isZeroTotalizersAllowed() {return false;}
    @Override public boolean isCashCalculated() {return true;}
    @Override public boolean isDepositAsOnlyItemAllowed() {return true;}
    @Override public boolean isPackageFractionalQuantityAllowed() {return false;}
    @Override public boolean isAdditionalDiscountAllowed() {return false;}
    @Override public boolean isDiscountLinesCountLimited() {return false;}
    @Override public boolean isSpoofFiscalPrinter() {return false;}
    @Override public boolean isVatInvoiceSupported() {return false;}
    @Override public boolean isCouponPrinterAvailable() {return false;}
    @Override public int getMaxLinesCount() {return 255;}
    @Override public int getPrintDocumentLineSize() {return 40;}
    @Override public int getDocumentLineLenght() {return 40;}
    @Override public int getCardPaymentDocumentNormalLineLenght() {return 40;}
    @Override public int getCardPaymentDocumentBoldLineLenght() {return 20;}
    /**
     * No background thread: start and join do nothing.
     */
    @Override public void fsThreadStart() {}
    @Override public void fsThreadJoin() throws EFiscalPrinterException {}

    /** Funkcja, ktorej drukarka nie obsluguje. */
    protected EFiscalPrinterException notSupported() {
        // Returns the exception instead of throwing it, so callers write throw notSupported(), and
        // other exception types reuse its message.
        return new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Funkcja_nieobslugiwana"),
                getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
    }

    // ----------------------------------------------------------------------------
    // Wydruki niefiskalne: ESC P 0;id #g (start), ESC P id;typ;b;n;f;c;p $w tekst CR, ESC P 1;id #g (koniec)
    // ----------------------------------------------------------------------------

    protected void printExStart(int id, int type) throws EFiscalPrinterException {
        printExStart(id, type, 0);
    }

    protected void printExStart(int id, int type, int lines) throws EFiscalPrinterException {
        // Opens non-fiscal printout id of the given type, with an optional line count (0 by
        // default).
        sendAndCheck(calculateChecksum(String.format("%cP0;%d;%d;%d#g", ESC, id, type, lines)));
    }

    protected void printExLine(int id, int type, String text) throws EFiscalPrinterException {
        printExLine(id, type, text, false, false, 0, false, 0);
    }

    protected void printExLine(int id, int typeOfLine, String txt, boolean isBold, boolean isNegative, int font, boolean isCenter, int fontParam)
            throws EFiscalPrinterException {
        // Attributes are sent as numbers in a fixed order: bold, negative, font, centre, font
        // parameter. The text is converted but not cut, so callers must split or cut it to width
        // first.
        sendAndCheck(calculateChecksum(String.format("%cP%d;%d;%d;%d;%d;%d;%d$w%s\r", ESC, id, typeOfLine, isBold ? 1 : 0, isNegative ? 1 : 0,
                font, isCenter ? 1 : 0, fontParam, convertPl(txt))));
    }

    protected void printExEmptyLine(int id) throws EFiscalPrinterException {
        printExLine(id, 0, " ");
    }

    protected void printExStop(int id) throws EFiscalPrinterException {
        // Closes printout id; every printExStart needs a matching stop.
        sendAndCheck(calculateChecksum(String.format("%cP1;%d#g", ESC, id)));
    }

    /** Linia "nazwa ... wartosc" szerokosci width. */
    public String prepareLine(String name, String value, int width) {
        // The value is cut to width first, then the name is padded or cut to exactly the space
        // left, so the line is always width characters. For example, width 10 with "TID:" and
        // "1234" gives "TID:  1234".
        value = TTools.strMax(value, width);
        return convertPl(TTools.strMinMax(name, width - value.length(), width - value.length(), ' ') + value);
    }

    @Override
    public void printDocument(String[] docData, String qrCodeData) throws EFiscalPrinterException {
        // Printout id 200 is shared by every document method here.
        int id = 200, count = 0;
        printExStart(id, 1);
        for (String line : docData) {
            // Long lines are split into pieces of getDocumentLineLenght() (40); a null line prints
            // as an empty piece.
            for (String part : TTools.split(line == null ? "" : line, getDocumentLineLenght())) {
                if (++count > 990) {
                    printExStop(id);
                    printExStart(id, 1);
                    count = 1;
                }
                printExLine(id, 0, part);
            }
        }
        printExStop(id);
    }

    @Override
    public void printDocument(IFiscalPrinterProgressListener listener, TFPPrintLine[] docData) throws EFiscalPrinterException {
        int id = 200;
        printExStart(id, 1);
        for (TFPPrintLine l : docData) {
            // Cancellation is checked once per source line, not per piece. The printout is still
            // closed afterwards.
            if (listener != null && listener.isCanceled()) {
                break;
            }
            for (String part : TTools.split(l.getLine(), getDocumentLineLenght())) {
                // Format 1 is sent as a negative (inverse) line.
                printExLine(id, 0, part, l.isBold(), l.getFormat() == 1, l.getFont(), l.isCenter(), l.getFontParams());
            }
        }
        printExStop(id);
    }

    /** Wydruk wg szablonu: sekcje podstawowe, naglowek, linie i stopka tabeli, stopka strony. */
    @Override
    public void printDocument(IMatrixFormat format, IDocumentPrintData data) throws EDocumentPrintingException {
        int id = 200;
        try {
            // One printout covers every copy.
            printExStart(id, 1);
            for (String copy : format.getCopies()) {
                // The copy name feeds the {copy} field. The footer is reset for each copy, so a
                // footer from the previous copy is never reused.
                currentCopyName = copy;
                secPageFooter = null;
                for (IMatrixFormatSection s : format.getSections()) {
                    int rep = data.getSectionRepetitionY(s.getSectionName());
                    // Page footer sections are held back and printed after all other sections of
                    // the copy; with several, the last one wins.
                    if (s.getSectionType() == IMatrixFormatSection.ESectionType.PageFooter) {
                        secPageFooter = s;
                        continue;
                    }
                    // TableLine sections repeat rep times with row index j. Other sections print
                    // once, or not at all when rep is 0 or less.
                    for (int j = 0; j < (s.getSectionType() == IMatrixFormatSection.ESectionType.TableLine ? rep : Math.min(rep, 1)); j++) {
                        for (String line : s.getLines()) {
                            // Fields are replaced before sequences, and the line is cut to the
                            // document width. Java evaluates arguments left to right, so
                            // replaceSeqences sets paramBold before the next argument reads it.
                            printExLine(id, 0, TTools.strMax(replaceSeqences(replaceDynamicFields(line, s.getSectionName(),
                                    s.getSectionType() == IMatrixFormatSection.ESectionType.TableLine ? j : -1, data)), getDocumentLineLenght()),
                                    paramBold, false, 0, false, 0);
                        }
                    }
                }
                if (secPageFooter != null) {
                    for (String line : secPageFooter.getLines()) {
                        // Footer lines are not cut to width and are printed without bold.
                        printExLine(id, 0, replaceSeqences(replaceDynamicFields(line, secPageFooter.getSectionName(), -1, data)));
                    }
                }
            }
            printExStop(id);
        } catch (EFiscalPrinterException ex) {
            // Printer errors are rethrown as document printing errors, with the printer exception
            // kept as the cause.
            throw new EDocumentPrintingException("Błąd wydruku dokumentu niefiskalnego", ex);
        }
    }

    /**
     * Pola szablonu "{uf_Nazwa}" zastapione wartosciami z danych (rep &gt;= 0 - powtorzenie sekcji tabeli),
     * "{copy}" - nazwa kopii.
     */
    protected String replaceDynamicFields(String line, String sectionName, int rep, IDocumentPrintData data) throws EDocumentPrintingException {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < line.length()) {
            // Finds the next '{' and the first '}' after it. Without a complete pair, the rest of
            // the line is copied literally, so "Sum {x" stays as it is.
            int a = line.indexOf('{', i), b = a < 0 ? -1 : line.indexOf('}', a);
            if (a < 0 || b < 0) {
                sb.append(line.substring(i));
                break;
            }
            sb.append(line, i, a);
            String field = line.substring(a + 1, b);
            // rep >= 0 reads the repeated field for that row, with 0 as the third index; -1 reads
            // a plain section field. A null value prints as nothing, so "No {uf_Nr} {copy}"
            // becomes "No " plus the value, a space and the copy name.
            String v = field.equals("copy") ? currentCopyName
                    : rep >= 0 ? data.getFieldRepeatable(sectionName, rep, 0, field) : data.getField(sectionName, field);
            sb.append(v == null ? "" : v);
            i = b + 1;
        }
        return sb.toString();
    }

    /** Sekwencje sterujace linii: "\b" na poczatku wlacza pogrubienie dla tej linii. */
    protected String replaceSeqences(String line) {
        // A line starting with backslash and 'b' loses those two characters and sets paramBold, so
        // "\bTOTAL" prints "TOTAL" in bold. Any other line clears the flag.
        paramBold = line.startsWith("\\b");
        return paramBold ? line.substring(2) : line;
    }

    // ----------------------------------------------------------------------------
    // Wydruki kart platniczych
    // ----------------------------------------------------------------------------

    /** Wydruk potwierdzenia transakcji karta (typ - tytul wydruku). */
    protected void printCardSlip(String title, ICardPaymentPrinter.IEFTPrintableData d, boolean isCopy) throws ECardPaymentPrinterException {
        // Values are laid out with prepareLine at getCardPaymentDocumentNormalLineLenght() (40)
        // characters.
        int id = 200, w = getCardPaymentDocumentNormalLineLenght();
        try {
            printExStart(id, 1);
            printExLine(id, 0, title, true, false, 0, true, 0);
            printExLine(id, 0, prepareLine("TID:", d.getCardAcceptorTerminalIdentification(), w));
            printExLine(id, 0, prepareLine("MID:", d.getCardAcceptorIdentificationCodeMID(), w));
            printExLine(id, 0, prepareLine(d.getCardName(), d.getPrimaryAccountNumber_Receipt(), w));
            // The transaction amount is in hundredths: moveDecimalPoint(-2) turns 1250 into 12.50.
            printExLine(id, 0, prepareLine("KWOTA:", TNumbersFactory.createNumber(d.getAmountTransaction()).moveDecimalPoint(-2).toStringFormatted("0.00"), w));
            printExLine(id, 0, prepareLine("KOD AUT.:", d.getApprovalCode(), w));
            printExLine(id, 0, isCopy ? "KOPIA" : "ORYGINAL", false, false, 0, true, 0);
            printExStop(id);
        } catch (EFiscalPrinterException ex) {
            // Printer exceptions become card payment exceptions with the same message and cause.
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    /**
     * The slip types differ only in their title.
     */
    @Override public void printRTAS(ICardPaymentPrinter.IEFTPrintableData d, boolean c) throws ECardPaymentPrinterException {printCardSlip("SPRZEDAZ", d, c);}
    @Override public void printRTAP(ICardPaymentPrinter.IEFTPrintableData d, boolean c) throws ECardPaymentPrinterException {printCardSlip("SPRZEDAZ - PIN", d, c);}
    @Override public void printRTAN(ICardPaymentPrinter.IEFTPrintableData d, boolean c) throws ECardPaymentPrinterException {printCardSlip("SPRZEDAZ ODRZUCONA", d, c);}
    @Override public void printRTD(ICardPaymentPrinter.IEFTPrintableData d, boolean c) throws ECardPaymentPrinterException {printCardSlip("ODMOWA", d, c);}
    @Override public void printRTE(ICardPaymentPrinter.IEFTPrintableData d, boolean c) throws ECardPaymentPrinterException {printCardSlip("BLAD", d, c);}
    @Override public void printRTC(ICardPaymentPrinter.IEFTPrintableData d, boolean c) throws ECardPaymentPrinterException {printCardSlip("ANULOWANIE", d, c);}
    /**
     * The DCC variants print exactly the same slip as their non-DCC counterparts.
     */
    public void printRTASDCC(ICardPaymentPrinter.IEFTPrintableData d, boolean c) throws ECardPaymentPrinterException {printRTAS(d, c);}
    public void printRTAPDCC(ICardPaymentPrinter.IEFTPrintableData d, boolean c) throws ECardPaymentPrinterException {printRTAP(d, c);}
    public void printRTANDCC(ICardPaymentPrinter.IEFTPrintableData d, boolean c) throws ECardPaymentPrinterException {printRTAN(d, c);}

    /** Naglowek wydruku DCC: terminal i waluta. */
    protected void printEFTHeaderDCC(int id, ICardPaymentPrinter.IEFTPrintableData d, boolean duplicate) throws EFiscalPrinterException {
        printExLine(id, 0, prepareLine("TID:", d.getCardAcceptorTerminalIdentification(), getCardPaymentDocumentNormalLineLenght()));
        printExLine(id, 0, prepareLine("WALUTA:", d.getDCC_CurrencyShortcut(), getCardPaymentDocumentNormalLineLenght()));
    }

    /** Stopka wydruku DCC: kurs i oswiadczenie. */
    protected void printEFTFooterDCC(int id, ICardPaymentPrinter.IEFTPrintableData d, boolean duplicate) throws EFiscalPrinterException {
        // A missing conversion rate prints an empty value; a present one is printed with 4
        // decimals.
        printExLine(id, 0, prepareLine("KURS:", d.getDCC_ConversionRate() == null ? "" : d.getDCC_ConversionRate().toStringFormatted("0.0000"),
                getCardPaymentDocumentNormalLineLenght()));
        printExLine(id, 0, duplicate ? "KOPIA" : "ORYGINAL", false, false, 0, true, 0);
    }

    @Override
    public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData data, ICardPaymentPrinter.REPORT_MODE mode)
            throws ECardPaymentPrinterException {
        int id = 200, w = getCardPaymentDocumentNormalLineLenght();
        try {
            printExStart(id, 1);
            printExLine(id, 0, "ZAMKNIECIE DNIA", true, false, 0, true, 0);
            printExLine(id, 0, prepareLine("TID:", data.getTID(), w));
            // Counts go into the label and amounts into the value column, for example "SPRZEDAZ 3"
            // on the left and "12.50" on the right.
            printExLine(id, 0, prepareLine("SPRZEDAZ " + data.getSaleNumber(), data.getSaleAmount().toStringFormatted("0.00"), w));
            printExLine(id, 0, prepareLine("ZWROT " + data.getRefundNumber(), data.getRefundAmount().toStringFormatted("0.00"), w));
            printExStop(id);
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printCardPaymentDocument(String[] lines, String recordLine) throws ECardPaymentPrinterException {
        try {
            // Reuses the plain printDocument, including its 990-line split.
            printDocument(lines, recordLine);
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printCardPaymentDocument(TFPPrintLine[] lines) throws ECardPaymentPrinterException {
        try {
            // The cast selects the TFPPrintLine overload; a null listener means the printout
            // cannot be cancelled.
            printDocument((IFiscalPrinterProgressListener) null, lines);
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    /** Zwolnienie drukarki po transakcji karta: anulowanie otwartej transakcji, gdy zadano. */
    @Override
    public void freePrinter(boolean cancelTransaction, boolean powerOffPrinter, String errorCode) throws ECardPaymentPrinterException {
        try {
            // Only cancelTransaction leads to a printer call. cancelReceipt sends nothing when no
            // transaction is open, but always resets local state.
            if (cancelTransaction) {
                cancelReceipt();
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    // ----------------------------------------------------------------------------
    // Funkcje nieobslugiwane przez drukarke Thermal
    // ----------------------------------------------------------------------------

    @Override
    public void printBill(IBillPrintableData data, boolean isCopy) throws EPrepaidPrinterException {
        // Only the message of notSupported is carried over into the prepaid exception.
        throw new EPrepaidPrinterException(notSupported().getMessage());
    }

    @Override
    public void printPrepaid(IPrepaidPrintableData data, boolean isCopy) throws EPrepaidPrinterException {
        throw new EPrepaidPrinterException(notSupported().getMessage());
    }

    @Override
    public void printEVoucher(String[] lines, String userId) throws EPrepaidPrinterException {
        try {
            // userId is passed in the QR code data position of printDocument.
            printDocument(lines, userId);
        } catch (EFiscalPrinterException ex) {
            throw new EPrepaidPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printCoupon(ICouponsPmtCoupon coupon, String userId) throws ECouponsException {
        throw new ECouponsException(notSupported().getMessage());
    }

    @Override
    public void printKitchenDoc(IDocDisplay doc) throws EKitchenDocException {
        throw new EKitchenDocException(notSupported().getMessage(), null);
    }

    @Override
    public void printTransportOrder(IPropertyCustomerDef customer, String kitchenOrder, String driverName, boolean isPickup, boolean endOfShift)
            throws ETransportOrderException {
        throw new ETransportOrderException(notSupported().getMessage(), null);
    }

    @Override
    public void printOrderNumber(int orderNumber, String cashierName, String deskNumber) throws EOrderNumberException {
        throw new EOrderNumberException(notSupported().getMessage(), null);
    }

    @Override
    public void printConfirmation(IConfirmationAddNewCardPrintData data) throws EConfirmationException {
        throw new EConfirmationException(notSupported().getMessage(), null);
    }

    @Override
    public void infoPrintItems(IShopInfo shopInfo, IItemInfoPrinter.IItemPrintInfo[] items) throws EFiscalPrinterException {
        throw notSupported();
    }

    @Override
    public void printPreliminaryBill(IFPPreliminaryBill bill) throws EFiscalPrinterException {
        throw notSupported();
    }

    @Override
    public IFPTransactionId vatInvoiceBegin(IFPOperator operator, String ecrNumber, String systemNo, IShopInfo shopInfo, String invoiceNo,
            String paymentForm, IDateTime invoiceDate, IFPCustomer customer, IFPCustomer recipient, String comment) throws EFiscalPrinterException {
        throw notSupported();
    }

    @Override
    public void vatInvoicePrintItem(IFPTransactionId transactionId, String name, String code, IFPVatRate vatRate, INumber amount, INumber price,
            IFPDiscount discount, String[] descriptions, String unitName) throws EFiscalPrinterException {
        // Invoice items are printed as ordinary receipt items, with unitName forwarded and
        // isStokazPrice false.
        printRecItem(transactionId, name, code, vatRate, amount, price, discount, descriptions, unitName, false);
    }

    @Override
    public void vatInvoiceEnd(IFPTransactionId transactionId, INumber total, IFPDiscount discount, IFPPayment[] payments,
            IFPTransactionExtInfo[] extInfos) throws EFiscalPrinterException {
        // The invoice ends as an ordinary receipt, and the result of endFiscalReceipt is
        // discarded.
        endFiscalReceipt(transactionId, total, discount, payments, extInfos);
    }

    @Override
    public IReceiptFiscalReturn vatInvoice(IInvoiceData invoice, IFPPayment[] payments, boolean isDuplicate) throws EFiscalPrinterException {
        throw notSupported();
    }

    /** Wiersze nazwy i adresu nabywcy faktury, kazdy szerokosci lineWidth. */
    protected String formatVatCustomerName(String customer, String address, String cityAndZip, int lineWidth) {
        // Customer, address and city each start on a new line: each part is converted and
        // word-wrapped to lineWidth on its own. Null parts become empty.
        List<String> l = new ArrayList<String>();
        for (String s : new String[] {customer, address, cityAndZip}) {
            for (String w : TTools.wrapWordsToStrings(convertPl(s == null ? "" : s), lineWidth)) {
                l.add(w);
            }
        }
        // Lines are joined with CR, the same separator the commands above use between text fields.
        return String.join("\r", l);
    }
}
