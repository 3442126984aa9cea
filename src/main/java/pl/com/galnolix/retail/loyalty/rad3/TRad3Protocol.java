package pl.com.galnolix.retail.loyalty.rad3;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.rad3.TRad3Communication.RAD3RequestMethod;
import pl.com.galnolix.retail.loyalty.rad3.TRad3Communication.TRAD3Response;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestDiagnostics;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestEventsConfirm;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestEventsGet;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestEventsResult;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestMcuidCheck;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestReceiptCalculate;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestReceiptCancel;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestReceiptConfirm;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestReceiptsSend;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestRegistration;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestRegistrationConfirm;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseDiagnostics;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseEventsConfirm;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseEventsGet;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseEventsResult;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseMcuidCheck;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseReceiptCalculate;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseReceiptCancel;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseReceiptConfirm;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseReceiptsSend;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseRegistration;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseRegistrationConfirm;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseVersion;

/**
 * Maps each RAD3 operation to a fixed path and HTTP method. Every call sends the request packet's
 * JSON through TRad3Communication and wraps the reply JSON in the matching response packet.
 */
public class TRad3Protocol
{
	/**
	 * Dziennik zdarzeń
	 * 
	 */
	private IEventJournal log;
	
	/**
	 * Połączenie RAD3
	 * 
	 */
	private TRad3Communication communication;
	
	/**
	 * Adres systemu RAD3
	 * 
	 */
	private String apiAddress;
	
	/**
	 * Interface źródla danych
	 * 
	 */
	private IRad3ServiceData rad3ServiceData;
	
	/** API Rejestracji identyfikator
	 */
	private final String API_AUTH_REGISTRATION="/v2/auth/registration";

	/** API Potwierdzenie rejestracji identyfikator
	 */
	private final String API_AUTH_CONFIRM="/v2/auth/confirm";

	/** API Sprawdzanie identyfikatora procesora
	 */
	private final String API_AUTH_MCUIDCHECK="/v2/auth/mcuidcheck";

	/** API Obliczenie promocji dla paragonu
	 */
	private final String API_PROMO_CALCULATE="/v2/pos/online/promo/calculate";

	/** API Obliczenie promocji dla paragonu - wersja 2
	 */
	private final String API_PROMO_CALCULATE2="/v2/pos/online/promo/calculate2";

	/** API Potwierdzenie obliczenia promocji dla paragonu
	 */
	private final String API_PROMO_CONFIRM="/v2/pos/online/promo/confirm";
	
	/** API Wycofanie promocji
	 */
	private final String API_PROMO_CANCEL= "/v2/pos/online/promo/cancel";

	/** API Wysyłka paragonu
	 */
	private final String API_RECEIPTS_SENDRECEIPT= "/v2/pos/online/receipts/send_receipt";

	/** API Pobranie wersji API
	 */
	private final String API_MP_VERSION= "/v2/mp/version";
	
	/** API Diagnostyka kasy
	 */
	private final String API_MP_DIAGNOSTIC= "/v2/mp/diagnostics";
	
	/** API Pobieranie zdarzeń
	 */
	private final String API_DEVICES_GETEVENTS= "/v2/devices/get_events";
	
	/** API Potwierdzenie przyjęcia zdarzenia
	 */
	private final String API_DEVICES_CONFIRMEVENTS= "/v2/devices/confirm_events";
	
	/** API Przekazanie wyniku realizacji zdarzenia
	 */
	private final String API_DEVICES_RESULTEVENTS= "/v2/devices/result_events";
	
	/**
	 * Konstruuj producenta komunikacji z systemem RAD3
	 * 
	 * @param log
	 * @param authorization
	 * @param apiAddress 
	 * @param rad3ServiceData
	 */
	public TRad3Protocol( 
			IEventJournal log, 
			TRAD3Authorization authorization, 
			String apiAddress, 
			IRad3ServiceData rad3ServiceData )
	{
		super();
		
		this.log = log;
	
		communication = new TRad3Communication( log, authorization, apiAddress );
		
		// The address is kept here as well as inside the communication object because
		// setAuthorization needs it to build a new one.
		this.apiAddress = apiAddress;
		
		// This must not be null when processReceiptsSend is used. It is called after the receipt
		// has already gone to RAD3, so a failure here comes after the send.
		this.rad3ServiceData = rad3ServiceData;
	}
	
