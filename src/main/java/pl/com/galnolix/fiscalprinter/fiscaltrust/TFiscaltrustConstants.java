/*
 * Holds numeric codes for the Fiscaltrust service, grouped in nested interfaces into receipt
 * cases, charge item cases, pay item cases and printer policies, plus one string identifier.
 */
package pl.com.galnolix.fiscalprinter.fiscaltrust;

public class TFiscaltrustConstants {
    public static final String id_unsent_correct = "UNSENT_CORRECT";
    
    /**
     * Receipt Case
     */
    public interface ReceiptCase {
        long RECEIPT = 0x4445000000000001L;
        long IMPLICIT_FLOW_RECEIPT_REQUEST = 0x4445000100000001L;

        long ZERO_RECEIPT = 0x4445000000000002L;
        long IMPLICIT_FLOW_INVOICE = 0x444500010000000CL;
        long DAILY_REPORT = 0x4445000100000005L;
        long INITIAL_OPERATION_RECEIPT = 0x4445000100000003L;
        long OUT_OF_OPERATION_RECEIPT = 0x4445000100000004L;
        long DAILY_CLOSING = 0x4445000100000007L;
    }

    public interface ChargeItemCase {
        long NORMAL_ITEM = 0x4445000000000011L;
        long DISCOUNTED_ITEM = 0x4445000000000012L;
    }

    public interface PayItemCase {
        /**
         * CASH_NATIONAL_CURRENCY has the same value as ReceiptCase.RECEIPT, so a bare long can
         * only be told apart by the group it was taken from.
         */
        long CASH_NATIONAL_CURRENCY = 0x4445000000000001L;
        long CASH_FOREIGN_CURRENCY = 0x4445000000000002L;
        long DEBIT_CARD = 0x4445000000000004L;
        long CREDIT_CARD = 0x4445000000000005L;
        long ONLINE_PAYMENT = 0x4445000000000006L;
        long CUSTOMER_CARD_PAYMENT = 0x4445000000000007L;
        long BANK_TRANSFER = 0x4445000000000009L;
        long VOUCHER = 0x444500000000000DL;
    }
    
    /**
     * Printer policy
     */
    public interface PrinterPolicy {
        /**
         * Printer policies are plain ints 0, 1 and 2 rather than long case codes.
         */
        int ALWAYS = 0;
        int ON_DEMAND = 1;
        int NEVER = 2;
    }
}
