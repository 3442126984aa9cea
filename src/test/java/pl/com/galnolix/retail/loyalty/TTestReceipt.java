/*
 * Supplies a fixed two-item card receipt to the loyalty services through ISaleTransactionInfo,
 * reading each item value from parallel static arrays indexed by item number 0 or 1. The totals
 * are hard-coded to agree with those arrays, so changing any item data also means changing the
 * matching totals. Only systemNumber, cardCode, the refund flag and the loyalty transaction id
 * vary per instance. The refund() method marks the whole receipt and every item as returned, and
 * setLoyaltyTransactionId keeps the id a service writes back so a test can read it. Most other
 * methods return empty, zero or null values, and most setters discard their input.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;
import java.util.UUID;

import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.document.sale.shared.IPaymentListEditor;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyTransInfoPoints;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.IProductGroup;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.unitname.TRetailUnitNameFactory;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Paragon dwóch pozycji z kartą lojalnościową, jak go podaje program kasowy usługom lojalnościowym:
 * 2 szt. x 3,50 (5%) = 7,00 i 0,5 kg sera za 12,30 (23%); razem 19,30, VAT 0,33 + 2,30.
 */
public class TTestReceipt implements ISaleTransactionInfo {

    /**
     * The item arrays are parallel, with index 0 for the first item and index 1 for the second, so
     * each must keep exactly two entries to match getItemsCount; an index of 2 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] BARCODE = {"5900000000011", "5900000000028"};
    private static final String[] NAME = {"Chleb", "Ser żółty"};
    private static final String[] UNIT = {"szt.", "kg"};
    private static final String[] QUANTITY = {"2", "0.5"};
    /**
     * These are gross line values, and their sum 7.00 + 12.30 = 19.30 is repeated as the
     * hard-coded transaction value.
     */
    private static final String[] VALUE = {"7.00", "12.30"};
    /**
     * This is the VAT per line at the rates in RATE, 0.33 + 2.30 = 2.63 in total.
     */
    private static final String[] VAT = {"0.33", "2.30"};
    /**
     * These are plain integer percentages, turned into IVatRate objects on each call.
     */
    private static final int[] RATE = {5, 23};

    private final String systemNumber;
    /**
     * This may be null for a sale without a card; getCustomerCard then returns null and
     * getLoyaltyCardCode throws.
     */
    private final String cardCode;
    /**
     * It starts false, and only refund() sets it.
     */
    private boolean refund;
    /**
     * This stays null until a service calls setLoyaltyTransactionId.
     */
    private String loyaltyTransactionId;

    public TTestReceipt(String systemNumber, String cardCode) {
        this.systemNumber = systemNumber;
        this.cardCode = cardCode;
    }

    /**
     * It returns this so a test can chain it right after the constructor, and there is no way to
     * clear the flag again.
     */
    public TTestReceipt refund() {
        refund = true;
        return this;
    }

    /**
     * Turns the decimal strings used by the arrays and totals into INumber values.
     */
    private static INumber n(String v) {
        return TNumbersFactory.createNumber(v);
    }

