package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCustomer;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPDiscount;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPOperator;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPPayment;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionExtInfo;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionId;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPVatRate;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IReceiptFiscalReturn;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * A VAT invoice is printed in one of two ways. The stepwise way is vatInvoiceBegin, then
 * vatInvoicePrintItem per line, then vatInvoiceEnd, all with the same transaction id. The other is
 * a single vatInvoice call with complete IInvoiceData. Check isVatInvoiceSupported before either.
 */
public interface IVatInvoicePrinter {

  /**
   * Create invoice VAT
   *
   * @param operator Operator
   * @param cashierName User friendly name of the cashier
   * @param customerName Customer name
   * @param shopInfo Information about shop
   * @param tresc
   * @param customerText User friendly customer's description
   * @param data
   * @param seller
   * @param buyer
   * @param taxpayerNip
   *
   * @return - Transaction identifier
   *
   * @throws EFiscalPrinterException
   */
  public IFPTransactionId vatInvoiceBegin(
      IFPOperator operator,
      String cashierName,
      String customerName,
      IShopInfo shopInfo,
      String tresc,
      String customerText,
      IDateTime data,
      IFPCustomer seller,
      IFPCustomer buyer,
      String taxpayerNip)
          throws EFiscalPrinterException;

  /**
   *
   * @param transactionId
   * @param name
   * @param code
   * @param vatRate
   * @param amount
   * @param price
   * @param discount
   * @param description
   * @param count
   *
   * @throws EFiscalPrinterException
   */
  void vatInvoicePrintItem(
      IFPTransactionId transactionId,
      String name,
      String code,
      IFPVatRate vatRate,
      INumber amount,
      INumber price,
      IFPDiscount discount,
      String[] description,
      String count)
          throws EFiscalPrinterException;

  /**
   * Zamyka fakturę VAT
   *
   * @param transactionId
   * @param paied
   * @param discounts
   * @param payments
   * @param tefPayment
   *
   * @throws EFiscalPrinterException
   */
  void vatInvoiceEnd(
      IFPTransactionId transactionId,
      INumber paied,
      IFPDiscount discounts,
      IFPPayment[] payments,
      IFPTransactionExtInfo[] tefPayment)
          throws EFiscalPrinterException;

  /**
   *
   * @param invoice
   * @param payments
   * @param isDuplicate
   *
   * @throws EFiscalPrinterException
   */
  IReceiptFiscalReturn vatInvoice(
      IInvoiceData invoice,
      IFPPayment[] payments,
      boolean isDuplicate)
          throws EFiscalPrinterException;

  /**
   * Sprawdzanie czy drukarka drukuje faktury VAT
   */
  boolean isVatInvoiceSupported();

}
