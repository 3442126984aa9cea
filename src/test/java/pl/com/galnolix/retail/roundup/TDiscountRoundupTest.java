/*
 * Checks TDiscountRoundup.calculateDiscountedBrutto in DISCOUNT_IN_PRICE mode, where the
 * discounted unit price is rounded to the 0.01 step and the total discount is the drop in line
 * value.
 */
package pl.com.galnolix.retail.roundup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** Rabat procentowy wliczony w cene: cena po rabacie zaokraglona do groszy, rabat = roznica wartosci. */
class TDiscountRoundupTest {

    /**
     * Passes rate, unit price, rounding step 0.01 and quantity, and returns the total discount
     * formatted to two decimals.
     */
    private static String discount(String rate, String price, String quantity) {
        INumber d = TDiscountRoundup.calculateDiscountedBrutto(TNumbersFactory.createNumber(rate), TNumbersFactory.createNumber(price),
                TNumbersFactory.createNumber("0.01"), TNumbersFactory.createNumber(quantity),
                TDiscountRoundup.DiscountRoundupMethod.DISCOUNT_IN_PRICE).getTotalDiscountedValue();
        return d.toStringFormatted("0.00");
    }

    @Test
    void discountFollowsRoundedUnitPrice() {
        // 9.99 - 15% = 8.4915 -> 8.49, rabat 1.50 na sztuce
        assertEquals("4.50", discount("15", "9.99", "3"));
        // polowka grosza w gore: 0.05 - 50% = 0.025 -> 0.03
        assertEquals("0.02", discount("50", "0.05", "1"));
        // A zero rate gives no discount, even with the fractional quantity 2.5.
        assertEquals("0.00", discount("0", "12.34", "2.5"));
    }
}
