/*
 * Keeps one available quantity per receipt item index. The values are either copied from the
 * setter at construction or set by the caller one index at a time, and rules read them through
 * getAvailableQuantity.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import java.util.HashMap;

import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Śledzi, jaka ilość każdej pozycji paragonu jest jeszcze dostępna dla kolejnych reguł: pozycja
 * użyta przez regułę (rabat albo wyzwalacz) dostaje ilość zero.
 */
public class TPCLPruductUsedController {

    private final HashMap<Integer, INumber> available = new HashMap<>();

    /** Kontroler bez pozycji - ilości ustawia wywołujący. */
    public TPCLPruductUsedController() {
    }

    /** Cała ilość każdej niestornowanej pozycji paragonu jest dostępna. */
    public TPCLPruductUsedController(ILoyaltyDiscountSetter setter) throws ELoyaltyException {
        for (int i = 0; i < setter.getItemsCount(); i++) {
            // Storno items are never put in the map, so they read as zero available and no rule
            // can use them.
            if (!setter.isItemStorno(i)) {
                available.put(i, setter.getItemQuantity(i));
            }
        }
    }

    public void setAvailableQuantity(int index, INumber quantity) {
        // Overwrites any earlier value for the index, including one copied from the setter;
        // setting zero marks the item as used.
        available.put(index, quantity);
    }

    /** Ilość pozycji jeszcze dostępna dla reguł (zero dla pozycji nieznanej). */
    public INumber getAvailableQuantity(int index) {
        INumber q = available.get(index);
        return q != null ? q : TNumbersFactory.ZERO;
    }
}
