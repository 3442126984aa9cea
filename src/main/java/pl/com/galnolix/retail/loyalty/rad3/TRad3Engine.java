/*
 * Connects a point of sale to a remote loyalty service. It builds a device id (mcuid) from the
 * location id and register number, loads stored credentials from the data directory and hands them
 * to a protocol object that sends each request. Foreground methods run calculate, confirm, cancel,
 * version and registration calls, and each one updates a shared status snapshot and online flag on
 * success or failure. Three background threads started by the constructor resend unsent receipts,
 * send diagnostics and poll server events, all reading the same mcuid, location and protocol
 * fields. Registration pauses the diagnostics and events threads while it replaces those fields
 * and the credentials.
 */
package pl.com.galnolix.retail.loyalty.rad3;

import java.io.File;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.mplatform.TMPLatformMCUID;
import pl.com.galnolix.retail.loyalty.mplatform.IMPlatformServiceListener;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestDiagnostics;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestMcuidCheck;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestReceiptCalculate;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestReceiptCancel;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestReceiptConfirm;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestReceiptsSend;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestRegistration;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3RequestRegistrationConfirm;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseEventsGet;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseMcuidCheck;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseReceiptCalculate;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseRegistration;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseRegistrationConfirm;
import pl.com.galnolix.retail.loyalty.rad3.packets.TRad3ResponseVersion;
import pl.com.galnolix.stela.tools.TTools;

public class TRad3Engine {

	/**
	 * Vendor code placed in both the registration request and the registration confirmation
	 * request.
	 */
	protected final static String API_CONSTANT_VENDOR = "INSFT";
	
	private final long TASK_TIMEOUT_FIRST_SLEEP = 15_000;
	private final long TASK_TIMEOUT_SENDRECEIPTS = 60_000;
	/**
	 * One hour in milliseconds: 60,000 × 60 = 3,600,000, compared against the time since the last
	 * diagnostics send.
	 */
	private final long TASK_TIMEOUT_DIAGNOSTICS = 60_000*60;
	private final long TASK_TIMEOUT_EVENTS = 60_000;
	
	private String mcuid;
	private String location_id;
	private String token;
	private String crypto_key;
	private Integer nrKasy;

	private IEventJournal log;
	private String dataDir;
	private String apiAddress;
	
	
	private TRAD3Authorization authorization;
	private TRad3Protocol protocol;
	private SendReceiptTask sendReceiptRunnable;
	private DiagnosticsTask diagnosticsRunnable;
	private EventsTask eventsRunnable;
	
	/**
	 * Always holds a whole replaced RAD3Status object, so readers on other threads see the
	 * connected flag and error text together, never a mix of old and new.
	 */
	private volatile RAD3Status status;
	private IRad3ServiceData rad3ServiceData;
	private IMPlatformServiceListener serviceConnectionListener;
	/**
	 * Starts as true, so the listener is first notified only when a call fails.
	 */
	private boolean isServiceOnline = true;
	
	/**
	 * Static, so it is shared by every engine instance; this class sets it to true after a
	 * successful automatic registration and never resets it.
	 */
	public static boolean isAutoregistration = false;

	/**
	 * Constructing the engine also starts it: the three background threads are launched before the
	 * constructor returns, each after a 15 s initial sleep.
	 */
	public TRad3Engine(IEventJournal log, String location_id, String dataDir, String apiAddress,
			IRad3ServiceData rad3ServiceData) {
		this.log = log;
		// Ensures the directory ends with a separator, so file names can be appended directly; on
		// Unix "/data/rad3" becomes "/data/rad3/".
		if( !dataDir.endsWith( File.separator ) )
			this.dataDir=dataDir + File.separator;
		else
			this.dataDir=dataDir;
		this.apiAddress = apiAddress;
		this.location_id = location_id;
		this.nrKasy = rad3ServiceData.getNrKasyMPlatformRAD3();
		// The mcuid depends on both the location id and the register number; registration
		// recomputes it whenever the location changes.
		this.mcuid=new TMPLatformMCUID(location_id, nrKasy).getMcuidWithFirstPos();

		
		// Odczyt danych kluczy
		this.token = TRad3Tools.readAuthorizationToken(this.dataDir);
		// Credentials saved by an earlier registration are read back here; if none were saved,
		// isTokenEmpty and isCryptoKeyEmpty report it.
		this.crypto_key = TRad3Tools.readAuthorizationCryptoKey(this.dataDir);
		this.rad3ServiceData = rad3ServiceData;
		
		authorization = new TRAD3Authorization(this.token,crypto_key);
		protocol = new TRad3Protocol(this.log, authorization,apiAddress, rad3ServiceData);

		// Status starts as connected with no error until the first call reports otherwise.
		status = new RAD3Status(true,"");
		
		sendReceiptRunnable = new SendReceiptTask();
		new Thread(sendReceiptRunnable,"TRad3Engine - SendReceiptTask").start();
		
		diagnosticsRunnable = new DiagnosticsTask();
		new Thread(diagnosticsRunnable,"TRad3Engine - DiagnosticsTask").start();
		
		eventsRunnable = new EventsTask();
		new Thread(eventsRunnable,"TRad3Engine - EventsTask").start();
	}

