/*
 * Builds fiscal printer objects from a configuration section. createDriver picks a driver class by
 * the "Type" key and instantiates it reflectively with a new port object from SerialPortFactory.
 * createFiscalPrinter then wraps that driver in TFiscalEventLogger. The class also defines the
 * monitoring operation ids and builds the result object that endFiscalReceipt returns.
 */
package pl.com.galnolix.fiscalprinter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.SerialPortFactory;

/**
 * Tworzy sterowniki drukarek fiskalnych. Rodzaj drukarki podaje klucz "Type" sekcji drukarki, port - klucz "PortName"
 * ("host:port" - polaczenie TCP). Sterownik jest opakowany w TFiscalEventLogger (dziennik i sekcja krytyczna).
 */
public class TFiscalPrinterFactory {

    /** Operacje drukarki fiskalnej raportowane do monitoringu (kategoria "FiscalPrinter"). */
    public static class TMonFiscalPrinterOperationTypes {
        /**
         * Ids run from 1 to 22 in alphabetical order of the names, each id used once. op passes
         * the name both as the operation key and as its label.
         */
        public static final IMonTypeDef beginFiscalReceipt = op(1, "beginFiscalReceipt");
        public static final IMonTypeDef cancelReceipt = op(2, "cancelReceipt");
        public static final IMonTypeDef cashIn = op(3, "cashIn");
        public static final IMonTypeDef cashOut = op(4, "cashOut");
        public static final IMonTypeDef displayMessage = op(5, "displayMessage");
        public static final IMonTypeDef endFiscalReceipt = op(6, "endFiscalReceipt");
        public static final IMonTypeDef operatorLogOff = op(7, "operatorLogOff");
        public static final IMonTypeDef operatorLogOn = op(8, "operatorLogOn");
        public static final IMonTypeDef printAddItemDiscount = op(9, "printAddItemDiscount");
        public static final IMonTypeDef printBill = op(10, "printBill");
        public static final IMonTypeDef printCustomReport = op(11, "printCustomReport");
        public static final IMonTypeDef printDailyReport = op(12, "printDailyReport");
        public static final IMonTypeDef printPeriodicReport = op(13, "printPeriodicReport");
        public static final IMonTypeDef printPrepaid = op(14, "printPrepaid");
        public static final IMonTypeDef printRecAdvance = op(15, "printRecAdvance");
        public static final IMonTypeDef printRecItem = op(16, "printRecItem");
        public static final IMonTypeDef printRecPackage = op(17, "printRecPackage");
        public static final IMonTypeDef printSubTotal = op(18, "printSubTotal");
        public static final IMonTypeDef printTotalCash = op(19, "printTotalCash");
        public static final IMonTypeDef stornoRecAdvance = op(20, "stornoRecAdvance");
        public static final IMonTypeDef stornoRecItem = op(21, "stornoRecItem");
        public static final IMonTypeDef stornoRecPackage = op(22, "stornoRecPackage");

        /**
         * Every definition shares the category "FiscalPrinter" and the same Polish category label.
         * The last argument is always null.
         */
        private static IMonTypeDef op(int id, String name) {
            return TFactoryMonitoring.createOperation(id, name, "FiscalPrinter", name, "Drukarka fiskalna", null);
        }
    }

