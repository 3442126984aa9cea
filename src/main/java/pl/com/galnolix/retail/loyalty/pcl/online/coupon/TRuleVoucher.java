/*
 * Both methods are stateless; all state lives in the setter and the voucher info. emission values
 * the rule's threshold items through TPCLoyaltyRuleTools, turns that value into a voucher count,
 * and returns the new vouchers with one used-rule record. realization walks the receipt items in
 * order and gives each matching item part of the voucher's remaining amount through
 * setter.addPCLoyaltyVoucher. It then writes the total used back to the voucher.
 */
package pl.com.galnolix.retail.loyalty.pcl.online.coupon;

import java.util.ArrayList;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.pcl.TPCLVoucherCalcInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponEmissionCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleTools;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Bon kwotowy PC-Loyalty. Emisja: po jednym bonie na Number2 zł za każde pełne Number1 zł wartości pozycji progu
 * reguły (najwyżej Int1 bonów, gdy dodatni). Realizacja: pozostała kwota bonu jest rozkładana kolejno na pozycje
 * reguły, każda najwyżej do swojej wartości po rabatach.
 */
class TRuleVoucher {

	static TPCLCouponEmissionCalculated emission(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter, String logGroupNo) {
		TPCLoyaltyRuleOnlineCoupon.RabatEmisjaBonuKwotowego emisja = new TPCLoyaltyRuleOnlineCoupon.RabatEmisjaBonuKwotowego(rule);
		INumber amount = rule.getNumber2();
		// Both the nominal (Number2) and the threshold (Number1) must be set and positive,
		// otherwise nothing is issued. This also keeps the division below from dividing by zero.
		if (amount == null || !amount.isPositive() || rule.getNumber1() == null || !rule.getNumber1().isPositive()) {
			return new TPCLCouponEmissionCalculated();
		}
		INumber value;
		try {
			value = TPCLoyaltyRuleTools.calculateTransactionValueWithChecker(setter, TPCLProductCheck.createCheckerTreshold(rule), true);
		} catch (ELoyaltyException e) {
			return new TPCLCouponEmissionCalculated();
		}
		// Only whole thresholds count. A value of 245.80 with Number1 of 50 gives 4.916, rounded
		// down at scale 0 to 4 vouchers; with a limit of 3 set, the next check cuts this to 3.
		int count = value.divide(rule.getNumber1(), 0, INumber.ROUNDING_MODE.DOWN).asInt();
		if (emisja.isOgrIloscBonow() && count > emisja.getOgrIloscBonow()) {
			count = emisja.getOgrIloscBonow();
		}
		ArrayList<ICouponsPmtCoupon> vouchers = new ArrayList<>();
		ArrayList<IPCLRuleUsed> used = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			vouchers.add(emisja.createCoupon(amount));
		}
		if (count > 0) {
			// One record covers all the vouchers with their total nominal, for example 4 vouchers
			// of 20 give 80. With a count of 0 both lists stay empty.
			used.add(TWebLoyaltyFactory.createRuleDescCouponEmission(rule.getRuleId(), logGroupNo,
					amount.multiply(TNumbersFactory.createNumber(count)), IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_BonKwotowyEmisja));
		}
		return new TPCLCouponEmissionCalculated(vouchers, used);
	}

	static TPCLVoucherCalcInfo realization(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter.IVoucherInfo voucher,
			ILoyaltyDiscountSetter setter) {
		// A voucher never used before has no used value and counts as zero. For example, nominal
		// 50 with 20 already used leaves 30 to distribute.
		INumber usedBefore = voucher.getUsedValue() == null ? TNumbersFactory.ZERO : voucher.getUsedValue();
		INumber left = voucher.getNom().subtract(usedBefore);
		INumber used = TNumbersFactory.ZERO;
		IPCLProductCheck check = TPCLProductCheck.createChecker(rule, false);
		try {
			for (int i = 0; i < setter.getItemsCount() && left.isPositive(); i++) {
				if (setter.isItemStorno(i) || !check.check(false, setter.getItemProductCode(i), setter.getItemBarcode(i),
						setter.getItemProductGroupId(i), setter.isItemPriceOpenOrOnlyDiscountFromCard(i))) {
					continue;
				}
				INumber itemValue = setter.getItemDiscountedValue(i);
				// Each item takes the smaller of what is left and its discounted value. With 30
				// left and items worth 12 and 25, they get 12 and 18, and the loop then stops
				// because nothing is left.
				INumber part = left.compareTo(itemValue) < 0 ? left : itemValue;
				if (!part.isPositive()) {
					continue;
				}
				setter.addPCLoyaltyVoucher(i, voucherItem(rule, voucher, part));
				left = left.subtract(part);
				used = used.add(part);
			}
		} catch (ELoyaltyException e) {
			// pozycje po błędzie zostają bez bonu; zapisane jest to, co rozłożono
		}
		// This runs after an exception too, so amounts already placed on items are added to the
		// voucher's used value.
		voucher.setUsedValue(usedBefore.add(used));
		return new TPCLVoucherCalcInfo(voucher.getCode(), used, left);
	}

	/**
	 * getOryginalValue reports the full nominal, while getValue is only this item's part.
	 * duplicate builds a new entry from the same three inputs.
	 */
	private static ILoyaltyDiscountSetter.IVoucherItemRule voucherItem(IWebLoyaltyDiscountRule rule,
			ILoyaltyDiscountSetter.IVoucherInfo voucher, INumber value) {
		return new ILoyaltyDiscountSetter.IVoucherItemRule() {
			public String getExternalId() { return rule.getExternalId(); }
			public String getCode() { return voucher.getCode(); }
			public INumber getValue() { return value; }
			public INumber getOryginalValue() { return voucher.getNom(); }
			public String getRuleName() { return rule.getName(); }
			public ILoyaltyDiscountSetter.IVoucherItemRule duplicate() { return voucherItem(rule, voucher, value); }
		};
	}
}
