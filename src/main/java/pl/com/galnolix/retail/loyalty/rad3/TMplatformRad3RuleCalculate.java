/*
 * Turns loyalty discount rules into discount records for the sale. calculate computes a
 * fixed-price promotion locally: positions priced above the promotion price are discounted down to
 * it, up to a quantity limit taken from the rule's getInt1. calculateWithDataFromRad3 instead
 * copies per-line discounts already computed by the remote service, one record per line. Both
 * methods return a TDaneObliczonePrzezRegule whose first list holds only nonzero discounts and
 * whose second list is left empty.
 */
package pl.com.galnolix.retail.loyalty.rad3;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TPozycjaDoRabWyzw;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TRabatObliczonyPrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ObjectsResponse;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseReceiptCalculate;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TMplatformRad3RuleCalculate {

    public static TDaneObliczonePrzezRegule calculate(IWebLoyaltyDiscountRule loyaltyDiscountRule, String kodProduktu, TWebLoyalty.TProductList line, ILoyaltyDiscountSetter autctrl, TPCLPruductUsedController prodCtrl) {
        loyaltyDiscountRule.getProductDiscountRuleByCode(kodProduktu);
        List discountrules = new ArrayList();
        List discountpositionrules = new ArrayList();

        // Stays 0 unless the eligible quantity exceeds the limit; in that case it becomes the
        // limit itself.
        int changelimit = 0;
        INumber promotionDiscountValue = TNumbersFactory.ZERO;
        INumber totalQuantity = TNumbersFactory.ZERO;
        // fixed price the positions are discounted down to
        INumber promotionrate = TNumbersFactory.ONE;

        ArrayList<TPozycjaDoRabWyzw> listItem = new ArrayList<TPozycjaDoRabWyzw>();

        if (loyaltyDiscountRule.getInt1() != -1) {
            INumber limitQuantity = TNumbersFactory.createNumber(loyaltyDiscountRule.getInt1());
            INumber promotionQuantity = TNumbersFactory.ZERO;
            // check whether the quantity eligible for the promotion exceeds the rule limit
            for (TWebLoyalty.TProductPosition pos : line.getProductListSorted(limitQuantity)) {
                // Only positions priced above the promotion price count. With a limit of 3 and two
                // eligible positions of 2 units each, the running total reaches 4, which is above
                // 3, so changelimit becomes 3.
                if (pos.price.compareTo(promotionrate) > 0) {
                    promotionQuantity = promotionQuantity.add(pos.quantity);
                    if (promotionQuantity.compareTo(limitQuantity) > 0) {
                        changelimit = loyaltyDiscountRule.getInt1();
                        break;
                    }
                }
            }

            // This second pass consumes the limit in the sorted order. Example with limit 3, A at
            // 5.00 for 2 units and B at 3.00 for 2 units: A takes 2 units, (5-1)*2 = 8.00, leaving
            // a limit of 1. B then takes 1 unit, (3-1)*1 = 2.00, for a total discount of 10.00
            // over 3 units.
            for (TWebLoyalty.TProductPosition pos : line.getProductListSorted(limitQuantity)) {
                if (pos.price.compareTo(promotionrate) <= 0) {
                    continue;
                }
                // When the remaining limit fits inside this position, including an exact fit, only
                // the remaining units are taken and the loop ends.
                if (limitQuantity.compareTo(pos.quantity) <= 0) {
                    totalQuantity = totalQuantity.add(limitQuantity);
                    // Each position's discount is rounded to 2 decimals before it is added to the
                    // total.
                    INumber positionDiscount = pos.price.subtract(promotionrate).multiply(limitQuantity).round(2);
                    promotionDiscountValue = promotionDiscountValue.add(positionDiscount);
                    listItem.add(new TPozycjaDoRabWyzw(pos.indexOnReceipt, limitQuantity, pos.uuid));
                    limitQuantity = TNumbersFactory.ZERO;
                    break;
                }
                totalQuantity = totalQuantity.add(pos.quantity);
                INumber positionDiscount = pos.price.subtract(promotionrate).multiply(pos.quantity).round(2);
                promotionDiscountValue = promotionDiscountValue.add(positionDiscount);
                listItem.add(new TPozycjaDoRabWyzw(pos.indexOnReceipt, pos.quantity, pos.uuid));
                limitQuantity = limitQuantity.subtract(pos.quantity);
            }
        } else {
            for (TWebLoyalty.TProductPosition pos : line.getProductList()) {
                if (pos.price.compareTo(promotionrate) <= 0) {
                    continue;
                }
            }
        }

        // A single value discount covers every position collected in listItem.
        IDiscount finalDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, promotionDiscountValue);

        TRabatObliczonyPrzezRegule rabat = new TRabatObliczonyPrzezRegule(finalDiscount, listItem);
        // The quantity to split is set only when the rule has a limit.
        if (loyaltyDiscountRule.getInt1() != -1) {
            rabat.setIloscDoRozbicia(totalQuantity);
        }
        // A zero discount is left out, so the first list can be empty.
        if (!(rabat.getDiscount().getValue().isZero())) {
            discountrules.add(rabat);
        }
        return new TDaneObliczonePrzezRegule(discountrules, discountpositionrules, totalQuantity.asInt(), changelimit);
    }

    public static TDaneObliczonePrzezRegule calculateWithDataFromRad3(TRad3ResponseReceiptCalculate responseReceiptCalculate, ILoyaltyDiscountSetter loyaltyDiscountSetter) {

        INumber promotionDiscountValue = TNumbersFactory.ZERO;
        List rabatList = new ArrayList();

        // Each detail line with a positive discount gets its own record covering only that line;
        // zero and negative discounts are skipped.
        for (TRad3ObjectsResponse.TRad3ObjectResponseReceiptDetail i : responseReceiptCalculate.getReceiptDetails()) {

            ArrayList<TPozycjaDoRabWyzw> listItem = new ArrayList<TPozycjaDoRabWyzw>();

            if (createINumber(i.getDiscount()).compareTo(TNumbersFactory.ZERO) > 0) {
                INumber positionDiscount = createINumber(i.getDiscount());
                promotionDiscountValue = promotionDiscountValue.add(positionDiscount);
                String get = "";
                // The original position is preferred when present.
                if ((i.getOriginalPosition() == null)) {
                    get = i.getPosition();
                } else {
                    get = i.getOriginalPosition();
                }
                // Positions from the service are 1-based and are shifted to the 0-based receipt
                // index, so "3" becomes 2; non-numeric text throws NumberFormatException.
                listItem.add(new TPozycjaDoRabWyzw(Integer.parseInt(get) - 1, createINumber(i.getQuantity()), getUUIDposition(Integer.parseInt(get) - 1, loyaltyDiscountSetter)));
                IDiscount discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, positionDiscount);
                TRabatObliczonyPrzezRegule rabat = new TRabatObliczonyPrzezRegule(discount, listItem, i.getDiscountText());
                // The quantity to split is set only for lines that carry an original position.
                if (!(i.getOriginalPosition() == null)) {
                    rabat.setIloscDoRozbicia(createINumber(i.getQuantity()));
                }
                if (!(rabat.getDiscount().getValue().isZero())) {
                    rabatList.add(rabat);
                }
            }
        }

        // Only the discount list is filled; the position list is empty and both counts are 0.
        return new TDaneObliczonePrzezRegule(rabatList, new ArrayList<>(), 0, 0);

    }

    private static INumber createINumber(String i) {
        return TNumbersFactory.createNumber(i);
    }

    /**
     * Returns null when the lookup throws, after printing the stack trace, so the record then
     * carries a null UUID.
     */
    private static UUID getUUIDposition(int position, ILoyaltyDiscountSetter loyaltyDiscountSetter) {
        try {
            return loyaltyDiscountSetter.getItemUUID(position);
        } catch (ELoyaltyException ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
