/*
 * Computes a bundle promotion in which products whose Param1 is not 1 are triggers and products
 * with Param1 equal to 1 are discounted. The first pass finds how many complete sets the triggers
 * allow, and then the cap from Int1 is applied. The second pass reserves trigger quantities and
 * prices the discounted products through TMPlaftormRulePromosztukaZaCene.calculateItem for the
 * same number of sets.
 */
package pl.com.galnolix.retail.loyalty.mplatform.rule;

import java.util.ArrayList;

import pl.com.galnolix.eventlog.IEventJournal;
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
 * Promocja "sztuka z produktem": towary wyzwalające (Param1 różny od 1) w wymaganych ilościach
 * tworzą zestawy (najwyżej Int1, -1 bez limitu); na każdy zestaw towar rabatowany (Param1 = 1)
 * w ilości z reguły jest sprzedawany po cenie z reguły.
 */
class TMPlaftormRulePromosztukaZProduktem {

    static TDaneObliczonePrzezRegule calculate(
            final IWebLoyaltyDiscountRule rule,
            final TWebLoyalty.TTRansactionProductGroupManager productMap,
            final ILoyaltyDiscountSetter discountToSet,
            final TPCLPruductUsedController pclController,
            final IEventJournal eventJournal) {
        INumber sets = null;
        for (TWebProductDiscountRule pd : rule.getProductList()) {
            if (isDiscounted(pd)) {
                continue;
            }
            TWebLoyalty.TProductList list = productMap.getProductMap().get(pd.getProductCode());
            // Sets for one trigger are the quotient of its total quantity by the required
            // quantity. A missing product or a requirement that is not positive gives zero, and
            // the smallest value over all triggers wins.
            INumber s = list == null || !pd.getQuantity().isPositive() ? TNumbersFactory.ZERO
                    : list.getTotalQuantity().divideAndRemainder(pd.getQuantity())[0];
            if (sets == null || s.compareTo(sets) < 0) {
                sets = s;
            }
        }
        // A rule with no triggers leaves sets null, and that case, like zero sets, gives an empty
        // result.
        if (sets == null || !sets.isPositive()) {
            return new TDaneObliczonePrzezRegule(new ArrayList<>(), new ArrayList<>(), 0, 0);
        }
        // The reported limit is Int1 only when it actually cut the number of sets, and 0
        // otherwise. Example: trigger A needs 2 with 5 on the receipt and trigger B needs 1 with
        // 3, so sets is 2; with Int1 set to 1, sets becomes 1 and limit becomes 1.
        int limit = 0;
        if (rule.getInt1() != -1 && sets.compareTo(TNumbersFactory.createNumber(rule.getInt1())) > 0) {
            sets = TNumbersFactory.createNumber(rule.getInt1());
            limit = rule.getInt1();
        }
        ArrayList<TRabatObliczonyPrzezRegule> rabaty = new ArrayList<>();
        ArrayList<TPozycjaDoRabWyzw> wyzwalacze = new ArrayList<>();
        for (TWebProductDiscountRule pd : rule.getProductList()) {
            TWebLoyalty.TProductList list = productMap.getProductMap().get(pd.getProductCode());
            if (list == null) {
                continue;
            }
            // Each product needs the set count times its rule quantity. For a discounted product
            // this is its unit limit, and for a trigger it is the amount to reserve.
            INumber needed = sets.multiply(pd.getQuantity());
            if (isDiscounted(pd)) {
                TRabatObliczonyPrzezRegule r = TMPlaftormRulePromosztukaZaCene.calculateItem(pd, list, needed);
                if (!r.getPozycjaDoRabatu().isEmpty()) {
                    rabaty.add(r);
                }
                continue;
            }
            // Trigger positions are taken in list order, unsorted, each taken whole or up to the
            // remaining need.
            for (TWebLoyalty.TProductPosition pos : list.getProductList()) {
                if (!needed.isPositive()) {
                    break;
                }
                INumber q = pos.quantity.compareTo(needed) <= 0 ? pos.quantity : needed;
                wyzwalacze.add(new TPozycjaDoRabWyzw(pos.indexOnReceipt, q, pos.uuid));
                needed = needed.subtract(q);
            }
        }
        return new TDaneObliczonePrzezRegule(rabaty, wyzwalacze, sets.asInt(), limit);
    }

    private static boolean isDiscounted(TWebProductDiscountRule pd) {
        return pd.getParam1() != null && pd.getParam1().asInt() == 1;
    }
}
