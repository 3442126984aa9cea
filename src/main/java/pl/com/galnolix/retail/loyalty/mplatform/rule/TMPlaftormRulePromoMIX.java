/*
 * Computes a mix promotion in which the rule lists product sets, each with a weight in units and a
 * set price, and the matching receipt positions are discounted so that a filled set costs its set
 * price. A first pass finds how many whole sets each product set can fill and takes the smallest
 * count, optionally capped by the rule's limit. A second pass walks each set's receipt positions,
 * consumes weight times that count in units and gives each touched position a value discount.
 * Returns null when the promotion cannot apply.
 */
package pl.com.galnolix.retail.loyalty.mplatform.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountSet;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TPozycjaDoRabWyzw;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TRabatObliczonyPrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TMPlaftormRulePromoMIX {

    /**
     * Oblicza rabat dla produktów z zestawu, wzgledem ceny zestawu - promocja
     * miks
     */
    public static TDaneObliczonePrzezRegule calculate(
            final IWebLoyaltyDiscountRule rule,
            final TWebLoyalty.TTRansactionProductGroupManager productMap,
            final ILoyaltyDiscountSetter discountToSet,
            final TPCLPruductUsedController pclController,
            final IEventJournal eventJournal) {

        // Fewer distinct product codes on the receipt than product sets in the rule ends the
        // calculation with null before any counting.
        if (productMap.getProductMap().size() < rule.getProductSetList().size()) {
            return null;
        }

        HashMap<Object, INumber> quantityResultMap = new HashMap<>();
        INumber quantityTotal = null;

        // quantityTotal ends as the smallest count of whole sets over all product sets; e.g. 5
        // weighted units against weight 2 give 2, and 3 units against weight 1 give 3, so 2 sets
        // apply.
        for (TWebProductDiscountSet pcls : rule.getProductSetList()) {

            INumber weight = pcls.getWeight();
            INumber quantity = TNumbersFactory.ZERO;

            for (TWebProductDiscountRule regulaZestaw : pcls.getList()) {
                TWebLoyalty.TProductList list = productMap.getProductMap().get(regulaZestaw.getProductCode());
                if (list == null) {
                    continue;
                }

                // Units are weighted by each rule entry's quantity multiplier, and codes absent
                // from the receipt add nothing.
                quantity = quantity.add(list.getTotalQuantity().multiply(regulaZestaw.getQuantity()));
            }
            // A set that cannot be filled even once makes the whole promotion inapplicable.
            if (quantity.compareTo(weight) < 0) {
                return null;
            }

            // ile pełnych zestawów mieści się w tej grupie
            INumber tempQuantityResult = quantity.divideAndRemainder(weight)[0];
            if (quantityTotal == null || tempQuantityResult.compareTo(quantityTotal) < 0) {
                quantityTotal = tempQuantityResult;
            }
            quantityResultMap.put(pcls.getZnaczenie(), tempQuantityResult);
        }

        int quantityForPcls = 0;
        // A limit of -1 means no cap; otherwise a larger set count is cut to the limit, and
        // quantityForPcls reports the limit only when that cut happens, staying 0 otherwise.
        if (rule.getInt1() != -1) {
            INumber qntInDzisInt2 = TNumbersFactory.createNumber(rule.getInt1());
            if (quantityTotal.compareTo(qntInDzisInt2) > 0) {
                quantityTotal = qntInDzisInt2;
                quantityForPcls = rule.getInt1();
            }
        }

        INumber creatdRulePriceWs = TNumbersFactory.ZERO;
        INumber discountTodtrRemainder = TNumbersFactory.ZERO;
        INumber totalValueOfProducts = TNumbersFactory.ZERO;
        INumber totalValueOfProductsPzl = TNumbersFactory.ZERO;
        INumber targetDiscount = TNumbersFactory.ZERO;
        INumber totalProductsQuantity = TNumbersFactory.ZERO;
        INumber targetPcls = TNumbersFactory.ZERO;
        ArrayList<TRabatObliczonyPrzezRegule> rabatObliczonyPrzezRegule = new ArrayList<>();
        for (TWebProductDiscountSet pcls : rule.getProductSetList()) {

            // What this set's units should cost in total: the set price times the applied set
            // count, rounded to two decimals.
            INumber quantityFinal = pcls.getPrice().multiply(quantityTotal).round(2);
            INumber quantityPcls = TNumbersFactory.ZERO;
            INumber quantityForReceipt = TNumbersFactory.ZERO;
            INumber targetPreviousRegPzl = TNumbersFactory.ZERO;
            INumber quantity = TNumbersFactory.ZERO;

            INumber defQuantity = pcls.getWeight();
            // Weighted units still to be discounted in this set; the count falls as positions are
            // consumed.
            INumber tempCoefficientQuantity = defQuantity.multiply(quantityTotal);
            INumber defPrice = pcls.getPrice();

            ArrayList<TWebLoyalty.TProductPosition> listOfPositions = new ArrayList<>();
            for (TWebProductDiscountRule regulaZestaw : pcls.getList()) {
                TWebLoyalty.TProductList list = productMap.getProductMap().get(regulaZestaw.getProductCode());
                if (list == null) {
                    continue;
                }

                for (TWebLoyalty.TProductPosition tp : list.getProductList()) {
                    quantityPcls = quantityPcls.add(tp.value);
                    listOfPositions.add(tp);
                }

                INumber co = regulaZestaw.getQuantity();
                quantity = quantity.add(list.getTotalQuantity().multiply(co));
            }

            HashSet<String> homeValues = new HashSet<>();
            for (TWebLoyalty.TProductPosition tp : listOfPositions) {
                homeValues.add(tp.code);
                // The set's regular receipt value: price times quantity summed over all its
                // positions.
                quantityForReceipt = quantityForReceipt.add(tp.getPrice().multiply(tp.quantity));
            }

            INumber targetPreviousReg = TNumbersFactory.ZERO;
            for (int i = 0; i < listOfPositions.size(); i++) {
                TWebLoyalty.TProductPosition curs = listOfPositions.get(i);
                INumber wsTemp = curs.price.multiply(curs.quantity);
                INumber defWeightTemp = pcls.getProductWeight(curs.code);
                INumber currWeightTemp = defWeightTemp.multiply(curs.getQuantity());
                boolean addRemainder = true;
                INumber quantityToRemoveTemp = TNumbersFactory.ZERO;
                // A position whose weighted units fit in what is left is consumed whole; otherwise
                // only the remaining units are taken from it, which empties the count and stops
                // the loop.
                if (tempCoefficientQuantity.compareTo(currWeightTemp) >= 0) {
                    quantityToRemoveTemp = currWeightTemp;
                    // ostatnia pozycja domyka zestaw - dostaje resztę rabatu
                    if (i == listOfPositions.size() - 1 && tempCoefficientQuantity.compareTo(currWeightTemp) == 0) {
                        // When the last position exactly closes the set, it gets the leftover
                        // amount instead of a proportional share, so rounding in earlier shares
                        // cannot make the set's total miss its target.
                        addRemainder = false;
                    }
                } else {
                    quantityToRemoveTemp = tempCoefficientQuantity;
                }
                tempCoefficientQuantity = tempCoefficientQuantity.subtract(quantityToRemoveTemp);
                INumber discountSum = TNumbersFactory.ZERO;
                if (addRemainder) {
                    // sumWe is the regular value of one set's worth of units, and the share is
                    // (sumWe minus set price) over sumWe, applied to the consumed part of this
                    // position's value. Example: weight 2, set price 10, two single units at 8
                    // each gives sumWe = 16*2/2 = 16, and the first position gets
                    // (16-10)*8*1/(16*1) = 3.00.
                    INumber sumWe = quantityForReceipt.multiply(defQuantity).divideStd(quantity, 2);
                    discountSum = ((sumWe.subtract(defPrice)).multiply(wsTemp).multiply(quantityToRemoveTemp)).divideStd(sumWe.multiply(currWeightTemp), 2);
                } else {
                    // Continuing the example with position values of 8 each, the last position
                    // gets 16 - 10 - 3 = 3, so the set costs exactly 10.
                    discountSum = quantityPcls.subtract(quantityFinal).subtract(targetPreviousRegPzl);
                }
                // This running sum restarts at zero for each product set, so the remainder covers
                // only this set's earlier shares.
                targetPreviousRegPzl = targetPreviousRegPzl.add(discountSum);
                ArrayList<TPozycjaDoRabWyzw> pds = new ArrayList<>();
                pds.add(new TPozycjaDoRabWyzw(curs.indexOnReceipt, curs.quantity, curs.uuid, quantityToRemoveTemp, defWeightTemp));

                rabatObliczonyPrzezRegule.add(new TRabatObliczonyPrzezRegule(
                        TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, discountSum),
                        pds));

                // Stops once the set count is covered, leaving later positions undiscounted.
                if (tempCoefficientQuantity.isZero()) {
                    break;
                }
            }
        }

        // The second list is always empty here, and the counts are the applied set count and the
        // cap reported above.
        return new TDaneObliczonePrzezRegule(
                rabatObliczonyPrzezRegule,
                new ArrayList<>(),
                quantityTotal.asInt(),
                quantityForPcls);
    }
}
