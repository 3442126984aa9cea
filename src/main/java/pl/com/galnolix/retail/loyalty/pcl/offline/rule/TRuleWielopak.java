/*
 * Applies the multipack rule directly to the transaction. For each matched position with free
 * quantity, it counts whole packs of Number1 units priced at Number2 each and sets the price
 * difference as a value discount on that position. It then cuts the free quantity down to the
 * units left outside packs and records one usage description per position. check requires positive
 * Number1, non-negative Number2 and a non-empty product list.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Reguła "Wielopak": każde pełne Number1 sztuk jednego towaru reguły kosztuje razem Number2.
 * Różnica (cena sztuki x Number1 - Number2) jest rabatem kwotowym pozycji. Znaczenie parametrów
 * przyjęte wg nazwy reguły i TRuleZestawZaKwoteNew (Number1 - ilość, kwota zestawu).
 */
public class TRuleWielopak {

    public static boolean check(IWebLoyaltyDiscountRule rule, IEventJournal scribe) {
        if (rule.getNumber1() == null || !rule.getNumber1().isPositive() || rule.getNumber2() == null
                || rule.getNumber2().isNegative() || rule.getProductList().isEmpty()) {
            scribe.logEvent(Level.SEVERE, "B\u0142\u0119dna definicja regu\u0142y o id = " + rule.getRuleId());
            return false;
        }
        return true;
    }

    public static TLoyaltyRuleCalculated calculate(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter data,
            TPCLPruductUsedController controller, boolean rabatyLojalnoscioweSaPriorytetowe, IEventJournal scribe)
            throws ELoyaltyException {
        ArrayList<IPCLRuleUsed> used = new ArrayList<>();
        for (TWebLoyalty.TProductPosition p : TPCLoyaltyRuleTools.prepareProductListFromTransaction(data, controller,
                rule.useCode(), TRuleRabatOdIlosciNew.productMap(rule))) {
            // Packs are counted per position, so units of one product on separate receipt lines
            // are not combined.
            INumber paki = p.quantity.divide(rule.getNumber1(), 0, INumber.ROUNDING_MODE.DOWN);
            // Number1 3, Number2 10.00, unit price 4.50 and quantity 7 give 2 packs and a discount
            // of (13.50 - 10.00) x 2 = 7.00.
            INumber rabat = p.price.multiply(rule.getNumber1()).subtract(rule.getNumber2()).multiply(paki).round(2);
            // Positions without a full pack, or whose pack price is not below Number1 unit prices,
            // are left as they are.
            if (!paki.isPositive() || !rabat.isPositive()) {
                continue;
            }
            data.setDiscount(p.indexOnReceipt, TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, rabat));
            // In the example, 7 - 6 = 1 unit stays free for other rules.
            controller.setAvailableQuantity(p.indexOnReceipt, p.quantity.subtract(paki.multiply(rule.getNumber1())));
            used.add(TWebLoyaltyFactory.createRuleDescDiscountWielopak(rule, rabat, rabat, null, TNumbersFactory.ZERO,
                    IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Wielopak, new ArrayList<TPCLRuleUsedItem>(), paki.asInt(), 0,
                    p.indexOnReceipt, 0));
        }
        return new TLoyaltyRuleCalculated(used, false);
    }
}
