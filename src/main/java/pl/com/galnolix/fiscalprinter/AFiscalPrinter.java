/*
 * Supplies the shared state and default behaviour for fiscal printer drivers: the serial port,
 * journal, device configuration, critical section and message listener. Operations a driver does
 * not override fail with a not-supported exception, and storno of an advance reuses that same
 * rejection. Nested TFPStatus is a mutable status record that a driver fills field by field,
 * setting the matching is* flag for each value it reads. TFPTotalizer packages per-rate sums
 * derived from netto and brutto. Drivers must implement convertPl and vatLetter.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.matrixprinter.IMatrixFormat;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Wspolna podstawa sterownikow drukarek fiskalnych: port, dziennik zdarzen, sekcja krytyczna,
 * odbiorca komunikatow i wynik odczytu stanu drukarki.
 */
public abstract class AFiscalPrinter implements IFiscalPrinter {

    /** Rodzaj obcinacza papieru. */
    public enum PRINTER_CUTTER {DISABLED, FULL, PARTIAL}

    protected final ISerialPort port;
    protected final IEventJournal locEventJournal;
    protected final ISIngleSectionConfigParams deviceConfig;
    /**
     * Stays null until setCriticalSection is called, so drivers reading it must allow for null.
     */
    protected ICriticalSection locCriticalSection = null;
    /**
     * Starts as a no-op lambda so drivers can call showErrorMessage without null checks.
     */
    protected IFiscalPrinterErrorMessageListener errorMessageListener = (message, isShown) -> { };

    protected AFiscalPrinter(ISIngleSectionConfigParams deviceConfig, ISIngleSectionConfigParams presConfig, IEventJournal eventJournal, ISerialPort serialPort) {
        this.deviceConfig = deviceConfig;
        this.locEventJournal = eventJournal;
        this.port = serialPort;
    }

    @Override
    public void setFiscalPrinterErrorMessageListener(IFiscalPrinterErrorMessageListener value) {
        // Passing null restores the no-op listener instead of storing null, so the field never
        // holds null.
        errorMessageListener = value != null ? value : (message, isShown) -> { };
    }

    @Override
    public void setCriticalSection(ICriticalSection criticalSection) {
        locCriticalSection = criticalSection;
    }