	/**
	 * Only sets the stop flags; each thread ends after its current sleep, which for the receipt
	 * sender can take up to 60 s.
	 */
	public void dispose() {
		if( sendReceiptRunnable != null ) {
			sendReceiptRunnable.stop();
			sendReceiptRunnable = null;
		}
		
		if( diagnosticsRunnable != null ) {
			diagnosticsRunnable.stop();
			diagnosticsRunnable = null;
		}
		
		if( eventsRunnable != null ) {
			eventsRunnable.stop();
			eventsRunnable = null;
		}
	}
	
	public String getAPIAddress() {
		return apiAddress;
	}

	/**
	 * Asks the current authorization object, which registration replaces, so the value follows the
	 * most recently issued token.
	 */
	public int getTokenValidDays() {
		return authorization.getTokenValidDays();
	}

	public String getLocationID() {
		return location_id;
	}

	
	public synchronized RAD3Status getStatus() {
		return status;
	}

	/**
	 * The listener is called only when the value actually changes and a listener is set; the field
	 * is updated in every case.
	 */
	public void setServiceOnline(boolean isServiceOnline) {
		if( this.isServiceOnline != isServiceOnline ) {
			if( serviceConnectionListener != null ) {
				this.isServiceOnline = isServiceOnline;
				serviceConnectionListener.onMPlatformConnectionStatusChanged( isServiceOnline );
			}
		}

		this.isServiceOnline = isServiceOnline;
	}
	
	public boolean isServiceOnline() {
		return isServiceOnline;
	}

	public IMPlatformServiceListener getServiceConnectionListener() {
		return serviceConnectionListener;
	}
	
	public void setServiceConnectionListener( IMPlatformServiceListener serviceConnectionListener ) {
		this.serviceConnectionListener = serviceConnectionListener;
	}

	
	/**
	 * Registers under the given location id and reports the result through the online flag; an
	 * empty or null id keeps the current location.
	 */
	public TRad3ResponseRegistrationConfirm processRegistration( String locatorId ) throws ERAD3Exception {
		try {
			TRad3ResponseRegistrationConfirm response = processRegistration(locatorId, false, false);
			setServiceOnline(true);

			return response;

		} catch (ERAD3Exception e) {
			setServiceOnline(false);
			throw e;
		}
	}

	/**
	 * Updates the protocol as well, so later requests and getAPIAddress use the same address.
	 */
	public void setApiAddress(String apiAddress) {
		this.apiAddress = apiAddress;
		this.protocol.setApiAddress(apiAddress);
	}
	
	/**
	 * Passing "" keeps the current location, and the update flag asks the protocol to renew the
	 * existing registration.
	 */
	public TRad3ResponseRegistrationConfirm processRegistrationRenewal() throws ERAD3Exception {
		return processRegistration("", false, true);
	}

	/**
	 * Lets the service look up the location for this mcuid instead of taking one from the caller.
	 */
	public TRad3ResponseRegistrationConfirm processRegistrationAuto() throws ERAD3Exception {
		return processRegistration("", true, false);
	}
	
