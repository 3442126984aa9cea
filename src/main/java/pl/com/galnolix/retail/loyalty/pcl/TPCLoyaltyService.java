/*
 * Loyalty service registered under the unique name "PcLoyalty" that reuses all behaviour of
 * TDefaultLoyaltyService and changes only which session type its two factory methods produce. Both
 * normal and error sessions are built as TPCLoyaltyCustomerSession, so code that obtains a session
 * through these overrides always gets the PC-Loyalty variant. Every constructor argument is handed
 * to the base class unchanged.
 */
package pl.com.galnolix.retail.loyalty.pcl;

import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor;
import pl.com.galnolix.retail.customers.ICustomerListEditor;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsRule;
import pl.com.galnolix.retail.loyalty.ILoyaltyUserInterface;
import pl.com.galnolix.retail.loyalty.IPcmDiscountRule;
import pl.com.galnolix.retail.loyalty.IRuleManager;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.def.TDefaultLoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.def.TDefaultLoyaltyService;
import pl.com.galnolix.retail.loyalty.def.TLoyaltyServiceParams;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Usługa PC-Loyalty liczona offline: sesje {@link TPCLoyaltyCustomerSession} z regułami PC-Loyalty z bufora kasy.
 */
public class TPCLoyaltyService extends TDefaultLoyaltyService {

	/**
	 * Public so other code can recognise this service by the same value getNameUnique returns.
	 */
	public static final String NAME = "PcLoyalty";

	public TPCLoyaltyService(IRuleManager ruleManager, IDefaultLoyaltyServiceDataProvider dataProv,
			ICustomerCardFormatListEditor.ICustomerCardFormatDs fmtDs, ICustomerListEditor.ICustomerDataSource custDs,
			ILoyaltyUserInterface ui, boolean forbiddenPaymentTypes, boolean czyObslugaPoziomuCen, IEventJournal eventLog,
			int rabatMetodaNaliczania, TLoyaltyServiceParams params,
			IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType readType, boolean zapisPunktowLokalnie) {
		// Nothing is stored here; the rule manager, data provider, UI, journal and flags are all
		// passed to the base class.
		super(ruleManager, dataProv, fmtDs, custDs, ui, forbiddenPaymentTypes, czyObslugaPoziomuCen, eventLog, rabatMetodaNaliczania,
				params, readType, zapisPunktowLokalnie);
	}

	@Override
	public String getNameUnique() {
		// Returning the constant keeps the unique name and NAME from diverging.
		return NAME;
	}

	@Override
	public String getNameTitle() {
		// Display title; the unicode escape keeps the source file ASCII while the shown text holds
		// a Polish letter.
		return "System lojalno\u015bciowy PC-Loyalty";
	}

	@Override
	protected TDefaultLoyaltyCustomerSession newSession(ICustomerCard locCard, String s, INumber n, IPcmDiscountRule[] pcmRuleTab,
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
		// Forwards every argument in the same order to the matching TPCLoyaltyCustomerSession
		// constructor; when a parameter is added to the base signature, this call and the session
		// constructor must change together, or arguments shift silently between same-typed slots
		// such as the several boolean flags or rule arrays.
		return new TPCLoyaltyCustomerSession(locCard, s, n, pcmRuleTab, webRuleTab, locReadType, thresholdValue, a, validUntil, useRules,
				pointsRuleTab, limitInfo, pl, wr, wr2, ui, iev, dataProv, czyObslugaLimitow,
				czyObslugaLimitowIlosciowych, printer, parrestrictions, locImgBaseUrl, flagPrimary,
				locZapisPunktowLokalnie, checkCard, locParams, flagSecondary);
	}

	@Override
	protected TDefaultLoyaltyCustomerSession newErrorSession(ICustomerCard card, INumber thresholdValue, IDateTime validUntil, boolean useRules,
			ILoyaltyPointsRule[] pointsRuletab, Exception exc, ILoyaltyUserInterface ui, IEventJournal iev,
			IDefaultLoyaltyServiceDataProvider dataProv, boolean czyObslugaLimitow,
			boolean czyObslugaLimitowIlosciowych, boolean flagSecondary, ICouponsPmtPrinter printer,
			IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] parrestrictions,
			String locImgBaseUrl, boolean flagPrimary, boolean locZapisPunktowLokalnie,
			TLoyaltyServiceParams locParams, IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType locReadType) {
		// Error-path counterpart: it takes the exception instead of rule tables and passes it to
		// the session's error constructor, so a failed load still yields a PC-Loyalty session
		// rather than a plain default one.
		return new TPCLoyaltyCustomerSession(card, thresholdValue, validUntil, useRules, pointsRuletab, exc, ui, iev, dataProv, czyObslugaLimitow,
				czyObslugaLimitowIlosciowych, flagSecondary, printer, parrestrictions, locImgBaseUrl, flagPrimary,
				locZapisPunktowLokalnie, locParams, locReadType);
	}}
