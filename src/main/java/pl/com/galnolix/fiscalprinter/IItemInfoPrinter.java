/*
 * Contract for non-fiscal printing of item information for a shop. IItemPrintInfo is an empty
 * marker type.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.retail.shopinfo.IShopInfo;

/** Wydruk informacji o towarach (wydruk niefiskalny). */
public interface IItemInfoPrinter {

    /** Informacja o jednym towarze. */
    public interface IItemPrintInfo {
    }

    void infoPrintItems(IShopInfo shopInfo, IItemPrintInfo[] items) throws EFiscalPrinterException;
}
