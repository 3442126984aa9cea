/*
 * Abstract base for loyalty services. The constructor stores the rule manager, data provider,
 * customer sources, UI, journal and settings in protected fields for subclasses, and it resolves
 * the payment type discount restrictions once. Simple ILoyaltyService queries get fixed defaults.
 * The class keeps the coupon printer and async listener given by the setters and prints coupons
 * through that printer. dispose clears only the printer and the listener, so setCouponPrinter must
 * be called again before any printing after dispose.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor;
import pl.com.galnolix.retail.customers.ICustomerListEditor;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Wspólna podstawa usług lojalnościowych działających na danych kasy: przechowuje źródła danych
 * i ustawienia, z których korzystają sesje klienta, oraz drukuje kupony na drukarce kuponów.
 */
public abstract class ALoyaltyServiceBase implements ILoyaltyService
{
	protected IRuleManager locRuleManager;
	protected IDefaultLoyaltyServiceDataProvider locDataProv;
	protected ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs;
	protected ICustomerListEditor.ICustomerDataSource locCustDs;
	protected ILoyaltyUserInterface locUi;
	/** Ograniczenia rabatów dla form płatności (pusta tablica, gdy obsługa wyłączona). */
	protected IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] locForbiddenPaymentTypes;
	protected boolean locCzyObslugaPoziomuCen;
	protected IEventJournal locLog;
	protected int locRabatMetodaNaliczania;
	/** Czy ręczny rabat może nadpisać rabat naliczony. */
	protected boolean locIsManualDiscountOverride = true;
	protected ICouponsPmtPrinter locCouponPrinter = null;
	protected ILoyaltyAsyncListener locAsyncListener = null;

	/** Terminal bez własnego odczytu kart: kartę podaje czytnik kasy. */
	private static final IPinpad NO_PINPAD = () -> false;

	public ALoyaltyServiceBase(
			IRuleManager ruleManager,
			IDefaultLoyaltyServiceDataProvider dataProv,
			ICustomerCardFormatListEditor.ICustomerCardFormatDs fmtDs,
			ICustomerListEditor.ICustomerDataSource custDs,
			ILoyaltyUserInterface ui,
			boolean forbiddenPaymentTypes,
			boolean czyObslugaPoziomuCen,
			IEventJournal eventLog,
			int rabatMetodaNaliczania)
	{
		locRuleManager = ruleManager;
		locDataProv = dataProv;
		locCardFmtDs = fmtDs;
		locCustDs = custDs;
		locUi = ui;
		// Restrictions are read only when the flag is set and a provider exists. A null array is
		// replaced by an empty one, so subclasses can loop over locForbiddenPaymentTypes without a
		// null check.
		IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] r =
				forbiddenPaymentTypes && dataProv != null ? dataProv.getDiscountRestriction() : null;
		locForbiddenPaymentTypes = r != null ? r : new IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[0];
		locCzyObslugaPoziomuCen = czyObslugaPoziomuCen;
		locLog = eventLog;
		locRabatMetodaNaliczania = rabatMetodaNaliczania;
	}

	@Override
	public void setCouponPrinter(ICouponsPmtPrinter couponPrinter)
	{
		locCouponPrinter = couponPrinter;
	}

	/** Usługa nie ma akcji dla nowego klienta. */
	@Override
	public ILoyaltyNewCustomerAction getActionForNewCustomer(UdrIdentifier customerId, ILoyaltyDiscountSetter discountSetter)
	{
		return null;
	}

	@Override
	public IPinpad getPinpad()
	{
		// Every instance returns the same shared NO_PINPAD.
		return NO_PINPAD;
	}

	@Override
	public boolean isCardCodeSupported(String cardCode)
	{
		// Accepts every card code, including null or empty ones.
		return true;
	}

	/** Drukuje kupony na drukarce kuponów (bez drukarki lub gdy niedostępna - błąd). */
	@Override
	public void printCoupon(ICouponsPmtCoupon[] couponsToPrint, int pointPricePolicy, int valuePricePolicy) throws ECouponsException
	{
		// Having nothing to print is not an error, so a null or empty array returns before the
		// printer is checked.
		if( couponsToPrint == null || couponsToPrint.length == 0 )
			return;
		if( locCouponPrinter == null || !locCouponPrinter.isCouponPrinterAvailable() )
			throw new ECouponsException( "Drukarka kupon\u00f3w jest niedost\u0119pna" );
		// Prints one coupon at a time. An exception from the printer stops the loop, and the
		// coupons before it stay printed.
		for( ICouponsPmtCoupon c : couponsToPrint )
			locCouponPrinter.printCoupon( c, null );
	}

	@Override
	public void setLoyaltyAsyncListener(ILoyaltyAsyncListener loyaltyAsyncListener)
	{
		locAsyncListener = loyaltyAsyncListener;
	}

	@Override
	public void printCouponsAndVouchersOnline(ICouponsPmtCoupon[] couponsToPrint, int pointPricePolicy) throws ECouponsException
	{
		// Online printing reuses printCoupon and passes the point price policy as both policies.
		printCoupon( couponsToPrint, pointPricePolicy, pointPricePolicy );
	}

	@Override
	public void dispose()
	{
		locCouponPrinter = null;
		locAsyncListener = null;
	}
}
