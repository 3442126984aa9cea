/*
 * Applies the receipt-value discount directly to the transaction. The base values of non-voided
 * items are summed, and if the total reaches Number1, every eligible item gets a rate discount of
 * Number2 and has its free quantity set to zero in the controller. A single discount description
 * holding the estimated total is returned. check only requires both numbers to be present and
 * Number2 to be positive.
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
 * Reguła "Rabat od wartości paragonu": gdy wartość pozycji paragonu (bez storna) osiąga Number1,
 * wszystkie pozycje z ceną rabatowalną dostają rabat procentowy Number2; reguła obejmuje cały
 * paragon. Znaczenie parametrów przyjęte wg nazwy reguły (Number1 - próg jak w TRuleKomunikatDlaKlienta).
 */
public class TRuleRabatOdWartosciParagonu {

    public static boolean check(IWebLoyaltyDiscountRule rule) {
        return rule.getNumber1() != null && rule.getNumber2() != null && rule.getNumber2().isPositive();
    }

    public static TLoyaltyRuleCalculated calculate(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter data,
            boolean rabatyLojalnoscioweSaPriorytetowe, TPCLPruductUsedController controller, IEventJournal scribe)
            throws ELoyaltyException {
        INumber wartosc = TNumbersFactory.ZERO;
        for (int i = 0; i < data.getItemsCount(); i++) {
            if (!data.isItemStorno(i)) {
                wartosc = wartosc.add(data.getItemBaseValue(i));
            }
        }
        // Below the threshold an empty result is returned and the transaction is left untouched.
        if (wartosc.compareTo(rule.getNumber1()) < 0) {
            return new TLoyaltyRuleCalculated();
        }
        INumber suma = TNumbersFactory.ZERO;
        for (int i = 0; i < data.getItemsCount(); i++) {
            // Voided items and items for which isItemPriceOpenOrOnlyDiscountFromCard is false get
            // no discount and keep their free quantity.
            if (data.isItemStorno(i) || !data.isItemPriceOpenOrOnlyDiscountFromCard(i)) {
                continue;
            }
            data.setDiscount(i, TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, rule.getNumber2()));
            // Zeroing the free quantity keeps later rules that use the same controller from taking
            // these items again.
            controller.setAvailableQuantity(i, TNumbersFactory.ZERO);
            // The reported total adds each item's base value times the rate, divided by 100 at two
            // decimals; a base value of 20.00 at rate 10 adds 2.00.
            suma = suma.add(data.getItemBaseValue(i).multiply(rule.getNumber2()).divideStd(TNumbersFactory.HUNDRED, 2));
        }
        scribe.logEvent(Level.FINER, "Rabat od warto\u015bci paragonu " + wartosc + ": " + suma);
        ArrayList<IPCLRuleUsed> used = new ArrayList<>();
        used.add(TWebLoyaltyFactory.createRuleDescDiscount(rule, suma, suma, rule.getNumber2(), TNumbersFactory.ZERO,
                IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_RabatOdWartosciPar, new ArrayList<TPCLRuleUsedItem>(), 1, 0));
        return new TLoyaltyRuleCalculated(used, true);
    }
}
