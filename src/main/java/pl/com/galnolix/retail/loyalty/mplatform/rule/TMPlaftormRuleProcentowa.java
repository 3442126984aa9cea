/*
 * Computes percentage discounts for every product listed in the rule. Each product's positions are
 * looked up by product code, and each taken position gets its own rate discount, using the rule's
 * price as the rate. A single unit budget from Int1 is shared across all products, in rule order.
 */
package pl.com.galnolix.retail.loyalty.mplatform.rule;

import java.util.ArrayList;

import pl.com.galnolix.eventlog.IEventJournal;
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
 * Promocja procentowa: każda pozycja towaru reguły dostaje rabat procentowy z ceny reguły, dla
 * najwyżej Int1 sztuk łącznie (-1 bez limitu); pozycja użyta częściowo jest do rozbicia.
 */
class TMPlaftormRuleProcentowa {

    static TDaneObliczonePrzezRegule calculate(
            final IWebLoyaltyDiscountRule rule,
            final TWebLoyalty.TTRansactionProductGroupManager productMap,
            final ILoyaltyDiscountSetter discountToSet,
            final TPCLPruductUsedController pclController,
            final IEventJournal eventJournal) {
        ArrayList<TRabatObliczonyPrzezRegule> rabaty = new ArrayList<>();
        // A null budget means no limit, and it is then never decremented.
        INumber left = rule.getInt1() != -1 ? TNumbersFactory.createNumber(rule.getInt1()) : null;
        int count = 0;
        for (TWebProductDiscountRule pd : rule.getProductList()) {
            TWebLoyalty.TProductList list = productMap.getProductMap().get(pd.getProductCode());
            // Products absent from the transaction, or with a null, zero or negative rate, are
            // skipped.
            if (list == null || pd.getPrice() == null || !pd.getPrice().isPositive()) {
                continue;
            }
            for (TWebLoyalty.TProductPosition pos : list.getProductListSorted(null)) {
                // Once the budget is used up, each remaining inner loop stops at its first
                // position, so later products get nothing.
                if (left != null && !left.isPositive()) {
                    break;
                }
                INumber q = left == null || pos.quantity.compareTo(left) <= 0 ? pos.quantity : left;
                ArrayList<TPozycjaDoRabWyzw> p = new ArrayList<>();
                p.add(new TPozycjaDoRabWyzw(pos.indexOnReceipt, q, pos.uuid));
                TRabatObliczonyPrzezRegule r = new TRabatObliczonyPrzezRegule(
                        TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, pd.getPrice()), p);
                // Only a partly used position carries a quantity to split. Example: with Int1 3,
                // product A with a position of 2 and product B with a position of 2, A gets 2 and
                // B gets 1 with split 1, giving count 2.
                if (q.compareTo(pos.quantity) < 0) {
                    r.setIloscDoRozbicia(q);
                }
                rabaty.add(r);
                count++;
                if (left != null) {
                    left = left.subtract(q);
                }
            }
        }
        // The count is the number of discount entries, one per position, not the number of units.
        return new TDaneObliczonePrzezRegule(rabaty, new ArrayList<>(), count, rule.getInt1() != -1 ? rule.getInt1() : 0);
    }
}
