package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Sterownik do drukarek fiskalnych Novitus K17.
 */
public class TFiscalPrinterNovitusK17 extends TFiscalPrinterNovitusDelio403 implements IFiscalPrinter, ICustomerDisplay, IMatrixPrinter {

    protected static final int MAX_LINE_LEN = 42;       // Maksymalna dlugosc linii wydruku

    private final boolean cfgUseFsThread;               // Czy sterownik ma korzystac z watku FS
    boolean printQR = false;                            // Flaga obslugi drukowania kodu QR na paragonie
    protected String QRCode;                            // Zawartosc kodu QR
    protected String invoiceShopAccount;
    protected String invoiceComment;
    
    boolean isInitialize = false;                       // Czy drukarka zostala zainicjalizowana
    protected TFSThread fsThread = null;                // Watek FS

    private int dspPosX = 0;                            // Aktualna pozycja kursora na wyswietlaczu klienta
    private int dspPosY = 0;
    private String dspLines[] = new String[4];          // Zawartosc wyswietlacza klienta
    private boolean dspLinesInverted[] = new boolean[4];  // Czy kolejne linie wyswietlacza sa wyswietlane w trybie inwersji
    private final int DSP_ROWS = 4;                     // Wymiary wyswietlacza (wiersze, kolumny)
    private final int DSP_COLS = 21;
    
    // ----------------------------------------------------------------------------
    // Konstruktory
    // ----------------------------------------------------------------------------
    TFiscalPrinterNovitusK17(ISIngleSectionConfigParams deviceConfig, ISIngleSectionConfigParams presConfig, IEventJournal eventJournal, ISerialPort serialPort) throws EFiscalPrinterException {
        super(deviceConfig, presConfig, eventJournal, serialPort);
        // Runs after super, so the K17-specific key overrides whatever the parent read into this
        // field.
        cfgFiscalOnLineByPrinter = deviceConfig.readParamAsBooleanWithDefault("FiscalOnLineByPrinterK17", true);
        
        cfgUseFsThread = deviceConfig.readParamAsBooleanWithDefault("UseFsThread", true);
        printQR = deviceConfig.readParamAsBooleanWithDefault("PrintQR", false);
        QRCode = deviceConfig.readParamAsStringWithDefault("QRCode", "");
    }
    
    // ----------------------------------------------------------------------------
    // Destruktor
    // ----------------------------------------------------------------------------
    @Override
    protected void finalize() {
    }

    @Override
    public void initialize() {
        // All later calls are no-ops, including the periodic one from openConnection.
        if(!isInitialize) {
            // Ustawienia domyslne
            try {super.initialize();} catch(EFiscalPrinterException ex){locEventJournal.logEvent(Level.WARNING, "Błąd podczas inicjalizacji drukarki", ex);}

            // Standard protokolu komunikacyjnego
            try{sendOnly(calculateChecksum(String.format("%cP1^c5\r%d\r", 27, 1)));} catch(Exception e){locEventJournal.logEvent(Level.WARNING, "Błąd inicjalizacji protokołu komunikacyjnego", e);}
            // sendOnly does not wait for a reply, so the pause spaces out consecutive commands.
            TTools.sleep(150);

            // Parametry obcinacza
            try {
                int cutterType = 0;
                // Any other cutter setting keeps the value 0.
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
                dspLines[i] = "                      ";
            }

            // Set even if some steps above failed and were only logged.
            isInitialize = true;
        }
    }

