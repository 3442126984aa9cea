/*
 * Runs one loyalty-service call from the command line and reports a completed receipt to it. main
 * resolves the config file, data directory and optional port name from the arguments. run loads
 * the service settings, creates a console event journal and a native serial port, and passes them
 * to the service factory. It then opens the default customer session and calls receiptCompleted
 * with TLoyaltyTransactionInfo. The port is opened, when a name is given, before it reaches the
 * factory. The sample transaction has no items and fixed header values, and its setters keep
 * nothing.
 */
package test;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.document.sale.shared.IPaymentListEditor;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycji;
import pl.com.galnolix.retail.loyalty.globsoft.TFactoryGlobsoft;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyTransInfoPoints;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.IProductGroup;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.SerialPortFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TTestGlobsoft {

    /**
     * Arguments: [SETTINGS [PORT]]. SETTINGS is the config file (default
     * c:\\Projects\\Java\\PcPos7.baza\\pcpos7.conf), whose directory is the data directory; PORT
     * ("host:port" for TCP) is opened here, else the service opens the port named by its "Port"
     * setting. ELoyaltyException and ESerialPortException are not handled; they end the program
     * with a stack trace.
     */
    public static void main(String args[]) throws ELoyaltyException, ESerialPortException {
        TTestGlobsoft test = new TTestGlobsoft();
        String configFile = args.length > 0 ? args[0] : "c:\\Projects\\Java\\PcPos7.baza\\pcpos7.conf";
        // With a config argument, the data directory is that file's absolute parent directory. For
        // example, a relative path such as conf/pcpos7.conf resolves to the absolute conf
        // directory. Without arguments both values fall back to built-in defaults.
        String dataDir = args.length > 0 ? new File(configFile).getAbsoluteFile().getParent() : "c:\\Projects\\Java\\PcPos7.baza";
        // The port name is the second argument, or null, which skips opening the port in run.
        test.run(configFile, dataDir, args.length > 1 ? args[1] : null);
    }

    /**
     * Settings come from the "GlobsoftLoyaltyService" section of the config file.
     */
    private void run(String configFile, String dataDir, String portName) throws ELoyaltyException, ESerialPortException {
        // The same section name is given to the config controller and to the single-section
        // wrapper.
        ISIngleSectionConfigParams params = AppConfigFactory.createSingleSectionParams(
                AppConfigFactory.createConfigParamController(
                        configFile, "GlobsoftLoyaltyService", ""),
                "GlobsoftLoyaltyService");

        // The console journal is passed to the service as its event journal.
        IEventJournal eventJournal = EventJournalFactory.createEventJournalConsole();
        
        // The serial port object comes from the native-port factory (the DLL path is kept for it).
        // The service gets null as its first argument.
        ISerialPort port = SerialPortFactory.createSerialPortNative("c:\\Projects\\Java\\Utilities\\additional\\serialdll\\TNativeSerialPort.dll");
        // Only an explicit port name opens the port here; otherwise the port object reaches the
        // factory unopened.
        if (portName != null) {
            port.open(portName);
        }
        // The service, its default customer session and the receipt call are chained without
        // keeping references, so nothing of the session survives the call. The transaction passed
        // in is a fresh sample instance.
        TFactoryGlobsoft.createService(null,
                dataDir,
                port,
                params, eventJournal)
                .createDefaultCustomerSession()
                .receiptCompleted(true, new TLoyaltyTransactionInfo());
    }

    /**
     * Sample sale transaction with fixed header values, zero items, and setters that discard their
     * input.
     */
    private class TLoyaltyTransactionInfo implements ISaleTransactionInfo {

        public TLoyaltyTransactionInfo() {
        }

        @Override
        public String getCashierName() throws ELoyaltyException {
            // Fixed sample cashier name; the cashier number below is "01".
            return "Jan Przykładowy";
        }

        @Override
        public String getCashierNumber() throws ELoyaltyException {
            return "01";
        }

        @Override
        public String getEcrNumber() {
            // The ECR number "87" and the system number "1243423" are fixed strings.
            return "87";
        }

        @Override
        public INumber getItemBasePrice(int nr) throws ELoyaltyException {
            // Per-item getters ignore nr and return null, false, 0 or an empty value, whatever
            // index is passed.
            return null;
        }

        @Override
        public INumber getItemBaseValue(int nr) throws ELoyaltyException {
            return null;
        }

        @Override
        public INumber getItemBaseValueNew(int nr) throws ELoyaltyException {
            return null;
        }

        @Override
        public IDiscount getItemDiscount(int nr) throws ELoyaltyException {
            return null;
        }

        @Override
        public INumber getItemProductAdditionalDiscount(int nr) throws ELoyaltyException {
            return null;
        }

        @Override
        public UdrIdentifier getItemProductCode(int nr) throws ELoyaltyException {
            return null;
        }

        @Override
        public IProductGroup getItemProductGroup(int nr) {
            return null;
        }

        @Override
        public UdrIdentifier getItemProductGroupId(int nr) throws ELoyaltyException {
            return null;
        }

        @Override
        public INumber getItemQuantity(int nr) throws ELoyaltyException {
            return null;
        }
        @Override
        public String getItemMultiPackAsString(int nr) throws ELoyaltyException {
            return null;
        }
          
        
        @Override
        public INumber getItemValue(int nr) throws ELoyaltyException {
            return null;
        }

        @Override
        public boolean isItemReturn(int nr) throws ELoyaltyException {
            return false;
        }

        @Override
        public boolean isItemStorno(int nr) throws ELoyaltyException {
            return false;
        }

        @Override
        public int getItemsCount() {
            // Zero items and zero active items, so no item index is valid. The per-item methods
            // answer any nr without checking it anyway.
            return 0;
        }

        @Override
        public int getItemsActiveCount() {
            return 0;
        }

        @Override
        public INumber getLastAddedItemsValue() {
            // Both last-added values are null, not zero.
            return null;
        }

        @Override
        public INumber getLastAddedItemsTransactionValue() {
            return null;
        }

        @Override
        public String getLoyaltyCardCode() throws ELoyaltyException {
            // No card code, no card points and no customer are given, so the transaction carries
            // no loyalty card.
            return null;
        }

        @Override
        public String getSystemNumber() {
            return "1243423";
        }

        @Override
        public INumber getTransactionBaseValue() {
            // The base value 123.45 against the value 120.45 leaves a gap of 3.00, while
            // getValueDiscount returns null rather than that amount.
            return TNumbersFactory.createNumber("123.45");
        }

        @Override
        public INumber getTransactionValue() {
            return TNumbersFactory.createNumber("120.45");
        }

        @Override
        public IDateTime getTransactionTime() {
            // Each call creates a new date-time object from the factory.
            return TDateTimeFactory.createDateTime();
        }

        @Override
        public INumber getTransactionPackagesValue() {
            // The packages value equals the transaction value, 120.45.
            return TNumbersFactory.createNumber("120.45");
        }

        @Override
        public boolean isReceiptRefund() {
            return false;
        }

        @Override
        public String getCarDriverName() {
            // Driver and plate are null, but the mileage below is an empty string, so callers see
            // both forms of "no value".
            return null;
        }

        @Override
        public String getCarLicensePlate() {
            return null;
        }

        @Override
        public String getCarMileageValue() {
            return "";
        }

        @Override
        public String getItemProductDefaultBarcode(int nr) throws ELoyaltyException {
            return null;
        }

        @Override
        public String getItemProductName(int nr) throws ELoyaltyException {
            return null;
        }

        @Override
        public IProduct.ProductType getItemProductType(int nr) throws ELoyaltyException {
            return null;
        }

        @Override
        public IUnitName getItemProductUnitName(int nr) throws ELoyaltyException {
            return null;
        }

        @Override
        public IVatRate getItemProductVatRate(int nr) throws ELoyaltyException {
            return null;
        }

        @Override
        public INumber getItemValueNet(int nr) throws ELoyaltyException {
            return null;
        }

        @Override
        public INumber getItemValueVat(int nr) throws ELoyaltyException {
            return null;
        }

         @Override
        public INumber getValueDiscount() {
            return null;
        }

        @Override
        public boolean isItemDiscountForCardAllowed(int nr) {
            return false;
        }

        @Override
        public boolean isItemPriceChangeAllowed(int nr) throws ELoyaltyException {
            return false;
        }

        @Override
        public String getItemUniqueId(int nr) throws ELoyaltyException {
            // The unique id is an empty string while the UUID below is null.
            return "";
        }

        @Override
        public UUID getItemUUID(int nr) throws ELoyaltyException {
            return null;
        }

        @Override
        public boolean getItemIsExcisable(int nr) throws ELoyaltyException {
            return false;
        }

        @Override
        public boolean isItemPriceOpenOrOnlyDiscountFromCard(int nr) throws ELoyaltyException {
            return false;
        }

        @Override
        public INumber getLoyaltyCardPoints() throws ELoyaltyException {
            return null;
        }

        @Override
        public boolean isItemHasPackage(int nr) throws ELoyaltyException {
            return false;
        }

        @Override
        public ICustomer getCustomer(){
            return null;
        }
        
        @Override
        public String getCustomerCard() {
            return null;
        }

        @Override
        public String getItemProductExternalId(int nr) throws ELoyaltyException {
            return null;

            
        }

        @Override
        public boolean isEditorModeWydaniePrezentuFiskalnego() {
            return false;
        }

        @Override
        public boolean isItemPrepaid(int nr) throws ELoyaltyException {
            return false;
        }

        @Override
        public boolean isItemGastroSet(int nr) throws ELoyaltyException {
            return false;
        }

        @Override
        public boolean isItemPackage(int nr) throws ELoyaltyException {
            return false;
        }

        @Override
        public String[] getItemProductDescriptionTab(int nr) throws ELoyaltyException {
            return null;
        }

        @Override
        public int getItemProductAgeRestricted(int nr) throws ELoyaltyException {
            return 0;
        }

        @Override
        public UUID getTransactionUUID() {
            // The transaction UUID is null and the transaction number is 0.
            return null;
        }

        @Override
        public int getTransactionNumber() {
            return 0;
        }

        /**
         * The request id is discarded.
         */
        @Override
        public void setServiceRequestId(String serviceRequestId) {
        }

        @Override
        public ArrayList<ILoyaltyDiscountSetter.IDiscountItemRule> getPCLoyaltyDiscount(int nr) throws ELoyaltyException {
            // Each list getter builds a new empty ArrayList on every call, so a caller adding to
            // one list does not affect later calls.
            return  new ArrayList<>();
        }

        @Override
        public boolean isEditorModeWydaniePrezentu() {
            return false;
        }

        @Override
        public INumber getTotalLoyaltyPoints() {
            // Zero totals use the shared TNumbersFactory.ZERO constant rather than null.
            return TNumbersFactory.ZERO;
        }

        @Override
        public UdrIdentifier getAccountId() {
            return null;
        }

        @Override
        public UdrIdentifier getAccountMotherId() {
            return null;
        }

        @Override
        public ArrayList<ILoyaltyDiscountSetter.IVoucherItemRule> getPCLoyaltyVoucher(int nr) throws ELoyaltyException {
            return new ArrayList<>();
        }

        @Override
        public INumber getPCLoyaltyVouchersValue(int nr) throws ELoyaltyException {
            return TNumbersFactory.ZERO;
        }

        @Override
        public ArrayList<ILoyaltyDiscountSetter.ILoyaltyPointsPayments> getPCLoyaltyPointPayments() {
            return new ArrayList<>();
        }

        /**
         * The id is discarded, so getLoyaltyTransactionId returns null even right after a set.
         */
        @Override
        public void setLoyaltyTransactionId(String id) {
            
        }

        @Override
        public String getLoyaltyTransactionId() {
            return null;
        }

        @Override
        public boolean isSaveAsReceipt() {
                // Neither saving as a receipt nor saving as a VAT invoice is reported.
                return false;
        }

        @Override
        public boolean isSaveAsInvoiceVat() {
                return false;
        }

        @Override
        public ArrayList<IPCLRuleUsed> getUsedRules() {
                return new ArrayList<>();
        }

        @Override
        public String getItemBarcode(int nr) throws ELoyaltyException {
                return null;
        }

        /**
         * The flag is ignored.
         */
        @Override
        public void setTurnOffRecalculate(boolean wylaczRecalculate) {
        }

        @Override
        public TRozbiciePozycji przygotujRozbiciePozycji(ArrayList<TPozycjaDoRabatuKwotowego> listaPozycji, INumber iloscDoWydania, INumber ilosc) throws ELoyaltyException {
                // Both preparing methods return null, and rozbijPozycje below changes nothing.
                return null;
        }

        @Override
        public TRozbiciePozycji przygotujRozbiciePozycjiZIloscia(TPozycjaDoRabatuKwotowego pozycjaDoRabatu, INumber iloscDoWydania) throws ELoyaltyException {
        return null;
        }

        @Override
        public void rozbijPozycje(TRozbiciePozycji rozbiciePozycji) throws ELoyaltyException {
        }

        /**
         * The end-text add, set and clear methods keep no state.
         */
        @Override
        public void addAdditionalTextEnd(String additionalTextEnd) {
        }

        @Override
        public void clearAdditionalTextEnd() {
        }

        @Override
        public void setExtraTextEnd(String[] extraTextEnd) {
        }

        @Override
        public void clearExtraTextEnd() {
        }

        @Override
        public String getFormattedNumber() {
                // The formatted number, net total, item prices and payment list are all null.
                return null;
        }

        @Override
        public INumber getTotalNetto() {
                return null;
        }

        @Override
        public INumber getPrice(int nr) throws ELoyaltyException {
                return null;
        }

        @Override
        public IPaymentListEditor getPaymentListProperty() {
     return null;
        }

        @Override
        public ISingleVatRateInfo[] getVatList() {
            // No VAT list is supplied.
            return null;
        }

        @Override
        public String getFiscalUniqueNumber() {
           return null;
        }

        @Override
        public INumber getItemTotalDiscount(int nr) throws ELoyaltyException {
            return null;
        }

        @Override
        public String getCustomerNip() {
               return null;
        }

        @Override
        public Integer getFiscalReceiptNumber() {
            // The fiscal receipt number and the printer report number are null Integers, not 0.
            return null;
        }

        @Override
        public UdrIdentifier getItemPackageId(int nr) throws ELoyaltyException {
            return null;
        }

        @Override
        public Integer getPrinterReportNumber() {
            return null;
        }

        @Override
        public int getOnlineRequestIdRad3() {
            // Fixed 0 for the online request id.
            return 0;
        }

        @Override
        public UdrIdentifier getReceiptId() {
            return null;
        }

        @Override
      public String getInvoiceDocNumber() {
            return null;
      }

        /**
         * The invoice number is discarded, so getInvoiceDocNumber stays null.
         */
        @Override
        public void setInvoiceDocNumber(String invoiceDocNumber) {
        }

        @Override
        public Integer getInvoiceReceiptId() {
            return null;
        }

        /**
         * The receipt id is discarded, so getInvoiceReceiptId stays null.
         */
        @Override
     public void setInvoiceReceiptId(Integer invoiceIdentyfier) {
        }

        @Override
        public TPCLoyaltyTransInfoPoints getTransInfoPointsPCL() {
          return null;
        }

        /**
         * The points info is discarded, so getTransInfoPointsPCL keeps returning null.
         */
        @Override
        public void setTransInfoPointsPCL(TPCLoyaltyTransInfoPoints trasInfoPointstPCL) {
        
        }


    } 
}
