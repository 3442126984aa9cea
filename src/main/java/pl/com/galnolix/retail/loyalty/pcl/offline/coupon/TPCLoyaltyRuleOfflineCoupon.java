/*
 * Static helpers for PC-Loyalty coupon rules used offline. They cover a check that an emission
 * rule carries Number1, a readable summary of the coupon discounts on a transaction, and thin
 * wrappers that pass emission and realization of amount and percentage receipt coupons to
 * TRuleCouponValue, TRuleCouponPercent and TRuleCouponValueNew. The realization wrappers catch
 * ELoyaltyException, print its stack trace and return null or an empty result instead, so callers
 * must check for that. No state is kept between calls.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.coupon;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;

public class TPCLoyaltyRuleOfflineCoupon {

	/**
	 * Sprawdza czy można wykonać regułę kupona, który otrzyma klient. 
	 * Na podstawie podanej informacji po Number1 Kupona o typie Emisja.
	 *
	 * @param couponEmission - reguła kuponu.
	 *
	 * @return - true lub false
	 */
	public static boolean checkEmisjaKuponu(IWebLoyaltyDiscountRule couponEmission) {
		// Only whether Number1 is non-null is checked; every other field of the rule is ignored.
		boolean result = true;
		if (couponEmission.getNumber1() == null) {
			result = false;
		}
		return result;
	}

	/**
	 * Zwraca jako tekst w czytelnym info o rabatach z kuponów, które są za transakcją
	 * @return tekstowa informacja o przyznanych rabatach
	 */
	public static String calculateCouponDiscountInfo(ISaleTransactionInfo.ILoyaltyDiscountCoupon[] coupons) {
		Integer value = 0;
		String result;

		// With several coupons the numbers are summed and shown in zł whatever each coupon's type,
		// for example 25 and 10 give 35 zł; an empty array falls through to an empty string.
		if (coupons.length > 1) { //więcej niż 1 kupon
			for (ISaleTransactionInfo.ILoyaltyDiscountCoupon coupon : coupons) {
				// The number is read from the five characters just before the last one in the
				// code: for the 10-character code ABCD000259, substring(4, 9) gives 00025, read as
				// 25. A code shorter than six characters throws StringIndexOutOfBoundsException,
				// and non-digits there throw NumberFormatException.
				value += Integer.valueOf(coupon.getCouponCode().substring(coupon.getCouponCode().length() - 6,
						coupon.getCouponCode().length() - 1));
			}
			result = value.toString() + " zł";
		} else if (coupons.length == 1) { //1 kupon
			value = Integer.valueOf(coupons[0].getCouponCode().substring(coupons[0].getCouponCode().length() - 6,
					coupons[0].getCouponCode().length() - 1));
			// A single coupon's number is labelled by its type: RATE as %, VALUE as zł, and any
			// other type gives an empty string.
			switch (coupons[0].getCouponType()) {

			case RATE:
				result = value.toString() + " %";
				break;
			case VALUE:
				result = value.toString() + " zł";
				break;
			default:
				result = "";
				break;
			}
		} else result = "";

		return result;
	}

	public static TPCLCouponEmissionCalculated emisjaKuponuKwotowegoOdParagonu (
			IWebLoyaltyDiscountRule couponEmission,
			ILoyaltyDiscountSetter couponEmissionSetter,
			IWebLoyaltyDiscountRule[] couponRealizations, 
			IEventJournal eventJournal,
			String loyaltyCardNo) 
	{
		return TRuleCouponValue.emission(couponEmission, couponEmissionSetter, couponRealizations, eventJournal, loyaltyCardNo);
	}

	public static TPCLCouponEmissionCalculated emisjaKuponuProcentowegoOdParagonu (
			IWebLoyaltyDiscountRule couponEmission,
			ILoyaltyDiscountSetter couponEmissionSetter,
			IWebLoyaltyDiscountRule[] couponRealizations, 
			IEventJournal eventJournal,
			String loyaltyCardNo) 
	{
		return TRuleCouponPercent.emission(couponEmission, couponEmissionSetter, couponRealizations, eventJournal, loyaltyCardNo);
	}

	/**
	 * <p>Wykonuje obsługę kuponu kwotowego od paragonu; przy błędzie zwraca null.</p>
	 */
	public static TDaneObliczonePrzezRegule obslugaKuponuKwotowegoOdParagonu(
			IWebLoyaltyDiscountRule couponEmission,
			ILoyaltyDiscountSetter couponEmissionSetter,
			boolean checkedEmission,
			TPCLPruductUsedController couponRealizations, 
			TPCLCouponCalculated []couponData, IEventJournal eventJournal) 
	{
		try {
			// Amount realization goes to TRuleCouponValueNew, while amount emission uses
			// TRuleCouponValue; the checkedEmission flag and the whole couponData array are passed
			// through.
			return TRuleCouponValueNew.realization(couponEmission, couponEmissionSetter, checkedEmission, couponRealizations, couponData, eventJournal);
		} catch (ELoyaltyException e) {
			// The exception only reaches standard error, so null is the caller's only sign of
			// failure.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Wykonuje obsługę kuponu procentowego od paragonu; przy błędzie zwraca pusty wynik.
	 */
	public static TLoyaltyRuleCalculated obslugaKuponuProcentowegoOdParagonu(
			IWebLoyaltyDiscountRule couponEmission,
			ILoyaltyDiscountSetter couponEmissionSetter,
			TPCLPruductUsedController couponRealizations, 
			TPCLCouponCalculated couponData) 
	{
		try {
			return TRuleCouponPercent.realization(couponEmission, couponEmissionSetter, couponRealizations, couponData);
		} catch (ELoyaltyException e) {
			e.printStackTrace();
		}
		// Unlike the amount variant, failure here yields a fresh empty TLoyaltyRuleCalculated
		// rather than null, so callers see a failure as an empty result.
		return new TLoyaltyRuleCalculated();
	}

}