    // ----------------------------------------------------------------------------
    // Obliczenie sumy kontrolnej dla wysylanego lub otrzymywanego pakietu
    // ----------------------------------------------------------------------------
    @Override
    protected String calculateChecksum(String packet) {
        byte[] buffer = TTools.strLSBBytes(packet);
        int check = 0xFFFF;

        for (int i=2; (i<buffer.length); i++) {
            // Summation skips the first two bytes (ESC and the command letter). Shift is
            // (170+i-2)%9, so i=2 gives 8, i=3 gives 0, then 1..8 cyclically. A byte shifted by at
            // most 8 stays within 16 bits.
            check ^= (0xFF&buffer[i])<<(0xAA+i-2)%9;
        }

        // Appends four uppercase hex digits, then ESC and a backslash. For example, a check of
        // 0x1A3 becomes "01A3".
        return String.format("%s%04X%c\\", packet, check&0xFFFF, 27);
    }
    // ----------------------------------------------------------------------------
    // Automatyczne otwarcie polaczenia z drukarka
    // ----------------------------------------------------------------------------
    @Override
    protected void openConnection() throws EFiscalPrinterException {
        // An already active port is reused, and the resume and periodic-init steps below are
        // skipped.
        if (port.isActive()) {
            return;
        }
        try {
            // Names containing ':' are opened without serial line settings. All other names get
            // 9600 8N1.
            if (cfgPortName.contains(":")) {
                port.open(cfgPortName);
            } else {
                port.open(cfgPortName, ISerialPort.ESpeed.BR__9600,
                        ISerialPort.EDataBits.DATABITS_8, ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_NONE);
            }
            port.setRTS(true);
            port.setDTR(true);
            // Timeout in milliseconds for port reads.
            port.setTimeout(5000);
        } catch (ESerialPortException ex) {
            throw new EFiscalPrinterException(
                    Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_otwarcia_portu_komunikacyjnego"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }
        
        // Wznowienie transakcji, jesli paragon nie zostal jeszcze otwarty
        if (isInTransaction() && openedReceiptId==null) {
            // Resumes a transaction that is still pending when no receipt id has been recorded
            // yet.
            sendOnly(calculateChecksum(String.format("%cP0$e",27)));
        }
        // Co okreslony czas wysylamy inicjalizacje drukarki, dlatego
        // zapamietujemy czas ostatniej inicjalizacji.
        long currentTime = System.currentTimeMillis();
        // Co 10 minut inicjalizacja
        if (currentTime - 10L*60L*1000L > lastInitTime) {
            // Updated before initialize() so a failing init is not retried on every open.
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
        int flagsRetry = 0;
        final int flagsRetryCnt = 10;
        boolean errorShown = false;     // Czy pokazano komunikat o bledzie
        openConnection();
        long startTime = System.currentTimeMillis();
        try {
            while (true) {
                byte dleByte;
                debugIt("PC:", "<DLE>", 1);
                port.put((byte) 16, true);          // DLE
                // XON bytes (17) are flow control and are not status, so they are skipped until a
                // status byte or a timeout.
                while ((dleByte=port.get())==17) {  // pomijamy XON
                }
                // Brak odpowiedzi - drukarka nie odpowiada
                if (port.bytesReceived() == 0) {
                    debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"), 0);
                    throw new EFiscalPrinterException(
                            Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"),
                            getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
                }
                // FLAGI
                boolean errorFlag = (dleByte&1) != 0;
                boolean peBatteryFlag = (dleByte&2) != 0;
                boolean onLineFlag = (dleByte&4) != 0;
                debugIt("DF:", String.format("%s (ONL=%b, PE/AKK=%b, ERR=%b)",Integer.toString(dleByte,2),onLineFlag,peBatteryFlag,errorFlag),0);
                // Obslugujemy priorytety...
                if (errorFlag) {
                    // Resetting the takeover timeout keeps the critical section held while waiting
                    // on the printer.
                    if (locCriticalSection!=null)
                        locCriticalSection.resetTakeoverTimeout();
                    // Ponawiamy odczyt DLE, az blad zniknie lub skonczy sie limit prob
                    debugIt("PC:", Messages.getInstance().getString("TFiscalPrinterThermal102.(ponowie_odczyt_DLE_z_powodu_ERRtrue)"), 0);
                    TTools.sleep(300);
                    // ERR gives up after 10 retries at 300 ms, roughly 3 s. The paper/battery and
                    // offline branches have no limit and loop until the state clears.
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
                    // The unlock prompt appears only after 3 s offline, so short offline states
                    // stay silent.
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
            throw new EFiscalPrinterException(
                    Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
        }
        // True tells the caller an error window was shown during this check.
        return errorShown;
    }
    // ----------------------------------------------------------------------------

    @Override
    protected String sendAndReceive(String outPacket) throws EFiscalPrinterException {
        // Ponawiamy wysylanie pakietu az do otrzymania odpowiedzi; po bledzie
        // sprawdzamy stan drukarki przez DLE
        while (true) {
            sendOnly(outPacket);
            try {
                return receivePacket();
            } catch (EFiscalPrinterException ex) {
                checkDLE();
            }
        }
    }
}
