/*
 * Holds one customer's loyalty state at the till and applies it to a receipt through an
 * ILoyaltyDiscountSetter. That state covers a card discount rate that threshold rules can raise,
 * manual discounts, web-rule promotions, coupon realization and emission, amount and quantity
 * limits, and payment-type discount restrictions. calculateDiscount, calculateDiscountChangedLines
 * and receiptSubtotal each choose one of three paths: the fiscal gift path, newCalculateDiscount
 * (when isPCLoyaltyAvailable or isRuleCalculateOnSubtotal holds), or the older per-line methods.
 * newCalculateDiscount loads rules once through prepareRule and runs the web discount rules before
 * the till discounts, so lines a web rule used are skipped later. Coupons passed to setCouponsList
 * are filtered into couponsRe and used by the next calculation. Payment notifications change
 * locDiscountTurnedOff and locDiscountReduction and then recalculate.
 */
package pl.com.galnolix.retail.loyalty.def;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.document.sale.shared.ISaleDocumentUiInteraction;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ALoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ELoyaltyFiscalPresentException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsRule;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyUserInterface;
import pl.com.galnolix.retail.loyalty.IPcmDiscountRule;
import pl.com.galnolix.retail.loyalty.IUsedNotifyRuleDesc;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TDiscountCoupon;
import pl.com.galnolix.retail.loyalty.TLoyaltyReceiptSubtotalInfo;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.TRoznicaWWartosciRabatu;
import pl.com.galnolix.retail.loyalty.TWebParamDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountSet;
import pl.com.galnolix.retail.loyalty.mplatform.rule.TMPlaftormRuleCalculate;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TNarzucanieRabatowZReguly;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TRabatObliczonyPrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponEmissionCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLoyaltyRuleOfflineCoupon;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleOffline;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleTools;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TRuleRabatNaNajtansze;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.online.coupon.TPCLoyaltyRuleOnlineCoupon;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLoyaltyDefaultFunction;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFuntionsPeriodicity;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/*
 * Sesja klienta domyślnej obsługi lojalnościowej (rabaty, limity, reguły PC-Loyalty, kupony, punkty).
 */
public class TDefaultLoyaltyCustomerSession extends ALoyaltyCustomerSession {

	// Informacje o zarejestrowanym limicie.
	private IStoreChainSaleLimitInfo locLimitInfo = null;

	// Jeśli system rabatowy posiada reguły rabatowe [PCM]
	private IPcmDiscountRule[] locPcmRuleTab = new IPcmDiscountRule[0];

	// Reguły rabatowe [PC-Loyalty]
	private IWebLoyaltyDiscountRule[] locWebRuleTab = new IWebLoyaltyDiscountRule[0];

	// Reguła sposobu realizacji kuponu kwotowego [PC-Loyalty]
	private IWebLoyaltyDiscountRule[] locWebRuleCouponValueRealization = new IWebLoyaltyDiscountRule[0];

	// Reguła sposobu realizacji kuponu procentowego [PC-Loyalty]
	private IWebLoyaltyDiscountRule[] locWebRuleCouponPercentRealization = new IWebLoyaltyDiscountRule[0];

	// Jeśli system rabatowy posiada reguły punktowe 
	private ILoyaltyPointsRule[] locPointsRuleTab = new ILoyaltyPointsRule[0];

	// uproszczony prog rabatowy
	private INumber locSessionThreshold = TNumbersFactory.ZERO;

	// obowiązujaca regula
	private IPcmDiscountRule.IPcmThresholdDiscountRule locLastRule = null;

	// czy systemy reguł są włączone
	private boolean locSesRegulyRabatoweAktywne = false;
	/**
	 * Set by notifyPaymentFormUsed when a forbidden payment type is used and cleared by
	 * clearUsedPaymentFormInfo. While true, the computed card rate is forced to zero and further
	 * payment notifications are ignored.
	 */
	private boolean locDiscountTurnedOff = false;
	/**
	 * Percentage points taken off the computed rate. It only grows: notifyPaymentFormUsed keeps
	 * the largest reduction seen. It returns to zero only through clearUsedPaymentFormInfo.
	 */
	private INumber locDiscountReduction = TNumbersFactory.ZERO;

	// Kupon emisja offline
	private ICouponsPmtCoupon couponEm = null;
	// Tablica dodatkowych tekstów do wydrukowania.
	private ArrayList<String> extraTextList = new ArrayList<>();

	// kupony rabatowe do realizacji
	private ISaleTransactionInfo.ILoyaltyDiscountCoupon[] couponsRe = new ISaleTransactionInfo.ILoyaltyDiscountCoupon[0];

	// Czy nastąpiła zmiana reguł kuponów
	private boolean locCzyNastapilaZmianaRegulKuponow = false;

	// Informuje, czy obsługa limitów jest włączona.
	private boolean locCzyObslugaLimitow;

	// Informuje, czy obsługa limitów ilościowych jest włączona.
	private boolean locCzyObslugaLimitowIlosciowych;

	// Bazowy adres do pobierania obrazków
	private String locImgBaseUrl = null;

	// Informacja czy zapisywać punkty lokalnie
	boolean locZapisPunktowLokalnie = false;

	// parametry obsługi Punktów Lojalnościowych
	private TLoyaltyServiceParams locParams = null;

	// Czy odczytano reguły 'Fiskalne wydanie prezentu'.
	private boolean isReadFiscalGiftRule = false;

