/*
 * Runs offline discount rules on a receipt built as a dynamic proxy of ILoyaltyDiscountSetter,
 * whose prices change as discounts are applied. A rule's calculate step produces
 * TDaneObliczonePrzezRegule, and TNarzucanieRabatowZReguly.narzucRabaty applies it through a
 * TPCLPruductUsedController that tracks how much of each position is still free. The tests then
 * read the prices back. Cases cover the discount on the cheapest of a set, a set sold for a fixed
 * amount, and how TPCLoyaltyRuleTools spreads an amount by value without going under a minimum
 * price.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.loyalty.AWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TWebParamDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TNarzucanieRabatowZReguly;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** Y2: an offline "discount on the cheapest" rule calculated and applied to a receipt. */
class TRuleRabatNaNajtanszeTest {

    private static INumber n(String s) {
        return TNumbersFactory.createNumber(s);
    }

    /** Receipt of product ids 1..n with the given unit prices, quantity 1; discounts change the price. */
    private static ILoyaltyDiscountSetter receipt(String... prices) {
        // price holds the current unit prices and is the only array that changes; prices keeps the
        // base ones.
        INumber[] price = new INumber[prices.length];
        UUID[] uuid = new UUID[prices.length];
        for (int i = 0; i < prices.length; i++) {
            price[i] = n(prices[i]);
            uuid[i] = UUID.randomUUID();
        }
        return (ILoyaltyDiscountSetter) Proxy.newProxyInstance(ILoyaltyDiscountSetter.class.getClassLoader(),
                new Class<?>[] {ILoyaltyDiscountSetter.class}, (p, m, a) -> {
                    // Item methods take the position index as the first argument. Calls without an
                    // Integer first argument get -1 and must not read the arrays.
                    int i = a != null && a.length > 0 && a[0] instanceof Integer ? (Integer) a[0] : -1;
                    switch (m.getName()) {
                        case "getItemsCount": return prices.length;
                        case "isItemPriceOpenOrOnlyDiscountFromCard": return true;
                        // Product codes 1..n line up with the ids 1..3 the rule lists, so every
                        // position belongs to the rule.
                        case "getItemProductCode": return TUdrIdFactory.createIdFactory().createFromInt(i + 1);
                        case "getItemBarcode": return "59000" + i;
                        case "getItemQuantity": return TNumbersFactory.ONE;
                        case "getPrice": return price[i];
                        case "getItemBasePrice": case "getItemValue": case "getItemBaseValue": return n(prices[i]);
                        case "getItemBasePriceMin": return TNumbersFactory.ZERO;
                        case "getItemUUID": return uuid[i];
                        case "getValueDiscountPriceRoundupMethod": return TDiscountRoundup.ValueDiscountPriceRoundup.VDPR_STANDARD;
                        // Each discount is computed from the base price, not the current one, so a
                        // later discount on the same position replaces an earlier one instead of
                        // stacking. RATE takes value percent rounded to 2 places, so 4.00 at 100
                        // gives 0.00. Otherwise the value is subtracted, so 4.00 - 1.50 = 2.50.
                        case "addDiscount":
                            IDiscount d = ((ILoyaltyDiscountSetter.IDiscountItemRule) a[1]).getDiscount();
                            INumber base = n(prices[i]);
                            price[i] = d.getType() == IDiscount.DiscountType.RATE
                                    ? base.subtract(base.multiply(d.getValue()).divideStd(n("100"), 2)) : base.subtract(d.getValue());
                            return null;
                        default:
                            // Any other boolean query answers false, and every other method
                            // returns null.
                            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
    }

    /** "Buy 3 different, Number1 - Number2 = 1 of them discounted"; Int3 0 = rate, 1 = amount per unit. */
    private static IWebLoyaltyDiscountRule rule(int int3, String productPrice) {
        return new AWebLoyaltyDiscountRule() {
            {
                locRuleId = TUdrIdFactory.createIdFactory().createFromInt(77);
                locType = WebLoyaltyRuleType.Regula_Rabat_na_najtansze;
                locNumber1 = n("3");
                locNumber2 = n("2");
                locInt1 = 0;
                locInt3 = int3;
                // productPrice is the discount size: 100 read as a rate frees the item, and 1.50
                // read as an amount takes that much off.
                for (int id = 1; id <= 3; id++) {
                    productList.add(new TWebProductDiscountRule(TUdrIdFactory.createIdFactory().createFromInt(id), "",
                            0, TNumbersFactory.ONE, n(productPrice), null));
                }
                paramList.add(new TWebParamDiscountRule(52, null, "3 za 2"));
            }
        };
    }

    private static List<IPCLRuleUsed> apply(ILoyaltyDiscountSetter receipt, IWebLoyaltyDiscountRule rule) throws Exception {
        // producPositionQuantityUsed is static, so it is cleared before each calculation;
        // otherwise quantities left from an earlier call would stay in it.
        TRuleRabatNaNajtansze.producPositionQuantityUsed.clear();
        TPCLPruductUsedController ctrl = new TPCLPruductUsedController(receipt);
        TDaneObliczonePrzezRegule dane = TRuleRabatNaNajtansze.calculate(rule, receipt, false, ctrl, null);
        // calculate returns null when no complete set is found, and apply then returns null
        // without applying anything.
        if (dane == null) {
            return null;
        }
        List<IPCLRuleUsed> used = TNarzucanieRabatowZReguly.narzucRabaty(dane, receipt, false, rule, ctrl);
        // the rule consumed every position: nothing is left for the next rule
        for (int i = 0; i < receipt.getItemsCount(); i++) {
            assertEquals(0, ctrl.getAvailableQuantity(i).compareTo(TNumbersFactory.ZERO));
        }
        return used;
    }

    @Test
    void cheapestOfThreeIsDiscounted() throws Exception {
        // 100 % on one position of a full set: the first product of the set (id 1, 4.00) is free
        ILoyaltyDiscountSetter r = receipt("4.00", "6.00", "10.00");
        // Trace: one set of three with one position at 100 % gives 4.00 - 4.00 x 100 / 100 = 0.00.
        // The used entry records 4.00 given once.
        List<IPCLRuleUsed> used = apply(r, rule(0, "100"));
        assertEquals(1, used.size());
        assertEquals(0, r.getPrice(0).compareTo(TNumbersFactory.ZERO));
        assertEquals(0, r.getPrice(1).compareTo(n("6.00")));
        assertEquals(0, used.get(0).getDiscount().compareTo(n("4.00")));
        assertEquals(1, used.get(0).getHitCount());

        // amount per unit (Int3 = 1): 1.50 off the discounted position
        r = receipt("4.00", "6.00", "10.00");
        // Same set with Int3 1: 4.00 - 1.50 = 2.50.
        used = apply(r, rule(1, "1.50"));
        assertEquals(0, r.getPrice(0).compareTo(n("2.50")));
        assertEquals(0, used.get(0).getDiscount().compareTo(n("1.50")));

        // the cheapest is found by price, not by its place on the receipt
        r = receipt("10.00", "6.00", "4.00");
        apply(r, rule(0, "100"));
        assertEquals(0, r.getPrice(0).compareTo(n("10.00")));
        assertEquals(0, r.getPrice(2).compareTo(TNumbersFactory.ZERO));

        // only two of three products: no set, no discount
        r = receipt("4.00", "6.00");
        // calculate is called without apply here, so the static record is cleared by hand.
        TRuleRabatNaNajtansze.producPositionQuantityUsed.clear();
        assertNull(TRuleRabatNaNajtansze.calculate(rule(0, "100"), r, false, new TPCLPruductUsedController(r), null));
    }

    @Test
    void setForAmountLowersOnlySetsAboveItsPrice() throws Exception {
        // sets of 2 for 10.00: 8.00 + 7.00 go down to 10.00, 2.00 + 1.00 are already below and stay
        IWebLoyaltyDiscountRule rule = new AWebLoyaltyDiscountRule() {
            {
                locRuleId = TUdrIdFactory.createIdFactory().createFromInt(78);
                locType = WebLoyaltyRuleType.Regula_ZestawZaKwote;
                locNumber1 = n("2");
                locNumber3 = n("10");
            }
        };
        ILoyaltyDiscountSetter r = receipt("8.00", "7.00", "2.00", "1.00");
        TPCLPruductUsedController ctrl = new TPCLPruductUsedController(r);
        TNarzucanieRabatowZReguly.narzucRabaty(TRuleZestawZaKwoteNew.calculate(rule, r, ctrl, null), r, false, rule, ctrl);
        // Only the pair's sum is checked, so the assertion does not pin how the 5.00 is shared
        // between its two positions.
        assertEquals(0, r.getPrice(0).add(r.getPrice(1)).compareTo(n("10.00")));
        assertEquals(0, r.getPrice(2).compareTo(n("2.00")));
        assertEquals(0, r.getPrice(3).compareTo(n("1.00")));
    }

    @Test
    void amountIsSpreadByValueWithinMinimumPrice() {
        ArrayList<TPozycjaDoRabatuKwotowego> poz = new ArrayList<>();
        // First position: 3 units at 1.00, value 3.00, minimum 0.95. Second position: 1 unit at
        // 7.00 with minimum 0.
        poz.add(new TPozycjaDoRabatuKwotowego(n("3"), n("1.00"), n("3.00"), n("1.00"), n("0.95"), 0, UUID.randomUUID()));
        poz.add(new TPozycjaDoRabatuKwotowego(n("1"), n("7.00"), n("7.00"), n("7.00"), n("0"), 1, UUID.randomUUID()));
        // 1.00 by value 3:7 -> 0.10 a unit wanted on the first, only 0.05 allowed above its minimum; the rest goes to the last
        ArrayList<TPositionDiscount> d = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(poz, new ArrayList<>(), n("1.00"),
                TDiscountRoundup.ValueDiscountPriceRoundup.VDPR_STANDARD, true);
        // 0.05 is per unit: 3 x 0.05 = 0.15 on the first position leaves 1.00 - 0.15 = 0.85 for
        // the last one.
        assertEquals(0, d.get(0).getValueDiscount().compareTo(n("0.05")));
        assertEquals(0, d.get(1).getValueDiscount().compareTo(n("0.85")));
        // 0.10 over 3 units cannot be met to the grosz: the check reports what can be given
        poz.remove(1);
        // Per-unit discounts are whole grosz, so 0.03 x 3 = 0.09 is given, while 0.04 x 3 would
        // exceed 0.10.
        assertEquals(0, TPCLoyaltyRuleTools.sprawdzWartoscRabatu(poz, new ArrayList<>(), n("0.10"),
                TDiscountRoundup.ValueDiscountPriceRoundup.VDPR_STANDARD, true).compareTo(n("0.09")));
    }
}
