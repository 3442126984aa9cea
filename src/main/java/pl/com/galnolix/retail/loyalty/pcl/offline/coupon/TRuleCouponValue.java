/*
 * Amount-coupon emission: sums non-storno line values and, when the total reaches the rule
 * threshold, returns one coupon for the rule amount together with a matching rule-use description.
 * The package-private emit is shared with the percentage rule, which passes its own rule type.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.coupon;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Emisja kuponu kwotowego: gdy wartość paragonu (bez storna) osiąga Number1, klient dostaje kupon
 * na Number2 zł. Znaczenie parametrów przyjęte wg nazwy reguły (Number1 - próg jak w regułach komunikatów).
 */
public class TRuleCouponValue {

	public static TPCLCouponEmissionCalculated emission(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter,
			IWebLoyaltyDiscountRule[] realizations, IEventJournal log, String loyaltyCardNo) {
		return emit(rule, setter, log, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponKwotowyEmisja);
	}

	static TPCLCouponEmissionCalculated emit(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter, IEventJournal log,
			IWebLoyaltyDiscountRule.WebLoyaltyRuleType type) {
		try {
			INumber wartosc = TNumbersFactory.ZERO;
			for (int i = 0; i < setter.getItemsCount(); i++) {
				if (!setter.isItemStorno(i)) {
					wartosc = wartosc.add(setter.getItemValue(i));
				}
			}
			INumber amount = rule.getNumber2();
			// No coupon when the amount is missing or not positive or the total is below Number1;
			// the threshold is inclusive. Example: Number1 100 and Number2 20 give a coupon for 20
			// at a total of 100.00 and none at 99.99.
			if (amount == null || !amount.isPositive() || wartosc.compareTo(rule.getNumber1()) < 0) {
				return new TPCLCouponEmissionCalculated();
			}
			TPCLRuleCouponEmission emisja = new TPCLRuleCouponEmission(rule);
			ArrayList<ICouponsPmtCoupon> coupons = new ArrayList<>();
			coupons.add(emisja.createCoupon(amount));
			ArrayList<IPCLRuleUsed> used = new ArrayList<>();
			// The description gets only prefix and rule code, because the full number with amount
			// and check digit is built later, when the coupon barcode is filled.
			used.add(TWebLoyaltyFactory.createRuleDescCouponEmission(rule.getRuleId(), emisja.getPrefix() + emisja.getKod(), amount, type));
			return new TPCLCouponEmissionCalculated(coupons, used);
		} catch (ELoyaltyException e) {
			// An ELoyaltyException from reading the receipt is logged and yields an empty result
			// instead of propagating to the caller.
			log.logEvent(Level.SEVERE, e.getMessage(), e);
			return new TPCLCouponEmissionCalculated();
		}
	}
}
