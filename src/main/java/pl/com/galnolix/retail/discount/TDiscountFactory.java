/*
 * Builds immutable anonymous discount objects that return the type, value and source captured at
 * creation. Every overload ends in the three-argument one. The two-argument overload fills in
 * NOT_DEFINED as the source. The IDiscount overload copies the type and value of an existing
 * discount under a new source.
 */
package pl.com.galnolix.retail.discount;

import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Tworzy niezmienne obiekty rabatów.
 */
public class TDiscountFactory {

    /**
     * Private constructor, since the class only has static methods.
     */
    private TDiscountFactory() {
    }

    public static IDiscount createDiscountAdapter(IDiscount.DiscountType type, INumber value) {
        return createDiscountAdapter(type, value, ILoyaltyDiscountSetter.DefaultDiscountFrom.NOT_DEFINED);
    }

    /** Ten sam rabat z informacją o jego źródle. */
    public static ILoyaltyDiscountSetter.IDiscountWithFrom createDiscountAdapter(IDiscount discount, ILoyaltyDiscountSetter.IDiscountFrom from) {
        // Reads type and value once at call time, so the result does not call back into the given
        // discount.
        return createDiscountAdapter(discount.getType(), discount.getValue(), from);
    }

    /** Rabat z informacją o jego źródle (regule / usłudze). */
    public static ILoyaltyDiscountSetter.IDiscountWithFrom createDiscountAdapter(final IDiscount.DiscountType type, final INumber value,
            final ILoyaltyDiscountSetter.IDiscountFrom from) {
        return new ILoyaltyDiscountSetter.IDiscountWithFrom() {
            public DiscountType getType() {
                return type;
            }

            public INumber getValue() {
                return value;
            }

            public ILoyaltyDiscountSetter.IDiscountFrom getRuleType() {
                return from;
            }

            @Override
            public String toString() {
                // The source is left out of the text; only type and value are shown.
                return type + " " + value;
            }
        };
    }
}
