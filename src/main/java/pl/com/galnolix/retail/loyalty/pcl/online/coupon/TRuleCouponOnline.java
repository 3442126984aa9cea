/*
 * Handles online value coupons in two steps. emission checks the threshold and, when Number2 is
 * positive, creates one coupon for that amount plus a usage description tied to the fiscal number.
 * realization picks the not yet verified coupons whose rule id matches the rule's external id and
 * hands them to realize. For each coupon, realize checks the threshold again and spreads a value
 * discount over the rule's positions through TNarzucanieRabatowZReguly. It then writes the outcome
 * back into the coupon's type, verified flag, value, value used and status.
 */
package pl.com.galnolix.retail.loyalty.pcl.online.coupon;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyCouponCalculated;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TNarzucanieRabatowZReguly;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TPozycjaDoRabWyzw;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TRabatObliczonyPrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponEmissionCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLRuleCouponEmission;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleTools;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Kupon kwotowy online PC-Loyalty. Emisja: gdy wartość pozycji progu reguły osiąga Number1, klient dostaje kupon
 * na Number2 zł (kod nadaje serwis przy raporcie transakcji; użycie reguły jest opisane numerem paragonu).
 * Realizacja: kupony sprawdzone w serwisie, których reguła (ruleId) to identyfikator zewnętrzny reguły, dają rabat
 * kwotowy w wysokości nominału rozłożony na pozycje reguły (najwyżej ich wartość), gdy wartość progu osiąga Number1.
 */
class TRuleCouponOnline {

	static TPCLCouponEmissionCalculated emission(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter, String fiscalNo)
			throws ELoyaltyException {
		INumber amount = rule.getNumber2();
		// A null or non-positive amount, or an unreached threshold, returns an empty emission
		// result.
		if (amount == null || !amount.isPositive() || !isThresholdReached(rule, setter)) {
			return new TPCLCouponEmissionCalculated();
		}
		ArrayList<ICouponsPmtCoupon> coupons = new ArrayList<>();
		coupons.add(new TPCLRuleCouponEmission(rule).createCoupon(amount));
		ArrayList<IPCLRuleUsed> used = new ArrayList<>();
		used.add(TWebLoyaltyFactory.createRuleDescCouponEmission(rule.getRuleId(), fiscalNo, amount,
				IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponKwotowyOnlineEmisja));
		return new TPCLCouponEmissionCalculated(coupons, used);
	}

	static TLoyaltyRuleCalculated realization(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter,
			TPCLPruductUsedController controller, TPCLCouponCalculated[] coupons, boolean czyNaParagonie, IEventJournal log)
			throws ELoyaltyException {
		ArrayList<TPCLCouponCalculated> list = new ArrayList<>();
		for (TPCLCouponCalculated c : coupons) {
			Integer ruleId = c.getCoupon().getRuleId();
			// The match compares the decimal string of the coupon's rule id, so rule id 17 matches
			// external id "17". Coupons already verified or without a rule id are ignored.
			if (!c.isCouponVerified() && ruleId != null && String.valueOf(ruleId).equals(rule.getExternalId())) {
				list.add(c);
			}
		}
		return realize(rule, setter, controller, list, czyNaParagonie, IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponKwotowyOnlineRealizacja,
				ILoyaltyCouponCalculated.TPCLoyaltyCouponType.ONLINE_DISCOUNT);
	}

	private static boolean isThresholdReached(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter) throws ELoyaltyException {
		// A null Number1 means there is no threshold, so the check always passes.
		return rule.getNumber1() == null || TPCLoyaltyRuleTools.calculateTransactionValueWithChecker(setter,
				TPCLProductCheck.createCheckerTreshold(rule), true).compareTo(rule.getNumber1()) >= 0;
	}

	/**
	 * Realizacja kuponów (kolejno, każdy na pozycje jeszcze nie użyte): rabat kwotowy nominału kuponu na pozycje reguły,
	 * stan kuponu i opis użycia reguły z kodem kuponu.
	 */
	static TLoyaltyRuleCalculated realize(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter, TPCLPruductUsedController controller,
			List<TPCLCouponCalculated> coupons, boolean czyNaParagonie, IWebLoyaltyDiscountRule.WebLoyaltyRuleType type,
			ILoyaltyCouponCalculated.TPCLoyaltyCouponType couponType) throws ELoyaltyException {
		ArrayList<IPCLRuleUsed> used = new ArrayList<>();
		for (TPCLCouponCalculated c : coupons) {
			// Type, verified flag and value are set before any check, so every coupon passed in
			// ends up verified whatever its final status.
			INumber nominal = c.getCoupon().getDiscount().getValue();
			c.setCouponType(couponType);
			c.setCouponVerified(true);
			c.setValue(nominal);
			// The threshold is evaluated again for each coupon, after the earlier coupons in the
			// list have had their discounts imposed through the same setter and controller.
			if (!isThresholdReached(rule, setter)) {
				c.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.TRANSACTIONVALUE_IS_TOO_LOW);
				continue;
			}
			ArrayList<TPozycjaDoRabWyzw> positions = new ArrayList<>();
			INumber value = TNumbersFactory.ZERO;
			// Positions are gathered anew for each coupon through the shared controller, and each
			// one adds its value to the amount the coupon can cover.
			for (TWebLoyalty.TProductPosition p : TPCLoyaltyRuleTools.prepareProductListFromTransaction(setter, controller, rule.useCode(),
					TPCLProductCheck.createChecker(rule, true))) {
				positions.add(new TPozycjaDoRabWyzw(p.indexOnReceipt, p.quantity, p.uuid));
				value = value.add(p.value);
			}
			// The discount is the smaller of the nominal and the positions' total value. A nominal
			// of 20.00 against a value of 15.00 gives 15.00 and status OK_NOT_FULL_USED; a nominal
			// of 10.00 against 15.00 gives 10.00 and status OK.
			INumber discount = nominal.compareTo(value) < 0 ? nominal : value;
			if (!discount.isPositive()) {
				c.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.NO_ITEMS_TO_DISCOUNT);
				continue;
			}
			ArrayList<TRabatObliczonyPrzezRegule> rabaty = new ArrayList<>();
			rabaty.add(new TRabatObliczonyPrzezRegule(TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, discount), positions));
			ArrayList<IPCLRuleUsed> applied = TNarzucanieRabatowZReguly.narzucRabaty(new TDaneObliczonePrzezRegule(rabaty, new ArrayList<>(), 1, 0),
					setter, czyNaParagonie && setter.isSplitItemsByDiscountValue(), rule, controller);
			if (applied.isEmpty()) {
				c.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.NO_ITEMS_TO_DISCOUNT);
				continue;
			}
			// Only the first usage entry from the imposition is read, both for the used value and
			// for the items in the description.
			c.setValueUsed(applied.get(0).getDiscount());
			c.setStatus(discount.compareTo(nominal) < 0 ? ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.OK_NOT_FULL_USED
					: ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.OK);
			used.add(TWebLoyaltyFactory.createRuleDescCouponRealization(rule, c.getCoupon().getCouponCode(), c.getCoupon(), type,
					applied.get(0).getDiscount(), discount, TNumbersFactory.ZERO, nominal, applied.get(0).getUsedItemList()));
		}
		return new TLoyaltyRuleCalculated(used, false);
	}
}
