package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLProductCheck;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Wspólne obliczenia reguł offline PC-Loyalty.
 */
public class TPCLoyaltyRuleTools {

    private TPCLoyaltyRuleTools() {
    }

    /**
     * Wartość transakcji liczona z pozycji (bez storna), które przechodzą filtr reguły.
     *
     * @param transakcja paragon
     * @param checker filtr pozycji reguły
     * @param afterDiscounts <code>true</code> - wartości pozycji po rabatach, <code>false</code> - przed rabatami
     */
    public static INumber calculateTransactionValueWithChecker(ILoyaltyDiscountSetter transakcja, IPCLProductCheck checker,
            boolean afterDiscounts) throws ELoyaltyException {
        INumber sum = TNumbersFactory.ZERO;
        for (int i = 0; i < transakcja.getItemsCount(); i++) {
            boolean isStorno = transakcja.isItemStorno(i);
            if (!isStorno && checker.check(isStorno, transakcja.getItemProductCode(i), transakcja.getItemBarcode(i),
                    transakcja.getItemProductGroupId(i), transakcja.isItemPriceOpenOrOnlyDiscountFromCard(i))) {
                sum = sum.add(afterDiscounts ? transakcja.getItemDiscountedValue(i) : transakcja.getItemValue(i));
            }
        }
        return sum;
    }
}