    /** Zaliczki nie sa obslugiwane, jesli sterownik nie poda wlasnej obslugi. */
    @Override
    public void printRecAdvance(IFPTransactionId transactionId, boolean paymentIn, String name, IFPVatRate vatRate, INumber amount, INumber price)
            throws EFiscalPrinterException {
        // The error description carries OPERATION_NOT_POSSIBLE, code 0 and the method name. This
        // lets callers tell an unsupported call apart from a device fault.
        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Funkcja_nieobslugiwana"),
                new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, "printRecAdvance"));
    }

    @Override
    public void stornoRecAdvance(IFPTransactionId transactionId, boolean paymentIn, String name, IFPVatRate vatRate, INumber amount, INumber price)
            throws EFiscalPrinterException {
        // By default storno is rejected through printRecAdvance. A driver that overrides only
        // printRecAdvance will receive storno calls there with identical arguments.
        printRecAdvance(transactionId, paymentIn, name, vatRate, amount, price);
    }

    /**
     * Does nothing by default; the port is not closed here.
     */
    @Override
    public void dispose() {
    }

    /** Wydruk wg szablonu nie jest obslugiwany, jesli sterownik nie poda wlasnego. */
    @Override
    public void printDocument(IMatrixFormat format, IDocumentPrintData data) throws EDocumentPrintingException {
        // Throws the document-printing exception type rather than EFiscalPrinterException, with
        // the same unsupported-function message.
        throw new EDocumentPrintingException(Messages.getInstance().getString("TFiscalPrinterThermal102.Funkcja_nieobslugiwana"));
    }

    /** Tekst w kodowaniu polskich liter drukarki. */
    protected abstract String convertPl(String text);

    /** Litera stawki VAT w drukarce. */
    protected abstract char vatLetter(IFPVatRate rate) throws EFiscalPrinterException;

    /** Suma w jednej stawce VAT. */
    static class TFPTotalizer implements IFPTotalizer {
        private final IFPVatRate vatRate;
        private final INumber brutto;
        private final INumber vat;

        TFPTotalizer(INumber rate, boolean taxFree, char letter, INumber netto, INumber brutto) {
            // An anonymous IFPVatRate captures the given letter, rate value and tax-free flag.
            this.vatRate = new IFPVatRate() {
                public char getLetter() {return letter;}
                public INumber getValue() {return rate;}
                public boolean isTaxFree() {return taxFree;}
            };
            this.brutto = brutto;
            // VAT is derived as brutto minus netto: brutto 123.00 and netto 100.00 give vat 23.00.
            this.vat = brutto.subtract(netto);
        }

        public IFPVatRate getVatRate() {return vatRate;}
        public INumber getTotalBrutto() {return brutto;}
        public INumber getTotalVat() {return vat;}
    }

    /** Stan drukarki wypelniany przez sterownik; flagi is* mowia, ktore pola odczytano. */
    public static class TFPStatus implements IFPStatus {
        /**
         * The driver writes these public counters directly. Each one is meaningful only when its
         * matching is* flag is true.
         */
        public int receiptCount, invoiceCount, printsCount, reportCount, ramClearCount;
        public boolean isReceiptCount, isInvoiceCount, isPrintsCount, isReportCount, isRAMClearCount;
        public boolean isTotalizers, isTotalizersFV, isCash, isUniqueNumber, isVersionInfo, isWorkMode;
        /**
         * Defaults for fields that were not read are zero cash, empty strings and TRAINING work
         * mode.
         */
        public INumber cash = TNumbersFactory.ZERO;
        public String uniqueNumber = "", firmwareVersion = "";
        public FPWorkMode workMode = FPWorkMode.TRAINING;
        /**
         * Lengths are fixed at construction to the number of active PTU rates. Slots stay null
         * until they are set.
         */
        private final IFPTotalizer[] totalizers, totalizersFV;
        private final String deviceType;

        /** ptuCount - liczba aktywnych stawek PTU (rozmiar tablic sum). */
        public TFPStatus(int ptuCount, String deviceType) {
            // A ptuCount of 0 gives empty arrays; a negative value throws
            // NegativeArraySizeException.
            this.totalizers = new IFPTotalizer[ptuCount];
            this.totalizersFV = new IFPTotalizer[ptuCount];
            this.deviceType = deviceType;
        }

        /**
         * The index must be below ptuCount, otherwise ArrayIndexOutOfBoundsException is thrown.
         * Setting isTotalizers is left to the caller.
         */
        public void setTotalizer(int i, INumber rate, boolean taxFree, char letter, INumber netto, INumber brutto) {
            totalizers[i] = new TFPTotalizer(rate, taxFree, letter, netto, brutto);
        }

        /**
         * Fills totalizersFV the same way. isTotalizersFV is likewise set by the caller.
         */
        public void setTotalizerFV(int i, INumber rate, boolean taxFree, char letter, INumber netto, INumber brutto) {
            totalizersFV[i] = new TFPTotalizer(rate, taxFree, letter, netto, brutto);
        }

        public boolean isReceiptCount() {return isReceiptCount;}
        public int getReceiptCount() {return receiptCount;}
        /**
         * Finished-receipt queries reuse the receipt counter and its flag; there is no separate
         * field.
         */
        public boolean isReceiptFinishedCount() {return isReceiptCount;}
        public int getReceiptFinishedCount() {return receiptCount;}
        public boolean isInvoiceCount() {return isInvoiceCount;}
        public int getInvoiceCount() {return invoiceCount;}
        public boolean isReportCount() {return isReportCount;}
        public int getReportCount() {return reportCount;}
        public boolean isTotalizers() {return isTotalizers;}
        /**
         * Returns the internal array itself, so callers see later setTotalizer changes.
         */
        public IFPTotalizer[] getTotalizers() {return totalizers;}
        public boolean isTotalizersFV() {return isTotalizersFV;}
        public IFPTotalizer[] getTotalizersFV() {return totalizersFV;}
        public boolean isCash() {return isCash;}
        public INumber getCash() {return cash;}
        public boolean isWorkMode() {return isWorkMode;}
        public FPWorkMode getWorkMode() {return workMode;}
        public boolean isRAMClearCount() {return isRAMClearCount;}
        public int getRAMClearCount() {return ramClearCount;}
        public boolean isUniqueNumber() {return isUniqueNumber;}
        public String getUniqueNumber() {return uniqueNumber;}
        public boolean isVersionInfo() {return isVersionInfo;}
        /**
         * deviceType is always the constructor value and has no is* flag of its own.
         */
        public String getDeviceType() {return deviceType;}
        public String getFirmwareVersion() {return firmwareVersion;}
        public int getPrintsCount() {return printsCount;}
        /**
         * Reports the isPrintsCount flag that goes with getPrintsCount.
         */
        public boolean isPrintstCount() {return isPrintsCount;}
    }
}