	/**
	 * Ustaw autoryzację wykorzystywaną przez komunikację z RAD3
	 * 
	 * @param authorization
	 */
	public void setAuthorization( TRAD3Authorization authorization ) 
	{
		// This builds a new communication object instead of changing the old one, and it takes the
		// address from the stored field. That field must therefore always hold the current
		// address, or this call would quietly fall back to an older one.
		communication = new TRad3Communication( log, authorization, apiAddress );
	}
	
	/**
	 * Ustaw adres API wykorzystywane przez komunikację z RAD3
	 * 
	 * @param apiAddress
	 */
	public void setApiAddress( String apiAddress ) 
	{
		// The field is updated before the live connection so that both hold the same address. A
		// later setAuthorization rebuilds the connection from this field and would otherwise lose
		// the change.
		this.apiAddress=apiAddress;
		communication.setApiAddress( apiAddress );
	}
	
	/**
	 * Podaj adres API wykorzystywane przez komunikację z RAD3
	 * 
	 * @return apiAddress
	 */
	public String getApiAddress() 
	{
		// This returns the stored copy. It matches the address in use only while changes go
		// through setApiAddress.
		return apiAddress;
	}
	
	/**
	 * Żądanie rejestracji identyfikatora
	 * 
	 * @param patch
	 * @param registration
	 * @throws ERAD3ExceptionCommunication
	 * @throws ERAD3ExceptionProtocol
	 * @throws JSONException
	 */
	public TRad3ResponseRegistration processRegistration( boolean patch, TRad3RequestRegistration registration ) 
			throws ERAD3ExceptionCommunication, ERAD3ExceptionProtocol, JSONException
	{
		TRad3ResponseRegistration result;

		try 
		{
			// A null request packet throws a NullPointerException from getJSON before anything is
			// sent. The same holds for every method that takes a packet.
			TRAD3Response response;
			// The single flag picks both the method and the last argument of sendAndReceive. PATCH
			// passes true, and POST passes false as the mcuidcheck and version calls do. The other
			// POST calls pass true, so the two values are not linked elsewhere.
			RAD3RequestMethod rad3RequestMethod;
			boolean usePatch;

			// Podejmij decyzję, która metoda ma być obsługiwana, POST czy PATCH
			if(patch){
				rad3RequestMethod = RAD3RequestMethod.PATCH;
				usePatch=true;
			}else{
				rad3RequestMethod = RAD3RequestMethod.POST;
				usePatch=false;
			}
			
			// Wykonaj żądanie identyfikatora
			response = communication.sendAndReceive( 
					rad3RequestMethod,
					API_AUTH_REGISTRATION,
					registration.getJSON(), 
					usePatch );

			// The response packet is built from the reply JSON. Any parsing exception reaches the
			// caller through the rethrow below.
			result = new TRad3ResponseRegistration( response.getJSON() );
		}
		catch( Exception ex ) 
		{
			// The exception is rethrown unchanged. Java's precise rethrow keeps the checked
			// exceptions to those declared by the method, so this catch does not widen the throws
			// clause. The other methods follow the same pattern.
			throw ex;
		}

		return result;
	}
	
