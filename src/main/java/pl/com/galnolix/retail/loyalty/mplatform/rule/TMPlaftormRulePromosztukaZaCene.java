/*
 * Computes fixed-price promotions. For each product of the rule, calculateItem turns units priced
 * above the rule price into one value discount worth the price difference. calculate runs it
 * product by product in rule order while sharing one unit budget from Int1. The bundle promotion
 * also calls calculateItem directly, with its own unit limit.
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
 * Promocja "sztuka za cenę": każda sztuka towaru reguły (do limitu Int1, -1 bez limitu) jest
 * sprzedawana po cenie z reguły; rabat kwotowy to różnica cen, od najdroższych pozycji.
 */
class TMPlaftormRulePromosztukaZaCene {

    static TDaneObliczonePrzezRegule calculate(
            final IWebLoyaltyDiscountRule rule,
            final TWebLoyalty.TTRansactionProductGroupManager productMap,
            final ILoyaltyDiscountSetter discountToSet,
            final TPCLPruductUsedController pclController,
            final IEventJournal eventJournal) {
        ArrayList<TRabatObliczonyPrzezRegule> rabaty = new ArrayList<>();
        // A null limit means no limit, and each product is then offered its own total quantity.
        INumber limit = rule.getInt1() != -1 ? TNumbersFactory.createNumber(rule.getInt1()) : null;
        INumber used = TNumbersFactory.ZERO;
        for (TWebProductDiscountRule pd : rule.getProductList()) {
            TWebLoyalty.TProductList list = productMap.getProductMap().get(pd.getProductCode());
            // When the shared budget is used up, the remaining products are skipped. used grows
            // only by units that actually got a discount, so units priced at or below the rule
            // price do not consume the budget.
            if (list == null || (limit != null && used.compareTo(limit) >= 0)) {
                continue;
            }
            TRabatObliczonyPrzezRegule r = calculateItem(pd, list, limit != null ? limit.subtract(used) : list.getTotalQuantity());
            for (TPozycjaDoRabWyzw p : r.getPozycjaDoRabatu()) {
                used = used.add(p.getQuantity());
            }
            if (!r.getPozycjaDoRabatu().isEmpty()) {
                rabaty.add(r);
            }
        }
        // The reported count is the number of discounted units.
        return new TDaneObliczonePrzezRegule(rabaty, new ArrayList<>(), used.asInt(), limit != null ? rule.getInt1() : 0);
    }

    /**
     * Rabat kwotowy dla pozycji jednego towaru: cena z reguły zamiast ceny pozycji dla najwyżej
     * {@code limitQuantity} sztuk, od najdroższej pozycji; pozycje tańsze od ceny z reguły pomija.
     * Gdy pozycja jest użyta częściowo, jej ilość jest ilością do rozbicia.
     */
    static TRabatObliczonyPrzezRegule calculateItem(TWebProductDiscountRule pd, TWebLoyalty.TProductList list,
            INumber limitQuantity) {
        INumber promoPrice = pd.getPrice();
        INumber discount = TNumbersFactory.ZERO;
        INumber left = limitQuantity;
        INumber split = TNumbersFactory.ZERO;
        ArrayList<TPozycjaDoRabWyzw> pozycje = new ArrayList<>();
        // Positions priced at or below the rule price are skipped without using the limit. A null
        // rule price skips every position, giving an empty list and a zero discount.
        for (TWebLoyalty.TProductPosition pos : list.getProductListSorted(null)) {
            if (!left.isPositive()) {
                break;
            }
            if (promoPrice == null || pos.price.compareTo(promoPrice) <= 0) {
                continue;
            }
            INumber q = pos.quantity.compareTo(left) <= 0 ? pos.quantity : left;
            if (q.compareTo(pos.quantity) < 0) {
                split = q;
            }
            // The difference is rounded per position before summing. Example: with rule price
            // 3.00, limit 3, and positions of 2 at 5.00 then 2 at 4.00, the first gives 4.00. The
            // second is taken for 1 unit with split 1 and gives 1.00, for a total of 5.00.
            discount = discount.add(pos.price.subtract(promoPrice).multiply(q).round(2));
            pozycje.add(new TPozycjaDoRabWyzw(pos.indexOnReceipt, q, pos.uuid));
            left = left.subtract(q);
        }
        TRabatObliczonyPrzezRegule r = new TRabatObliczonyPrzezRegule(
                TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, discount), pozycje);
        r.setIloscDoRozbicia(split);
        return r;
    }
}
