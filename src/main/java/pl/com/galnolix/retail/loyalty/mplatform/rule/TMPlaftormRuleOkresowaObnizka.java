/*
 * Computes the value discount of a periodic price cut for one product. The product's rule entry
 * gives a reduction per unit, and positions are taken in the order returned by
 * getProductListSorted until the unit budget runs out. All taken units go into a single discount
 * entry, which the result wraps with a count of 1.
 */
package pl.com.galnolix.retail.loyalty.mplatform.rule;

import java.util.ArrayList;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TPozycjaDoRabWyzw;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TRabatObliczonyPrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Okresowa obniżka ceny: pozycje towaru o podanym kodzie są obniżane o kwotę z reguły na sztukę
 * (najwyżej do zera), dla najwyżej Int1 sztuk (-1 bez limitu).
 */
class TMPlaftormRuleOkresowaObnizka {

    static TDaneObliczonePrzezRegule calculate(
            final IWebLoyaltyDiscountRule rule,
            final String productCode,
            final TWebLoyalty.TProductList products,
            final ILoyaltyDiscountSetter discountToSet,
            final TPCLPruductUsedController pclController) {
        TWebProductDiscountRule pd = rule.getProductDiscountRuleByCode(productCode);
        ArrayList<TRabatObliczonyPrzezRegule> rabaty = new ArrayList<>();
        // A missing rule entry, no positions, or a reduction that is null, zero or negative gives
        // an empty result with zero counts.
        if (pd == null || products == null || pd.getPrice() == null || !pd.getPrice().isPositive()) {
            return new TDaneObliczonePrzezRegule(rabaty, new ArrayList<>(), 0, 0);
        }
        // With Int1 at -1 the budget is the total quantity, so every position is used in full.
        INumber left = rule.getInt1() != -1 ? TNumbersFactory.createNumber(rule.getInt1()) : products.getTotalQuantity();
        INumber discount = TNumbersFactory.ZERO;
        INumber split = TNumbersFactory.ZERO;
        ArrayList<TPozycjaDoRabWyzw> pozycje = new ArrayList<>();
        for (TWebLoyalty.TProductPosition pos : products.getProductListSorted(null)) {
            if (!left.isPositive()) {
                break;
            }
            // Takes the whole position or what remains of the budget. For a partly used position,
            // split records the used part, and a later partial position would overwrite it.
            INumber q = pos.quantity.compareTo(left) <= 0 ? pos.quantity : left;
            if (q.compareTo(pos.quantity) < 0) {
                split = q;
            }
            // The reduction never exceeds the unit price, so no unit goes below zero, and rounding
            // is done per position. Example: with reduction 2.00, Int1 3, and positions of 2 at
            // 5.00 then 2 at 1.50, the discount is 4.00 plus 1.50, a total of 5.50, with split 1.
            INumber perUnit = pd.getPrice().compareTo(pos.price) < 0 ? pd.getPrice() : pos.price;
            discount = discount.add(perUnit.multiply(q).round(2));
            pozycje.add(new TPozycjaDoRabWyzw(pos.indexOnReceipt, q, pos.uuid));
            left = left.subtract(q);
        }
        TRabatObliczonyPrzezRegule r = new TRabatObliczonyPrzezRegule(
                TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, discount), pozycje);
        r.setIloscDoRozbicia(split);
        rabaty.add(r);
        return new TDaneObliczonePrzezRegule(rabaty, new ArrayList<>(), 1, rule.getInt1() != -1 ? rule.getInt1() : 0);
    }
}
