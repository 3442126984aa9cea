/*
 * Percentage coupon rules: emission reuses the amount-coupon routine with the percent-emission
 * type, while realization reads the percentage back out of the scanned code and applies it as a
 * rate discount to every eligible line. Realization marks each discounted line as fully used in
 * the product controller, so rules evaluated later no longer see those quantities.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.coupon;

import java.util.ArrayList;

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
 * Kupon procentowy: emisja jak kupon kwotowy (Number2 = procent), realizacja daje rabat
 * procentowy z kodu kuponu (5 cyfr przed cyfrą kontrolną) wszystkim pozycjom z ceną rabatowalną.
 */
public class TRuleCouponPercent {

	public static TPCLCouponEmissionCalculated emission(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter,
			IWebLoyaltyDiscountRule[] realizations, IEventJournal log, String loyaltyCardNo) {
		return TRuleCouponValue.emit(rule, setter, log, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponProcentowyEmisja);
	}

	public static TLoyaltyRuleCalculated realization(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter,
			TPCLPruductUsedController controller, TPCLCouponCalculated coupon) throws ELoyaltyException {
		String code = coupon.getCoupon().getCouponCode();
		if (code == null || code.length() != 13) {
			throw new ELoyaltyException("B\u0142\u0119dny kod kuponu: " + code);
		}
		// Characters 7 to 11 hold the percent: a code with 00010 at those places yields 10.
		INumber procent = TNumbersFactory.createNumber(code.substring(7, 12));
		INumber suma = TNumbersFactory.ZERO;
		for (int i = 0; i < setter.getItemsCount(); i++) {
			// Storno lines and lines whose price does not allow a card discount are left
			// untouched.
			if (setter.isItemStorno(i) || !setter.isItemPriceOpenOrOnlyDiscountFromCard(i)) {
				continue;
			}
			setter.setDiscount(i, TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, procent));
			controller.setAvailableQuantity(i, TNumbersFactory.ZERO);
			// Savings are summed per line from the base value, each rounded to two decimals: a
			// base value of 45.50 at 10 gives 4.55.
			suma = suma.add(setter.getItemBaseValue(i).multiply(procent).divideStd(TNumbersFactory.HUNDRED, 2));
		}
		// value holds the percent, not a currency amount, while valueUsed holds the summed
		// savings.
		coupon.setValue(procent);
		coupon.setValueUsed(suma);
		coupon.setCouponVerified(true);
		ArrayList<IPCLRuleUsed> used = new ArrayList<>();
		used.add(TWebLoyaltyFactory.createRuleDescCouponRealization(rule, code, coupon.getCoupon(),
				IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponProcentowyRealizacja, suma, suma, procent, procent,
				new ArrayList<TPCLRuleUsedItem>()));
		return new TLoyaltyRuleCalculated(used, true);
	}
}
