/*
 * Computes the quantity-discount rule. It collects the receipt positions that match the rule's
 * products and still have free quantity, sums their quantities, and when the sum reaches Number1
 * gives every such position a rate discount of Number2. The result goes back to the caller as
 * discount and trigger lists, and nothing is written to the transaction here. productMap builds
 * the product lookup that TRuleTowaryPlusGratis and TRuleWielopak also use.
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
 * Reguła "Rabat od ilości towaru": gdy łączna (wolna) ilość towarów reguły na paragonie osiąga
 * Number1, każda ich pozycja dostaje rabat procentowy Number2. Znaczenie parametrów przyjęte wg
 * nazwy reguły i sąsiednich reguł (Number1 - próg, jak w TRuleZestawZaKwoteNew).
 */
public class TRuleRabatOdIlosciNew {

    public static TDaneObliczonePrzezRegule calculate(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter data,
            TPCLPruductUsedController controller, boolean rabatyLojalnoscioweSaPriorytetowe, IEventJournal scribe)
            throws ELoyaltyException {
        ArrayList<TWebLoyalty.TProductPosition> list = TPCLoyaltyRuleTools.prepareProductListFromTransaction(data, controller,
                rule.useCode(), productMap(rule));
        INumber total = TNumbersFactory.ZERO;
        for (TWebLoyalty.TProductPosition p : list) {
            total = total.add(p.quantity);
        }
        // With Number1 5 and matched quantities 2 and 4, the total is 6, so both positions are
        // discounted. Quantities 2 and 2 give 4, and the method returns null.
        if (list.isEmpty() || total.compareTo(rule.getNumber1()) < 0) {
            return null;
        }
        ArrayList<TRabatObliczonyPrzezRegule> rabaty = new ArrayList<>();
        ArrayList<TPozycjaDoRabWyzw> wyzwalacze = new ArrayList<>();
        // Each position appears twice, through separate TPozycjaDoRabWyzw objects: once as the
        // target of its own rate discount over its whole free quantity, and once as a trigger.
        for (TWebLoyalty.TProductPosition p : list) {
            ArrayList<TPozycjaDoRabWyzw> poz = new ArrayList<>();
            poz.add(new TPozycjaDoRabWyzw(p.indexOnReceipt, p.quantity, p.uuid));
            rabaty.add(new TRabatObliczonyPrzezRegule(TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE,
                    rule.getNumber2()), poz));
            wyzwalacze.add(new TPozycjaDoRabWyzw(p.indexOnReceipt, p.quantity, p.uuid));
        }
        scribe.logEvent(Level.FINER, "Rabat od ilo\u015bci: regu\u0142a " + rule.getRuleId() + ", ilo\u015b\u0107 " + total);
        return new TDaneObliczonePrzezRegule(rabaty, wyzwalacze, 1, 0);
    }

    /** Towary reguły wg klucza pozycji (kod albo identyfikator), jak w TRuleRabatNaNajtansze. */
    static HashMap<String, TWebProductDiscountRule> productMap(IWebLoyaltyDiscountRule rule) {
        HashMap<String, TWebProductDiscountRule> map = new HashMap<>();
        for (TWebProductDiscountRule p : rule.getProductList()) {
            // The key is the product code when rule.useCode() is set, otherwise the product id's
            // getHashCode(). TRuleTowaryPlusGratis looks positions up here by their code field, so
            // this choice must match the flag given to prepareProductListFromTransaction. Products
            // sharing a key keep only the last one.
            map.put(rule.useCode() ? p.getProductCode() : p.getProductId().getHashCode(), p);
        }
        return map;
    }
}
