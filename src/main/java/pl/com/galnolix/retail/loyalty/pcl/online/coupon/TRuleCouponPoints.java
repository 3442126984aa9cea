/*
 * Picks the point coupons out of the receipt's calculated coupons. It hands them to
 * TRuleCouponOnline.realize, which discounts the rule's items by the coupon nominal, tagged with
 * the point-coupon rule type and the ONLINE_POINTS coupon type.
 */
package pl.com.galnolix.retail.loyalty.pcl.online.coupon;

import java.util.ArrayList;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyCouponCalculated;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponCalculated;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;

/**
 * Kupon punktowy PC-Loyalty (kupiony za punkty, sprawdzony w serwisie bez reguły): realizacja jak kuponu online -
 * rabat kwotowy nominału na pozycje reguły. Kupony 13-znakowe to kupony offline (prefiks i kod reguły), nie punktowe.
 */
class TRuleCouponPoints {

	static TLoyaltyRuleCalculated realization(ILoyaltyDiscountSetter setter, TPCLPruductUsedController controller,
			TPCLCouponCalculated[] coupons, IWebLoyaltyDiscountRule rule, boolean czyNaParagonie, IEventJournal log)
			throws ELoyaltyException {
		ArrayList<TPCLCouponCalculated> list = new ArrayList<>();
		for (TPCLCouponCalculated c : coupons) {
			// A coupon qualifies only when all three hold: it is unverified, it has no rule id,
			// and its code is not 13 characters long. A 13-character code is skipped even when the
			// other two conditions hold.
			if (!c.isCouponVerified() && c.getCoupon().getRuleId() == null && c.getCoupon().getCouponCode().length() != 13) {
				list.add(c);
			}
		}
		// The filtered list is passed on even when it is empty.
		return TRuleCouponOnline.realize(rule, setter, controller, list, czyNaParagonie,
				IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponPunktowy, ILoyaltyCouponCalculated.TPCLoyaltyCouponType.ONLINE_POINTS);
	}
}
