/*
 * Read-only view of a preliminary bill: lists of goods, packages sold and packages returned, plus
 * per-rate VAT totals.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;

/** Rachunek wstepny: pozycje, opakowania sprzedane i zwrocone, tabela VAT. */
public interface IFPPreliminaryBill {

    ArrayList<IFPReceiptItem> getRecItems();

    ArrayList<IFPReceiptItem> getRecPackagesSold();

    ArrayList<IFPReceiptItem> getRecPackagesReturned();

    ArrayList<IFPVatRecord> getRecVatTable();
}