    @Override public boolean isReceiptRefund() { return refund; }
    @Override public String getCarLicensePlate() { return ""; }
    @Override public String getCarDriverName() { return ""; }
    @Override public String getCarMileageValue() { return ""; }
    @Override public INumber getValueDiscount() { return TNumbersFactory.ZERO; }
    @Override public String getSystemNumber() { return systemNumber; }
    @Override public ICustomer getCustomer() { return null; }
    @Override public String getCustomerCard() { return cardCode; }
    @Override public String getEcrNumber() { return "3"; }
    @Override public String getCashierNumber() { return "07"; }
    @Override public String getCashierName() { return "Anna Nowak"; }
    /**
     * A missing card is reported as an ELoyaltyException with the message "Brak karty" rather than
     * as null.
     */
    @Override public String getLoyaltyCardCode() throws ELoyaltyException {
        if (cardCode == null) throw new ELoyaltyException("Brak karty");
        return cardCode;
    }
    @Override public INumber getLoyaltyCardPoints() { return TNumbersFactory.ZERO; }
    /**
     * The time is fixed, so every call and every instance report the same moment.
     */
    @Override public IDateTime getTransactionTime() { return TDateTimeFactory.createDateTime(2025, 3, 14, 12, 30); }
    @Override public INumber getTransactionBaseValue() { return n("19.30"); }
    /**
     * This and the next method both return the value of the second item, 12.30, which is the last
     * line on the receipt.
     */
    @Override public INumber getLastAddedItemsValue() { return n("12.30"); }
    @Override public INumber getLastAddedItemsTransactionValue() { return n("12.30"); }
    /**
     * This equals the base value because no discount applies: getValueDiscount is zero, and every
     * item's discount is zero or null.
     */
    @Override public INumber getTransactionValue() { return n("19.30"); }
    @Override public INumber getTransactionPackagesValue() { return TNumbersFactory.ZERO; }
    /**
     * Both counts are 2 because no line is voided, as isItemStorno always returns false.
     */
    @Override public int getItemsCount() { return 2; }
    @Override public int getItemsActiveCount() { return 2; }
    @Override public IProductGroup getItemProductGroup(int i) { return null; }
    @Override public UdrIdentifier getItemProductGroupId(int i) { return null; }
    /**
     * A new IVatRate is built from RATE on each call; the checked exception from setNumericValue
     * is rethrown as IllegalStateException, since this method declares none.
     */
    @Override public IVatRate getItemProductVatRate(int i) {
        IVatRate rate = TRetailVatRateFactory.createVatRate();
        try {
            rate.setNumericValue(TNumbersFactory.createNumber(RATE[i]));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        return rate;
    }
    /**
     * A new unit object is created on each call, named exactly as in UNIT, lower case included.
     */
    @Override public IUnitName getItemProductUnitName(int i) {
        IUnitName unit = TRetailUnitNameFactory.createUnitName();
        unit.setName(UNIT[i]);
        return unit;
    }
    @Override public UdrIdentifier getItemProductCode(int i) { return null; }
    @Override public String getItemProductDefaultBarcode(int i) { return BARCODE[i]; }
    @Override public String getItemProductName(int i) { return NAME[i]; }
    @Override public String getItemProductExternalId(int i) { return ""; }
    @Override public String[] getItemProductDescriptionTab(int i) { return new String[0]; }
    @Override public INumber getItemQuantity(int i) { return n(QUANTITY[i]); }
    @Override public String getItemMultiPackAsString(int i) { return ""; }
    /**
     * The base price is the unit price computed by getPrice, not a stored value.
     */
    @Override public INumber getItemBasePrice(int i) { return getPrice(i); }
    @Override public INumber getItemBaseValue(int i) { return n(VALUE[i]); }
    @Override public INumber getItemBaseValueNew(int i) { return n(VALUE[i]); }
    @Override public String getItemBarcode(int i) { return BARCODE[i]; }
    @Override public INumber getItemValue(int i) { return n(VALUE[i]); }
    /**
     * Net is gross minus VAT: 7.00 - 0.33 = 6.67 and 12.30 - 2.30 = 10.00, which add up to
     * getTotalNetto's 16.67.
     */
    @Override public INumber getItemValueNet(int i) { return n(VALUE[i]).subtract(n(VAT[i])); }
    @Override public INumber getItemValueVat(int i) { return n(VAT[i]); }
    @Override public IDiscount getItemDiscount(int i) { return null; }
    @Override public INumber getItemProductAdditionalDiscount(int i) { return TNumbersFactory.ZERO; }
    @Override public int getItemProductAgeRestricted(int i) { return 0; }
    @Override public IProduct.ProductType getItemProductType(int i) { return IProduct.ProductType.ARTICLE; }
    @Override public boolean getItemIsExcisable(int i) { return false; }
    /**
     * The ids are one-based, "1" and "2", unlike the zero-based index.
     */
    @Override public String getItemUniqueId(int i) { return String.valueOf(i + 1); }
    @Override public UUID getItemUUID(int i) { return null; }
    /**
     * This follows the receipt's refund flag, so either no item or every item is a return.
     */
    @Override public boolean isItemReturn(int i) { return refund; }
    @Override public boolean isItemStorno(int i) { return false; }
    @Override public boolean isItemHasPackage(int i) { return false; }
    @Override public boolean isItemPriceChangeAllowed(int i) { return false; }
    @Override public boolean isItemPriceOpenOrOnlyDiscountFromCard(int i) { return false; }
    @Override public boolean isItemDiscountForCardAllowed(int i) { return false; }
    @Override public boolean isEditorModeWydaniePrezentuFiskalnego() { return false; }
    @Override public boolean isSaveAsReceipt() { return true; }
    @Override public boolean isItemPrepaid(int i) { return false; }
    @Override public boolean isItemGastroSet(int i) { return false; }
    @Override public boolean isItemPackage(int i) { return false; }
    @Override public UUID getTransactionUUID() { return null; }
    @Override public int getTransactionNumber() { return 0; }
    @Override public void setServiceRequestId(String serviceRequestId) { }
    @Override public ArrayList<ILoyaltyDiscountSetter.IDiscountItemRule> getPCLoyaltyDiscount(int i) { return new ArrayList<>(); }
    @Override public boolean isEditorModeWydaniePrezentu() { return false; }
    @Override public INumber getTotalLoyaltyPoints() { return TNumbersFactory.ZERO; }
    @Override public UdrIdentifier getAccountId() { return null; }
    @Override public UdrIdentifier getAccountMotherId() { return null; }
    @Override public ArrayList<ILoyaltyDiscountSetter.IVoucherItemRule> getPCLoyaltyVoucher(int i) { return new ArrayList<>(); }
    @Override public INumber getPCLoyaltyVouchersValue(int i) { return TNumbersFactory.ZERO; }
    @Override public ArrayList<ILoyaltyDiscountSetter.ILoyaltyPointsPayments> getPCLoyaltyPointPayments() { return new ArrayList<>(); }
    @Override public ArrayList<IPCLRuleUsed> getUsedRules() { return new ArrayList<>(); }
    /**
     * A service writes this after reporting the sale, and the NMV test expects "NMV1" here.
     */
    @Override public void setLoyaltyTransactionId(String id) { loyaltyTransactionId = id; }
    @Override public String getLoyaltyTransactionId() { return loyaltyTransactionId; }
    /**
     * The unit price is the line value divided by the quantity, with 2 passed as the scale
     * argument: 7.00 / 2 = 3.50 and 12.30 / 0.5 = 24.60.
     */
    @Override public INumber getPrice(int i) { return n(VALUE[i]).divideStd(n(QUANTITY[i]), 2); }
    @Override public void setTurnOffRecalculate(boolean turnOff) { }
    @Override public TRozbiciePozycji przygotujRozbiciePozycji(ArrayList<TPozycjaDoRabatuKwotowego> l, INumber d, INumber t) { return null; }
    @Override public TRozbiciePozycji przygotujRozbiciePozycjiZIloscia(TPozycjaDoRabatuKwotowego p, INumber d) { return null; }
    @Override public void rozbijPozycje(TRozbiciePozycji rozbicie) { }
    @Override public void addAdditionalTextEnd(String addInfo) { }
    @Override public void clearAdditionalTextEnd() { }
    @Override public void setExtraTextEnd(String[] properties) { }
    @Override public void clearExtraTextEnd() { }
    /**
     * The formatted number is the system number exactly as given, without padding.
     */
    @Override public String getFormattedNumber() { return systemNumber; }
    /**
     * This is the sum of the item net values from getItemValueNet, hard-coded.
     */
    @Override public INumber getTotalNetto() { return n("16.67"); }
    @Override public IPaymentListEditor getPaymentListProperty() { return null; }
    @Override public ISingleVatRateInfo[] getVatList() { return new ISingleVatRateInfo[0]; }
    @Override public String getFiscalUniqueNumber() { return ""; }
    @Override public INumber getItemTotalDiscount(int i) { return TNumbersFactory.ZERO; }
    @Override public String getCustomerNip() { return ""; }
    @Override public Integer getFiscalReceiptNumber() { return null; }
    @Override public UdrIdentifier getItemPackageId(int i) { return null; }
    @Override public Integer getPrinterReportNumber() { return null; }
    @Override public int getOnlineRequestIdRad3() { return 0; }
    @Override public UdrIdentifier getReceiptId() { return null; }
    @Override public boolean isSaveAsInvoiceVat() { return false; }
    @Override public String getInvoiceDocNumber() { return null; }
    @Override public void setInvoiceDocNumber(String number) { }
    @Override public Integer getInvoiceReceiptId() { return null; }
    @Override public void setInvoiceReceiptId(Integer id) { }
    @Override public void setTransInfoPointsPCL(TPCLoyaltyTransInfoPoints saleCardInfo) { }
    @Override public TPCLoyaltyTransInfoPoints getTransInfoPointsPCL() { return null; }
}
