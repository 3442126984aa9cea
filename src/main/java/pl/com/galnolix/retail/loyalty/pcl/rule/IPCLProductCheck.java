/*
 * Filter contract called once per receipt item; implementations decide from the passed flags and
 * identifiers whether the item counts.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Filtr pozycji paragonu: czy pozycja (towar, asortyment, storno, cena otwarta) liczy się do reguły.
 */
public interface IPCLProductCheck {

    boolean check(boolean isStorno, UdrIdentifier productId, String productCode, UdrIdentifier assortId, boolean isPriceNotClosed);
}
