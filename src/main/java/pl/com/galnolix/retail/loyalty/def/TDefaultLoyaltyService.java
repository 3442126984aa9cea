/*
 * Default loyalty service that builds customer sessions from the till's own data. It reads the
 * customer, the PCM discount rules, the buffered web rules and the points rules from the data
 * provider, then hands them to the single newSession factory. Every public createCustomerSession
 * variant ends in createSession. The exception is a failed card lookup, which yields an error
 * session instead of throwing. Subclasses override newSession and newErrorSession to supply their
 * own session type.
 */
package pl.com.galnolix.retail.loyalty.def;

import java.util.logging.Level;

import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor;
import pl.com.galnolix.retail.customers.ICustomerListEditor;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.retail.loyalty.ALoyaltyServiceBase;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsRule;
import pl.com.galnolix.retail.loyalty.ILoyaltyUserInterface;
import pl.com.galnolix.retail.loyalty.IPcmDiscountRule;
import pl.com.galnolix.retail.loyalty.IRuleManager;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFuntionsPeriodicity;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Domyślna (lokalna, na bazie kasy) usługa lojalnościowa: sesje {@link TDefaultLoyaltyCustomerSession}
 * z rabatem klienta, regułami PCM i regułami offline (PC-Loyalty) z bufora kasy.
 */
public class TDefaultLoyaltyService extends ALoyaltyServiceBase {

	public static final String NAME = "Default";

	/**
	 * These three settings are fixed for the service's life and are forwarded unchanged to every
	 * session it creates, including error sessions.
	 */
	private final TLoyaltyServiceParams locParams;
	private final IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType locReadType;
	private final boolean locZapisPunktowLokalnie;

	public TDefaultLoyaltyService(IRuleManager ruleManager, IDefaultLoyaltyServiceDataProvider dataProv,
			ICustomerCardFormatListEditor.ICustomerCardFormatDs fmtDs, ICustomerListEditor.ICustomerDataSource custDs,
			ILoyaltyUserInterface ui, boolean forbiddenPaymentTypes, boolean czyObslugaPoziomuCen, IEventJournal eventLog,
			int rabatMetodaNaliczania, TLoyaltyServiceParams params,
			IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType readType, boolean zapisPunktowLokalnie) {
		super(ruleManager, dataProv, fmtDs, custDs, ui, forbiddenPaymentTypes, czyObslugaPoziomuCen, eventLog, rabatMetodaNaliczania);
		locParams = params;
		locReadType = readType;
		locZapisPunktowLokalnie = zapisPunktowLokalnie;
	}

	/** Sesja z kartą (null - bez klienta), nazwą, rabatem, regułami PCM i poziomem cen. */
	protected ILoyaltyCustomerSession createSession(ICustomerCard card, String name, INumber rate, IPcmDiscountRule[] pcmRules,
			int priceLevel, boolean checkCard) throws Exception {
		// Without a card, or with read type ALL, every buffered web rule is read. Otherwise the
		// provider returns only the rules selected for this card and read type.
		IWebLoyaltyDiscountRule[] web = card == null || locReadType == IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL
				? locDataProv.readWebRulesFromBuffer() : locDataProv.readWebRulesFromBuffer(card, locReadType);
		// Amount-coupon and percentage-coupon redemption rules are read separately by type and
		// passed to the session as their own arrays, wr and wr2.
		IWebLoyaltyDiscountRule[] wr = locDataProv.readWebRulesFromBuffer(new IWebLoyaltyDiscountRule.WebLoyaltyRuleType[] {
				IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponKwotowyRealizacja});
		IWebLoyaltyDiscountRule[] wr2 = locDataProv.readWebRulesFromBuffer(new IWebLoyaltyDiscountRule.WebLoyaltyRuleType[] {
				IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponProcentowyRealizacja});
		// A null points-rule result is replaced by an empty array, so the session never receives
		// null.
		ILoyaltyPointsRule[] points = locDataProv.readLoyaltyPointsRules(false);
		// A cardless session is always given read type ALL. The threshold is zero, and validity
		// comes from the card when there is one. The sale limit info and the image base URL are
		// null, and both booleans after the data provider are false.
		return newSession(card, name, rate, pcmRules, TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(web),
				card == null ? IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.ALL : locReadType, TNumbersFactory.ZERO, true,
				card == null ? null : card.getValidUntil(), true, points == null ? new ILoyaltyPointsRule[0] : points, null, priceLevel,
				TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(wr), TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(wr2),
				locUi, locLog, locDataProv, false, false, locCouponPrinter, locForbiddenPaymentTypes, null,
				locCzyObslugaPoziomuCen, locZapisPunktowLokalnie, checkCard, locParams, locIsManualDiscountOverride);
	}

