/*
 * Exposes static entry points for online coupon rules and voucher rules, and each one passes its
 * arguments on to TRuleCouponPoints, TRuleCouponOnline or TRuleVoucher. The three coupon entry
 * points catch failures, log them at SEVERE through the given IEventJournal and return a new empty
 * result. The two voucher entry points let exceptions reach the caller. Nested
 * RabatEmisjaBonuKwotowego reads two image names and an optional count limit from a rule.
 * TLocRabatUstawiony and TLocTempCoupon are small holders that pair an index or a code with
 * discount amounts.
 */
package pl.com.galnolix.retail.loyalty.pcl.online.coupon;

import java.util.logging.Level;

import pl.com.galnolix.coupons.pcl.TPCLVoucherCalcInfo;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponEmissionCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLRuleCouponEmission;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPCLoyaltyRuleOnlineCoupon {

	/**
	 * Extends TPCLRuleCouponEmission, so super(rule) has to run before the constructor reads the
	 * inherited params list.
	 */
	public static class RabatEmisjaBonuKwotowego extends TPCLRuleCouponEmission {

		private String imgName1 = "";
		private String imgName2 = "";
		private Integer ogrIloscBonow = null;

		public RabatEmisjaBonuKwotowego(IWebLoyaltyDiscountRule rule) {
			super(rule);

			// Param type 70 sets imgName1 and type 71 sets imgName2, both from param2. If a type
			// repeats, the later entry overwrites the earlier one. Other types are ignored, and an
			// image name with no matching param stays "".
			for (int i = 0; i < params.size(); i++) {
				switch (params.get(i).getParamType()) {
				case 70:
					setImgName1(params.get(i).getParam2());
					break;
				case 71:
					setImgName2(params.get(i).getParam2());
					break;
				}
			}

			// Only a positive getInt1 sets the limit. For example, getInt1 of 5 gives
			// ogrIloscBonow 5, while 0 or a negative value leaves it null.
			if (rule.getInt1() > 0) {
				ogrIloscBonow = rule.getInt1();
			}
		}

		/**
		 * True only when a limit is set and greater than zero. Since the constructor stores only
		 * positive values, this is the same as the limit being non-null.
		 */
		boolean isOgrIloscBonow() {
			if (ogrIloscBonow == null) {
				return false;
			} else if (ogrIloscBonow > 0) {
				return true;
			}
			return false;
		}

		public Integer getOgrIloscBonow() {
			return this.ogrIloscBonow;
		}

		private void setImgName1(String imgName1) {
			this.imgName1 = imgName1;
		}

		private void setImgName2(String imgName2) {
			this.imgName2 = imgName2;
		}

		public String getImgName1() {
			return this.imgName1;
		}

		public String getImgName2() {
			return this.imgName2;
		}
	}

	/**
	 * Pairs a position index with a discount value and its expected value. usedValue starts at
	 * ZERO and is the only field that can change after construction.
	 */
	static class TLocRabatUstawiony {
		private int index = 0;
		private INumber usedValue = TNumbersFactory.ZERO;
		private INumber discountValue = TNumbersFactory.ZERO;
		private INumber discountExpected = TNumbersFactory.ZERO;

		public TLocRabatUstawiony(int index, INumber discountValue, INumber discountExpected) {
			this.index = index;
			this.discountValue = discountValue;
			this.discountExpected = discountExpected;
		}

		public INumber getDiscountValue() {
			return this.discountValue;
		}

		public INumber getDiscountExpected() {
			return this.discountExpected;
		}

		public int getIndex() {
			return this.index;
		}

		public INumber getUsedValue() {
			return this.usedValue;
		}

		public void setUsedValue(INumber value) {
			this.usedValue = value;
		}

	}

	/**
	 * Holds a coupon code with its current value and the value it started with.
	 */
	static class TLocTempCoupon {
		INumber orginalValue = null;
		INumber value = null;
		String code = null;

		public TLocTempCoupon(INumber value, String code) {
			this.value = value;
			this.code = code;
			// orginalValue is built from value by TNumbersFactory.createNumber. It is a separate
			// field, so it still holds the starting amount if the value field is later reassigned.
			this.orginalValue = TNumbersFactory.createNumber(value);
		}
	}

	/**
	 * Catches only ELoyaltyException and returns an empty TLoyaltyRuleCalculated. Any other
	 * exception propagates, unlike the two online coupon methods below, which catch Exception.
	 */
	public static TLoyaltyRuleCalculated obslugaKuponuPunktowego(ILoyaltyDiscountSetter discountSetter,
			TPCLPruductUsedController prroductUsedController, TPCLCouponCalculated couponCalculated[],
			IWebLoyaltyDiscountRule discountRule, boolean isEmisjaKuponu, IEventJournal eventLog) {
		try {
			return TRuleCouponPoints.realization(discountSetter, prroductUsedController, couponCalculated, discountRule,
					isEmisjaKuponu, eventLog);
		} catch (ELoyaltyException e) {
			eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
			return new TLoyaltyRuleCalculated();
		}
	}

	/**
	 * On any exception the error is logged and a new TPCLCouponEmissionCalculated is returned, so
	 * callers never see null from this method.
	 */
	public static TPCLCouponEmissionCalculated emisjaKuponuKwotowegoOnlineOdParagonu(IWebLoyaltyDiscountRule rule,
			ILoyaltyDiscountSetter discountSetter, String fiscalNo, IEventJournal eventLog) {
		try {
			return TRuleCouponOnline.emission(rule, discountSetter, fiscalNo);
		} catch (Exception e) {
			eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
			return new TPCLCouponEmissionCalculated();
		}
	}

	/**
	 * Catches every Exception from TRuleCouponOnline.realization, logs it, and returns an empty
	 * TLoyaltyRuleCalculated.
	 */
	public static TLoyaltyRuleCalculated obslugaKuponuKwotowegoOnline(final IWebLoyaltyDiscountRule rule,
			ILoyaltyDiscountSetter discountSetter, TPCLPruductUsedController prroductUsedController,
			TPCLCouponCalculated couponCalculated[], boolean isEmisjaKuponu, IEventJournal eventLog) {

		try {
			return TRuleCouponOnline.realization(rule, discountSetter, prroductUsedController, couponCalculated,
					isEmisjaKuponu, eventLog);
		} catch (Exception e) {
			eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
			return new TLoyaltyRuleCalculated();
		}
	}

	/**
	 * True exactly when rule.getNumber1() is non-null. The number itself is not examined, so a
	 * zero value still returns true.
	 */
	public static boolean checkEmisjaBonu(IWebLoyaltyDiscountRule rule) {

		boolean result = false;
		if (rule.getNumber1() == null) {
			result = false;
		} else {
			result = true;
		}
		return result;

	}

	/**
	 * No try/catch here, so exceptions from TRuleVoucher.emission reach the caller.
	 */
	public static TPCLCouponEmissionCalculated emisjaBonuKwotowegoOdParagonu(IWebLoyaltyDiscountRule rule,
			ILoyaltyDiscountSetter discountSetter, String logGroupNo) {
		return TRuleVoucher.emission(rule, discountSetter, logGroupNo);
	}

	public static TPCLVoucherCalcInfo obslugaBonuKwotowegoOdParagonu(IWebLoyaltyDiscountRule rule,
			ILoyaltyDiscountSetter.IVoucherInfo voucherInfo, ILoyaltyDiscountSetter discountSetter) {
		return TRuleVoucher.realization(rule, voucherInfo, discountSetter);
	}
}