    /**
     * Sam sterownik (bez opakowania) na porcie z SerialPortFactory. Klucz "Type" to nazwa sterownika
     * bez przedrostka TFiscalPrinter (NovitusK17, NovitusK17Online, NovitusOnline, Epson801V2, InnovaDF1202);
     * "Spoof" - drukarka bez urzadzenia.
     */
    public static IFiscalPrinter createDriver(ISIngleSectionConfigParams deviceConfig, ISIngleSectionConfigParams presConfig,
            IEventJournal eventJournal) throws EFiscalPrinterException {
        // A section without "Type" falls back to NovitusK17, so an empty configuration still
        // yields a Novitus driver.
        String type = deviceConfig.readParamAsStringWithDefault("Type", "NovitusK17");
        // Spoof is checked before the list of known drivers and is built without any port object.
        if (type.equals("Spoof")) {
            return new TSpoofFiscalPrinter(deviceConfig, presConfig, eventJournal);
        }
        // Only names listed in DRIVERS reach the reflective lookup below. A listed name whose
        // class cannot be loaded ends in the ReflectiveOperationException branch.
        if (!DRIVERS.contains(type)) {
            throw new EFiscalPrinterConfigException("Nieznany rodzaj drukarki fiskalnej: " + type);
        }
        // A new port object is created on every call, and the driver built from it receives it.
        ISerialPort port = SerialPortFactory.createSerialPort();
        try {
            // The class name is this factory's package plus "TFiscalPrinter" plus the type, for
            // example "Epson801V2" gives pl.com.galnolix.fiscalprinter.TFiscalPrinterEpson801V2.
            // The class must declare a constructor taking exactly the two config sections, the
            // journal and the port.
            return (IFiscalPrinter) Class.forName(TFiscalPrinterFactory.class.getPackageName() + ".TFiscalPrinter" + type)
                    .getDeclaredConstructor(ISIngleSectionConfigParams.class, ISIngleSectionConfigParams.class, IEventJournal.class, ISerialPort.class)
                    .newInstance(deviceConfig, presConfig, eventJournal, port);
        } catch (InvocationTargetException ex) {
            // A driver constructor that failed with its own EFiscalPrinterException is rethrown
            // unchanged, keeping its message and error description. Any other cause is wrapped as
            // a configuration error naming the type.
            if (ex.getCause() instanceof EFiscalPrinterException) {
                throw (EFiscalPrinterException) ex.getCause();
            }
            throw new EFiscalPrinterConfigException("Blad tworzenia sterownika " + type + ": " + ex.getCause());
        } catch (ReflectiveOperationException ex) {
            // A missing class, a missing constructor, an abstract class or denied access all
            // become EFiscalPrinterConfigException. InvocationTargetException is itself a
            // ReflectiveOperationException, so its catch must stay above this one.
            throw new EFiscalPrinterConfigException("Brak sterownika drukarki fiskalnej " + type + ": " + ex);
        }
    }

    /**
     * Fixed-size list from Arrays.asList. A new driver needs its class-name suffix added here
     * before createDriver will load it.
     */
    private static final List<String> DRIVERS = Arrays.asList("NovitusK17", "NovitusK17Online", "NovitusOnline", "Epson801V2", "InnovaDF1202");

    /**
     * Drukarka dla programu: sterownik w TFiscalEventLogger (klucze sekcji: DisconnectEveryCmd,
     * EconomizeCashierLogins); criticalSection null - sekcja tylko w tym procesie.
     */
    public static IFiscalPrinter createFiscalPrinter(ISIngleSectionConfigParams deviceConfig, ISIngleSectionConfigParams presConfig,
            IEventJournal eventJournal, ICriticalSection criticalSection) throws EFiscalPrinterException {
        // The driver is created first, so an unknown type or a failing constructor stops before
        // any wrapper exists.
        IFiscalPrinter driver = createDriver(deviceConfig, presConfig, eventJournal);
        // DisconnectEveryCmd defaults to false. criticalSection is passed on unchanged, null
        // included.
        return new TFiscalEventLogger(driver, deviceConfig, presConfig, eventJournal,
                deviceConfig.readParamAsBooleanWithDefault("DisconnectEveryCmd", false), criticalSection);
    }

    /** Wynik zakonczenia paragonu (bez numeru fiskalizacji i podpisow). */
    public static IFiscalPrinter.IReceiptFiscalReturn createReceiptFiscalReturn() {
        // Uses an empty string, not null, as the fiscalization id.
        return createReceiptFiscalReturn("");
    }

    /** Wynik zakonczenia paragonu z identyfikatorem fiskalizacji. */
    public static IFiscalPrinter.IReceiptFiscalReturn createReceiptFiscalReturn(String fiscalizationId) {
        // Each call returns a new, independent object. The id is fixed at creation from the
        // captured parameter, and both signatures start empty and can be replaced through the
        // setters.
        return new IFiscalPrinter.IReceiptFiscalReturn() {
            private List<String> signature = new ArrayList<String>();
            private String signatureVat = "";

            public String getReceiptFiscalizationId() {return fiscalizationId;}
            public List<String> getFiskaltrustSignature() {return signature;}
            // Stores the caller's list itself in place of the initial empty ArrayList.
            public void setFiskaltrustSignature(List<String> s) {signature = s;}
            public String getFiskaltrustSignatureForInvoiceVat() {return signatureVat;}
            public void setFiskaltrustSignatureForInvoiceVat(String s) {signatureVat = s;}
        };
    }
}