	/**
	 * Żądanie potwierdzenia otrzymania rejestracji identyfikatora
	 * 
	 * @param registrationConfirm
	 * @throws ERAD3ExceptionCommunication
	 * @throws ERAD3ExceptionProtocol
	 * @throws JSONException
	 */
	public TRad3ResponseRegistrationConfirm processRegistrationConfirm(
			TRad3RequestRegistrationConfirm registrationConfirm ) 
			throws ERAD3ExceptionCommunication, ERAD3ExceptionProtocol, JSONException
	{
		TRad3ResponseRegistrationConfirm result = null;

		try 
		{
			// Confirming a registration always uses PATCH with true, whatever method the
			// registration itself used.
			TRAD3Response response;

			// Wykonaj żądanie potwierdzenia rejestracji
			response = communication.sendAndReceive(
					RAD3RequestMethod.PATCH, 
					API_AUTH_CONFIRM, 
					registrationConfirm.getJSON(), 
					true );

			result = new TRad3ResponseRegistrationConfirm( response.getJSON() );
		}
		catch( Exception ex ) 
		{
			throw ex;
		}

		return result;
	}

	/**
	 * Żądanie sprawdzenie identyfikatora
	 * 
	 * @param mcuidCheck
	 * @throws ERAD3ExceptionCommunication
	 * @throws ERAD3ExceptionProtocol
	 * @throws JSONException
	 */
	public TRad3ResponseMcuidCheck processMcuidCheck(
			TRad3RequestMcuidCheck mcuidCheck )
			throws ERAD3ExceptionCommunication, ERAD3ExceptionProtocol, JSONException
	{
		TRad3ResponseMcuidCheck result = null;

		try 
		{

			TRAD3Response response;
			
			// wykonaj żądanie sprawdzenia identyfikatora
			response = communication.sendAndReceive( 
					RAD3RequestMethod.POST, 
					API_AUTH_MCUIDCHECK, 
					mcuidCheck.getJSON(), 
					false );

			result = new TRad3ResponseMcuidCheck( response.getJSON() );
		}
		catch( Exception ex ) 
		{
			throw ex;
		}

		return result;	
	}
	
	/**
	 * Żądanie obliczenia promocji dla paragonu
	 * 
	 * @param requestReceiptCalculate
	 * @throws ERAD3ExceptionCommunication
	 * @throws ERAD3ExceptionProtocol
	 * @throws JSONException
	 */
	public TRad3ResponseReceiptCalculate processReceiptCalculate(
			TRad3RequestReceiptCalculate requestReceiptCalculate )
					throws ERAD3ExceptionCommunication, ERAD3ExceptionProtocol, JSONException
			{
		TRad3ResponseReceiptCalculate result = null;

		try 
		{

			TRAD3Response response;

			// wykonaj żądanie obliczenia
			response = communication.sendAndReceive( 
					RAD3RequestMethod.POST, 
					API_PROMO_CALCULATE, 
					requestReceiptCalculate.getJSON(), 
					true );

			result = new TRad3ResponseReceiptCalculate( response.getJSON() );
		}
		catch( Exception ex ) 
		{
			throw ex;
		}

		return result;	
			}
	
	/**
	 * Żądanie nowszego przliczenia promocji dla paragonu
	 * 
	 * @param requestReceiptCalculate
	 * @throws ERAD3ExceptionCommunication
	 * @throws ERAD3ExceptionProtocol
	 * @throws JSONException
	 */
	public TRad3ResponseReceiptCalculate processReceiptCalculate2(
			TRad3RequestReceiptCalculate requestReceiptCalculate )
					throws ERAD3ExceptionCommunication, ERAD3ExceptionProtocol, JSONException
			{
		// This takes the same request and response packet types as processReceiptCalculate. Only
		// the endpoint path is different.
		TRad3ResponseReceiptCalculate result = null;

		try 
		{

			TRAD3Response response;

			// wykonaj żądanie obliczenia
			response = communication.sendAndReceive( 
					RAD3RequestMethod.POST, 
					API_PROMO_CALCULATE2, 
					requestReceiptCalculate.getJSON(), 
					true );

			result = new TRad3ResponseReceiptCalculate( response.getJSON() );
		}
		catch( Exception ex ) 
		{
			throw ex;
		}

		return result;	
			}
	