	/**
	 * Konstruktor klasy.
	 *
	 * @param locCard                      karta klienta
	 * @param s                            nazwa klienta
	 * @param n                            rabat klienta
	 * @param pcmRuleTab                   tablica reguł rabatowych PCM
	 * @param webRuleTab                   tablica reguł rabatowych WEB
	 * @param locReadType                  sposób wczytywania reguł
	 * @param thresholdValue               próg rabatowy
	 * @param a                            czy sesja zaakceptowana
	 * @param validUntil                   data ważności karty
	 * @param useRules                     czy używać reguł
	 * @param pointsRuleTab                tablica reguł punktowych
	 * @param limitInfo                    informacje o limitach
	 * @param pl                           domyślny poziom cen
	 * @param wr                           reguły realizacji kuponu kwotowego
	 * @param wr2                          reguły realizacji kuponu procentowego
	 * @param ui                           interfejs użytkownika serwisu lojalnościowego
	 * @param iev                          dziennik zdarzeń
	 * @param dataProv                     serwis dostępu do danych lojalnościowych
	 * @param czyObslugaLimitow            czy obsługa limitów jest włączona
	 * @param czyObslugaLimitowIlosciowych czy obsługa limitów ilościowych jest włączona
	 * @param printer                      drukarka kuponów
	 * @param parrestrictions              ograniczenia rabatów dla sposobów płatności
	 * @param locImgBaseUrl                bazowy adres obrazków
	 * @param flagPrimary                  flaga przekazywana do klasy bazowej
	 * @param locZapisPunktowLokalnie      czy zapisywać punkty lokalnie
	 * @param checkCard                    czy sprawdzać stan karty
	 * @param locParams                    parametry obsługi Punktów Lojalnościowych
	 * @param flagSecondary                flaga przekazywana do klasy bazowej
	 */
	public TDefaultLoyaltyCustomerSession(
			ICustomerCard locCard,
			String s,
			INumber n,
			IPcmDiscountRule[] pcmRuleTab,
			IWebLoyaltyDiscountRule[] webRuleTab,
			IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType locReadType,
			INumber thresholdValue,
			boolean a,
			IDateTime validUntil,
			boolean useRules,
			ILoyaltyPointsRule[] pointsRuleTab,
			IStoreChainSaleLimitInfo limitInfo,
			int pl,
			IWebLoyaltyDiscountRule[] wr,
			IWebLoyaltyDiscountRule[] wr2,
			ILoyaltyUserInterface ui,
			IEventJournal iev,
			IDefaultLoyaltyServiceDataProvider dataProv,
			boolean czyObslugaLimitow,
			boolean czyObslugaLimitowIlosciowych,
			ICouponsPmtPrinter printer,
			IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] parrestrictions,
			String locImgBaseUrl,
			boolean flagPrimary,
			boolean locZapisPunktowLokalnie,
			boolean checkCard,
			TLoyaltyServiceParams locParams,
			boolean flagSecondary
	) {
		// The base class receives a null session error here, unlike the error constructor below.
		// Any card problem found at the end of this constructor is stored in locE instead.
		super(ui, iev, dataProv, printer, parrestrictions, flagPrimary, flagSecondary, null, locReadType);
		this.locCard = locCard;
		this.locValidUntil = validUntil;
		locDefaultPriceLevel = pl;

		// The customer name is copied into a new String instance. A null name throws
		// NullPointerException here.
		locName = new String(s);
		ILoyaltyDiscountSetter.DefaultDiscountFrom LocDiscountFrom = ILoyaltyDiscountSetter.DefaultDiscountFrom.NOT_DEFINED;
		// The discount source is tagged RABAT_KONTRAHENTA only for a positive rate. A zero or
		// negative customer rate keeps NOT_DEFINED but is still stored as the value of
		// locDiscount.
		if (n.isPositive()) {
			LocDiscountFrom = ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KONTRAHENTA;
		}
		// locDiscount is created with type VALUE. Later code uses only its number, as a percentage
		// in getDiscountRateByValue and as the fallback in getDefaultDiscountRate.
		locDiscount = TDiscountFactory.createDiscountAdapter(
				IDiscount.DiscountType.VALUE, n, LocDiscountFrom);
		locAccepted = a;
		locPcmRuleTab = pcmRuleTab;
		locWebRuleTab = webRuleTab;
		locWebRuleCouponValueRealization = wr;
		locWebRuleCouponPercentRealization = wr2;
		locPointsRuleTab = pointsRuleTab;
		locLimitInfo = limitInfo;
		locSessionThreshold = thresholdValue;
		locSesRegulyRabatoweAktywne = useRules;

		locCzyObslugaLimitow = czyObslugaLimitow;
		locCzyObslugaLimitowIlosciowych = czyObslugaLimitowIlosciowych;

		this.locImgBaseUrl = locImgBaseUrl;

		this.locZapisPunktowLokalnie = locZapisPunktowLokalnie;
		this.locParams = locParams;

		// Sortowanie reguł rabatowych
		Arrays.sort(this.locPcmRuleTab, new Comparator<IPcmDiscountRule>() {
			@Override
			public int compare(IPcmDiscountRule rule, IPcmDiscountRule rule2) {
				// Threshold rules sort by ascending threshold value. Any pair that involves
				// another PCM rule type compares as equal. getDiscountRateByValue relies on this
				// ascending order when it scans from the end.
				if (rule instanceof IPcmDiscountRule.IPcmThresholdDiscountRule
						&& rule2 instanceof IPcmDiscountRule.IPcmThresholdDiscountRule) {
					IPcmDiscountRule.IPcmThresholdDiscountRule r = (IPcmDiscountRule.IPcmThresholdDiscountRule) rule;
					IPcmDiscountRule.IPcmThresholdDiscountRule r2 = (IPcmDiscountRule.IPcmThresholdDiscountRule) rule2;
					return r.getThresholdValue().compareTo(r2.getThresholdValue());
				}

				return 0;
			}
		});

		// Sortowanie reguł rabatowych WEB
		Arrays.sort(this.locWebRuleTab, new Comparator<IWebLoyaltyDiscountRule>() {
			@Override
			public int compare(IWebLoyaltyDiscountRule rule, IWebLoyaltyDiscountRule rule2) {
				// Web rules sort by ascending priority number. This applies only to the array
				// given to this constructor. Tables later replaced by readRule,
				// calculateWydaniePrezentuFiskalnego or setWebRuleTab keep the order the provider
				// returned.
				if (rule.getPriority() == rule2.getPriority()) {
					return 0;
				}

				if (rule.getPriority() > rule2.getPriority()) {
					return 1;
				} else {
					return -1;
				}
			}
		});

		// Sprawdzenie karty, jeśli jest wymagane.
		if (checkCard) {
			// An invalidated card is checked before a disabled one, so a card in both states
			// reports only the invalidation with its timestamp. Neither case throws here. The
			// error is kept in locE for the base class to act on.
			if (locCard.isInvalidated()) {
				locE = new Exception(
						Messages.getInstance().getString(
								"TDefaultLoyaltyCustomerSession.Karta_o_kodzie")
								+ locCard.getCardCode()
								+ Messages.getInstance()
								.getString("TDefaultLoyaltyCustomerSession.Karta_o_kodzie_jest_uniewazniona")
								+ locCard.getInvalidate().toStringFormatted(
								"yyyy-MM-dd HH:mm:ss") + ".");
			} else if (locCard.isDisabled()) {
				locE = new Exception(
						Messages.getInstance().getString(
								"TDefaultLoyaltyCustomerSession.Karta_o_kodzie")
								+ locCard.getCardCode()
								+ Messages.getInstance()
								.getString("TDefaultLoyaltyCustomerSession.Karta_o_kodzie_jest_nieaktywna"));
			}
		}
	}

	/**
	 * Konstruktor klasy z przekazanym błędem sesji.
	 *
	 * @param card                         karta klienta
	 * @param thresholdValue               próg rabatowy
	 * @param validUntil                   data ważności karty
	 * @param useRules                     czy używać reguł
	 * @param pointsRuletab                tablica reguł punktowych
	 * @param exc                          błąd sesji
	 * @param ui                           interfejs użytkownika serwisu lojalnościowego
	 * @param iev                          dziennik zdarzeń
	 * @param dataProv                     serwis dostępu do danych lojalnościowych
	 * @param czyObslugaLimitow            czy obsługa limitów jest włączona
	 * @param czyObslugaLimitowIlosciowych czy obsługa limitów ilościowych jest włączona
	 * @param flagSecondary                flaga przekazywana do klasy bazowej
	 * @param printer                      drukarka kuponów
	 * @param parrestrictions              ograniczenia rabatów dla sposobów płatności
	 * @param locImgBaseUrl                bazowy adres obrazków
	 * @param flagPrimary                  flaga przekazywana do klasy bazowej
	 * @param locZapisPunktowLokalnie      czy zapisywać punkty lokalnie
	 * @param locParams                    parametry obsługi Punktów Lojalnościowych
	 * @param locReadType                  sposób wczytywania reguł
	 */
	public TDefaultLoyaltyCustomerSession(
			ICustomerCard card,
			INumber thresholdValue,
			IDateTime validUntil,
			boolean useRules,
			ILoyaltyPointsRule[] pointsRuletab,
			Exception exc,
			ILoyaltyUserInterface ui,
			IEventJournal iev,
			IDefaultLoyaltyServiceDataProvider dataProv,
			boolean czyObslugaLimitow,
			boolean czyObslugaLimitowIlosciowych,
			boolean flagSecondary,
			ICouponsPmtPrinter printer,
			IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] parrestrictions,
			String locImgBaseUrl,
			boolean flagPrimary,
			boolean locZapisPunktowLokalnie,
			TLoyaltyServiceParams locParams,
			IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType locReadType
	) {
		// This constructor builds a session that carries the given error. The PCM, web and coupon
		// rule tables keep their empty initial arrays, and neither the name nor the card discount
		// is set here. Such a session computes no threshold discounts from its own fields.
		super(ui, iev, dataProv, printer, parrestrictions, flagPrimary, flagSecondary, exc, locReadType);
		locCard = card;
		locValidUntil = validUntil;
		locPointsRuleTab = pointsRuletab;
		locSessionThreshold = thresholdValue;
		locSesRegulyRabatoweAktywne = useRules;
		locCzyObslugaLimitow = czyObslugaLimitow;
		this.locCzyObslugaLimitowIlosciowych = czyObslugaLimitowIlosciowych;
		this.locImgBaseUrl = locImgBaseUrl;
		this.locZapisPunktowLokalnie = locZapisPunktowLokalnie;
		this.locParams = locParams;
	}

	/**
	 * Metoda zwracająca kupony wyemitowane offline.
	 *
	 * @return Tablica kuponów emitowanych.
	 */
	@Override
	public ICouponsPmtCoupon[] getCoupon() {
		// Returns at most one coupon: the offline coupon produced by the last emission pass, or an
		// empty array. newCalculateDiscount resets couponEm to null at its start, so the result
		// reflects the latest calculation only.
		ArrayList<ICouponsPmtCoupon> coupFromServerOff = new ArrayList<>();

		if (couponEm != null) {
			coupFromServerOff.add(couponEm);
		}

		return coupFromServerOff.toArray(
				new ICouponsPmtCoupon[coupFromServerOff.size()]);
	}

	/**
	 * Wyznaczenie stopy rabatu na podstawie wartości sprzedaży.
	 *
	 * @param n wartość sprzedaży
	 * @return stopa rabatu
	 */
	private INumber getDiscountRateByValue(INumber n) {
		// PCM thresholds are scanned from the highest to the lowest, and the first rule whose
		// threshold the value reaches and whose rate beats the customer rate wins. That rule is
		// remembered in locLastRule for receiptCompleted. Example: rules 100→5 and 500→10,
		// customer rate 3, value 600 gives 10. The same rules with value 50 fall through.
		if (locSesRegulyRabatoweAktywne && (locPcmRuleTab.length > 0)) {
			for (int i = locPcmRuleTab.length - 1; i >= 0; i--) {
				if (locPcmRuleTab[i] instanceof IPcmDiscountRule.IPcmThresholdDiscountRule) {
					IPcmDiscountRule.IPcmThresholdDiscountRule rr = (IPcmDiscountRule.IPcmThresholdDiscountRule) locPcmRuleTab[i];
					if ((n.compareTo(rr.getThresholdValue()) >= 0) && (rr.getDiscountRate().compareTo(locDiscount.getValue()) > 0)) {
						locLastRule = rr;
						return rr.getDiscountRate();
					}
				}
			}
		}

		// Below the simple session threshold no rate applies. Example: threshold 200 and value 150
		// return zero, while value 250 returns the customer rate. locLastRule is not cleared on
		// this path, so an earlier match stays recorded.
		if (n.compareTo(locSessionThreshold) < 0) {
			return TNumbersFactory.ZERO;
		} else {
			return locDiscount.getValue();
		}
	}

	/**
	 * Nowe obliczanie rabatu.
	 *
	 * @param itemDiscountSetter Setter rabatów do pozycji.
	 * @param czyNaParagonie     Czy obliczenie wykonywane jest przy podsumowaniu paragonu.
	 * @throws ELoyaltyException Błąd kuponu, reguły lojalnościowej.
	 */
	private void newCalculateDiscount(
			ILoyaltyDiscountSetter itemDiscountSetter,
			boolean czyNaParagonie
	) throws ELoyaltyException {
		// An empty receipt returns early. In that case couponEm, status messages and used rules
		// keep what the previous calculation set.
		if (itemDiscountSetter.getItemsCount() == 0) {
			return;
		}

		// Odczyt reguł, jeśli jeszcze się nie odczytało.
		prepareRule();

		// The invalid-coupon message and the emitted coupon are cleared before the rules run. This
		// way a coupon from an earlier pass is never reported again unless emission produces it
		// anew.
		itemDiscountSetter.getStatusInfo().getInvalidCouponInformation().setMessage(null);
		couponEm = null;

		// On a normal (non-subtotal) pass after the first one, every non-storno line's discount is
		// reset so the rules start from clean prices. Recalculation is switched off around the
		// loop and back on afterwards. The first pass skips this only when locEnableClearDiscount
		// is still false. The last statement of this method sets that flag to true.
		if ((!isRuleCalculateOnSubtotal)
				&& locEnableClearDiscount) {
			itemDiscountSetter.setTurnOffRecalculate(true);
			for (int i = 0; i < itemDiscountSetter.getItemsCount(); i++) {
				if ((!itemDiscountSetter.isItemStorno(i))) {
					itemDiscountSetter.resetDiscount(i);
				}
			}
			itemDiscountSetter.setTurnOffRecalculate(false);
		}
		// Receipt-end texts are cleared only outside subtotal passes. A subtotal pass adds its
		// customer texts on top of what the earlier item passes left.
		if (!isRuleCalculateOnSubtotal) {
			itemDiscountSetter.clearAdditionalTextEnd();
			itemDiscountSetter.clearExtraTextEnd();
		}

		ArrayList<TRoznicaWWartosciRabatu> RoznicaWmax = new ArrayList<>();
		// Użyte reguły
		ArrayList<IPCLRuleUsed> usedRulePodstawowe = new ArrayList<>();

		// Kontroler PC-Loyalty
		TPCLPruductUsedController controller = new TPCLPruductUsedController(itemDiscountSetter);

		// Kupon realizacja
		TPCLCouponCalculated[] couponRe = new TPCLCouponCalculated[0];

		// Web rules run before the till discounts below. Lines they claim are marked as used, and
		// newCalculatePosDiscount skips marked lines through isUsedWebRule. Changing this order
		// would let card and manual rates overwrite promotion prices.
		if (locParams.isPCLoyaltyAvailable()) {
			// Reguły utworzone na podstawie transakcji.
			usedRulePodstawowe = createNewRulesFromTransaction(itemDiscountSetter);

			// Kupon realizacja
			couponRe = createCouponCalculated(couponsRe);

			// Reguły rabatowe PC-Loyalty oraz realizacja kuponów.
			if (isCalculateRule(czyNaParagonie)) {
				usedRulePodstawowe.addAll(newCalculatePcLoyaltyDiscountRule(itemDiscountSetter, czyNaParagonie, controller, couponRe));
			}
		}

		// The threshold rate is chosen on base value plus the value of the lines just added, not
		// on already discounted amounts.
		INumber n = itemDiscountSetter.getTransactionBaseValue().add(itemDiscountSetter.getLastAddedItemsValue());

		// getDiscountRateByValue may also set locLastRule. That is why it runs on every pass, even
		// when the card discount is later turned off.
		INumber discountRate = getDiscountRateByValue(n);

		// Limit checks run after the web rules but before any till discount is written. A limit
		// breach throws ELoyaltyException and leaves the till discounts as they were. The amount
		// limit uses whichever of the transaction value and the base value is larger.
		if (locLimitInfo != null) {
			if (locCzyObslugaLimitow) {
				// Sprawdzenie limitów.
				INumber transactionValue = itemDiscountSetter.getTransactionValue().add(itemDiscountSetter.getLastAddedItemsTransactionValue());
				checkTransactionInLimits(TNumbersFactory.max(transactionValue, n));
			}
			if (locCzyObslugaLimitowIlosciowych) {
				// Sprawdzenie limitów ilościowych.
				checkTransactionInQuantityLimits(itemDiscountSetter);
			}
		}

		// Rabaty kasowe (karta, rabaty ręczne).
		newCalculatePosDiscount(itemDiscountSetter, controller, RoznicaWmax, discountRate, czyNaParagonie);

		// The emission, cashier-notify and customer-notify steps use the till prices that
		// newCalculatePosDiscount has just set.
		if (locParams.isPCLoyaltyAvailable()) {
			// Reguły PC-Loyalty: emisja kuponów oraz komunikaty dla kasjera i klienta.
			IUsedNotifyRuleDesc usedRule = null;
			if (isCalculateRule(czyNaParagonie)) {
				// Emisja kuponów
				usedRulePodstawowe.addAll(newCalculatePcLoyaltyEmissionRule(itemDiscountSetter));
				// Komunikaty dla kasjera
				usedRule = newCalculatePcLoyaltyNotifyRule(itemDiscountSetter, usedRulePodstawowe);
			}

			// Customer messages are printed texts, so they are gathered only on the subtotal pass,
			// where czyNaParagonie is true.
			if (czyNaParagonie) {
				// Komunikaty dla klienta
				usedRulePodstawowe.addAll(newCalculatePcLoyaltyNotifyCustomerRule(itemDiscountSetter));
			}

			// Jeśli drukarka fiskalna oferuje drukowanie kuponów
			if (locCouponPrinter.isCouponPrinterAvailable()) {
				// Emisja kuponu
				itemDiscountSetter.getStatusInfo().getCouponEmissionInformation().setCouponOffline(couponEm != null ? couponEm : null);
			}

			// Powiadomienia dla kasjera.
			if ((usedRule != null) &&
					((usedRule.getMode() == IUsedNotifyRuleDesc.NotifyRuleShowMode.ICON) ||
							(usedRule.getMode() == IUsedNotifyRuleDesc.NotifyRuleShowMode.QUESTION))
			) {
				// Only ICON and QUESTION modes reach the cashier status. Any other mode, or no
				// matching rule, clears the notification so a stale one is never shown.
				itemDiscountSetter.getStatusInfo().getNotifyCashierInformation().setNotifyRuleDesc(usedRule);
			} else {
				itemDiscountSetter.getStatusInfo().getNotifyCashierInformation().setNotifyRuleDesc(null);
			}

			// Realizacja kuponu
			itemDiscountSetter.getStatusInfo().getCouponRealizationInformation().setLoyaltyCouponCalculated(couponRe, new TPCLCouponCalculated[0], new TPCLCouponCalculated[0]);
			// Used rules are stored on the setter only in the isPCLoyaltyAvailable mode. In the
			// isRuleCalculateOnSubtotal-only mode the setter's earlier list is left untouched.
			itemDiscountSetter.setUsedRules(usedRulePodstawowe);
		}

		// Przy kolejnym obliczeniu rabaty zostaną wyczyszczone.
		locEnableClearDiscount = true;
	}

	/**
	 * Przygotowanie dla reguł.
	 */
	public void prepareRule() {
		// Rules are loaded once per session. The flag is set even when readRule returns early
		// because isPCLoyaltyAvailable is false, so later calls never retry.
		if (isReadRule) {
			return;
		}

		readRule();

		isReadRule = true;
	}

	/**
	 * Odczyt reguł PC-Loyalty.
	 */
	private void readRule() {
		// Jeśli nie jest wykorzystywane PC-Loyalty
		if (!locParams.isPCLoyaltyAvailable()) {
			// Without isPCLoyaltyAvailable the constructor's tables stay as they are. With it,
			// each branch below replaces them.
			return;
		}

		// Jeśli wybrano brak odczytu reguł.
		if (locPCLoyaltyDiscountRuleRead == IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.NONE) {
			// Wyczyszczenie listy reguł PC-Loyalty.
			locWebRuleTab = new IWebLoyaltyDiscountRule[0];

			// Dla kuponów
			locWebRuleCouponValueRealization = new IWebLoyaltyDiscountRule[0];
			locWebRuleCouponPercentRealization = new IWebLoyaltyDiscountRule[0];

			return;
		}

		// Each read mode asks the data provider for a different subset. ALL, BY_CARD_CODE and
		// BY_CUSTOMER_CODE_AND_ACCOUNT_ID are filtered to rules active now. BY_CUSTOMER_CODE
		// stores the provider's array unfiltered, and the later calculations drop inactive ones
		// through isActual.
		switch (locPCLoyaltyDiscountRuleRead) {
			case ALL:
				// Dla wszystkich
				locWebRuleTab = TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(locDataProv.readWebRulesFromBuffer());
				break;
			case BY_CARD_CODE:
				// Dla kodu karty.
				locWebRuleTab = TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(locDataProv.readWebRulesFromBuffer(locCard, locPCLoyaltyDiscountRuleRead));
				break;
			case BY_CUSTOMER_CODE_AND_ACCOUNT_ID:
				// Building the integer account id can fail. If it does, the stack trace is printed
				// and locWebRuleTab keeps the array passed to the constructor.
				try {
					// Dla kodu klienta i konta
					locWebRuleTab = TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(locDataProv.readWebRulesFromBuffer(locCard,
							TUdrIdFactory.createIdFactory().getIntFromId(locCard.getAccountId())));
				} catch (Exception exc) {
					exc.printStackTrace();
				}
				break;
			case BY_CUSTOMER_CODE:
				// Dla kodu klienta
				locWebRuleTab = locDataProv.readWebRulesFromBuffer(locCard, locPCLoyaltyDiscountRuleRead);
				break;
			// An unlisted mode leaves locWebRuleTab unchanged. The coupon realization tables below
			// are still reloaded.
			default:
				break;
		}

		// Dla kuponów

		// Reguła sposobu realizacji kuponu kwotowego
		locWebRuleCouponValueRealization = TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(locDataProv.readWebRulesFromBuffer(
				new IWebLoyaltyDiscountRule.WebLoyaltyRuleType[] {IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponKwotowyRealizacja}));
		// Reguła sposobu realizacji kuponu procentowego
		locWebRuleCouponPercentRealization = TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(locDataProv.readWebRulesFromBuffer(
				new IWebLoyaltyDiscountRule.WebLoyaltyRuleType[] {IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponProcentowyRealizacja}));
	}

	/**
	 * Reguła M/platform: pozycje paragonu z towarami reguły (także z zestawów PromoMix), pogrupowane wg towaru,
	 * liczone kalkulatorem typu reguły; okresowa obniżka jest liczona dla każdego towaru osobno.
	 *
	 * @return Rabaty do nałożenia albo null, gdy reguła nic nie daje.
	 */
	private TDaneObliczonePrzezRegule calculateMPlatformRule(IWebLoyaltyDiscountRule webRule, ILoyaltyDiscountSetter setter,
			TPCLPruductUsedController controller) {
		// An ELoyaltyException from any calculator is logged as SEVERE and turned into null. A
		// failing M-platform rule therefore gives no discount, and the caller moves on to the next
		// rule.
		try {
			// Products are keyed by product code. An entry from a product set replaces a plain
			// list entry with the same code, so each code maps to exactly one
			// TWebProductDiscountRule.
			HashMap<String, TWebProductDiscountRule> products = new HashMap<>();
			for (TWebProductDiscountRule p : webRule.getProductList()) {
				products.put(p.getProductCode(), p);
			}
			for (TWebProductDiscountSet set : webRule.getProductSetList()) {
				for (TWebProductDiscountRule p : set.getList()) {
					products.put(p.getProductCode(), p);
				}
			}
			// Receipt lines that match the rule's products are grouped per product by the manager.
			// Every calculator below works on those groups, not on raw line indices.
			TWebLoyalty.TTRansactionProductGroupManager groups = new TWebLoyalty.TTRansactionProductGroupManager(
					setter.getValueDiscountPriceRoundupMethod(),
					TPCLoyaltyRuleTools.prepareProductListFromTransaction(setter, controller, webRule.useCode(), products),
					setter.getItemsCount());
			TDaneObliczonePrzezRegule result;
			switch (webRule.getType()) {
				case Regula_MPlatform_OkresowaObnizka:
					// The periodic price cut is computed separately for each product group.
					// Discounts with a zero value are removed, so that a rule that matched but
					// changed nothing returns null below.
					ArrayList<TRabatObliczonyPrzezRegule> discounts = new ArrayList<>();
					for (Map.Entry<String, TWebLoyalty.TProductList> e : groups.getProductMap().entrySet()) {
						discounts.addAll(TMPlaftormRuleCalculate.okresowaObnizka(webRule, e.getKey(), e.getValue(), setter, controller).getRabatList());
					}
					discounts.removeIf(r -> r.getDiscount().getValue().isZero());
					result = new TDaneObliczonePrzezRegule(discounts, new ArrayList<>(), discounts.size(), 0);
					break;
				case Regula_MPlatform_Procentowa:
					result = TMPlaftormRuleCalculate.procentowa(webRule, groups, setter, controller, locLog);
					break;
				case Regula_MPlatform_PromosztukaZaCene:
					result = TMPlaftormRuleCalculate.promosztukaZaCene(webRule, groups, null, null, setter, controller, locLog);
					break;
				case Regula_MPlatform_PromosztukaZProduktem:
					result = TMPlaftormRuleCalculate.promosztukaZProduktem(webRule, groups, setter, controller, locLog);
					break;
				case Regula_MPlatform_ZestawWirtualny:
					result = TMPlaftormRuleCalculate.zestawWirtualny(webRule, groups, setter, controller, locLog);
					break;
				// Regula_MPlatform_Promo_MIX reaches this default branch, as does any other type
				// not listed above.
				default:
					result = TMPlaftormRuleCalculate.promoMIX(webRule, groups, setter, controller, locLog);
					break;
			}
			// An empty discount list is reported as null. The caller then skips narzucRabaty for
			// this rule.
			return result == null || result.getRabatList().isEmpty() ? null : result;
		} catch (ELoyaltyException e) {
			locLog.logEvent(Level.SEVERE, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Metoda obliczania rabatów dla produktów.
	 *
	 * @param itemDiscountSetter Setter rabatów do pozycji.
	 * @param controller         Kontroler produktów użytych.
	 * @param RoznicaWmax        Różnice w wartości rabatu.
	 * @param discountRate       Rabat.
	 * @param czyNaParagonie     Czy obliczenie wykonywane jest przy podsumowaniu paragonu.
	 * @throws ELoyaltyException Błąd kuponu, reguły lojalnościowej.
	 */
	private void newCalculatePosDiscount(
			ILoyaltyDiscountSetter itemDiscountSetter,
			TPCLPruductUsedController controller,
			ArrayList<TRoznicaWWartosciRabatu> RoznicaWmax,
			INumber discountRate,
			boolean czyNaParagonie
	) throws ELoyaltyException {
		// The effective base rate is the threshold rate minus any payment reduction, with a floor
		// of zero. It becomes zero when the discount is turned off or card discounts are disabled.
		// Example: rate 10, reduction 3 gives 7; rate 2, reduction 5 gives −3, which is clamped to
		// 0.
		INumber discountRateChanged = discountRate;

		if (locDiscountTurnedOff || isCardDiscountDisabled) {
			discountRateChanged = TNumbersFactory.ZERO;
		} else {
			if (locDiscountReduction.isPositive()) {
				discountRateChanged = discountRateChanged.subtract(locDiscountReduction);
			}
		}

		if (discountRateChanged.isNegative()) {
			discountRateChanged = TNumbersFactory.ZERO;
		}

		IDiscount discountSetterRate;

		// Na cały paragon
		boolean isRabatKwotowy = false;
		boolean isNarzutKwotowy = false;

		// A positive whole-receipt manual discount of type VALUE or MARKUP_VALUE is not set per
		// line. Eligible lines are collected instead and shared out after the loop.
		if (locManualDiscount.getValue().isPositive()) {
			if (locManualDiscount.getType() == IDiscount.DiscountType.VALUE) {
				isRabatKwotowy = true;
			} else if (locManualDiscount.getType() == IDiscount.DiscountType.MARKUP_VALUE) {
				isNarzutKwotowy = true;
			}
		}

		// Pozycje w cenie bazowej
		ArrayList<TWebLoyalty.TProductPosition> productPositionZaCeneRegularna = new ArrayList<>();
		// Pozycje ze zmienioną ceną
		ArrayList<TWebLoyalty.TProductPosition> productPositionBezRabaty = new ArrayList<>();

		// Storno, return, prepaid and package lines are excluded, along with lines a web rule has
		// already used. The excluded lines keep whatever price they have.
		for (int itemIndex = 0; itemIndex < itemDiscountSetter.getItemsCount(); itemIndex++) {
			// Pominięcie pozycji stornowanych, zwrotów, prepaid, opakowań i objętych regułami WEB.
			if (itemDiscountSetter.isItemStorno(itemIndex) || itemDiscountSetter.isItemReturn(itemIndex)
					|| itemDiscountSetter.isItemPrepaid(itemIndex) || itemDiscountSetter.isItemPackage(itemIndex) || itemDiscountSetter.isUsedWebRule(itemIndex)) {
				continue;
			}

			// Manual discounts need isItemPriceChangeAllowed. Card and computed rates also pass
			// when only isItemDiscountForCardAllowed is true.
			boolean itemPriceChangeAllowed = itemDiscountSetter.isItemPriceChangeAllowed(itemIndex);
			boolean itemDiscountForCardAllowed = itemDiscountSetter.isItemDiscountForCardAllowed(itemIndex);

			try {
				// Rabat manualny
				IDiscount itemDiscountManual = locManualItemDiscount.get(itemDiscountSetter.getItemUniqueId(itemIndex));
				// Rabat karty
				INumber rabatKarty = TNumbersFactory.ZERO;

				// The per-product extra card discount is added only when a card with a non-empty
				// code is present and card discounts are not disabled.
				if (locCard != null && locCard.getCardCode().length() > 0
						&& !isCardDiscountDisabled
				) {
					rabatKarty = itemDiscountSetter.getItemProductAdditionalDiscount(itemIndex);
				}

				// Example: base rate 5 and product extra 2 give 7. A positive manual RATE on the
				// line replaces the sum completely, so manual 12 gives 12 regardless of the card.
				INumber rabat = discountRateChanged.add(rabatKarty);

				if ((itemDiscountManual != null) && (itemDiscountManual.getType() == IDiscount.DiscountType.RATE) && itemDiscountManual.getValue().isPositive()) {
					rabat = itemDiscountManual.getValue();
				}

				discountSetterRate = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, rabat);

				// Precedence per line: a manual markup rate first, then a positive manual rate,
				// then the computed rate if positive. Only when none applies is the line offered
				// to the whole-receipt amount discount.
				if ((itemDiscountManual != null) && (itemDiscountManual.getType() == IDiscount.DiscountType.MARKUP_RATE)) {
					if (itemPriceChangeAllowed) {
						itemDiscountSetter.setDiscount(itemIndex, itemDiscountManual);
					}
				} else if ((itemDiscountManual != null) && (itemDiscountManual.getType() == IDiscount.DiscountType.RATE) && itemDiscountManual.getValue().isPositive()) {
					if (itemPriceChangeAllowed) {
						itemDiscountSetter.setDiscount(itemIndex, itemDiscountManual);
					}
				} else if (discountSetterRate.getValue().isPositive()) {
					if (itemPriceChangeAllowed || itemDiscountForCardAllowed) {
						itemDiscountSetter.setDiscount(itemIndex, discountSetterRate);
					}
				} else if (isRabatKwotowy || isNarzutKwotowy) {
					// Lines still at their base price go to the regular-price list. Lines whose
					// price has already changed go to the other list. Both lists are passed to the
					// whole-receipt amount routine after the loop.
					if (itemPriceChangeAllowed || itemDiscountForCardAllowed) {
						// Pozycja do rozliczenia rabatu/narzutu kwotowego na cały paragon.
						TWebLoyalty.TProductPosition pos = new TWebLoyalty.TProductPosition(
								itemDiscountSetter.getItemProductCode(itemIndex).getHashCode(),
								itemIndex,
								itemDiscountSetter.getItemQuantity(itemIndex),
								itemDiscountSetter.getPrice(itemIndex),
								itemDiscountSetter.getItemBasePrice(itemIndex),
								itemDiscountSetter.getItemBasePriceMin(itemIndex),
								itemDiscountSetter.getItemValue(itemIndex),
								itemDiscountSetter.getItemBaseValue(itemIndex),
								itemDiscountSetter.getItemUUID(itemIndex),
								itemDiscountSetter.isItemPriceOpenOrOnlyDiscountFromCard(itemIndex)
						);

						if (itemDiscountSetter.getPrice(itemIndex).compareTo(itemDiscountSetter.getItemBasePrice(itemIndex)) == 0) {
							productPositionZaCeneRegularna.add(pos);
						} else {
							productPositionBezRabaty.add(pos);
						}
					}
				}

				// The rounding step runs only when the line now carries a positive rate and its
				// price may change. With rounding NO, the computed rate is written again. With
				// rounding on, the rate is taken from discountSetterRate even if a manual rate was
				// set above.
				IDiscount tempDiscountSetter = itemDiscountSetter.getItemDiscount(itemIndex);
				if ((tempDiscountSetter.getType() == IDiscount.DiscountType.RATE) && tempDiscountSetter.getValue().isPositive() && itemPriceChangeAllowed) {
					// Brak zaokrąglenia - ustawienie rabatu.
					if (locParams.getLoyaltyPriceRoundup() == ILoyaltyDiscountSetter.LoyaltyPriceRoundup.NO) {
						itemDiscountSetter.setDiscount(itemIndex, discountSetterRate);
					}
					// Zaokrąglenie - modyfikacja ceny bezpośrednio.
					else {
						// Zaokrąglenie GR10ZL1.
						INumber ConfPrice = itemDiscountSetter.getItemBasePrice(itemIndex).multiply(TNumbersFactory.ONE.subtract(discountSetterRate.getValue().moveDecimalPoint(-2)));
						// Zerowanie rabatu
						switch (locParams.getLoyaltyPriceRoundup()) {
							// Example: base 9.99 at rate 15 gives 8.4915. GR10 zeroes the rate and
							// rounds up to 8.50, while ZL1 zeroes it and rounds up to 9. Any other
							// rounding mode keeps the rate and sets the unrounded price.
							case GR10:
								itemDiscountSetter.setDiscount(itemIndex, TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, TNumbersFactory.ZERO));
								// Najbliższa wyższa 10 groszówka.
								ConfPrice = ConfPrice.round(1, INumber.ROUNDING_MODE.UP);
								break;
							case ZL1:
								itemDiscountSetter.setDiscount(itemIndex, TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, TNumbersFactory.ZERO));
								// Normalne zaokrąglenie w górę.
								ConfPrice = ConfPrice.round(0, INumber.ROUNDING_MODE.UP);
								break;
							default:
								break;
						}

						// The rounded price is written directly, and the rate was set to zero for
						// GR10 and ZL1. This prevents the discount from being applied twice on top
						// of the new price.
						itemDiscountSetter.setPrice(itemIndex, ConfPrice, true);
					}
				}
			} catch (ELoyaltyException ex) {
				locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
			}
		}

		// Rabat kwotowy lub narzut kwotowy
		if (isRabatKwotowy) {
			// The manual amount discount goes out only over the lines collected above. A markup is
			// passed as a negated value to its own routine.
			TPCLoyaltyDefaultFunction.wykonajRabatKwotowyNaCalyParagon(itemDiscountSetter, locManualDiscount.getValue(),
					productPositionZaCeneRegularna, productPositionBezRabaty, czyNaParagonie);
		} else if (isNarzutKwotowy) {
			TPCLoyaltyDefaultFunction.wykonajNarzutKwotowyNaCalyParagon(itemDiscountSetter, locManualDiscount.getValue().negate(),
					productPositionZaCeneRegularna, productPositionBezRabaty);
		}
	}

	/**
	 * Metoda przygotowująca regułę Powiadomienie Kasjera.
	 *
	 * @param itemDiscountSetter Setter rabatów do pozycji.
	 * @param usedRule           Reguły użyte.
	 * @return Opis użytej reguły powiadomienia lub null.
	 */
	private IUsedNotifyRuleDesc newCalculatePcLoyaltyNotifyRule(ILoyaltyDiscountSetter itemDiscountSetter, ArrayList<IPCLRuleUsed> usedRule) {
		// The first current rule of type Regula_KomunikatDlaKasjera that returns a description
		// wins, and later rules are never checked. The rules used so far are passed in so the
		// notify rule can depend on them.
		IUsedNotifyRuleDesc usedRule2 = null;

		// Przejście przez tablicę reguł
		for (IWebLoyaltyDiscountRule webRule : locWebRuleTab) {
			// Jeśli aktualna
			if (!webRule.isActual(TDateTimeFactory.createDateTime())) {
				continue;
			}

			// Typ reguły
			switch (webRule.getType()) {
				case Regula_KomunikatDlaKasjera:
					// Komunikat dla kasjera
					usedRule2 = TPCLoyaltyRuleOffline.komunikatDlaKasjera(webRule, itemDiscountSetter, usedRule, locLog);
					if (usedRule2 != null) {
						return usedRule2;
					}

					break;
				default:
					break;
			}
		}

		return null;
	}

	/**
	 * Metoda realizująca reguły 'Komunikat dla klienta'.
	 *
	 * @param itemDiscountSetter Setter rabatów do pozycji.
	 * @return Lista użytych reguł.
	 */
	private ArrayList<IPCLRuleUsed> newCalculatePcLoyaltyNotifyCustomerRule(ILoyaltyDiscountSetter itemDiscountSetter) {
		// Użyte reguły
		ArrayList<IPCLRuleUsed> usedRule = new ArrayList<>();
		// Teksty na końcu paragonu
		ArrayList<String> resultList = new ArrayList<>();

		// Przejście przez tablicę reguł
		for (IWebLoyaltyDiscountRule webRule : locWebRuleTab) {
			// Jeśli aktualna
			if (!webRule.isActual(TDateTimeFactory.createDateTime())) {
				continue;
			}

			// Typ reguły
			switch (webRule.getType()) {
				case Regula_KomunikatDlaKlienta:
					// Komunikat dla klienta
					IPCLRuleUsed rule = TPCLoyaltyRuleOffline.komunikatDlaKlienta(webRule, itemDiscountSetter, usedRule, locLog);
					// Each matching customer message adds its used rule and the second value of
					// the rule's parameter 50. The texts are printed at the end of the receipt in
					// rule order.
					if (rule != null) {
						usedRule.add(rule);
						resultList.add(webRule.getParam(50).getParam2());
					}

					break;
				default:
					break;
			}
		}

		// setExtraTextEnd is called only when at least one message matched. An empty result leaves
		// the setter's end texts untouched.
		if (resultList.size() > 0) {
			itemDiscountSetter.setExtraTextEnd(resultList.toArray(
					new String[resultList.size()]));
		}

		return usedRule;
	}

	/**
	 * Metoda realizująca reguły 'Emisji Kuponu'.
	 *
	 * @param itemDiscountSetter Setter rabatów do pozycji.
	 * @return Lista użytych reguł.
	 */
	private ArrayList<IPCLRuleUsed> newCalculatePcLoyaltyEmissionRule(ILoyaltyDiscountSetter itemDiscountSetter) {
		// Użyte reguły
		ArrayList<IPCLRuleUsed> usedRule = new ArrayList<>();

		// Przejście przez tablicę reguł
		for (IWebLoyaltyDiscountRule webRule : locWebRuleTab) {
			// Jeśli aktualna
			if (!webRule.isActual(TDateTimeFactory.createDateTime())) {
				continue;
			}

			// A fresh, empty result is created for each rule. A rule of another type, or one whose
			// checkEmisjaKuponu fails, therefore leaves nothing to emit.
			TPCLCouponEmissionCalculated cek = new TPCLCouponEmissionCalculated();

			// Typ reguły
			switch (webRule.getType()) {
				case Regula_KuponKwotowyEmisja:
					// Emisja kuponu kwotowego
					if (!TPCLoyaltyRuleOfflineCoupon.checkEmisjaKuponu(webRule)) {
						break;
					}

					cek = TPCLoyaltyRuleOfflineCoupon.emisjaKuponuKwotowegoOdParagonu(webRule, itemDiscountSetter,
							locWebRuleCouponValueRealization, locLog, locDataProv.getFirstDefaultCurrencyCode());
					break;
				case Regula_KuponProcentowyEmisja:
					// Emisja kuponu procentowego
					if (!TPCLoyaltyRuleOfflineCoupon.checkEmisjaKuponu(webRule)) {
						break;
					}

					cek = TPCLoyaltyRuleOfflineCoupon.emisjaKuponuProcentowegoOdParagonu(webRule, itemDiscountSetter,
							locWebRuleCouponPercentRealization, locLog, locDataProv.getFirstDefaultCurrencyCode());
					break;
				default:
					break;
			}

			// Wykonano regułę
			if (cek.getCouponEmission().size() > 0) {
				// Jeśli drukarka nie jest w stanie drukować kuponów.
				if (!locCouponPrinter.isCouponPrinterAvailable()) {
					// Without a coupon printer, the first rule that produced a coupon stops the
					// loop and nothing is recorded. couponEm stays null and the used-rule list
					// stays empty.
					locLog.logEvent(Level.FINER, Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Drukarka_fiskalna_nie_obsluguje_wydruku_kuponow"));
					return usedRule;
				}
				// Only the first emitted coupon and its first used rule are taken, and the loop
				// ends. At most one coupon is emitted per calculation.
				couponEm = cek.getCouponEmission().get(0);

				// Reguła, która zostanie wykorzystana.
				usedRule.add(cek.getUsedRuleList().get(0));

				// Uzupełnienie kodu kreskowego kwotą kuponu.
				couponEm.feelBarcodeWithAmount(couponEm.getAmount());

				// Returning here means that only one emission rule can apply per pass, whichever
				// comes first in locWebRuleTab.
				return usedRule;
			}
		}

		return usedRule;
	}

	/**
	 * Metoda wykonania reguł rabatowych oraz 'Realizacji kuponu'.
	 *
	 * @param itemDiscountSetter Setter rabatów do pozycji.
	 * @param czyNaParagonie     Czy obliczenie wykonywane jest przy podsumowaniu paragonu.
	 * @param controller         Kontroler produktów użytych.
	 * @param couponRe           Zarejestrowane kupony, do realizacji offline.
	 * @return Lista użytych reguł.
	 */
	private ArrayList<IPCLRuleUsed> newCalculatePcLoyaltyDiscountRule(
			ILoyaltyDiscountSetter itemDiscountSetter,
			boolean czyNaParagonie,
			TPCLPruductUsedController controller,
			TPCLCouponCalculated[] couponRe
	) {
		// Użyte reguły
		ArrayList<IPCLRuleUsed> usedRule = new ArrayList<>();

		// The quantity-used map of the cheapest-item rule is static and shared. It is cleared here
		// so that each discount pass starts counting used quantities from zero.
		TRuleRabatNaNajtansze.producPositionQuantityUsed.clear();

		// Przejście przez tablicę reguł
		for (IWebLoyaltyDiscountRule webRule : locWebRuleTab) {
			// Jeśli aktualna
			if (!webRule.isActual(TDateTimeFactory.createDateTime())) {
				continue;
			}

			// Rule handlers return one of two result kinds. cer holds line discounts to be applied
			// through narzucRabaty. clRule reports rules the handler applied itself, together with
			// an optional receipt-end text. clRule starts as an empty object, not null.
			TDaneObliczonePrzezRegule cer = null;
			TLoyaltyRuleCalculated clRule = new TLoyaltyRuleCalculated();

			// Typ reguły
			switch (webRule.getType()) {
				case Regula_Rabat_na_najtansze:
					// Rabat na najtańsze
					if (TPCLoyaltyRuleOffline.checkRabatNaNajtansze(webRule, locLog)) {
						cer = TPCLoyaltyRuleOffline.rabatNaNajtansze(webRule, itemDiscountSetter, czyNaParagonie, controller, locLog);
					}
					break;
				case Regula_Towary_plus_gratis:
					// Regula Towar plus gratis
					if (!TPCLoyaltyRuleOffline.checkTowaryPlusGratis(webRule, locLog)) {
						break;
					}

					cer = TPCLoyaltyRuleOffline.towaryPlusGratis(webRule, itemDiscountSetter, controller, czyNaParagonie, locLog);
					break;
				case Regula_Wielopak:
					// Regula Wielopak
					if (TPCLoyaltyRuleOffline.checkWielopak(webRule, locLog)) {
						clRule = TPCLoyaltyRuleOffline.calculateWielopak(webRule, itemDiscountSetter, controller, czyNaParagonie, locLog);
					}

					break;
				case Regula_RabatOdWartosciPar:
					// Rabat od wartości paragonu
					if (!TPCLoyaltyRuleOffline.checkRabatOdWartosciParagonu(webRule)) {
						break;
					}

					clRule = TPCLoyaltyRuleOffline.rabatOdWartosciParagonu(webRule, itemDiscountSetter, czyNaParagonie, controller, locLog);
					break;
				case Regula_RabatOdIlosciTow:
					// Rabat od ilości towaru
					if (!TPCLoyaltyRuleOffline.checkRabatOdIlosci(webRule, locLog)) {
						break;
					}

					cer = TPCLoyaltyRuleOffline.rabatOdIlosci(webRule, itemDiscountSetter, controller, czyNaParagonie, locLog);
					break;
				case Regula_ZestawZaKwote:
					// Zestaw za kwotę
					if (!TPCLoyaltyRuleOffline.checkZestawZaKwote(webRule)) {
						break;
					}

					cer = TPCLoyaltyRuleOffline.zestawZaKwote(webRule, itemDiscountSetter, controller, usedRule, locLog);
					break;
				case Regula_KuponKwotowyRealizacja:
					// Realizacja kuponu kwotowego.
					if (couponRe.length > 0) {
						cer = TPCLoyaltyRuleOfflineCoupon.obslugaKuponuKwotowegoOdParagonu(webRule, itemDiscountSetter, czyNaParagonie, controller, couponRe, locLog);
					}

					break;
				case Regula_KuponProcentowyRealizacja:
					// Realizacja kuponu procentowego.
					if (couponRe.length > 0) {
						clRule = TPCLoyaltyRuleOfflineCoupon.obslugaKuponuProcentowegoOdParagonu(webRule, itemDiscountSetter, controller, couponRe[0]);
					}

					break;
				case Regula_KuponKwotowyOnlineRealizacja:
					// Realizacja kuponów sprawdzonych w serwisie PC-Loyalty online.
					if (couponRe.length > 0) {
						clRule = TPCLoyaltyRuleOnlineCoupon.obslugaKuponuKwotowegoOnline(webRule, itemDiscountSetter, controller, couponRe, czyNaParagonie, locLog);
					}

					break;
				case Regula_KuponPunktowy:
					// Realizacja kuponów kupionych za punkty.
					if (couponRe.length > 0) {
						clRule = TPCLoyaltyRuleOnlineCoupon.obslugaKuponuPunktowego(itemDiscountSetter, controller, couponRe, webRule, czyNaParagonie, locLog);
					}

					break;
				// All M-platform rule types go through calculateMPlatformRule. That method turns
				// failures and empty results into null, so nothing is applied for them.
				case Regula_MPlatform_OkresowaObnizka:
				case Regula_MPlatform_Procentowa:
				case Regula_MPlatform_PromosztukaZaCene:
				case Regula_MPlatform_PromosztukaZProduktem:
				case Regula_MPlatform_ZestawWirtualny:
				case Regula_MPlatform_Promo_MIX:
					// Promocje M/platform z bufora reguł kasy.
					cer = calculateMPlatformRule(webRule, itemDiscountSetter, controller);
					break;
				default:
					break;
			}

			// Lines are split by discount value only on the subtotal pass, and only when the
			// setter asks for it.
			if (cer != null) {
				// Wykonanie aplikacji rabatów
				usedRule.addAll(TNarzucanieRabatowZReguly.narzucRabaty(cer, itemDiscountSetter, (czyNaParagonie && itemDiscountSetter.isSplitItemsByDiscountValue()), webRule, controller));
			}

			// The receipt-end text of a clRule rule is added only when the rule actually reports
			// used rules.
			if (clRule != null) {
				// Dodanie użytych reguł i tekstu na końcu paragonu
				if (clRule.getUsedRuleList().size() > 0) {
					usedRule.addAll(clRule.getUsedRuleList());
					String tt = webRule.getTextReceiptEnd();
					if (tt != null) {
						itemDiscountSetter.addAdditionalTextEnd(tt);
					}
				}
			}

			// A rule that discounted every line ends the pass, so rules later in the table are not
			// evaluated.
			if (clRule.isDiscountOnAllItems()) {
				return usedRule;
			}
		}

		return usedRule;
	}

	/**
	 * Obliczanie rabatów bez PC-Loyalty.
	 *
	 * @param itemDiscountSetter Setter rabatów do pozycji.
	 * @throws ELoyaltyException Przekroczenie limitów.
	 */
	private void oldCalculateDiscount(ILoyaltyDiscountSetter itemDiscountSetter) throws ELoyaltyException {
		// The threshold rate uses base value plus the lines just added. The amount limit uses the
		// larger of this and the transaction value, as in newCalculateDiscount.
		INumber n = itemDiscountSetter.getTransactionBaseValue().add(itemDiscountSetter.getLastAddedItemsValue());

		INumber discountRate = getDiscountRateByValue(n);

		if (locLimitInfo != null) {
			if (locCzyObslugaLimitow) {
				// Sprawdzenie limitów.
				INumber transactionValue = itemDiscountSetter.getTransactionValue().add(itemDiscountSetter.getLastAddedItemsTransactionValue());
				checkTransactionInLimits(TNumbersFactory.max(transactionValue, n));
			}
		}

		// A zero VALUE manual discount is passed to the transaction before the line loop. A
		// positive one is passed only after the loop.
		if ((locManualDiscount.getType() == IDiscount.DiscountType.VALUE)
				&& (locManualDiscount.getValue().isZero())
		) {
			itemDiscountSetter.setValueDiscountOnTransaction(locManualDiscount.getValue());
		}

		if (locLimitInfo != null) {
			if (locCzyObslugaLimitowIlosciowych) {
				// Sprawdzenie limitów ilościowych.
				checkTransactionInQuantityLimits(itemDiscountSetter);
			}
		}

		// Same reduction and clamping as newCalculatePosDiscount. Example: threshold rate 8 with
		// reduction 3 gives 5.
		INumber discountRateChanged = discountRate;

		if (locDiscountTurnedOff || isCardDiscountDisabled) {
			discountRateChanged = TNumbersFactory.ZERO;
		} else {
			if (locDiscountReduction.isPositive()) {
				discountRateChanged = discountRateChanged.subtract(locDiscountReduction);
			}
		}

		if (discountRateChanged.isNegative()) {
			discountRateChanged = TNumbersFactory.ZERO;
		}

		IDiscount discountSetterRate = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, discountRateChanged);

		for (int itemIndex = 0; itemIndex < itemDiscountSetter.getItemsCount(); itemIndex++) {
			// Pominięcie pozycji stornowanych, zwrotów, prepaid, opakowań i objętych regułami WEB.
			if (itemDiscountSetter.isItemStorno(itemIndex) || itemDiscountSetter.isItemReturn(itemIndex)
					|| itemDiscountSetter.isItemPrepaid(itemIndex) || itemDiscountSetter.isItemPackage(itemIndex) || itemDiscountSetter.isUsedWebRule(itemIndex)) {
				continue;
			}

			try {
				// Obecny rabat
				IDiscount currentItemDiscount = itemDiscountSetter.getItemDiscount(itemIndex);

				// Jeśli to zwrot lub storno.
				if (itemDiscountSetter.isItemReturn(itemIndex) || itemDiscountSetter.isItemStorno(itemIndex)) {
					continue;
				}

				// Rabat manualny
				IDiscount itemDiscountManual = locManualItemDiscount.get(itemDiscountSetter.getItemUniqueId(itemIndex));
				// Rabat karty
				INumber rabatKarty = TNumbersFactory.ZERO;

				if (locCard != null && locCard.getCardCode().length() > 0
						&& !isCardDiscountDisabled
				) {
					rabatKarty = itemDiscountSetter.getItemProductAdditionalDiscount(itemIndex);
				}

				INumber rabat = discountRateChanged.add(rabatKarty);

				// The line's own positive manual rate wins. Next comes a positive whole-receipt
				// manual RATE. Otherwise the computed rate plus the card extra applies.
				if ((itemDiscountManual != null) && (itemDiscountManual.getType() == IDiscount.DiscountType.RATE) && itemDiscountManual.getValue().isPositive()) {
					rabat = itemDiscountManual.getValue();
				} else if (locManualDiscount.getType() == IDiscount.DiscountType.RATE
						&& locManualDiscount.getValue().isPositive()
				) {
					rabat = locManualDiscount.getValue();
				}

				IDiscount discountRabat = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, rabat);

				// A line that already carries exactly the target rate is skipped. There is one
				// exception: when rounding is on and the line has a manual RATE of zero, its price
				// is reset to the base price.
				if ((currentItemDiscount.getType() == IDiscount.DiscountType.RATE) && (currentItemDiscount.getValue().compareTo(rabat) == 0)) {
					if (locParams.getLoyaltyPriceRoundup() == ILoyaltyDiscountSetter.LoyaltyPriceRoundup.NO || itemDiscountManual == null
							|| !(itemDiscountManual.getType() == IDiscount.DiscountType.RATE) || !itemDiscountManual.getValue().isZero()
					) {
						continue;
					}

					itemDiscountSetter.setPrice(itemIndex, itemDiscountSetter.getItemBasePrice(itemIndex));
				} else {
					// Brak zaokrąglenia - ustawienie rabatu.
					if (locParams.getLoyaltyPriceRoundup() == ILoyaltyDiscountSetter.LoyaltyPriceRoundup.NO) {
						itemDiscountSetter.setDiscount(itemIndex, discountRabat);
					}
					// Zaokrąglenie - modyfikacja ceny bezpośrednio.
					else {
						// Zaokrąglenie GR10ZL1.
						INumber ConfPrice = itemDiscountSetter.getPriceChanged(itemIndex).multiply(TNumbersFactory.ONE.subtract(discountRabat.getValue().moveDecimalPoint(-2)));
						// The rounding base here is getPriceChanged, not the base price used in
						// newCalculatePosDiscount. Example: 12.34 at rate 10 gives 11.106, which
						// GR10 raises to 11.20 and ZL1 to 12.
						switch (locParams.getLoyaltyPriceRoundup()) {
							case GR10:
								// Najbliższa wyższa 10 groszówka.
								ConfPrice = ConfPrice.round(1, INumber.ROUNDING_MODE.UP);
								break;
							case ZL1:
								// Normalne zaokrąglenie w górę.
								ConfPrice = ConfPrice.round(0, INumber.ROUNDING_MODE.UP);
								break;
							default:
								break;
						}
						itemDiscountSetter.setPrice(itemIndex, ConfPrice, true);
					}
				}
			} catch (ELoyaltyException ex) {
				locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
			}
		}

		// A positive whole-receipt amount discount is applied once after every line has its rate.
		if ((locManualDiscount.getType() == IDiscount.DiscountType.VALUE)
				&& locManualDiscount.getValue().isPositive()
		) {
			itemDiscountSetter.setValueDiscountOnTransaction(locManualDiscount.getValue());
		}
	}

	/**
	 * Ponowna kalkulacja rabatów dla pozycji (bez PC-Loyalty).
	 *
	 * @param itemDiscountSetter Setter rabatów do pozycji.
	 * @param changedLines       Indeksy zmienionych pozycji.
	 * @throws ELoyaltyException Przekroczenie limitów.
	 */
	private void oldCalculateDiscountChangedLines(
			ILoyaltyDiscountSetter itemDiscountSetter,
			int[] changedLines
	) throws ELoyaltyException {
		// currentDiscount is built from the customer rate but is not read again in this method.
		boolean discountChanged = false;
		IDiscount currentDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, locDiscount.getValue());

		// Wartość sprzedaży przed i po dodaniu ostatnich pozycji.
		INumber n = itemDiscountSetter.getTransactionBaseValue();
		// Two values are compared: the sale before the last added lines (n) and after them
		// (newValue). Limits are checked against the new amount.
		INumber newValue = itemDiscountSetter.getTransactionBaseValue().add(itemDiscountSetter.getLastAddedItemsValue());

		if (locLimitInfo != null) {
			if (locCzyObslugaLimitow) {
				// Sprawdzenie limitów.
				INumber transactionValue = itemDiscountSetter.getTransactionValue().add(itemDiscountSetter.getLastAddedItemsTransactionValue());
				checkTransactionInLimits(TNumbersFactory.max(transactionValue, newValue));
			}
			if (locCzyObslugaLimitowIlosciowych) {
				// Sprawdzenie limitów ilościowych.
				checkTransactionInQuantityLimits(itemDiscountSetter);
			}
		}

		// Only the new rate gets the payment reduction. Example: rates 10 and 10 with reduction 2
		// give 10 against 8, which counts as a change and recalculates every line. Crossing a
		// threshold, for example from 3 at value 450 to 10 at value 520, does the same.
		INumber discountRate = getDiscountRateByValue(n);
		INumber discountRateChanged = getDiscountRateByValue(newValue);

		// Only locDiscountTurnedOff zeroes the rate here. isCardDiscountDisabled is not consulted
		// for the rate on this path.
		if (locDiscountTurnedOff) {
			discountRateChanged = TNumbersFactory.ZERO;
		} else if (locDiscountReduction.isPositive()) {
			discountRateChanged = discountRateChanged.subtract(locDiscountReduction);
		}

		if (discountRateChanged.isNegative()) {
			discountRateChanged = TNumbersFactory.ZERO;
		}

		IDiscount discountSetterRate;

		// discountChanged decides below whether every line or only changedLines is recalculated.
		if (discountRateChanged.compareTo(discountRate) != 0) {
			discountChanged = true;
			discountSetterRate = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, discountRateChanged);
		} else {
			discountSetterRate = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, discountRateChanged);
		}

		// Przy zmianie stopy rabatu przeliczane są wszystkie pozycje, w przeciwnym razie tylko zmienione.
		if (discountChanged) {
			for (int itemIndex = 0; itemIndex < itemDiscountSetter.getItemsCount(); itemIndex++) {
				try {
					// Pominięcie pozycji stornowanych, zwrotów, prepaid, opakowań i objętych regułami WEB.
					if (itemDiscountSetter.isItemStorno(itemIndex) || itemDiscountSetter.isItemReturn(itemIndex)
							|| itemDiscountSetter.isItemPrepaid(itemIndex) || itemDiscountSetter.isItemPackage(itemIndex) || itemDiscountSetter.isUsedWebRule(itemIndex)) {
						continue;
					}

					// Rabat karty
					INumber rabatKarty = TNumbersFactory.ZERO;

					// In the full pass, the card extra respects isCardDiscountDisabled, as the
					// other methods do.
					if (locCard != null
							&& locCard.getCardCode().length() > 0
							&& !isCardDiscountDisabled
					) {
						rabatKarty = itemDiscountSetter.getItemProductAdditionalDiscount(itemIndex);
					}

					INumber rabat = discountRateChanged.add(rabatKarty);

					// Rabat manualny
					IDiscount itemDiscountManual = locManualItemDiscount.get(itemDiscountSetter.getItemUniqueId(itemIndex));

					// Manual rate precedence is the same as in oldCalculateDiscount: a positive
					// line rate first, then a positive whole-receipt RATE.
					if ((itemDiscountManual != null) && (itemDiscountManual.getType() == IDiscount.DiscountType.RATE) && itemDiscountManual.getValue().isPositive()) {
						rabat = itemDiscountManual.getValue();
					} else if (locManualDiscount.getType() == IDiscount.DiscountType.RATE
							&& locManualDiscount.getValue().isPositive()
					) {
						rabat = locManualDiscount.getValue();
					}

					IDiscount discountRabat = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, rabat);

					// Brak zaokrąglenia - ustawienie rabatu.
					if (locParams.getLoyaltyPriceRoundup() == ILoyaltyDiscountSetter.LoyaltyPriceRoundup.NO) {
						itemDiscountSetter.setDiscount(itemIndex, discountRabat);
					}
					// Zaokrąglenie - modyfikacja ceny bezpośrednio.
					else {
						// With rounding on, a positive rate is zeroed before the rounded price
						// from getPriceChanged is written. This keeps the rate from being applied
						// on top of the new price.
						IDiscount odp = itemDiscountSetter.getItemDiscount(itemIndex);
						if ((odp.getType() == IDiscount.DiscountType.RATE) && odp.getValue().isPositive()) {
							itemDiscountSetter.setDiscount(itemIndex,
									TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, TNumbersFactory.ZERO));
						}
						// Zaokrąglenie GR10ZL1.
						INumber ConfPrice = itemDiscountSetter.getPriceChanged(itemIndex).multiply(TNumbersFactory.ONE.subtract(discountRabat.getValue().moveDecimalPoint(-2)));
						switch (locParams.getLoyaltyPriceRoundup()) {
							case GR10:
								// Najbliższa wyższa 10 groszówka.
								ConfPrice = ConfPrice.round(1, INumber.ROUNDING_MODE.UP);
								break;
							case ZL1:
								// Normalne zaokrąglenie w górę.
								ConfPrice = ConfPrice.round(0, INumber.ROUNDING_MODE.UP);
								break;
							default:
								break;
						}
						itemDiscountSetter.setPrice(itemIndex, ConfPrice, true);
					}
				} catch (ELoyaltyException ex) {
					locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
				}
			}
		} else {
			// Wykonanie zmiany tylko dla pozycji, które uległy zmianie.
			for (int itemIndex = 0; itemIndex < changedLines.length; itemIndex++) {
				// changedLines holds line indices, and each one is checked like a full-pass line.
				// Lines used by a web rule are not excluded in this branch.
				try {
					// Pominięcie pozycji stornowanych, zwrotów, prepaid i opakowań.
					if (itemDiscountSetter.isItemStorno(changedLines[itemIndex]) || itemDiscountSetter.isItemReturn(changedLines[itemIndex])
							|| itemDiscountSetter.isItemPrepaid(changedLines[itemIndex]) || itemDiscountSetter.isItemPackage(changedLines[itemIndex])) {
						continue;
					}

					// Rabat karty
					INumber rabatKarty = TNumbersFactory.ZERO;

					// In this branch the card extra is added for any card with a non-empty code.
					// isCardDiscountDisabled is not checked here.
					if (locCard != null
							&& locCard.getCardCode().length() > 0) {
						rabatKarty = itemDiscountSetter.getItemProductAdditionalDiscount(changedLines[itemIndex]);
					}

					INumber rabat = discountRateChanged.add(rabatKarty);

					// Rabat manualny
					IDiscount itemDiscountManual = locManualItemDiscount.get(itemDiscountSetter.getItemUniqueId(changedLines[itemIndex]));

					// Here a manual RATE on the line replaces the rate even when its value is
					// zero.
					if ((itemDiscountManual != null) && (itemDiscountManual.getType() == IDiscount.DiscountType.RATE)) {
						rabat = itemDiscountManual.getValue();
					} else if (locManualDiscount.getType() == IDiscount.DiscountType.RATE
							&& locManualDiscount.getValue().isPositive()
					) {
						rabat = locManualDiscount.getValue();
					}

					IDiscount discountRabat = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, rabat);

					// Brak zaokrąglenia - ustawienie rabatu.
					if (locParams.getLoyaltyPriceRoundup() == ILoyaltyDiscountSetter.LoyaltyPriceRoundup.NO) {
						// Without rounding, a rate is written only to lines that have no discount
						// yet. A changed line that already has a discount keeps it.
						if (itemDiscountSetter.getItemDiscount(changedLines[itemIndex]).getType() == IDiscount.DiscountType.NONE) {
							itemDiscountSetter.setDiscount(changedLines[itemIndex], discountRabat);
						}
					}
					// Zaokrąglenie - modyfikacja ceny bezpośrednio.
					else {
						// Zaokrąglenie GR10ZL1.
						INumber ConfPrice = itemDiscountSetter.getPriceChanged(changedLines[itemIndex]).multiply(TNumbersFactory.ONE.subtract(discountRabat.getValue().moveDecimalPoint(-2)));
						// The rounding base is read before the line's rate is zeroed. The rounded
						// price is then written with the rate set to zero.
						IDiscount odp = itemDiscountSetter.getItemDiscount(changedLines[itemIndex]);
						if ((odp.getType() == IDiscount.DiscountType.RATE) && odp.getValue().isPositive()) {
							itemDiscountSetter.setDiscount(changedLines[itemIndex],
									TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.RATE, TNumbersFactory.ZERO));
						}
						switch (locParams.getLoyaltyPriceRoundup()) {
							case GR10:
								// Najbliższa wyższa 10 groszówka.
								ConfPrice = ConfPrice.round(1, INumber.ROUNDING_MODE.UP);
								break;
							case ZL1:
								// Normalne zaokrąglenie w górę.
								ConfPrice = ConfPrice.round(0, INumber.ROUNDING_MODE.UP);
								break;
							default:
								break;
						}
						itemDiscountSetter.setPrice(changedLines[itemIndex], ConfPrice, true);
					}
				} catch (ELoyaltyException ex) {
					locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
				}
			}
		}

		// A VALUE manual discount is passed on after every changed-lines pass, including a zero
		// one.
		if (locManualDiscount.getType() == IDiscount.DiscountType.VALUE) {
			itemDiscountSetter.setValueDiscountOnTransaction(locManualDiscount.getValue());
		}
	}

	/**
	 * The fiscal gift editor mode takes precedence over both calculation systems. The new system
	 * is used when isPCLoyaltyAvailable holds or rules are calculated on subtotal. This item pass
	 * always calls newCalculateDiscount with czyNaParagonie false.
	 */
	@Override
	public void calculateDiscount(ILoyaltyDiscountSetter itemDiscountSetter) throws ELoyaltyException {
		// Fiskalne wydanie prezentu
		if (itemDiscountSetter.isEditorModeWydaniePrezentuFiskalnego()) {
			calculateWydaniePrezentuFiskalnego(itemDiscountSetter);
		}
		// Nowy system lub rabaty na podsumowaniu paragonu.
		else if (locParams.isPCLoyaltyAvailable() || isRuleCalculateOnSubtotal) {
			newCalculateDiscount(itemDiscountSetter, false);
		}
		// Stary system.
		else {
			oldCalculateDiscount(itemDiscountSetter);
		}
	}

	/**
	 * Metoda obsługująca fiskalne wydawanie prezentu.
	 *
	 * @param itemDiscountSetter Setter rabatów do pozycji.
	 * @throws ELoyaltyException Niespełnione warunki wydania prezentu.
	 */
	private void calculateWydaniePrezentuFiskalnego(ILoyaltyDiscountSetter itemDiscountSetter) throws ELoyaltyException {
		// An empty receipt returns before any rule is read or validated.
		if (itemDiscountSetter.getItemsActiveCount() == 0) {
			return;
		}

		// Jednorazowy odczyt reguł wydania fiskalnego.
		if (!isReadFiscalGiftRule) {
			// The first call replaces locWebRuleTab with the fiscal gift rules active now. From
			// then on the session's web rule table holds only those rules.
			locWebRuleTab = TWebLoyaltyFuntionsPeriodicity.filtrRuleActiveNow(locDataProv.readWebRulesFromBuffer(
					new IWebLoyaltyDiscountRule.WebLoyaltyRuleType[] {IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_FiskalneWydaniePrezentu}));
			isReadFiscalGiftRule = true;
		}

		// Lista dostępnych reguł
		ArrayList<IWebLoyaltyDiscountRule> rulesZaPrezentyFiskalnie = new ArrayList<>();
		// Zebranie reguł fiskalnego wydania prezentu
		for (IWebLoyaltyDiscountRule wlReg : locWebRuleTab) {
			if (wlReg.getType() == IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_FiskalneWydaniePrezentu) {
				rulesZaPrezentyFiskalnie.add(wlReg);
			}
		}

		// The gift must be the only active line, with an open price or a card-only discount. It
		// must not be a tandem, gastro set, prepaid item or package. Each failed check throws
		// ELoyaltyFiscalPresentException with its own message, in this order.
		if (rulesZaPrezentyFiskalnie.size() == 0) {
			throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Brak_regul_lojajnosciowych_fiskalnego_wydania_prezentu"));
		}

		// Jeśli na paragonie jest więcej niż 1 pozycja.
		if (itemDiscountSetter.getItemsActiveCount() != 1) {
			throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Do_paragonu_moze_byc_przyspisany_tylko_1_prezent"));
		}

		// Czy cena jest otwarta albo udzielono tylko rabat z karty
		if (!itemDiscountSetter.isItemPriceOpenOrOnlyDiscountFromCard(0)) {
			throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Jako_prezent_nie_moze_zostac_wybrany_produkt_ktory_nie_podlega_rabatowaniu"));
		}

		// Czy tandem
		if (itemDiscountSetter.isItemHasPackage(0)) {
			throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Jako_prezent_nie_moze_zostac_wybrany_tandem"));
		}

		// Czy zestaw
		if (itemDiscountSetter.isItemGastroSet(0)) {
			throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Jako_prezent_nie_moze_zostac_wybrany_zestaw"));
		}

		// Czy prepaid
		if (itemDiscountSetter.isItemPrepaid(0)) {
			throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Jako_prezent_nie_moze_zostac_wybrany_prepaid"));
		}

		// Czy opakowanie
		if (itemDiscountSetter.isItemPackage(0)) {
			throw new ELoyaltyFiscalPresentException(Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Jako_prezent_nie_moze_zostac_wybrane_opakowanie"));
		}

		// Reguły użyte
		ArrayList<IPCLRuleUsed> usedRuleFromTran = new ArrayList<>();
		// Obsługa reguł fiskalnego wydania prezentu
		TDefaultLoyaltyFunctions.FiscalPresentChanged reFisPre = TDefaultLoyaltyFunctions.obslugaRegulDlaWydaniaPrezentuFiskalnego(itemDiscountSetter,
				rulesZaPrezentyFiskalnie, usedRuleFromTran, locCard.getAccountId(), locLog);

		// Jeśli prezent został zaakceptowany
		if (reFisPre != TDefaultLoyaltyFunctions.FiscalPresentChanged.BRAK_NIE_ZAAKCEPTOWANY_PREZENT) {
			// Used rules are stored unless the result is BRAK_NIE_ZAAKCEPTOWANY_PREZENT. A
			// rejected gift leaves the setter's list unchanged.
			itemDiscountSetter.setUsedRules(usedRuleFromTran);
		}

		// Quantity and points adjustments made by obslugaRegulDlaWydaniaPrezentuFiskalnego are
		// only reported to the user here. Other results show nothing.
		switch (reFisPre) {
			case ILOSC_CALKOWITA_PROGRAM_JA_OBNIZYL:
				locLoyaltyUserInterface.showInfoMessage("",
						Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.W_ramach_fiskalnego_wydania_prezentu_mozna_wydac_tylko_calkowita_ilosc_towaru_prezentu_minimum_1_a_ilosc_zgromadzonych_punktow_przez_klienta_musi_byc_wystarczajaca_na_wydanie_podanej_ilosci_prezentu") +
								Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Ilosc_zgromadzonych_punkotw_przez_klienta_jest_za_mala_na_wydanie_podanej_ilosci_tak_aby_mozliwe_bylo_zrealizowanie_wydania_prezentu"));
				break;
			case ILOSC_NIE_CALKOWITA_TYLKO_ZAOKRAGLONO:
				locLoyaltyUserInterface.showInfoMessage("",
						Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.W_ramach_fiskalnego_wydania_prezentu_mozna_wydac_tylko_calkowita_ilosc_towaru_prezentu_minimum_1_a_ilosc_zgromadzonych_punktow_przez_klienta_musi_byc_wystarczajaca_na_wydanie_podanej_ilosci_prezentu") +
								Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Podana_ilosc_prezentu_do_wydania_nie_jest_calkowita_program_odpowiednio_obnizy_lub_podwzyzszy_do_1_tak_aby_mozliwe_bylo_zrealizowanie_wydania_prezentu"));
				break;
			case ILOSC_NIE_CALKOWITA_ZAOKRAGLONO_LUB_OBNIZONO:
				locLoyaltyUserInterface.showInfoMessage("",
						Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.W_ramach_fiskalnego_wydania_prezentu_mozna_wydac_tylko_calkowita_ilosc_towaru_prezentu_minimum_1_a_ilosc_zgromadzonych_punktow_przez_klienta_musi_byc_wystarczajaca_na_wydanie_podanej_ilosci_prezentu") +
								Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Podana_ilosc_prezentu_nie_jest_calkowita_lub_ilosc_zgromadzonych_punktow_przez_klienta_jest_za_mala_program_odpowiednio_obnizy_lub_podyzy_tak_aby_mozliwe_bylo_zrealizowanie_wydania_prezentu"));
				break;
			case ILOSC_POJEDYNCZA_WYKORZYSTANO_DOPLATE:
				locLoyaltyUserInterface.showInfoMessage("",
						"Ilość zgromadzonych punktów przez klienta jest zbył mała do odebrania prezentu w najniższej cenie, ale jest ona wystarczająca do pozwolenia na dokonanie dopłaty do ceny prezentu.");
				break;
			case ILOSC_POJEDYNCZA_WYKORZYSTANO_DOPLATE_I_ZAOKRAGLONO:
				locLoyaltyUserInterface.showInfoMessage("",
						"Podana ilość prezentu do wydania nie jest całkowita, program odpowiednio obniży lub podwyższy do 1. Ilość zgromadzonych punktów przez klienta jest zbył mała do odebrania prezentu w najniższej cenie, ale jest ona wystarczająca do pozwolenia na dokonanie dopłaty do ceny prezentu.");
				break;
			default:
				break;
		}
	}

	/**
	 * The change flag is reset on every call. Coupons are verified against the loaded rule tables
	 * only when the first coupon is a TDiscountCoupon. Otherwise the array is stored as given and
	 * used as is by the next newCalculateDiscount.
	 */
	@Override
	public void setCouponsList(ISaleTransactionInfo.ILoyaltyCouponInfo coupon) {
		// Informacja czy nastąpiła zmiana.
		locCzyNastapilaZmianaRegulKuponow = false;

		// Jeśli typ to TDiscountCoupon.
		if ((coupon.getCoupons().length > 0) && (coupon.getCoupons()[0] instanceof TDiscountCoupon)) {
			// Przygotowanie reguł.
			prepareRule();

			// Weryfikacja kuponów.
			couponsRe = verifyDiscountsCoupons(coupon.getCoupons());

			// Jeśli nastąpiła zmiana w kuponach.
			if (locCzyNastapilaZmianaRegulKuponow) {
				// Wyświetlenie informacji.
				locLoyaltyUserInterface.showInfoMessage(
						Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Uwaga"),
						Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.W_przypadku_zarejestreowania_2_lub_wiecej_regul_zostanie_naliczony_rabat_centralnie") + "!\n\n" +
								Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Dla_aktualnie_wczytanych_rabat_wyniesie") + " " +
								TPCLoyaltyRuleOfflineCoupon.calculateCouponDiscountInfo(couponsRe));
			}
		} else {
			// The array is stored without filtering, so coupons of other types reach
			// createCouponCalculated unchanged.
			couponsRe = coupon.getCoupons();
		}
	}

	/**
	 * Metoda sprawdzająca listę reguł i kuponów.
	 *
	 * @param LoyaltyCoupons Lista zarejestrowanych kuponów.
	 * @return Lista kuponów mogących zostać użytych.
	 */
	private ISaleTransactionInfo.ILoyaltyDiscountCoupon[] verifyDiscountsCoupons(ISaleTransactionInfo.ILoyaltyDiscountCoupon[] LoyaltyCoupons) {
		// setCouponsList only calls this method with a non-empty array, so the null return is not
		// reached from there.
		if (LoyaltyCoupons.length == 0) {
			return null;
		}

		for (int i = 0; i < LoyaltyCoupons.length; i++) {
			// Codes shorter than 7 characters are not matched. They keep whatever type and
			// priority they already carry.
			if (LoyaltyCoupons[i].getCouponCode().length() < 7) {
				continue;
			}

			// Numer reguły (3 znaki) i kod listy (4 znaki) z kodu kuponu.
			Integer numberRule = Integer.valueOf(LoyaltyCoupons[i].getCouponCode().substring(0, 3));
			// The first 3 digits give the rule number and the next 4 the list code. Example: a
			// code starting 0120034 gives rule 12 and list 34. A non-digit in these positions
			// throws NumberFormatException.
			Integer listCode = Integer.valueOf(LoyaltyCoupons[i].getCouponCode().substring(3, 7));

			// Poszukiwanie w procentowych.

			boolean coupFind = false;

			// A coupon is matched against percent-realization rules first. A rule matches when its
			// parameter 5 equals the rule number and its parameter 20 equals the list code. A
			// match sets the rule's priority and type RATE, and the search stops.
			for (IWebLoyaltyDiscountRule webRule : locWebRuleCouponPercentRealization) {
				Integer numberRuleFromBuffer = 0;
				Integer listCodeFromBuffer = 0;

				for (TWebParamDiscountRule paramDisc : webRule.getParamList()) {
					switch (paramDisc.getParamType()) {
						case 5:
							numberRuleFromBuffer = Integer.valueOf(paramDisc.getParam2());
							break;
						case 20:
							listCodeFromBuffer = Integer.valueOf(paramDisc.getParam2());
							break;
						default:
							break;
					}
				}

				if (numberRuleFromBuffer.intValue() == numberRule.intValue() && listCodeFromBuffer.intValue() == listCode.intValue()) {
					LoyaltyCoupons[i].setCouponPriority(webRule.getPriority());
					LoyaltyCoupons[i].setCouponType(IDiscount.DiscountType.RATE);
					coupFind = true;
					break;
				}
			}

			// Nie było takiego procentowego, poszukiwanie w kwotowych.

			if (!coupFind) {
				for (IWebLoyaltyDiscountRule webRule : locWebRuleCouponValueRealization) {
					Integer numberRuleFromBuffer = 0;
					Integer listCodeFromBuffer = 0;

					for (TWebParamDiscountRule paramDisc : webRule.getParamList()) {
						switch (paramDisc.getParamType()) {
							case 5:
								numberRuleFromBuffer = Integer.valueOf(paramDisc.getParam2());
								break;
							case 20:
								listCodeFromBuffer = Integer.valueOf(paramDisc.getParam2());
								break;
							default:
								break;
						}
					}

					// Only coupons with no percent match are tried against the amount-realization
					// rules, and a match there gives type VALUE.
					if (numberRuleFromBuffer.intValue() == numberRule.intValue() && listCodeFromBuffer.intValue() == listCode.intValue()) {
						LoyaltyCoupons[i].setCouponPriority(webRule.getPriority());
						LoyaltyCoupons[i].setCouponType(IDiscount.DiscountType.VALUE);
						coupFind = true;
						break;
					}
				}
			}
		}

		// Lista wszystkich kuponów.
		ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon> listCorrectCouponValue = new ArrayList<>();

		// The list covers every coupon, including unmatched ones. Those take part below only
		// through the type and priority they already had.
		Collections.addAll(listCorrectCouponValue, LoyaltyCoupons);

		// Kupony kwotowe o najwyższym priorytecie (najniższa wartość).
		ArrayList<ISaleTransactionInfo.ILoyaltyDiscountCoupon> listCorrectCouponValueAfterChance = new ArrayList<>();

		ISaleTransactionInfo.ILoyaltyDiscountCoupon couponRabatPrzedmiot = null;

		// Wybór kuponów kwotowych.
		for (ISaleTransactionInfo.ILoyaltyDiscountCoupon to : listCorrectCouponValue) {
			// Amount coupons keep all those tied at the lowest priority number. Example:
			// priorities 3, 1, 1 keep both 1s. Any second amount coupon sets the change flag, even
			// when it ties.
			if (to.getCouponType() == IDiscount.DiscountType.VALUE) {
				if (listCorrectCouponValueAfterChance.isEmpty()) {
					listCorrectCouponValueAfterChance.add(to);
				} else {
					if (listCorrectCouponValueAfterChance.get(0).getCouponPriority() > to.getCouponPriority()) {
						listCorrectCouponValueAfterChance.clear();
						listCorrectCouponValueAfterChance.add(to);
					} else {
						if (to.getCouponPriority() == listCorrectCouponValueAfterChance.get(0).getCouponPriority()) {
							listCorrectCouponValueAfterChance.add(to);
						}
					}

					// Nastąpiła zmiana reguł kuponów.
					locCzyNastapilaZmianaRegulKuponow = true;
				}
			}
		}

		// Analiza kuponów typu procentowego.
		for (ISaleTransactionInfo.ILoyaltyDiscountCoupon towar : listCorrectCouponValue) {
			// Coupons whose type is not set are skipped before the percent check.
			if (towar.getCouponType() == null) {
				continue;
			}

			if (towar.getCouponType() != IDiscount.DiscountType.RATE) {
				continue;
			}

			// Only one percent coupon survives, the one with the lowest priority number. Any
			// second percent coupon sets the change flag.
			if (couponRabatPrzedmiot == null) {
				couponRabatPrzedmiot = towar;
			} else {
				// Mniejszy priorytet.
				if (towar.getCouponPriority() < couponRabatPrzedmiot.getCouponPriority()) {
					couponRabatPrzedmiot = towar;
				} else if (towar.getCouponPriority() == couponRabatPrzedmiot.getCouponPriority()) {
					// On a priority tie, the number formed by the five characters before the last
					// one decides, and the smaller wins. Example: codes ending 000123X and 000045Y
					// keep the second, because 45 is less than 123.
					if (Integer.valueOf(towar.getCouponCode().substring(
							towar.getCouponCode().length() - 6,
							towar.getCouponCode().length() - 1
					)) < Integer.valueOf(couponRabatPrzedmiot.getCouponCode().substring(
							couponRabatPrzedmiot.getCouponCode().length() - 6,
							couponRabatPrzedmiot.getCouponCode().length() - 1
					))) {
						couponRabatPrzedmiot = towar;
					}
				}

				// Nastąpiła zmiana kuponu.
				locCzyNastapilaZmianaRegulKuponow = true;
			}
		}

		// Brak kuponu procentowego - zwracane są kupony kwotowe.
		if (couponRabatPrzedmiot == null) {
			// With no percent coupon, the amount winners are returned, and that array may be
			// empty.
			return listCorrectCouponValueAfterChance.toArray(
					new ISaleTransactionInfo.ILoyaltyDiscountCoupon[listCorrectCouponValueAfterChance.size()]);
		} else {
			// Brak kuponów kwotowych - zwracany jest kupon procentowy.
			if (listCorrectCouponValueAfterChance.isEmpty()) {
				return new ISaleTransactionInfo.ILoyaltyDiscountCoupon[] {
						couponRabatPrzedmiot
				};
			} else {
				// When both kinds exist, the percent coupon wins only with a strictly lower
				// priority number. On a tie the amount coupons are kept.
				locCzyNastapilaZmianaRegulKuponow = true;

				// Kupon procentowy ma wyższy priorytet niż kwotowe?
				if (couponRabatPrzedmiot.getCouponPriority() < listCorrectCouponValueAfterChance.get(0).getCouponPriority()) {
					return new ISaleTransactionInfo.ILoyaltyDiscountCoupon[] {
							couponRabatPrzedmiot
					};
				} else {
					return listCorrectCouponValueAfterChance.toArray(
							new ISaleTransactionInfo.ILoyaltyDiscountCoupon[listCorrectCouponValueAfterChance.size()]);
				}
			}
		}
	}

	/**
	 * Metoda tworząca obiekty obliczeń dla kuponów dodanych do paragonu.
	 *
	 * @param couponsRealizationLoyalty Kupony do realizacji.
	 * @return Tablica obliczeń kuponów.
	 */
	private TPCLCouponCalculated[] createCouponCalculated(ISaleTransactionInfo.ILoyaltyDiscountCoupon[] couponsRealizationLoyalty) {
		// One calculation object is built per coupon, in the same order. An empty array gives an
		// empty result.
		TPCLCouponCalculated[] cCalculateds = new TPCLCouponCalculated[couponsRealizationLoyalty.length];

		for (int i = 0; i < couponsRealizationLoyalty.length; i++) {
			cCalculateds[i] = new TPCLCouponCalculated(couponsRealizationLoyalty[i]);
		}

		return cCalculateds;
	}

	/**
	 * Sprawdzenie dziennych, tygodniowych i miesięcznych limitów sprzedaży.
	 *
	 * @param value Aktualna wartosc sprzedaży (nowa).
	 * @throws ELoyaltyException Jeśli przekroczone zostały limity kwotowe.
	 */
	private void checkTransactionInLimits(INumber value) throws ELoyaltyException {
		// This method is also called from paths that have already checked locLimitInfo. The null
		// check makes it throw, rather than fail, if that ever changes.
		if (locLimitInfo == null) {
			throw new ELoyaltyException(
					Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Brak_zdefiniowanych_limitow")
			);
		}

		// A zero limit means no limit for that period. Daily, weekly and monthly limits are
		// checked in turn, and the first breach throws.
		if (!locLimitInfo.getDailyLimit().isZero()) {
			// Example: daily limit 1000, today's sale 800, this receipt 250 gives 1050, above
			// 1000, so the exception is thrown. The message shows the limit and the earlier sale,
			// not the new total.
			if (value.add(locLimitInfo.getTodaysSale()).compareTo(locLimitInfo.getDailyLimit()) > 0) {
				throw new ELoyaltyException(
						Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Przekroczony_limit_dzienny_kwota_limitu")
								+ locLimitInfo.getDailyLimit().toStringFormatted("0.00")
								+ Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Kwota_sprzedazy")
								+ locLimitInfo.getTodaysSale().toStringFormatted("0.00")
				);
			}
		}

		if (!locLimitInfo.getWeeklyLimit().isZero()) {
			if (value.add(locLimitInfo.getThisWeekSale()).compareTo(locLimitInfo.getWeeklyLimit()) > 0) {
				throw new ELoyaltyException(
						Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Przekroczony_limit_tygodniowy_kwota_limitu")
								+ locLimitInfo.getWeeklyLimit().toStringFormatted("0.00")
								+ Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Kwota_sprzedazy")
								+ locLimitInfo.getThisWeekSale().toStringFormatted("0.00")
				);
			}
		}

		if (!locLimitInfo.getMonthlyLimit().isZero()) {
			if (value.add(locLimitInfo.getThisMonthSale()).compareTo(locLimitInfo.getMonthlyLimit()) > 0) {
				throw new ELoyaltyException(
						Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Przekroczony_limit_miesieczny_kwota_limitu")
								+ locLimitInfo.getMonthlyLimit().toStringFormatted("0.00")
								+ Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Kwota_sprzedazy")
								+ locLimitInfo.getThisMonthSale().toStringFormatted("0.00")
				);
			}
		}
	}

	/**
	 * Metoda sprawdzająca limity ilościowe na paragonie.
	 *
	 * @param itemDiscountSetter Setter rabatów do pozycji.
	 * @throws ELoyaltyException Jeśli przekroczony został limit ilościowy.
	 */
	private void checkTransactionInQuantityLimits(ILoyaltyDiscountSetter itemDiscountSetter) throws ELoyaltyException {
		if (locLimitInfo == null) {
			throw new ELoyaltyException(
					Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Brak_zdefiniowanych_limitow")
			);
		}

		// When the limit info does not enable product quantity limits, the method returns with no
		// check.
		if (!locLimitInfo.isProductQuantityLimit()) {
			return;
		}

		// Quantities are summed per product code hash. Each entry holds the identifier and the
		// running INumber total. Every line is summed, with no storno or return filter.
		HashMap<String, Object[]> m = new HashMap<String, Object[]>();

		// Iteracja przez pozycje i podsumowanie ilości tego samego towaru.
		for (int i = 0; i < itemDiscountSetter.getItemsCount(); i++) {
			UdrIdentifier identifier = itemDiscountSetter.getItemProductCode(i);

			// Jest na liście pozycja?
			Object[] o = m.get(identifier.getHashCode());

			if (o == null) {
				o = new Object[2];
				o[0] = identifier;
				o[1] = TNumbersFactory.ZERO;
			}

			// Dodaj ilość.
			o[1] = ((INumber) o[1]).add(itemDiscountSetter.getItemQuantity(i));

			// Zapisz.
			m.put(identifier.getHashCode(), o);
		}

		// Iteracja przez listę towarów.
		for (String key : m.keySet()) {
			// Dane towaru.
			Object[] o = m.get(key);
			// Identyfikator towaru.
			UdrIdentifier identifier = (UdrIdentifier) o[0];
			// Odczyt ilości.
			INumber q = (INumber) o[1];

			// Example: lines of 3 and 2 of one product, 10 sold this month, limit 14 give 15,
			// above 14, so the exception is thrown. Each product's figures are logged at INFO
			// before the comparison.
			INumber saleQty = locLimitInfo.getMonthlyProductQuantitySale(identifier);
			INumber limit = locLimitInfo.getMonthlyProductQuantityLimit(identifier);

			locLog.logEvent(Level.INFO,
					"id=" + identifier.toString()
							+ ", q=" + q.toStringFormatted("0.000")
							+ ", sale=" + saleQty.toStringFormatted("0.000")
							+ ", limit=" + limit.toStringFormatted("0.000")
			);

			INumber qq = q.add(saleQty);

			if (qq.compareTo(limit) > 0) {
				throw new ELoyaltyException(
						Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Przekroczony_limit_ilosciowy_towaru")
								+ limit.toStringFormattedNoTrailingZeros(3) + ", "
								+ Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Ilosc_sprzedana")
								+ qq.toStringFormattedNoTrailingZeros(3) + ", "
								+ "id = " + identifier
				);
			}
		}
	}

	/**
	 * Uses the same dispatch as calculateDiscount. Only the old system uses changedLines. The new
	 * system always recalculates the whole receipt.
	 */
	@Override
	public void calculateDiscountChangedLines(ILoyaltyDiscountSetter itemDiscountSetter, int[] changedLines) throws ELoyaltyException {
		// Wydawanie prezentu fiskalnego
		if (itemDiscountSetter.isEditorModeWydaniePrezentuFiskalnego()) {
			calculateWydaniePrezentuFiskalnego(itemDiscountSetter);
		} else if ((locParams.isPCLoyaltyAvailable() || isRuleCalculateOnSubtotal)) {
			newCalculateDiscount(itemDiscountSetter, false);
		} else {
			oldCalculateDiscountChangedLines(itemDiscountSetter, changedLines);
		}
	}

	/**
	 * A non-zero manual RATE discount wins. Otherwise the customer rate from construction is
	 * returned, with no threshold rule or payment reduction applied.
	 */
	@Override
	public INumber getDefaultDiscountRate() throws ELoyaltyException {
		if (locManualDiscount.getType() == IDiscount.DiscountType.RATE
				&& !locManualDiscount.getValue().isZero()
		) {
			return locManualDiscount.getValue();
		}

		return locDiscount.getValue();
	}

	/**
	 * Starting points are read by the card's customer code, and the account ids are taken only
	 * when customer accounts are supported. On a refund with local point saving, the ids come from
	 * the document instead.
	 */
	@Override
	public ILoyaltyPointsSession createPointsSession(UdrIdentifier vatcode, ISaleTransactionInfo documentInfo) {
		INumber startpoints = TNumbersFactory.ZERO;

		UdrIdentifier idAccount = null;
		UdrIdentifier idMotherAccount = null;

		if (locCard != null) {
			startpoints = locDataProv.readPointsByCard(locCard.getCustomerCode());

			if (locParams.isSupportCustomerAccounts()) {
				idAccount = locCard.getAccountId();
				idMotherAccount = locCard.getAccountMotherId();
			}
		}

		if (documentInfo.isReceiptRefund() && locParams.isSaveLoyaltyPointsLocallyOnReceiptRefund()) {
			idAccount = documentInfo.getAccountId();
			idMotherAccount = documentInfo.getAccountMotherId();
		}

		// A fiscal gift sums the discounts of the Regula_FiskalneWydaniePrezentu rules used on the
		// receipt. That sum is what the gift session takes from the points. The other modes get a
		// gift-issue session or the regular points session.
		if (documentInfo.isEditorModeWydaniePrezentuFiskalnego()) {
			INumber fiscalGiftRabates = TNumbersFactory.ZERO;

			for (IPCLRuleUsed rul : documentInfo.getUsedRules()) {
				if (rul.getRuleType() == IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_FiskalneWydaniePrezentu) {
					fiscalGiftRabates = fiscalGiftRabates.add(rul.getDiscount());
				}
			}

			return new TDefaultLoyaltyPointsSessionGiftFiscal(startpoints, fiscalGiftRabates, locParams.isSupportCustomerAccounts());
		} else {
			if (documentInfo.isEditorModeWydaniePrezentu()) {
				// Wydanie prezentu.
				return new TDefaultLoyaltyPointsSessionGiftIssue(documentInfo, locPointsRuleTab, startpoints, idAccount, locParams.isSupportCustomerAccounts());
			} else {
				// Rejestracja transakcji punktów.
				return new TDefaultLoyaltyPointsSession(documentInfo, startpoints, locZapisPunktowLokalnie, locPointsRuleTab,
						idAccount, idMotherAccount, locParams.isSupportCustomerAccounts(), locLog, locParams.isSaveLoyaltyPointsLocallyOnReceiptRefund());
			}
		}
	}

	/**
	 * Returns a new info object on each call, built from the current card, name, limits and image
	 * base URL.
	 */
	@Override
	public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
		return new TDefaultLoyaltyAccountInfo(locCard, locName, locImgBaseUrl, locDataProv, locLimitInfo, locLog);
	}

	@Override
	public void receiptCompleted(boolean complete, ISaleTransactionInfo dsti) {
		// Refunds return at once, so neither the permanent rate nor the base class completion runs
		// for them.
		if (dsti.isReceiptRefund()) {
			return;
		}

		// Zapis trwałej zmiany rabatu klienta.
		if (locSesRegulyRabatoweAktywne
				&& (locLastRule != null)
				&& locLastRule.isDiscountChangePermanent()
				&& locCard != null
		) {
			// The rate of the last threshold rule matched in this session is written as the
			// customer's new rate. This happens only if that rule is marked permanent, rules are
			// active and a card exists.
			locDataProv.writeDiscountRate(locCard.getCustomerCode(), locLastRule.getDiscountRate());
		}

		super.receiptCompleted(complete, dsti);
	}

	/**
	 * Undoes payment-type effects. Clearing the turned-off state also drops any reduction. Either
	 * change recalculates the receipt, and a calculation failure is only logged.
	 */
	@Override
	public void clearUsedPaymentFormInfo(ILoyaltyDiscountSetter discountSetterToReset) {
		if (locDiscountTurnedOff) {
			locDiscountTurnedOff = false;
			locDiscountReduction = TNumbersFactory.ZERO;
			try {
				calculateDiscount(discountSetterToReset);
			} catch (ELoyaltyException ex) {
				locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
			}
		} else if (locDiscountReduction.isPositive()) {
			locDiscountReduction = TNumbersFactory.ZERO;
			try {
				calculateDiscount(discountSetterToReset);
			} catch (ELoyaltyException ex) {
				locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
			}
		}
	}

	@Override
	public void notifyPaymentFormUsed(IPaymentForm.PaymentType pt, String pfCode, ILoyaltyDiscountSetter discountSetterToReset) {
		boolean turnedDiscountStateChanged = false;
		// Once the discount is turned off, later payment types cannot change anything until
		// clearUsedPaymentFormInfo is called.
		if (locDiscountTurnedOff) {
			// Rabat nadal wyłączony
			return;
		}

		// Restrictions matching the payment type are checked in order. A forbidding restriction
		// stops the loop. An exception listed for this payment code also stops it, with no change.
		for (int i = 0; i < locForbiddenPaymentTypes.length; i++) {
			IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction r = locForbiddenPaymentTypes[i];
			if (pt == r.getType()) {
				if (r.isDiscountRateForbidden()) {
					if (isPfException(pfCode, r.getExceptionsFromForbidden())) {
						break;
					}
					// Całkowite wyłączenie rabatu
					locDiscountTurnedOff = true;
					turnedDiscountStateChanged = true;
					break;
				}

				// Only a larger reduction replaces the current one. Example: reductions 2 then 5
				// keep 5, while 5 then 2 keep 5.
				if (r.getDiscountRateReduction().isPositive() && r.getDiscountRateReduction().compareTo(locDiscountReduction) > 0) {
					// Obniżenie rabatu
					locDiscountReduction = r.getDiscountRateReduction();
					turnedDiscountStateChanged = true;
				}
			}
		}

		// The receipt is recalculated only when the state actually changed.
		if (turnedDiscountStateChanged) {
			try {
				calculateDiscount(discountSetterToReset);
			} catch (ELoyaltyException ex) {
				locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Has no effect in this session: the transaction is accepted without checks.
	 */
	@Override
	public void transactionVerify(ISaleTransactionInfo documentInfo, ISaleDocumentUiInteraction docInteraction) throws ELoyaltyException {
	}

	/**
	 * This session gives no online coupons or vouchers and always returns an empty array.
	 */
	@Override
	public ICouponsPmtCoupon[] getCouponsAndVouchersOnline() {
		ArrayList<ICouponsPmtCoupon> coupFromServerOff = new ArrayList<>();

		return coupFromServerOff.toArray(
				new ICouponsPmtCoupon[coupFromServerOff.size()]
		);
	}

	/**
	 * Always reports the same rule and never reloads, so callers do not refresh the rules of this
	 * session.
	 */
	@Override
	public boolean isTheSameDiscountRule() {
		return true;
	}

	@Override
	public boolean reloadDiscountRule() {
		return false;
	}

	/**
	 * Replaces the web rule table as given. Unlike the constructor's array, it is not sorted by
	 * priority.
	 */
	@Override
	public void setWebRuleTab(IWebLoyaltyDiscountRule[] webRuleTab) {
		locWebRuleTab = webRuleTab;
	}

	@Override
	public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter itemDiscountSetter) {
		try {
			// Obliczenie reguł przy podsumowaniu paragonu.
			if (locParams.isPCLoyaltyAvailable() || isRuleCalculateOnSubtotal) {
				// The subtotal pass runs with czyNaParagonie true, which enables customer messages
				// and subtotal-only rule behaviour. Without either new-system flag nothing is
				// recalculated, but success is still reported.
				newCalculateDiscount(itemDiscountSetter, true);
			}

			return new TLoyaltyReceiptSubtotalInfo(true, false, "");
		} catch (ELoyaltyException ex) {
			// A calculation error is printed and reported as an unsuccessful subtotal instead of
			// being thrown.
			ex.printStackTrace();

			return new TLoyaltyReceiptSubtotalInfo(false, false, "");
		}
	}

	@Override
	public void setManualDiscount(IDiscount manualDiscount) throws ELoyaltyException {
		// A NONE or zero manual discount also clears every per-line manual discount.
		if ((manualDiscount.getType() == IDiscount.DiscountType.NONE)
				|| manualDiscount.getValue().isZero()
		) {
			locManualItemDiscount.clear();
		}

		ILoyaltyDiscountSetter.DefaultDiscountFrom LocDiscountFrom = ILoyaltyDiscountSetter.DefaultDiscountFrom.NOT_DEFINED;
		// The source is tagged RABAT_KWOTOWY_NA_CALY_PARAGON only for a positive value, whatever
		// the discount type.
		if (manualDiscount.getValue().isPositive()) {
			LocDiscountFrom = ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KWOTOWY_NA_CALY_PARAGON;
		}

		locManualDiscount = TDiscountFactory.createDiscountAdapter(
				manualDiscount,
				LocDiscountFrom
		);
	}

	/**
	 * Rate discounts are cleared through the base class only when isPCLoyaltyAvailable holds.
	 * Otherwise the call does nothing.
	 */
	@Override
	public void clearRateDiscounts(ILoyaltyDiscountSetter itemDiscountSetter) throws ELoyaltyException {
		if (!locParams.isPCLoyaltyAvailable()) {
			return;
		}

		super.clearRateDiscounts(itemDiscountSetter);
	}
}
