/*
 * Computes a virtual-set promotion: every product the rule lists must be on the receipt in at
 * least its required quantity, and the count of whole sets is the smallest quotient of receipt
 * quantity by required quantity across those products. That count, optionally capped by the rule's
 * limit, is multiplied by each product's required quantity and handed with the product's receipt
 * positions to the per-item calculation of the price-per-piece promotion. A missing or short
 * product yields an empty result with zero counts rather than null.
 */
package pl.com.galnolix.retail.loyalty.mplatform.rule;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.TRoznicaWWartosciRabatu;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TMPlaftormRuleZestawWirtualny {

    /**
     * Oblicza rabatu dla zestawu virtualnego - promocja zestaw
     */
    public static TDaneObliczonePrzezRegule calculate(
            final IWebLoyaltyDiscountRule rule,
            final TWebLoyalty.TTRansactionProductGroupManager productMap,
            final ILoyaltyDiscountSetter discountToSet,
            final TPCLPruductUsedController pclController,
            final IEventJournal eventJournal) {

        INumber maxQuantity = null;
        // Example: the rule needs 2 of one product and 1 of another; a receipt with 5 and 3 units
        // allows 2 and 3 sets, so maxQuantity becomes 2.
        for (TWebProductDiscountRule regula : rule.getProductList()) {
            HashMap received = productMap.getProductMap();
            if (!received.containsKey(regula.getProductCode())) {
                // An empty result with zero counts signals that the set cannot be built.
                return new TDaneObliczonePrzezRegule(new ArrayList<>(), new ArrayList<>(), 0, 0);
            }
            // The map is used raw, so the entry is cast back to the product list type.
            TWebLoyalty.TProductList puu = (TWebLoyalty.TProductList) received.get(regula.getProductCode());
            if (puu.getTotalQuantity().compareTo(regula.getQuantity()) < 0) {
                return new TDaneObliczonePrzezRegule(new ArrayList<>(), new ArrayList<>(), 0, 0);
            }
            // ile pełnych zestawów pozwala ten produkt
            INumber shu = puu.getTotalQuantity().divideAndRemainder(regula.getQuantity())[0];
            if (maxQuantity == null || shu.compareTo(maxQuantity) < 0) {
                maxQuantity = shu;
            }
        }

        int maxPclQuantity = 0;
        // A limit of -1 means no cap; with a limit of 1 the example above drops to one set and
        // maxPclQuantity becomes 1, while without a cut it stays 0.
        if (rule.getInt1() != -1) {
            INumber proposition = TNumbersFactory.createNumber(rule.getInt1());
            if (maxQuantity.compareTo(proposition) > 0) {
                maxQuantity = proposition;
                maxPclQuantity = rule.getInt1();
            }
        }

        ArrayList rabatObliczonyPrzezRegule = new ArrayList<>();
        for (TWebProductDiscountRule pd : rule.getProductList()) {
            // Each product gets its own entry covering the set count times its required quantity;
            // e.g. one set gives 2 units of the first product and 1 of the second.
            rabatObliczonyPrzezRegule.add(TMPlaftormRulePromosztukaZaCene.calculateItem(pd,
                    productMap.getProductMap().get(pd.getProductCode()),
                    maxQuantity.multiply(pd.getQuantity())));
        }

        return new TDaneObliczonePrzezRegule(
                rabatObliczonyPrzezRegule,
                new ArrayList<>(),
                maxQuantity.asInt(),
                maxPclQuantity);
    }

    /**
     * Holds the outcome of one item calculation: its status, the discount given and expected, and
     * the used-product records. A new instance starts as PRZELICZONO with zero amounts and an
     * empty list.
     */
    static class TCalculatedItem {

        TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType ruleCalculatedType = TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZONO;
        INumber totalDiscount = TNumbersFactory.ZERO,
                totalDiscountExpected = TNumbersFactory.ZERO;
        ArrayList<TPCLRuleUsedItem> pclUsedItemList = new ArrayList<>();

        /**
         * Sets only the status, so the totals stay zero and the list stays empty.
         */
        public TCalculatedItem(final TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType ruleCalculatedType) {
            this.ruleCalculatedType = ruleCalculatedType;
        }

        /**
         * Keeps the default PRZELICZONO status and stores the given list reference itself, not a
         * copy.
         */
        public TCalculatedItem(
                final INumber totalDiscount,
                final INumber totalDiscountExpected,
                final ArrayList<TPCLRuleUsedItem> pclUsedItemList) {
            this.totalDiscount = totalDiscount;
            this.totalDiscountExpected = totalDiscountExpected;
            this.pclUsedItemList = pclUsedItemList;
        }

        public TCalculatedItem(
                final INumber totalDiscount,
                final INumber totalDiscountExpected,
                final ArrayList<TPCLRuleUsedItem> pclUsedItemList,
                final ArrayList<TRoznicaWWartosciRabatu> differentiatedList) {
            this.totalDiscount = totalDiscount;
            this.totalDiscountExpected = totalDiscountExpected;
            this.pclUsedItemList = pclUsedItemList;
        }

        public TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType getRuleCalculatedType() {
            return ruleCalculatedType;
        }

        public INumber getTotalDiscount() {
            return totalDiscount;
        }

        public INumber getTotalDiscountExpected() {
            return totalDiscountExpected;
        }

        public ArrayList<TPCLRuleUsedItem> getPclUsedItemList() {
            return pclUsedItemList;
        }
    }

    /**
     * Pairs a position's index on the receipt with a quantity.
     */
    static class TIndexAndQuantity {

        int indexOnReceipt;
        INumber quantity;

        public TIndexAndQuantity(int indexOnReceipt, INumber quantity) {
            this.indexOnReceipt = indexOnReceipt;
            this.quantity = quantity;
        }
    }
}
