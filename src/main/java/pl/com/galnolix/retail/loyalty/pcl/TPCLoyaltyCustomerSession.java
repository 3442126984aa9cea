/*
 * Adds no state or behavior of its own. Both constructors forward their arguments to the matching
 * TDefaultLoyaltyCustomerSession constructors, so rule evaluation, discounts, limits and points
 * all come from the superclass.
 */
package pl.com.galnolix.retail.loyalty.pcl;

import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsRule;
import pl.com.galnolix.retail.loyalty.ILoyaltyUserInterface;
import pl.com.galnolix.retail.loyalty.IPcmDiscountRule;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.def.TDefaultLoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.def.TLoyaltyServiceParams;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Sesja klienta PC-Loyalty liczona offline: reguły PC-Loyalty z bufora kasy (pobrane z serwisu), rabaty i punkty jak w sesji domyślnej.
 */
public class TPCLoyaltyCustomerSession extends TDefaultLoyaltyCustomerSession {

	/**
	 * Full constructor: every argument goes to super unchanged and in the same order, including
	 * the rule tables, limit settings and the primary and secondary flags. Adding a parameter
	 * therefore means extending the superclass signature in step.
	 */
	public TPCLoyaltyCustomerSession(ICustomerCard locCard, String s, INumber n, IPcmDiscountRule[] pcmRuleTab,
			IWebLoyaltyDiscountRule[] webRuleTab,
			IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType locReadType, INumber thresholdValue, boolean a,
			IDateTime validUntil, boolean useRules, ILoyaltyPointsRule[] pointsRuleTab,
			IStoreChainSaleLimitInfo limitInfo, int pl, IWebLoyaltyDiscountRule[] wr,
			IWebLoyaltyDiscountRule[] wr2, ILoyaltyUserInterface ui, IEventJournal iev,
			IDefaultLoyaltyServiceDataProvider dataProv, boolean czyObslugaLimitow,
			boolean czyObslugaLimitowIlosciowych, ICouponsPmtPrinter printer,
			IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] parrestrictions,
			String locImgBaseUrl, boolean flagPrimary, boolean locZapisPunktowLokalnie, boolean checkCard,
			TLoyaltyServiceParams locParams, boolean flagSecondary) {
		super(locCard, s, n, pcmRuleTab, webRuleTab, locReadType, thresholdValue, a, validUntil, useRules,
				pointsRuleTab, limitInfo, pl, wr, wr2, ui, iev, dataProv, czyObslugaLimitow,
				czyObslugaLimitowIlosciowych, printer, parrestrictions, locImgBaseUrl, flagPrimary,
				locZapisPunktowLokalnie, checkCard, locParams, flagSecondary);
	}

	/**
	 * Constructor that takes an Exception in place of the rule tables. Its arguments also pass
	 * through unchanged, but in a different order from the full constructor: flagSecondary comes
	 * before printer and locReadType comes last. Callers must follow this signature, not the other
	 * one.
	 */
	public TPCLoyaltyCustomerSession(ICustomerCard card, INumber thresholdValue, IDateTime validUntil, boolean useRules,
			ILoyaltyPointsRule[] pointsRuletab, Exception exc, ILoyaltyUserInterface ui, IEventJournal iev,
			IDefaultLoyaltyServiceDataProvider dataProv, boolean czyObslugaLimitow,
			boolean czyObslugaLimitowIlosciowych, boolean flagSecondary, ICouponsPmtPrinter printer,
			IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] parrestrictions,
			String locImgBaseUrl, boolean flagPrimary, boolean locZapisPunktowLokalnie,
			TLoyaltyServiceParams locParams, IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType locReadType) {
		super(card, thresholdValue, validUntil, useRules, pointsRuletab, exc, ui, iev, dataProv, czyObslugaLimitow,
				czyObslugaLimitowIlosciowych, flagSecondary, printer, parrestrictions, locImgBaseUrl, flagPrimary,
				locZapisPunktowLokalnie, locParams, locReadType);
	}
}
