/*
 * This is the public way to build TPCLDiscount objects, whose constructor is package-private. The
 * private constructor below keeps the factory itself from being instantiated.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Tworzy rabaty pozycji naliczane przez reguły.
 */
public class TPCLDiscountFactory {

    private TPCLDiscountFactory() {
    }

    /**
     * @param ruleId id reguły
     * @param discountValue wartość rabatu na jednostkę (zero, gdy rabat procentowy)
     * @param discount rabat (stopa albo kwota)
     * @param text tekst rabatu na paragonie
     * @param mode rola pozycji w regule
     * @param ruleType rodzaj reguły (źródło rabatu)
     */
    public static TPCLDiscount createItemRule(UdrIdentifier ruleId, INumber discountValue, IDiscount discount, String text,
            ILoyaltyDiscountSetter.DiscountModeType mode, IWebLoyaltyDiscountRule.WebLoyaltyRuleType ruleType) {
        // Arguments are passed through unchanged with no checks, so nulls stay as given. A null
        // rule id, for instance, later yields an empty external id.
        return new TPCLDiscount(ruleId, discountValue, discount, text, mode, ruleType);
    }
}