	@Override
	public ILoyaltyCustomerSession createDefaultCustomerSession() throws ELoyaltyException {
		try {
			// The default session has no card, an empty name, a zero rate, no PCM rules and price
			// level −1, and it skips card checking.
			return createSession(null, "", TNumbersFactory.ZERO, new IPcmDiscountRule[0], -1, false);
		} catch (Exception e) {
			throw new ELoyaltyException(e.getMessage());
		}
	}

	@Override
	public ILoyaltyCustomerSession createCustomerSession(String cardCode, boolean requireAuthentication) {
		// The card is created before the try block so that the error session can still carry it.
		ICustomerCard card = TCustomersFactory.createCustomerCard(cardCode, locCardFmtDs, locCustDs);
		try {
			// The customer result is not null-checked. A null customer therefore throws inside the
			// try block and ends in an error session.
			ICustomer c = locDataProv.readCustomerByCard(card);
			IPcmDiscountRule[] pcm = locDataProv.readDiscountRulesByCard(card.getCustomerCode());
			return createSession(card, c.getName(), c.getDiscountRate(), pcm == null ? new IPcmDiscountRule[0] : pcm,
					c.getDefaultPriceLevel(), true);
		} catch (Exception ex) {
			locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
			// Failures do not propagate. The exception is logged and returned inside a session
			// with a zero threshold, no validity date and no points rules.
			return newErrorSession(card, TNumbersFactory.ZERO, null, false, new ILoyaltyPointsRule[0], ex,
					locUi, locLog, locDataProv, false, false, locIsManualDiscountOverride, locCouponPrinter,
					locForbiddenPaymentTypes, null, locCzyObslugaPoziomuCen, locZapisPunktowLokalnie, locParams, locReadType);
		}
	}

	@Override
	public ILoyaltyCustomerSession createCustomerSession(ICustomer customer) throws ELoyaltyException {
		try {
			// A customer chosen without a card gets an empty card built from the card format
			// source and no PCM rules, and card checking is off.
			return createSession(TCustomersFactory.createCustomerCard(locCardFmtDs), customer.getName(), customer.getDiscountRate(),
					new IPcmDiscountRule[0], customer.getDefaultPriceLevel(), false);
		} catch (Exception e) {
			throw new ELoyaltyException(e.getMessage());
		}
	}

	@Override
	public ILoyaltyCustomerSession createCustomerSession(IPinpad.IPinpadVerifyInfo pinpadVerifyInfo, boolean requireAuthentication)
			throws ELoyaltyException {
		// Pinpad verification reuses the card-code path with the card PAN, so a failed lookup here
		// also ends in an error session.
		return createCustomerSession(pinpadVerifyInfo.getCardPAN(), requireAuthentication);
	}

	@Override
	public String getNameUnique() {
		return NAME;
	}

	@Override
	public String getNameTitle() {
		return "System lojalno\u015bciowy domy\u015blny";
	}

	/** Tworzy sesję (nadpisywane przez usługi PC-Loyalty i M/platform). */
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
		// Arguments are forwarded in their declared order. An override must keep this signature,
		// because createSession calls it positionally with many adjacent booleans.
		return new TDefaultLoyaltyCustomerSession(locCard, s, n, pcmRuleTab, webRuleTab, locReadType, thresholdValue, a, validUntil, useRules,
				pointsRuleTab, limitInfo, pl, wr, wr2, ui, iev, dataProv, czyObslugaLimitow,
				czyObslugaLimitowIlosciowych, printer, parrestrictions, locImgBaseUrl, flagPrimary,
				locZapisPunktowLokalnie, checkCard, locParams, flagSecondary);
	}

	/** Tworzy sesję z błędem (karta nieznana, błąd odczytu). */
	protected TDefaultLoyaltyCustomerSession newErrorSession(ICustomerCard card, INumber thresholdValue, IDateTime validUntil, boolean useRules,
			ILoyaltyPointsRule[] pointsRuletab, Exception exc, ILoyaltyUserInterface ui, IEventJournal iev,
			IDefaultLoyaltyServiceDataProvider dataProv, boolean czyObslugaLimitow,
			boolean czyObslugaLimitowIlosciowych, boolean flagSecondary, ICouponsPmtPrinter printer,
			IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] parrestrictions,
			String locImgBaseUrl, boolean flagPrimary, boolean locZapisPunktowLokalnie,
			TLoyaltyServiceParams locParams, IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType locReadType) {
		// The order here differs from newSession: flagSecondary comes before the printer, and the
		// read type comes last. Error-session arguments must follow this order, not newSession's.
		return new TDefaultLoyaltyCustomerSession(card, thresholdValue, validUntil, useRules, pointsRuletab, exc, ui, iev, dataProv, czyObslugaLimitow,
				czyObslugaLimitowIlosciowych, flagSecondary, printer, parrestrictions, locImgBaseUrl, flagPrimary,
				locZapisPunktowLokalnie, locParams, locReadType);
	}
}
