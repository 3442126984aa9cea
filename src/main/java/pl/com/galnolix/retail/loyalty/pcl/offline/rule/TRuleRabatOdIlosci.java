/*
 * Validates a quantity-discount rule definition before use: Number1 and Number2 must both be
 * present and positive, and the product list must be non-empty. Otherwise a SEVERE event naming
 * the rule id is logged and false is returned.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;

/**
 * Sprawdzenie definicji reguły "Rabat od ilości towaru": Number1 - próg ilości (dodatni),
 * Number2 - rabat procentowy, lista towarów niepusta (jak w TRuleRabatNaNajtansze).
 */
public class TRuleRabatOdIlosci {

    public static boolean check(IWebLoyaltyDiscountRule rule, IEventJournal scribe) {
        if (rule.getNumber1() == null || !rule.getNumber1().isPositive() || rule.getNumber2() == null
                || !rule.getNumber2().isPositive() || rule.getProductList().isEmpty()) {
            scribe.logEvent(Level.SEVERE, "B\u0142\u0119dna definicja regu\u0142y o id = " + rule.getRuleId());
            return false;
        }
        return true;
    }
}