	/**
	 * Żądanie pzotwierdzenia promocji dla paragonu
	 * 
	 * @param requestReceiptConfirm
	 * @throws Exception
	 */
	public TRad3ResponseReceiptConfirm processReceiptConfirm(
			TRad3RequestReceiptConfirm requestReceiptConfirm )
					throws Exception
			{
		// This one declares throws Exception instead of the three specific types. Callers must
		// therefore handle any checked exception.
		TRad3ResponseReceiptConfirm result = null;

		try 
		{

			TRAD3Response response;

			// wykonaj żądanie potwierdzenia
			response = communication.sendAndReceive( 
					RAD3RequestMethod.POST, 
					API_PROMO_CONFIRM, 
					requestReceiptConfirm.getJSON(), 
					true );

			result = new TRad3ResponseReceiptConfirm( response.getJSON() );
		}
		catch( Exception ex ) 
		{
			throw ex;
		}

		return result;	
			}
	
	/**
	 * Żądanie wycofania promocji dla paragonu
	 * 
	 * @param requestReceiptCancel
	 * @throws ERAD3ExceptionCommunication
	 * @throws ERAD3ExceptionProtocol
	 * @throws JSONException
	 */
	public TRad3ResponseReceiptCancel processReceiptCancel(
			TRad3RequestReceiptCancel requestReceiptCancel )
					throws ERAD3ExceptionCommunication, ERAD3ExceptionProtocol, JSONException
			{
		TRad3ResponseReceiptCancel result = null;

		try 
		{

			TRAD3Response response;

			// wykonaj żądanie wycofania
			response = communication.sendAndReceive( 
					RAD3RequestMethod.POST, 
					API_PROMO_CANCEL, 
					requestReceiptCancel.getJSON(), 
					true );

			result = new TRad3ResponseReceiptCancel( response.getJSON() );
		}
		catch( Exception ex ) 
		{
			throw ex;
		}

		return result;	
			}
	
	/**
	 * Żądanie wysłania paragonu
	 * 
	 * @param requestReceiptsSend
	 * @throws ERAD3ExceptionCommunication
	 * @throws ERAD3ExceptionProtocol
	 * @throws JSONException
	 */
	public TRad3ResponseReceiptsSend processReceiptsSend(
			TRad3RequestReceiptsSend requestReceiptsSend )
					throws ERAD3ExceptionCommunication, ERAD3ExceptionProtocol, JSONException
			{
		TRad3ResponseReceiptsSend result = null;

		try 
		{

			TRAD3Response response;

			// wykonaj żądanie wysłania paragonu
			response = communication.sendAndReceive( 
					RAD3RequestMethod.POST, 
					API_RECEIPTS_SENDRECEIPT, 
					requestReceiptsSend.getJSON(), 
					true );

			// The receipt is marked as sent only after the request succeeded and its reply was
			// turned into a response object. If either step throws, the mark is skipped and the
			// receipt stays unsent in the data source.
			result = new TRad3ResponseReceiptsSend( response.getJSON() );
			
			// Oznacz paragon, jako przesłany
			rad3ServiceData.markReceiptIsSendedToRAD3( 
					requestReceiptsSend.getPosId(),
					requestReceiptsSend.getReceiptId() );
		}
		catch( Exception ex ) 
		{
			throw ex;
		}

		return result;	
			}
	
	/**
	 * Żądanie pobrania wersji API
	 * 
	 * @throws ERAD3ExceptionCommunication
	 * @throws ERAD3ExceptionProtocol
	 * @throws JSONException
	 */
	public TRad3ResponseVersion processVersion()
					throws ERAD3ExceptionCommunication, ERAD3ExceptionProtocol, JSONException
			{
		TRad3ResponseVersion result = null;

		try 
		{

			// The version call has no request packet. An empty JSON object is posted as the body.
			TRAD3Response response;

			// wykonaj żądanie pobrania wersji
			response = communication.sendAndReceive( 
					RAD3RequestMethod.POST, 
					API_MP_VERSION, 
					new JSONObject(), 
					false );

			result = new TRad3ResponseVersion( response.getJSON() );
		}
		catch( Exception ex ) 
		{
			throw ex;
		}

		return result;	
			}
	
