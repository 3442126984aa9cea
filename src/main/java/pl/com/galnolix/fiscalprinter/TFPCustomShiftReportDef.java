/*
 * Rebuilds a shift report from a UDR structure received from a remote printer and exposes it
 * through IFPCustomShiftReportDef. The constructor reads a fixed set of named fields: BigDecimal
 * values become INumber, and tables become arrays through TRemoteFPWorker.fpPaymentFromUdrTab and
 * cashInOut. Every other total keeps its zero, false, empty or null initial value, so its getter
 * always returns that default. The signature list is the only state that can change after
 * construction.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.*;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Raport zmiany odebrany od zdalnej drukarki (UDR zapisany przez TRemoteFPWorker.fpShiftReport2Udr).
 * Pola, ktorych UDR nie przenosi, maja wartosc zero / pusta.
 */
public class TFPCustomShiftReportDef implements IFPCustomShiftReportDef {

    /**
     * The operator and shift boundaries come from the constructor arguments, not from the UDR.
     */
    private final IFPOperator operator;
    private final IDateTime begin, end;
    /**
     * Starts as an empty mutable list. setReceiptSignaturesFiskaltrust replaces the reference held
     * here.
     */
    private List<String> signatures = new ArrayList<String>();
    private String eCRNumber = "";
    private INumber totalIncome = TNumbersFactory.ZERO;
    private INumber totalOutcome = TNumbersFactory.ZERO;
    private IFPPayment[] paymentInfo = new IFPPayment[0];
    private INumber totalCashIn = TNumbersFactory.ZERO;
    private INumber totalCashInForBill = TNumbersFactory.ZERO;
    private INumber totalCashOut = TNumbersFactory.ZERO;
    private INumber totalCash = TNumbersFactory.ZERO;
    /**
     * totalCashSale is never read from the UDR, so it always stays zero.
     */
    private INumber totalCashSale = TNumbersFactory.ZERO;
    private INumber totalChange = TNumbersFactory.ZERO;
    private int totalReceiptCount = 0;
    private int totalCanceledReceiptCount = 0;
    private int totalStornoCount = 0;
    private INumber totalDeposit = TNumbersFactory.ZERO;
    private INumber totalDepositReturned = TNumbersFactory.ZERO;
    private INumber totalPrepaid = TNumbersFactory.ZERO;
    private int totalPrepaidCount = 0;
    /**
     * The four bill-type totals are not read from the UDR and stay zero. Only the overall
     * totalBill and totalBillCount are filled.
     */
    private INumber totalBillTypeBill = TNumbersFactory.ZERO;
    private INumber totalBillTypeNrb = TNumbersFactory.ZERO;
    private INumber totalBillTypeEnergy = TNumbersFactory.ZERO;
    private INumber totalBillTypePaySafe = TNumbersFactory.ZERO;
    private INumber totalBill = TNumbersFactory.ZERO;
    private int totalBillCount = 0;
    private INumber totalSale = TNumbersFactory.ZERO;
    private INumber totalDiscount = TNumbersFactory.ZERO;
    private INumber totalValueDiscount = TNumbersFactory.ZERO;
    private INumber totalPercentDiscount = TNumbersFactory.ZERO;
    /**
     * No field from here down is filled by the constructor, so these initial values are exactly
     * what the getters return.
     */
    private INumber totalCashOutConnectedWithReturns = TNumbersFactory.ZERO;
    private INumber totalReceiptItemsCount = TNumbersFactory.ZERO;
    /**
     * Boxed Integer counters start at 0, so their getters never return null.
     */
    private Integer receiptWithDiscountCount = 0;
    /**
     * Zero-length arrays serve as defaults. The constructor replaces both ext-type arrays but
     * never cashInBillTypes.
     */
    private IFPCashInOutByExtType[] cashInByExtType = new IFPCashInOutByExtType[0];
    private IFPCashInOutByExtType[] cashOutByExtType = new IFPCashInOutByExtType[0];
    private IFPCashInBillType[] cashInBillTypes = new IFPCashInBillType[0];
    private boolean paymentFormByCashier = false;
    private int totalInvoiceVATCount = 0;
    private INumber totalInvoiceVat = TNumbersFactory.ZERO;
    private INumber totalInvoiceVatMoneyTransfer = TNumbersFactory.ZERO;
    private INumber totalInvoiceVatPaymentCard = TNumbersFactory.ZERO;
    private INumber totalInvoiceVatPaymentCardDebit = TNumbersFactory.ZERO;
    private INumber totalInvoiceVatPaymentCardCredit = TNumbersFactory.ZERO;
    private INumber totalInvoiceVatCash = TNumbersFactory.ZERO;
    private int totalInvoiceToReceiptCount = 0;
    private INumber totalInvoiceToReceipt = TNumbersFactory.ZERO;
    private int totalRefundToReceiptCount = 0;
    private Integer wZCount = 0;
    private INumber wZTotal = TNumbersFactory.ZERO;
    private INumber wZCashTotal = TNumbersFactory.ZERO;
    private INumber wZCardDebitTotal = TNumbersFactory.ZERO;
    private INumber wZCardCreditTotal = TNumbersFactory.ZERO;
    private INumber wZNotPaid = TNumbersFactory.ZERO;
    private IFPWZByPaymentType[] wZByPaymentType = new IFPWZByPaymentType[0];
    private Integer wZParCount = 0;
    private INumber wZParTotal = TNumbersFactory.ZERO;
    private Integer rWCount = 0;
    private INumber rWTotal = TNumbersFactory.ZERO;
    private boolean printZeroItems = false;
    private String shiftCloseDocNumber = "";
    /**
     * docId is never assigned, so getDocId always returns null.
     */
    private UdrIdentifier docId = null;

