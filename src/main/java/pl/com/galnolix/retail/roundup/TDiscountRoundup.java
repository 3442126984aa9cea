/*
 * Computes the total discount for a percentage rate so that the discounted unit price lands on a
 * multiple of the given precision. The discount is the per-unit price difference times quantity.
 * DISCOUNT_IN_PRICE is the only method, and calculateDiscountedBrutto does not branch on it.
 */
package pl.com.galnolix.retail.roundup;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Zaokrąglanie rabatów: cena po rabacie zaokrąglona do podanej dokładności, rabat = różnica wartości.
 */
public class TDiscountRoundup {

    /** Sposób rozłożenia rabatu kwotowego na ceny pozycji. */
    public enum ValueDiscountPriceRoundup {
        VDPR_STANDARD, VDPR_STANDARD_WITH_SPLIT_ITEMS
    }

    /** Sposób zaokrąglenia rabatu procentowego. */
    public enum DiscountRoundupMethod {
        /** rabat wliczony w cenę jednostkową (zaokrąglana cena po rabacie) */
        DISCOUNT_IN_PRICE
    }

    /** Wynik obliczenia: łączny rabat. */
    public static class TDiscountedBrutto {
        private final INumber totalDiscountedValue;

        TDiscountedBrutto(INumber totalDiscountedValue) {
            this.totalDiscountedValue = totalDiscountedValue;
        }

        /** Łączny rabat (wartość przed rabatem minus wartość po rabacie). */
        public INumber getTotalDiscountedValue() {
            return totalDiscountedValue;
        }
    }

    private TDiscountRoundup() {
    }

    /**
     * @param rate rabat w procentach
     * @param price cena jednostkowa brutto
     * @param precision dokładność ceny (np. 0.01)
     * @param quantity ilość
     * @param method sposób zaokrąglenia
     */
    public static TDiscountedBrutto calculateDiscountedBrutto(INumber rate, INumber price, INumber precision, INumber quantity, DiscountRoundupMethod method) {
        INumber hundred = TNumbersFactory.createNumber(100);
        // Exact discounted price price*(100-rate)/100, kept at 10 decimal places before it is
        // snapped to the precision.
        INumber exact = price.multiply(hundred.subtract(rate)).divideStd(hundred, 10);
        // Dividing by precision to scale 0 and multiplying back puts the price on the precision
        // grid.
        INumber discountedPrice = exact.divideStd(precision, 0).multiply(precision);
        // For rate 15, price 10.00, precision 0.01 and quantity 3, the discounted price is 8.50
        // and the discount is (10.00-8.50)*3 = 4.50.
        return new TDiscountedBrutto(price.subtract(discountedPrice).multiply(quantity));
    }
}
