/*
 * Computes a buy-N-get-M-free rule. Matched receipt positions are split by their product's type
 * into triggers (any type other than 1) and gifts (type 1). The trigger quantity decides how many
 * gift units are free, and the cheapest gifts get value discounts equal to their full price. check
 * requires positive Number1 and Number2 and at least one type-1 product. Nothing is written to the
 * transaction; the discounts and triggers are returned to the caller.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TPozycjaDoRabWyzw;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TRabatObliczonyPrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Reguła "Towary plus gratis": za każde pełne Number1 sztuk towarów reguły typu 0 (wyzwalacze)
 * klient dostaje Number2 sztuk towarów reguły typu 1 (gratisy, najpierw najtańsze) za darmo.
 * Znaczenie parametrów przyjęte wg nazwy reguły i TRuleRabatNaNajtansze (Number1 - wyzwalacz).
 */
public class TRuleTowaryPlusGratis {

    public static boolean check(IWebLoyaltyDiscountRule rule, IEventJournal scribe) {
        boolean gratis = false;
        for (TWebProductDiscountRule p : rule.getProductList()) {
            gratis |= p.getType() == 1;
        }
        if (rule.getNumber1() == null || !rule.getNumber1().isPositive() || rule.getNumber2() == null
                || !rule.getNumber2().isPositive() || !gratis) {
            scribe.logEvent(Level.SEVERE, "B\u0142\u0119dna definicja regu\u0142y o id = " + rule.getRuleId());
            return false;
        }
        return true;
    }

    public static TDaneObliczonePrzezRegule calculate(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter data,
            TPCLPruductUsedController controller, boolean ruleLoyaltyAreImportant, IEventJournal scribe) throws ELoyaltyException {
        HashMap<String, TWebProductDiscountRule> map = TRuleRabatOdIlosciNew.productMap(rule);
        ArrayList<TWebLoyalty.TProductPosition> wyzw = new ArrayList<>(), gratisy = new ArrayList<>();
        INumber ilosc = TNumbersFactory.ZERO;
        for (TWebLoyalty.TProductPosition p : TPCLoyaltyRuleTools.prepareProductListFromTransaction(data, controller, rule.useCode(), map)) {
            if (map.get(p.code).getType() == 1) {
                gratisy.add(p);
            } else {
                wyzw.add(p);
                ilosc = ilosc.add(p.quantity);
            }
        }
        // Free units are whole multiples of Number1, rounded down, times Number2. With Number1 3,
        // Number2 1 and 7 trigger units, 2 units are free.
        INumber doWydania = ilosc.divide(rule.getNumber1(), 0, INumber.ROUNDING_MODE.DOWN).multiply(rule.getNumber2());
        // Sorting ascending by price hands out the cheapest gift positions first.
        gratisy.sort((a, b) -> a.price.compareTo(b.price));
        ArrayList<TRabatObliczonyPrzezRegule> rabaty = new ArrayList<>();
        for (TWebLoyalty.TProductPosition p : gratisy) {
            if (!doWydania.isPositive()) {
                break;
            }
            // Each gift position gives at most its own quantity. Continuing the example, gifts of
            // 1 unit at 5.00 and 3 units at 8.00 yield discounts of 5.00 on one unit and 8.00 on
            // one unit, leaving nothing more to give.
            INumber q = p.quantity.compareTo(doWydania) > 0 ? doWydania : p.quantity;
            doWydania = doWydania.subtract(q);
            ArrayList<TPozycjaDoRabWyzw> poz = new ArrayList<>();
            poz.add(new TPozycjaDoRabWyzw(p.indexOnReceipt, q, p.uuid));
            TRabatObliczonyPrzezRegule r = new TRabatObliczonyPrzezRegule(TDiscountFactory.createDiscountAdapter(
                    IDiscount.DiscountType.VALUE, p.price.multiply(q).round(2)), poz);
            // A quantity to split is set only when more than one unit of the position is
            // discounted.
            if (q.compareTo(TNumbersFactory.ONE) > 0) {
                r.setIloscDoRozbicia(q);
            }
            rabaty.add(r);
        }
        // With no gift discount the rule counts as unused, so the triggers are not reported
        // either.
        if (rabaty.isEmpty()) {
            return null;
        }
        ArrayList<TPozycjaDoRabWyzw> wyzwalacze = new ArrayList<>();
        for (TWebLoyalty.TProductPosition p : wyzw) {
            wyzwalacze.add(new TPozycjaDoRabWyzw(p.indexOnReceipt, p.quantity, p.uuid));
        }
        return new TDaneObliczonePrzezRegule(rabaty, wyzwalacze, 1, 0);
    }
}