	/**
	 * Żądanie przesłania diagnostyki
	 * 
	 * @param requestDiagnostics
	 * @throws ERAD3ExceptionCommunication
	 * @throws ERAD3ExceptionProtocol
	 * @throws JSONException
	 */
	public TRad3ResponseDiagnostics processDiagnostics(
			TRad3RequestDiagnostics requestDiagnostics )
					throws ERAD3ExceptionCommunication, ERAD3ExceptionProtocol, JSONException
			{
		TRad3ResponseDiagnostics result = null;

		try 
		{

			TRAD3Response response;

			// wykonaj żądanie przesłania diagnostyki
			response = communication.sendAndReceive( 
					RAD3RequestMethod.POST, 
					API_MP_DIAGNOSTIC, 
					requestDiagnostics.getJSON(), 
					true );

			result = new TRad3ResponseDiagnostics( response.getJSON() );
		}
		catch( Exception ex ) 
		{
			throw ex;
		}

		return result;	
			}
	
	/**
	 * Żądanie pobrania zdarzeń
	 * 
	 * @param eventsGet
	 * @throws ERAD3ExceptionCommunication
	 * @throws ERAD3ExceptionProtocol
	 * @throws JSONException
	 */
	public TRad3ResponseEventsGet processEventsGet( TRad3RequestEventsGet eventsGet ) 
		throws ERAD3ExceptionCommunication, ERAD3ExceptionProtocol, JSONException
	{
		TRad3ResponseEventsGet result = null;

		try 
		{
			TRAD3Response response;
			
			// wykonaj żądanie pobrania zdarzeń
			response = communication.sendAndReceive( 
					RAD3RequestMethod.POST, 
					API_DEVICES_GETEVENTS, 
					eventsGet.getJSON(), 
					true );

			result = new TRad3ResponseEventsGet( response.getJSON() );
		}
		catch( Exception ex ) 
		{
			throw ex;
		}

		return result;
	}
	
	/**
	 * Żądanie potwierdzenia przyjęcia zdazenia
	 * 
	 * @param eventsConfirm
	 * @throws ERAD3ExceptionCommunication
	 * @throws ERAD3ExceptionProtocol
	 * @throws JSONException
	 */
	public TRad3ResponseEventsConfirm processEventsConfirm( TRad3RequestEventsConfirm eventsConfirm ) 
		throws ERAD3ExceptionCommunication, ERAD3ExceptionProtocol, JSONException
	{
		TRad3ResponseEventsConfirm result = null;

		try 
		{
			TRAD3Response response;
			
			// wykonaj żądanie potwierdzenia przyjęcia zdazenia
			response = communication.sendAndReceive( 
					RAD3RequestMethod.POST, 
					API_DEVICES_CONFIRMEVENTS, 
					eventsConfirm.getJSON(), 
					true );

			result = new TRad3ResponseEventsConfirm( response.getJSON() );
		}
		catch( Exception ex ) 
		{
			throw ex;
		}

		return result;
	}
	
	/**
	 * Żądanie przekazania wyniku zdazenia
	 * 
	 * @param eventsResult
	 * @throws ERAD3ExceptionCommunication
	 * @throws ERAD3ExceptionProtocol
	 * @throws JSONException
	 */
	public TRad3ResponseEventsResult processEventsResult( TRad3RequestEventsResult eventsResult ) 
		throws ERAD3ExceptionCommunication, ERAD3ExceptionProtocol, JSONException
	{
		TRad3ResponseEventsResult result = null;

		try 
		{
			TRAD3Response response;
			
			// wykonaj żądanie przekazania wyniku zdazenia
			response = communication.sendAndReceive( 
					RAD3RequestMethod.POST, 
					API_DEVICES_RESULTEVENTS, 
					eventsResult.getJSON(), 
					true );

			result = new TRad3ResponseEventsResult( response.getJSON() );
		}
		catch( Exception ex ) 
		{
			throw ex;
		}

		return result;
	}
}