	/**
	 * Each failure becomes an ERAD3Exception with a prefix that tells a communication error, a
	 * service error and any other error apart; only the message text is carried over.
	 */
	public TRad3ResponseReceiptCalculate processReceiptCalculate( TRad3RequestReceiptCalculate request) throws ERAD3Exception {

		try {
			TRad3ResponseReceiptCalculate response = protocol.processReceiptCalculate( request );
			setStatusOK();
			setServiceOnline(true);
			return response;
		} catch( ERAD3ExceptionCommunication e ) {
			setServiceOnline(false);
			setStatusError("Obsługa przeliczania paragonu [" + e.getLocalizedMessage() + "]");
			throw new ERAD3Exception( "Błąd komunikacji: " + e.getMessage() );
		} catch( ERAD3ExceptionProtocol e ) {
			setServiceOnline(false);
			setStatusError("Obsługa przeliczania paragonu [" + e.getLocalizedMessage() + "]");
			throw new ERAD3Exception( "Błąd zwrócony przez serwis: " + e.getMessage() );
		} catch (Throwable e) {
			setServiceOnline(false);
			setStatusError("Obsługa przeliczania paragonu [" + e.getLocalizedMessage() + "]");
			throw new ERAD3Exception( "Błąd: " + e.getMessage() );
		}
	}

	
	/**
	 * Same status and error handling as processReceiptCalculate, but sent through the protocol's
	 * second calculate call.
	 */
	public TRad3ResponseReceiptCalculate processReceiptCalculate2( TRad3RequestReceiptCalculate request) throws ERAD3Exception {

		try {
			TRad3ResponseReceiptCalculate response = protocol.processReceiptCalculate2( request );
			setStatusOK();
			setServiceOnline(true);
			return response;
		} catch( ERAD3ExceptionCommunication e ) {
			setServiceOnline(false);
			setStatusError("Obsługa przeliczania paragonu [" + e.getLocalizedMessage() + "]");
			throw new ERAD3Exception( "Błąd komunikacji: " + e.getMessage() );
		} catch( ERAD3ExceptionProtocol e ) {
			setServiceOnline(false);
			setStatusError("Obsługa przeliczania paragonu [" + e.getLocalizedMessage() + "]");
			throw new ERAD3Exception( "Błąd zwrócony przez serwis: " + e.getMessage() );
		} catch (Throwable e) {
			setServiceOnline(false);
			setStatusError("Obsługa przeliczania paragonu [" + e.getLocalizedMessage() + "]");
			throw new ERAD3Exception( "Błąd: " + e.getMessage() );
		}
	}
	
	
	/**
	 * Unlike the calculate calls, the original exception is rethrown unchanged after it is logged
	 * and recorded in the status.
	 */
	public void processReceiptConfirm( TRad3RequestReceiptConfirm request ) throws Exception {
		try {
			// The current fiscalization state is written into the receipt as the text "true" or
			// "false" just before sending.
			request.getReceipt().setFiscalization( rad3ServiceData.getFiscalizationStatus()?"true":"false" );
			protocol.processReceiptConfirm( request );
			setServiceOnline(true);
			setStatusOK();
		} catch (Exception e) {
			setServiceOnline(false);
			log.logEvent(Level.WARNING, "Błąd podczas potwierdzania paragonu", e );
			setStatusError("Obsługa potwierdzania paragonu [" + e.getLocalizedMessage() + "]");

			throw e;
		}
	}

	/**
	 * Returns at once; the cancel runs on its own thread, so the caller never sees a failure,
	 * which is only logged and written to the status.
	 */
	public void processReceiptCancel( int onlineRequestId ) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					TRad3RequestReceiptCancel request = new TRad3RequestReceiptCancel();
					request.setRadId(mcuid);
					request.setOnlineRequestId(onlineRequestId);