    /**
     * Any UdrException from a field read aborts construction. Each field name must match the one
     * the sending side wrote, or the read fails or yields a wrong value.
     */
    public TFPCustomShiftReportDef(IFPOperator operator, UdrStruct udr, IDateTime begin, IDateTime end) throws UdrException {
        this.operator = operator;
        this.begin = begin;
        this.end = end;
        // Payment rows are decoded by TRemoteFPWorker, so their table layout is defined there
        // rather than in this class.
        paymentInfo = TRemoteFPWorker.fpPaymentFromUdrTab(udr.getFieldTableValue("PaymentInfo"));
        // Incoming and outgoing cash tables share one row format and are both decoded by
        // cashInOut.
        cashInByExtType = cashInOut(udr.getFieldTableValue("CashInByExtType"));
        cashOutByExtType = cashInOut(udr.getFieldTableValue("CashOutByExtType"));
        eCRNumber = udr.getFieldStringValue("EcrNumber");
        // Each money field is read as a BigDecimal and wrapped as an INumber by
        // TNumbersFactory.createNumber.
        totalIncome = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("TotalIncome"));
        totalOutcome = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("TotalOutcome"));
        totalCashIn = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("TotalCashIn"));
        totalCashInForBill = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("TotalCashInForBill"));
        totalCashOut = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("TotalCashOut"));
        totalCash = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("TotalCash"));
        totalChange = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("TotalChange"));
        // Counts are read with getFieldIntegerValue and stored straight into the int fields.
        totalReceiptCount = udr.getFieldIntegerValue("TotalReceiptCount");
        totalCanceledReceiptCount = udr.getFieldIntegerValue("TotalCanceledReceiptCount");
        totalStornoCount = udr.getFieldIntegerValue("TotalStornoCount");
        totalDeposit = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("TotalDeposit"));
        totalDepositReturned = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("TotalDepositReturned"));
        totalPrepaid = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("TotalPrepaid"));
        totalPrepaidCount = udr.getFieldIntegerValue("TotalPrepaidCount");
        // totalBill and totalBillCount are read, but the bill-type breakdown fields stay at zero.
        totalBill = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("TotalBill"));
        totalBillCount = udr.getFieldIntegerValue("TotalBillCount");
        totalSale = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("TotalSale"));
        totalDiscount = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("TotalDiscount"));
        totalValueDiscount = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("TotalValueDiscount"));
        totalPercentDiscount = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("TotalPercentDiscount"));
    }

    /**
     * Builds one anonymous IFPCashInOutByExtType per table row; a table with no rows gives an
     * empty array. A row with ExtType 2, Count 3 and Value 150.00 yields an entry reporting type
     * 2, count 3 and value 150.00.
     */
    private static IFPCashInOutByExtType[] cashInOut(UdrTable t) throws UdrException {
        IFPCashInOutByExtType[] r = new IFPCashInOutByExtType[t.getCount()];
        for (int i = 0; i < r.length; i++) {
            // Each row must be a UdrStruct, otherwise the cast throws ClassCastException.
            UdrStruct s = (UdrStruct) t.getValue(i);
            // The row values are copied into locals so each anonymous instance captures its own
            // row rather than shared state.
            int type = s.getFieldIntegerValue("ExtType"), count = s.getFieldIntegerValue("Count");
            INumber value = TNumbersFactory.createNumber(s.getFieldBigDecimalValue("Value"));
            r[i] = new IFPCashInOutByExtType() {
                public int getExtType() {return type;}
                public int getCount() {return count;}
                public INumber getValue() {return value;}
            };
        }
        return r;
    }

    /**
     * Getters hand out the stored references, including arrays and the signature list, without
     * making copies.
     */
    public IFPOperator getOperator() {return operator;}
    public String getECRNumber() {return eCRNumber;}
    public IDateTime getShiftBeginTime() {return begin;}
    public IDateTime getShiftEndTime() {return end;}
    public INumber getTotalIncome() {return totalIncome;}
    public INumber getTotalOutcome() {return totalOutcome;}
    public IFPPayment[] getPaymentInfo() {return paymentInfo;}
    public INumber getTotalCashIn() {return totalCashIn;}
    public INumber getTotalCashInForBill() {return totalCashInForBill;}
    public INumber getTotalCashOut() {return totalCashOut;}
    public INumber getTotalCash() {return totalCash;}
    /**
     * Always zero, because the constructor never reads this total.
     */
    public INumber getTotalCashSale() {return totalCashSale;}
    public INumber getTotalChange() {return totalChange;}
    public int getTotalReceiptCount() {return totalReceiptCount;}
    public int getTotalCanceledReceiptCount() {return totalCanceledReceiptCount;}
    public int getTotalStornoCount() {return totalStornoCount;}
    public INumber getTotalDeposit() {return totalDeposit;}
    public INumber getTotalDepositReturned() {return totalDepositReturned;}
    public INumber getTotalPrepaid() {return totalPrepaid;}
    public int getTotalPrepaidCount() {return totalPrepaidCount;}
    /**
     * These four getters always return zero, while getTotalBill returns the value read from the
     * UDR.
     */
    public INumber getTotalBillTypeBill() {return totalBillTypeBill;}
    public INumber getTotalBillTypeNrb() {return totalBillTypeNrb;}
    public INumber getTotalBillTypeEnergy() {return totalBillTypeEnergy;}
    public INumber getTotalBillTypePaySafe() {return totalBillTypePaySafe;}
    public INumber getTotalBill() {return totalBill;}
    public int getTotalBillCount() {return totalBillCount;}
    public INumber getTotalSale() {return totalSale;}
    public INumber getTotalDiscount() {return totalDiscount;}
    public INumber getTotalValueDiscount() {return totalValueDiscount;}
    public INumber getTotalPercentDiscount() {return totalPercentDiscount;}
    /**
     * From here down every getter returns a default, except the two ext-type arrays and the
     * signature list.
     */
    public INumber getTotalCashOutConnectedWithReturns() {return totalCashOutConnectedWithReturns;}
    public INumber getTotalReceiptItemsCount() {return totalReceiptItemsCount;}
    public Integer getReceiptWithDiscountCount() {return receiptWithDiscountCount;}
    /**
     * Filled by cashInOut from the CashInByExtType table.
     */
    public IFPCashInOutByExtType[] getCashInByExtType() {return cashInByExtType;}
    public IFPCashInOutByExtType[] getCashOutByExtType() {return cashOutByExtType;}
    /**
     * Always an empty array, since no UDR table is read for bill types.
     */
    public IFPCashInBillType[] getCashInBillTypes() {return cashInBillTypes;}
    public boolean isPaymentFormByCashier() {return paymentFormByCashier;}
    public int getTotalInvoiceVATCount() {return totalInvoiceVATCount;}
    public INumber getTotalInvoiceVat() {return totalInvoiceVat;}
    public INumber getTotalInvoiceVatMoneyTransfer() {return totalInvoiceVatMoneyTransfer;}
    public INumber getTotalInvoiceVatPaymentCard() {return totalInvoiceVatPaymentCard;}
    public INumber getTotalInvoiceVatPaymentCardDebit() {return totalInvoiceVatPaymentCardDebit;}
    public INumber getTotalInvoiceVatPaymentCardCredit() {return totalInvoiceVatPaymentCardCredit;}
    public INumber getTotalInvoiceVatCash() {return totalInvoiceVatCash;}
    public int getTotalInvoiceToReceiptCount() {return totalInvoiceToReceiptCount;}
    public INumber getTotalInvoiceToReceipt() {return totalInvoiceToReceipt;}
    public int getTotalRefundToReceiptCount() {return totalRefundToReceiptCount;}
    /**
     * The counts and totals from here to getRWTotal are never filled, so they report 0 or zero.
     */
    public Integer getWZCount() {return wZCount;}
    public INumber getWZTotal() {return wZTotal;}
    public INumber getWZCashTotal() {return wZCashTotal;}
    public INumber getWZCardDebitTotal() {return wZCardDebitTotal;}
    public INumber getWZCardCreditTotal() {return wZCardCreditTotal;}
    public INumber getWZNotPaid() {return wZNotPaid;}
    public IFPWZByPaymentType[] getWZByPaymentType() {return wZByPaymentType;}
    public Integer getWZParCount() {return wZParCount;}
    public INumber getWZParTotal() {return wZParTotal;}
    public Integer getRWCount() {return rWCount;}
    public INumber getRWTotal() {return rWTotal;}
    public boolean isPrintZeroItems() {return printZeroItems;}
    public String getShiftCloseDocNumber() {return shiftCloseDocNumber;}
    /**
     * Returns the list most recently set, or the initial empty list.
     */
    public List<String> getReceiptSignaturesFiskaltrust() {return signatures;}
    /**
     * Stores the given list as is; passing null makes the getter return null.
     */
    public void setReceiptSignaturesFiskaltrust(List<String> s) {signatures = s;}
    public UdrIdentifier getDocId() {return docId;}
}
