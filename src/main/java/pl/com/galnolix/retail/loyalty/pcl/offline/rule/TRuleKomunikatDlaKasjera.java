/*
 * Decides whether a cashier notification fires. It values the receipt items accepted by the rule's
 * product checker and returns null when that value lies outside the optional Number1..Number2
 * range. Otherwise it builds a notification descriptor carrying the rule's ids, display mode, name
 * and Str1 text.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;

import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IUsedNotifyRuleDesc;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Reguła "Komunikat dla kasjera": gdy wartość pozycji spełniających warunki reguły mieści się
 * w przedziale Number1..Number2 (zero - bez ograniczenia, jak w TRuleKomunikatDlaKlienta), kasjer
 * dostaje komunikat Str1 (tytuł = nazwa reguły); Int1: 1 - ikona, 2 - pytanie, inne - komunikat.
 */
public class TRuleKomunikatDlaKasjera {

    public static IUsedNotifyRuleDesc komunikatDlaKasjera(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter transakcja,
            ArrayList<IPCLRuleUsed> listWykorzystanychPromocji) throws ELoyaltyException {
        INumber wartosc = TPCLoyaltyRuleTools.calculateTransactionValueWithChecker(transakcja,
                TPCLProductCheck.createChecker(rule, false), false);
        INumber min = rule.getNumber1(), max = rule.getNumber2();
        // A null or zero bound is skipped, so only non-zero bounds limit the range. With Number1
        // 50 and Number2 0, a value of 30 returns null and a value of 80 passes.
        if ((min != null && !min.isZero() && wartosc.compareTo(min) < 0) || (max != null && !max.isZero() && wartosc.compareTo(max) > 0)) {
            return null;
        }
        // Int1 picks the display mode; any value other than 1 or 2, including 0, falls back to
        // MESSAGE.
        IUsedNotifyRuleDesc.NotifyRuleShowMode mode = rule.getInt1() == 1 ? IUsedNotifyRuleDesc.NotifyRuleShowMode.ICON
                : rule.getInt1() == 2 ? IUsedNotifyRuleDesc.NotifyRuleShowMode.QUESTION : IUsedNotifyRuleDesc.NotifyRuleShowMode.MESSAGE;
        return TWebLoyaltyFactory.createNotifyRule(rule.getRuleId(), rule.getExternalId(), mode, rule.getName(), rule.getStr1());
    }
}