					protocol.processReceiptCancel(request);
					setServiceOnline(true);
					setStatusOK();
				} catch (Exception e) {
					setServiceOnline(false);
					log.logEvent(Level.WARNING, "Błąd podczas anulowania paragonu: " + onlineRequestId, e);
					setStatusError("Obsługa anulowania paragonu [" + e.getLocalizedMessage() + "]");
				}
			}
		}).start();
	}
	
	
	/**
	 * Sends a test receipt calculation built for the current mcuid and ignores the response;
	 * success returns true, failure throws.
	 */
	public boolean processTestCommunication() throws ERAD3Exception {

		try {
			TRad3RequestReceiptCalculate request = TRad3Tools.getReceiptTest(mcuid);
			 protocol.processReceiptCalculate(request) ;

			setStatusOK();
			setServiceOnline(true);

			return true;

		} catch( ERAD3ExceptionCommunication e ) {
			setServiceOnline(false);
			setStatusError("Obsługa testu komunikacji [" + e.getLocalizedMessage() + "]");
			throw new ERAD3Exception( "Błąd komunikacji: " + e.getMessage() );
		} catch( ERAD3ExceptionProtocol e ) {
			setServiceOnline(false);
			setStatusError("Obsługa testu komunikacji [" + e.getLocalizedMessage() + "]");
			throw new ERAD3Exception( "Błąd zwrócony przez serwis: " + e.getMessage() );
		} catch (Throwable e) {
			setServiceOnline(false);
			setStatusError("Obsługa testu komunikacji [" + e.getLocalizedMessage() + "]");
			throw new ERAD3Exception( "Błąd: " + e.getMessage() );
		}

	}

	public TRad3ResponseVersion processVersion() throws ERAD3Exception {
		try {
			TRad3ResponseVersion response = protocol.processVersion( );

			setStatusOK();
			setServiceOnline(true);
			return response;

			
 		} catch( ERAD3ExceptionCommunication e ) {
			setServiceOnline(false);
			setStatusError("Obsługa odczytu wersji [" + e.getLocalizedMessage() + "]");
			throw new ERAD3Exception( "Błąd komunikacji: " + e.getMessage() );
		} catch( ERAD3ExceptionProtocol e ) {
			setServiceOnline(false);
			setStatusError("Obsługa odczytu wersji [" + e.getLocalizedMessage() + "]");
			throw new ERAD3Exception( "Błąd zwrócony przez serwis: " + e.getMessage() );
		} catch (Throwable e) {
			setServiceOnline(false);
			setStatusError("Obsługa odczytu wersji [" + e.getLocalizedMessage() + "]");
			throw new ERAD3Exception( "Błąd: " + e.getMessage() );
		}
	}

	/////////////////////////////////////////
	////
	//// Prywatne
	////
	/////////////////////////////////////////
	private synchronized void setStatusOK() {
		// The status is replaced, not changed in place, so a snapshot already returned by
		// getStatus stays as it was.
		this.status = new RAD3Status(true,"");
	}
	private synchronized void setStatusError(String lastError) {
		this.status = new RAD3Status(false,lastError);
	}
	
	/**
	 * Runs the full registration sequence: optional mcuid check, registration, saving the new
	 * credentials, confirmation and a best-effort diagnostics send.
	 */
	private TRad3ResponseRegistrationConfirm processRegistration( String locationId, boolean autoRegister, boolean update ) throws ERAD3Exception {
		try {

			// Stops new diagnostics and events rounds while mcuid, location and credentials are
			// being replaced; a round already in progress is not waited for.
			diagnosticsRunnable.pause();
			eventsRunnable.pause();
			
			String use_location_id;
			
			// Null or empty falls back to the current location; for example, renewal and automatic
			// registration pass "" and so start from the stored location id.
			if( locationId==null || locationId.length()==0 ) 
				use_location_id = this.location_id;
			else
				use_location_id = locationId;

			// The mcuid and location fields are changed before any network call, so they keep the
			// new values even if registration later fails.
			mcuid=new TMPLatformMCUID(use_location_id, nrKasy).getMcuidWithFirstPos();
			location_id = use_location_id;
			
			// In automatic mode the location comes from the service's answer to an mcuid check and
			// overrides the one chosen above.
			if( autoRegister ) {
				TRad3RequestMcuidCheck request_mcuidcheck = new TRad3RequestMcuidCheck();
				request_mcuidcheck.setMcuid(mcuid);
				TRad3ResponseMcuidCheck response_mcuidcheck =
								protocol.processMcuidCheck(request_mcuidcheck);
				// If the check returns this fixed location id, registration stops with an
				// exception before any registration request is sent.
				if( "99999999".equals(response_mcuidcheck.getLocationId()) ) {
					throw new ERAD3Exception( "Brak kasy w Systemie Centralnym" );
				}
				location_id = response_mcuidcheck.getLocationId();
				use_location_id = location_id;
			}

			TRad3RequestRegistration requestReg = new TRad3RequestRegistration();
			requestReg.setMpuid( mcuid );
			requestReg.setLocationId( use_location_id );
			requestReg.setMpVendorCode(API_CONSTANT_VENDOR);
			
			// The response supplies the new token and crypto key; everything after this depends on
			// them.
			TRad3ResponseRegistration response = protocol.processRegistration( update, requestReg );
			
			this.token =response.getToken();
			this.crypto_key = response.getCryptoKey();
			
			// Credentials are saved to disk before confirmation, so the next start reads them even
			// if the confirmation fails.
			TRad3Tools.saveAuthorization(dataDir, this.token, this.crypto_key);
			
			// The protocol gets the new authorization before confirmation, so the confirm request
			// and all later calls use the new credentials.
			authorization = new TRAD3Authorization(this.token, this.crypto_key);
			protocol.setAuthorization(authorization);
			
			// Only automatic registration stores the looked-up location id with the service data.
			if( autoRegister ) {
				rad3ServiceData.storeLocationId(use_location_id);
				isAutoregistration = true;
			}
			
			TRad3RequestRegistrationConfirm requestConf = new TRad3RequestRegistrationConfirm();
			requestConf.setMpuid(mcuid);
			requestConf.setLocationId(use_location_id);
			requestConf.setMpVendorCode(API_CONSTANT_VENDOR);
			TRad3ResponseRegistrationConfirm confirmResponse = 
					
			protocol.processRegistrationConfirm( requestConf );
			
			// Any diagnostics failure here is ignored, so it never fails a registration that was
			// already confirmed.
			try {
				TRad3RequestDiagnostics diagRequest = 
						TRad3Tools.getDiagnostic(use_location_id, mcuid, rad3ServiceData);
				protocol.processDiagnostics(diagRequest);
			} catch (Exception e) {
			}

			setStatusOK();
			return confirmResponse;

		} catch( ERAD3ExceptionCommunication e ) {
			setStatusError("Obsługa rejestracji [" + e.getLocalizedMessage() + "]");
			throw new ERAD3Exception( "Błąd komunikacji: " + e.getMessage() );
		} catch( ERAD3ExceptionProtocol e ) {
			setStatusError("Obsługa rejestracji [" + e.getLocalizedMessage() + "]");
			throw new ERAD3Exception( "Błąd zwrócony przez serwis: " + e.getMessage() );
		} catch (Throwable e) {
			setStatusError("Obsługa rejestracji [" + e.getLocalizedMessage() + "]");
			throw new ERAD3Exception( "Błąd: " + e.getMessage() );
		} finally {
			// Runs on success and on failure, so the background threads never stay paused after a
			// registration attempt.
			diagnosticsRunnable.resume();
			eventsRunnable.resume();
		}
	}
	public boolean isTokenEmpty() {
		return token==null || token.length()==0;
	}

	public boolean isCryptoKeyEmpty() {
		return crypto_key==null || crypto_key.length()==0;
	}

	/**
	 * Read-only snapshot of the last call's outcome; lastError is empty when connected.
	 */
	public class RAD3Status {
		private boolean isConnected;
		/**
		 * Komunikat ostatniego błędu
		 */
		private String lastError;
		
		RAD3Status(boolean isConnected, String lastError) {
			this.isConnected = isConnected;
			this.lastError = lastError;
		}
		public boolean isConnected() {
			return isConnected;
		}
		public String getLastError() {
			return lastError;
		}
	}

	/**
	 * Wątek do wysyłania paragonów w tle.
	 */
	class SendReceiptTask implements Runnable {
		/**
		 * Checked only between attempts and sleeps, so stopping takes effect after the current
		 * sleep ends.
		 */
		private volatile boolean execute = true;
		
		public void stop() {
			execute = false;
		}

		@Override
		public void run() {
			// Delays the first pass by 15 s after the engine is built.
			TTools.sleep(15000);
			
			while(execute) {
				// Fetches the list of receipts not yet sent on every pass, so receipts added
				// between passes are picked up on the next one.
				for(TRad3RequestReceiptsSend receipt: TRad3PrepareReceiptData.getNotSendedReceipt(rad3ServiceData)) {
					if( receipt != null ) {
						while( execute ) {
							try {
								protocol.processReceiptsSend(receipt);
								setServiceOnline(true);
								break;
							} catch( Exception e ) {
								setServiceOnline(false);
								log.logEvent(Level.WARNING, "Błąd podczas wysyłania zaległego paragonu", e );
								setStatusError("Obsługa wysyłki zaległych paragonów [" + e.getLocalizedMessage() + "]");
								// A service error on one receipt moves on to the next receipt,
								// while other errors retry the same receipt every 60 s until it is
								// sent or the task stops.
								if( e instanceof ERAD3ExceptionProtocol ) {
									break;
								}
								TTools.sleep( 60000 );
							}
						}
					}
					// A 100 ms gap between receipts in one pass.
					TTools.sleep( 100 );
				}
				// 60 s between passes, even when nothing was sent.
				TTools.sleep( 60000 );
			}
		}
	}

	/**
	 * Sends diagnostics at most once an hour; registration can pause it.
	 */
	class DiagnosticsTask implements Runnable {
		private volatile boolean execute = true;
		private volatile boolean pause = false;
		/**
		 * Starts at 0, so the first check after the initial 15 s sleep always finds the interval
		 * passed and sends at once.
		 */
		private volatile long lastTaskTimeTicks;

		public void stop() {
			execute = false;
		}
		
		public void pause() {
			pause = true;
		}
		
		public void resume() {
			pause = false;
		}

		
		@Override
		public void run() {
			TTools.sleep(15000);
			
			while(execute) {

				// Checked every 100 ms; while paused, nothing is sent and the timer is not reset.
				if( !pause && ( System.currentTimeMillis() - lastTaskTimeTicks > TASK_TIMEOUT_DIAGNOSTICS ) ) {
					try {
						protocol.processDiagnostics( TRad3Tools.getDiagnostic(location_id, mcuid, rad3ServiceData) );
						setStatusOK();
						setServiceOnline(true);
					} catch( Exception e ) {
						setServiceOnline(false);
						log.logEvent(Level.WARNING, "Błąd podczas wysyłania diagnostyki", e );
						setStatusError("Obsługa diagnostyki [" + e.getLocalizedMessage() + "]");
					}
					// Updated after success and after failure, so a failed send also waits a full
					// hour before the next try.
					lastTaskTimeTicks = System.currentTimeMillis();						
	
				}

				TTools.sleep( 100 );
			}
		}
	}
	
	/**
	 * Polls the service for events every 60 s; registration can pause it.
	 */
	class EventsTask implements Runnable {
		private volatile boolean execute = true;
		private volatile boolean pause = false;
		private volatile long lastTaskTimeTicks;

		public void stop() {
			execute = false;
		}
		
		public void pause() {
			pause = true;
		}
		
		public void resume() {
			pause = false;
		}

		
		@Override
		public void run() {
			TTools.sleep(15000);
			
			while(execute) {

				// As in the diagnostics task, the timer starts at 0, so the first poll happens
				// right after the initial sleep.
				if( !pause && ( System.currentTimeMillis() - lastTaskTimeTicks > TASK_TIMEOUT_EVENTS ) ) {
					try {
						TRad3ResponseEventsGet eventsGet;
						
						eventsGet = protocol.processEventsGet( TRad3Tools.getEventsGet(mcuid) );
						
						// A null or empty event list skips both follow-up calls; otherwise events
						// are confirmed first and then their results are sent.
						if( eventsGet.getEvents()!= null && eventsGet.getEvents().size()>0 ) {
							protocol.processEventsConfirm( TRad3Tools.getEventsConfirm(eventsGet.getEvents()) );
							protocol.processEventsResult( 
									TRad3Tools.getEventsResult(mcuid, eventsGet.getEvents(), rad3ServiceData) );
						}
						
						setServiceOnline(true);
						setStatusOK();
					} catch( Exception e ) {
						setServiceOnline(false);
						log.logEvent(Level.WARNING, "Błąd podczas obsługi eventów", e );
						setStatusError("Obsługa eventów [" + e.getLocalizedMessage() + "]");
					}
					// Set after success or failure, so the next poll is always at least 60 s
					// later.
					lastTaskTimeTicks = System.currentTimeMillis();						
	
				}

				TTools.sleep( 100 );
			}
		}
	}
	
	/**
	 * Passes straight to the service data; the engine keeps none of these values.
	 */
	public void storeOnlineRequestIdRad3(Integer onlineRequestId, Integer receiptId, String radId) {
		rad3ServiceData.storeOnlineRequestIdRad3(onlineRequestId, receiptId, radId);
	}

	/**
	 * Passes straight to the service data, which keeps track of which receipts the background
	 * sender still sees as unsent.
	 */
	public void markReceiptIsSendedToRAD3(Integer receiptId, Integer onlineRequestId) {
		rad3ServiceData.markReceiptIsSendedToRAD3(receiptId, onlineRequestId);
	}

}
