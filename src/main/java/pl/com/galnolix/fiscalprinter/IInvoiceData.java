/*
 * Describes a VAT invoice as a set of read-only getters, which is passed whole to
 * IVatInvoicePrinter.vatInvoice together with payments and a duplicate flag. The top-level
 * interface holds document, payment, totals and VAT-summary values. Nested interfaces describe
 * each sold item, each package line, and the shop, customer and tax-payer parties. There are no
 * setters or shared state, so no call order is needed, and only IInvoiceVATItem.getVat declares a
 * checked exception.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.List;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.document.sale.shared.ICurrencyPayment;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IInvoiceData {

  /**
   * Value set returned by getPaymentType, which is read alongside getPaymentDate.
   */
  public static enum PAYMENT_DATE_TYPE {
    DAY, TERM
  }

  String getDocumentName();

  String getDocumentNumber();

  IDateTime getDocumentDate();

  String getDocumentAdditionalTitle();

  /**
   * Document date (Date of sale)
   */
  IDateTime getDocumentDateOfSale();

  String getBaseReceiptDocumentNumber();

  String getBaseReceiptFiscalNumber();

  boolean isDuplicate();

  String getPosName();

  String getCashierName();

  INumber getValuePaid();

  INumber getValueToPay();

  ICurrencyPayment[] getPayments();

  String getPaymentMethod();

  PAYMENT_DATE_TYPE getPaymentType();

  IDateTime getPaymentDate();

  String getDocumentComment();

  IVatInvoiceShopInfo getShopInfo();

  IVatInvoiceCustomer getCustomerInfo();

  IVatInvoiceTaxPayer getTaxPayerInfo();

  List<IInvoiceVATItem> getItems();

  /**
   * Sold and returned packages are kept in separate lists, and each list has its own amount
   * getter.
   */
  List<IVatInvoicePackageItem> getPackagesSold();

  INumber getPackagesSoldAmount();

  List<IVatInvoicePackageItem> getPackagesReturned();

  INumber getPackagesReturnedAmount();

  /**
   * Per-rate VAT summary, given next to the three getVatTotal values below.
   */
  ISingleVatRateInfo[] getVatInfo();

  INumber getVatTotalNetto();

  INumber getVatTotalVat();

  INumber getVatTotalBrutto();

  String getComment();

  INumber getTotalPackages();

  INumber getTotalDiscount();

  INumber getTotal();

  INumber getTotalWithPackages();

  INumber getTotalNettoSP();

  INumber getTotalVatSP();

  boolean isSourceRetailValueBrutto();

  public static interface IVatInvoicePackageItem {

    String getProductName();

    INumber getQuantity();

    INumber getPrice();

    INumber getAmount();
  }

  /**
   * One sold line, where each price and amount comes in a brutto and a netto form, and the
   * discount is given both as a value (getDiscountValue) and as an IDiscount object.
   */
  public static interface IInvoiceVATItem {

    String getProductName();

    INumber getQuantity();

    /*
     * Unit price (not line value)
     */
    INumber getPriceBrutto();

    INumber getPriceNetto();

    /*
     * Base prices before discount
     */
    INumber getPriceBaseBrutto();

    INumber getPriceBaseNetto();

    /*
     * Discount value applied
     */
    INumber getDiscountValue();

    /*
     * Amount aplied (after discounts) - BRUTTO value (mandatory) - NETTO value
     * (optional)
     */
    INumber getAmountNetto();

    INumber getAmountBrutto();

    /*
     * VAT RATE
     */
    String getVatRate();

    /**
     * Unlike getVatRate, which yields a String, this returns an IVatRate and declares Exception,
     * so every caller must catch or rethrow it.
     */
    IVatRate getVat()
        throws Exception;

    /*
     * VAT AMOUNT aplied
     */
    INumber getVatAmount();

    // percentage discount
    IDiscount getDiscount();

    String getDescription1();

    String getDescription2();

    String getDescription3();

    String getDescription4();

    String getDescription5();

    String getBarcode();

    String getUnitName();

  }

  public static interface IVatInvoiceTaxPayer {

    String getName();

    String getStreet();

    String getZIPCode();

    String getMiastoPoczta();

    String getCity();

    String getNip();

  }

  /**
   * The customer view repeats the address and NIP fields of the shop and tax-payer views and adds
   * driver, registration, meter, car-type and comment fields.
   */
  public static interface IVatInvoiceCustomer {

    String getName();

    String getStreet();

    String getZIPCode();

    String getMiastoPoczta();

    String getCity();

    String getNip();

    String getDriveName();

    String getRegistrationNumber();

    String getMeterInfo();

    String getCarType();

    String getComment();

  }

  /**
   * Of the three party views, only the shop view carries a bank account and a BDO value.
   */
  public static interface IVatInvoiceShopInfo {

    String getName();

    String getStreet();

    String getZIPCode();

    String getCity();

    String getNip();

    String getMiastoPoczta();

    String getBankAccount();

    String getBDO();

  }

  String getInvoiceAdditionalInfoName();

  String getInvoiceAdditionalInfoRegistrationNumber();

  String getInvoiceAdditionalInfoMeterInfo();

  String getGroupsGTU();

  UdrIdentifier getDocId();

}
