/*
 * Decides whether a customer-facing message rule applies to the current transaction. The threshold
 * transaction value must lie within rule.getNumber1() and rule.getNumber2(), each bound ignored
 * when null or zero. The summed value of non-cancelled items passing the rule's product checker
 * must also reach rule.getNumber3(), ignored when null or zero. When both hold, it returns a
 * zero-discount description of type Regula_KomunikatDlaKlienta; otherwise it returns null.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;

import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TRuleKomunikatDlaKlienta {
  
    /**
     * Example: bounds 50 and 200 with a threshold value of 120 pass; a number3 of 30 then needs
     * matching items worth at least 30, so 20 of matching items gives null.
     */
    static public IPCLRuleUsed komunikatDlaKlienta(
            IWebLoyaltyDiscountRule rule,
            ILoyaltyDiscountSetter transakcja) throws ELoyaltyException {

        INumber minValue = rule.getNumber1();
        INumber maxValue = rule.getNumber2();
        
        // 0 otrzymujemy minimalna i maksymalna wartoc transakcji dla kturej obowiazuje wskazany komunikat
        INumber wartoscTransakcji=TPCLoyaltyRuleTools.calculateTransactionValueWithChecker(
                            transakcja, TPCLProductCheck.createCheckerTreshold(rule), false);
        
        // A null or zero minimum means no lower bound; a value equal to the bound still passes.
        if (isNotNullAndNotZero(minValue) && wartoscTransakcji.compareTo(minValue) < 0) {
            return null;
        }
        
        // A null or zero maximum means no upper bound; a value equal to it passes.
        if (isNotNullAndNotZero(maxValue) && wartoscTransakcji.compareTo(maxValue) > 0) {
            return null;
        }
         
        // 1 - sumujemy wartosc pozycji spelniajacych warunki reguly
        IPCLProductCheck prodCheck = TPCLProductCheck.createChecker(rule, false);
        INumber valueForTresult=TNumbersFactory.ZERO;
        // Cancelled items are skipped before the checker runs, so the checker always receives
        // isStorno as false here.
        for (int i = 0; i < transakcja.getItemsCount(); i++) {
            boolean isStorno=transakcja.isItemStorno(i);
            if (!isStorno) {
                INumber value = transakcja.getItemValue(i);
                boolean priceOpenOrOnlyDiscountFromCard = transakcja.isItemPriceOpenOrOnlyDiscountFromCard(i);
                UdrIdentifier itemProductCode=transakcja.getItemProductCode(i);
                UdrIdentifier productGroupId = transakcja.getItemProductGroupId(i);
                String itemBarcode = transakcja.getItemBarcode(i);            
                if (prodCheck.check(isStorno, itemProductCode, itemBarcode, productGroupId, priceOpenOrOnlyDiscountFromCard)) {
                    valueForTresult = valueForTresult.add(value);
                }
            }
        }
        
        // ułóż komunikat        
        INumber minValueTransaction=rule.getNumber3();
        // With number3 null or zero, any matching sum qualifies, even zero.
        if  ((isNotNullAndNotZero(minValueTransaction) && valueForTresult.compareTo(minValueTransaction) >= 0)
             || minValueTransaction==null 
             || minValueTransaction.isZero()) {
            return TWebLoyaltyFactory.createRuleDescDiscount(rule, TNumbersFactory.ZERO, null, null, TNumbersFactory.ZERO, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KomunikatDlaKlienta,new ArrayList<>(), 1, 0);        
        } else {
            return null;
        }
    }
    private static boolean isNotNullAndNotZero(INumber isNumber) {
        return isNumber != null && !isNumber.isZero();
    }
}
