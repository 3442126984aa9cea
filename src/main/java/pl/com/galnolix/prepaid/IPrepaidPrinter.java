/*
 * Printer contract for prepaid top-ups, bill payments and e-vouchers; any call may fail with
 * EPrepaidPrinterException.
 */
package pl.com.galnolix.prepaid;

/** Drukarka potwierdzen doladowan, oplat rachunkow i e-voucherow. */
public interface IPrepaidPrinter {

    void printBill(IBillPrintableData data, boolean isCopy) throws EPrepaidPrinterException;

    void printPrepaid(IPrepaidPrintableData data, boolean isCopy) throws EPrepaidPrinterException;

    void printEVoucher(String[] lines, String userId) throws EPrepaidPrinterException;
}
