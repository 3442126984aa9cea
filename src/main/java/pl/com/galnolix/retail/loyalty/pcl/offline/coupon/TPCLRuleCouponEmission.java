/*
 * Builds printable coupons for one emission rule; the coupon number is assembled only when
 * feelBarcodeWithAmount is called, so getCouponId returns null until then.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.coupon;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebParamDiscountRule;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Dane emisji kuponu z reguły: kod kuponu (13 znaków) = prefiks (Str1, 3 znaki) + kod reguły
 * (Str2, 4 znaki) + kwota (5 cyfr) + cyfra kontrolna EAN-13; tak kod czyta TRuleCouponValueNew.
 */
public class TPCLRuleCouponEmission {

	protected final IWebLoyaltyDiscountRule rule;
	protected final List<TWebParamDiscountRule> params;

	public TPCLRuleCouponEmission(IWebLoyaltyDiscountRule rule) {
		this.rule = rule;
		this.params = rule.getParamList() != null ? rule.getParamList() : new ArrayList<TWebParamDiscountRule>();
	}

	public String getPrefix() {
		return fit(rule.getStr1(), 3);
	}

	public String getKod() {
		return fit(rule.getStr2(), 4);
	}

	private static String fit(String s, int n) {
		// Pads with zeros, then cuts to n characters: "AB" gives "AB0" for n=3, "ABCDE" gives
		// "ABC", null gives "000".
		String t = (s == null ? "" : s) + "0000";
		return t.substring(0, n);
	}

	/** Kupon do wydruku na kwotę (lub procent) amount. */
	public ICouponsPmtCoupon createCoupon(INumber amount) {
		return new ICouponsPmtCoupon() {
			private String code;

			public String getCouponId() {
				return code;
			}

			public INumber getAmount() {
				return amount;
			}

			public ICouponAdditionalInfo getAdditionalInfo() {
				return new ICouponAdditionalInfo() {
					public String getRuleName() { return rule.getName(); }
					public String getRuleExtId() { return rule.getExternalId(); }
					// The rule type is reported by enum ordinal, so reordering the
					// WebLoyaltyRuleType constants changes this value.
					public int getRuleType() { return rule.getType().ordinal(); }
				};
			}

			public void feelBarcodeWithAmount(INumber a) {
				String s = getPrefix() + getKod() + String.format("%05d", a.round(0).asInt());
				int sum = 0;
				for (int i = 0; i < 12; i++) {
					int d = Character.isDigit(s.charAt(i)) ? s.charAt(i) - '0' : 0;
					// EAN-13 check digit: digits at even positions weigh 1, at odd positions 3,
					// and non-digits count as 0. Example: 200 + 0001 + 00050 gives a sum of 8,
					// check digit 2 and code 2000001000502.
					sum += i % 2 == 0 ? d : 3 * d;
				}
				code = s + (10 - sum % 10) % 10;
			}
		};
	}
}
