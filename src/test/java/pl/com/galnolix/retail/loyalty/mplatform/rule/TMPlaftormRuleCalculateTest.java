/*
 * Checks TMPlaftormRuleCalculate.promosztukaZaCene on three lines of one product whose promotional
 * piece price is 3.00. Every piece dearer than that price is cut down to it, and lines already
 * cheaper are left out. A positive limit caps how many pieces are cut, taking the dearest first
 * and splitting a line when the limit falls inside it.
 */
package pl.com.galnolix.retail.loyalty.mplatform.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.retail.loyalty.AWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TRabatObliczonyPrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** Y7: M/platform "piece for a price" rule on receipt positions. */
class TMPlaftormRuleCalculateTest {

    private static INumber n(String s) {
        return TNumbersFactory.createNumber(s);
    }

    /**
     * locInt1 carries the limit: the first call passes -1 and every eligible piece is discounted,
     * the second passes 1. The product line sets 3.00 as the price a piece is cut to.
     */
    private static IWebLoyaltyDiscountRule rule(int limit) {
        return new AWebLoyaltyDiscountRule() {
            {
                locType = WebLoyaltyRuleType.Regula_MPlatform_PromosztukaZaCene;
                locInt1 = limit;
                productList.add(new TWebProductDiscountRule(null, "5901", 0, TNumbersFactory.ONE, n("3.00"), null));
            }
        };
    }

    private static TWebLoyalty.TProductPosition pos(int index, String qty, String price) {
        INumber q = n(qty), p = n(price);
        // Both value arguments are price times quantity, so the 2 x 5.00 line is worth 10.00.
        return new TWebLoyalty.TProductPosition("5901", index, q, p, p, TNumbersFactory.ZERO, p.multiply(q), p.multiply(q),
                UUID.randomUUID(), true);
    }

    @Test
    void piecesAboveThePromoPriceAreCutToItUpToTheLimit() {
        ArrayList<TWebLoyalty.TProductPosition> list = new ArrayList<>();
        list.add(pos(0, "1", "4.00"));
        list.add(pos(1, "2", "5.00"));
        list.add(pos(2, "1", "2.50"));   // already cheaper than the promotion
        TWebLoyalty.TTRansactionProductGroupManager m = new TWebLoyalty.TTRansactionProductGroupManager(
                TDiscountRoundup.ValueDiscountPriceRoundup.VDPR_STANDARD, list, 3);

        TDaneObliczonePrzezRegule all = TMPlaftormRuleCalculate.promosztukaZaCene(rule(-1), m, null, null, null, null, null);
        TRabatObliczonyPrzezRegule r = all.getRabatList().get(0);
        // Trace: position 0 gives 4.00 - 3.00 = 1.00 and position 1 gives 2 x (5.00 - 3.00) =
        // 4.00. Position 2 at 2.50 gives nothing, so the total is 5.00 over two positions.
        assertEquals(0, r.getDiscount().getValue().compareTo(n("5.00")));   // 2 x 2.00 + 1 x 1.00
        assertEquals(2, r.getPozycjaDoRabatu().size());

        // limit 1 piece: the dearest position, split off from its line of 2
        r = TMPlaftormRuleCalculate.promosztukaZaCene(rule(1), m, null, null, null, null, null).getRabatList().get(0);
        // Only one piece is discounted, at 5.00 - 3.00 = 2.00. Index 1 is the 5.00 line, and the
        // split quantity is that single piece.
        assertEquals(0, r.getDiscount().getValue().compareTo(n("2.00")));
        assertEquals(1, r.getPozycjaDoRabatu().get(0).getIndex());
        assertEquals(0, r.getIloscDoRozbicia().compareTo(TNumbersFactory.ONE));
    }
}
