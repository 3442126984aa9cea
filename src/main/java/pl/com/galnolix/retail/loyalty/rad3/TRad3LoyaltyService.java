package pl.com.galnolix.retail.loyalty.rad3;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.customers.ECustomerException;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor;
import pl.com.galnolix.retail.customers.ICustomerListEditor;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ALoyaltyServiceBase;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;
import pl.com.galnolix.retail.loyalty.ILoyaltyUserInterface;
import pl.com.galnolix.retail.loyalty.IRuleManager;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implementacja usługi lojalnościowej M-Platform-RAD3.
 *
 */
public class TRad3LoyaltyService 
extends ALoyaltyServiceBase
implements ILoyaltyService
{
	/**
	 * Key names for this service's hostname, shop id and API mode settings.
	 */
	public interface Rad3Const {
		String HOSTNAME = "hostname";
		String SHOPID = "shopid";
		String APIMODE = "apiMode";
	}

	/**
	 * Returned by getNameUnique. Changing it changes the unique name this loyalty logic is known
	 * by.
	 */
	public static final String NAME = "Mplatform_RAD3";

	private UdrIdentifier ruleId = null;

	private TRad3Engine rad3Engine = null;

	/**
	 * Utworza nowy obiekt.
	 *
	 * @param dataProv źródło danych domyślnych
	 */
	public TRad3LoyaltyService(
			IRuleManager ruleManager,
			IDefaultLoyaltyServiceDataProvider dataProv,
			ICustomerCardFormatListEditor.ICustomerCardFormatDs fmtDs,
			ICustomerListEditor.ICustomerDataSource custDs,
			ILoyaltyUserInterface ui,                          
			boolean forbiddenPaymentTypes,
			boolean czyObslugaPoziomuCen,
			IEventJournal eventLog,
			int rabatMetodaNaliczania,
            UdrIdentifier ruleId, 
            boolean locIsShowCustomerName, 
			TRad3Engine rad3Engine)
	{
		// Must stay the first statement. The base class takes the shared sources and settings that
		// the loc* fields used below refer to.
		super( ruleManager, dataProv, fmtDs, custDs, ui, forbiddenPaymentTypes, czyObslugaPoziomuCen, eventLog,
				rabatMetodaNaliczania );
		this.ruleId = ruleId;
		// The field initializer at its declaration (true) runs right after super returns and
		// before this line, so the constructor argument always wins.
		this.locIsShowCustomerName=locIsShowCustomerName;
		this.rad3Engine=rad3Engine;
	}

	private boolean locIsShowCustomerName = true;
	

	// zaimplementowane metody interfejsu ILoyaltyService

	/**
	 * Utworzenie obiekta reprezentującego sesję klienta dla trybu 
	 * "bez klienta".   
	 *
	 * @return dane klienta
	 *
	 * @throws ELoyaltyException w razie problemów...
	 */

	@Override
	public ILoyaltyCustomerSession createDefaultCustomerSession()
			throws ELoyaltyException 
	{
		// A zero-rate discount marked as the customer's discount, so the no-customer session
		// applies no rebate.
		ILoyaltyDiscountSetter.IDiscountWithFrom discAdapter =
				TDiscountFactory.createDiscountAdapter(
						IDiscount.DiscountType.RATE, TNumbersFactory.ZERO, 
						ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KONTRAHENTA );

		// The no-customer session always passes true for the manual discount override, while the
		// other sessions pass locIsManualDiscountOverride.
		return new TRad3CustomerSession(
				null,         // nie ma karty      
				discAdapter,    // rabat równy zero
				locRuleManager,
				null,           // nieznany czas ważności
				-1,             // klient bez zdefiniowanego poziomu cen
				locLog, locDataProv,
				locForbiddenPaymentTypes, locCzyObslugaPoziomuCen, locIsShowCustomerName, true, rad3Engine );
	}

	/**
	 * Utworzenie obiektu reprezentującego sesję klienta o podanym numerze karty.
	 * 
	 * 
     * @param numerKarty numer karty w postaci, w jakiej jest czytana przez czytnik.
     * @param zYczeniemKontynuacji informacja o wyrażonej przez klienta zgodzie na
	 *               od bycie o istniejącą opustkę na karcie.
	 * 
	 * @return dane klienta
	 *
	 */
	@Override
	public ILoyaltyCustomerSession createCustomerSession(
			String numerKarty, boolean zYczeniemKontynuacji )
	{
		// Interprets the raw number read by the reader against the configured card formats and the
		// customer data source.
		ICustomerCard custCard = TCustomersFactory.createCustomerCard(numerKarty,
				locCardFmtDs, locCustDs);
		ICustomer locCustomer = null;
		try
		{
			// Any exception from here to the return goes to the catches below, so this method
			// never throws. On failure the caller gets an error session instead.
			locCustomer = locDataProv.readCustomerByCard( custCard );
			ILoyaltyDiscountSetter.IDiscountWithFrom discWithFrom =
					TDiscountFactory.createDiscountAdapter(
							IDiscount.DiscountType.RATE, locCustomer.getDiscountRate(), 
							ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KONTRAHENTA );

			return new TRad3CustomerSession(
					custCard,             // karta klienta
					discWithFrom,     // rabat
					locRuleManager,
					custCard.getValidUntil(),  // ważność karty ustalana wg formatu
					-1,                        // klient bez zdefiniowanego poziomu cen
					locLog, locDataProv,
					locForbiddenPaymentTypes, locCzyObslugaPoziomuCen, locIsShowCustomerName, locIsManualDiscountOverride, rad3Engine );
		}
		catch( ECustomerException ex )
		{
			// A customer lookup failure is logged by message only. Other exceptions below are
			// logged with their stack trace.
			locLog.logEvent( Level.SEVERE, ex.getMessage() );
			return new TRad3CustomerSession(
					locLog, locDataProv,
					locForbiddenPaymentTypes, locCzyObslugaPoziomuCen, locIsManualDiscountOverride, ex, locRuleManager, rad3Engine );
		}
		catch( Exception ex )
		{
			locLog.logEvent( Level.SEVERE, ex.getMessage(), ex );
			return new TRad3CustomerSession(
					locLog, locDataProv,
					locForbiddenPaymentTypes, locCzyObslugaPoziomuCen, locIsManualDiscountOverride, ex, locRuleManager, rad3Engine );
		}
	}

	/**
	 * Utworzenie obiektu reprezentującego sesję z klientem, który ma konto
	 * przypisane w bazie danych programu i dla którego nie jest on potrzebny 
	 * numer karty.
	 * 
	 * 
     * @param klient bazodanowe dane klienta
	 * 
	 * @return dane klienta
	 *
	 * @throws ELoyaltyException w razie problemów...
	 */
	@Override
	public ILoyaltyCustomerSession createCustomerSession(ICustomer klient)
	throws ELoyaltyException
	{
		// karta bez numeru, ale prawdziwa (z możliwością odczytu ważności)
		ICustomerCard dummyCard = TCustomersFactory.createCustomerCard( locCardFmtDs );
		// ważność legitymacji (karty) jest ustalana wg formatu karty
		IDateTime dataWaznosciKarty = dummyCard.getValidUntil();
		// brak rabatu
		ILoyaltyDiscountSetter.IDiscountWithFrom discAdapter =
				TDiscountFactory.createDiscountAdapter(
						IDiscount.DiscountType.RATE, TNumbersFactory.ZERO, 
						ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KONTRAHENTA );

		// Unlike the card path, which passes -1, this session uses the customer's own default
		// price level.
		return new TRad3CustomerSession(
				dummyCard,                     // pusta karta klienta
				discAdapter,                 // rabat równy zero
				locRuleManager,
				dataWaznosciKarty,             // określana wg formatu karty
				klient.getDefaultPriceLevel(), // domyślny poziom cen klienta
				locLog, locDataProv,
				locForbiddenPaymentTypes, locCzyObslugaPoziomuCen, locIsShowCustomerName, locIsManualDiscountOverride, rad3Engine );
	}

	@Override
	public ILoyaltyCustomerSession createCustomerSession(IPinpad.IPinpadVerifyInfo pinpadVerifyInfo, boolean zYczeniemKontynuacji) throws ELoyaltyException {
		// A pinpad-verified card is handled exactly like a read card number, through its PAN.
		return createCustomerSession(pinpadVerifyInfo.getCardPAN(),zYczeniemKontynuacji);
	}

	/**
	 * Zwraca unikatową nazwę aplikacji. 
	 * 
	 * @return unikatowa nazwa logiki obsługi systemu lojalnościowego
	 */
	@Override
	public String getNameUnique()
	{
		return NAME;
	}

	/**
	 * Zwraca tutuł aplikacji. 
	 * 
	 * @return tytuł służący do wyświetlenia użytkownikowi 
	 *         nazwy logiki systemu lojalnościowego.
	 */
	@Override
	public String getNameTitle()
	{
		return "System lojalnościowy M/platform RAD3";
	}

	/**
	 * Zwalnia zasoby wykorzystywane przez obiekt i przygotowuje go
	 * do kasowania przez GC.
	 */
	@Override
	public void dispose()
	{
		// Holds nothing of its own to release beyond what the base class frees.
		super.dispose();
	}

}
