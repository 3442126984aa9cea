/*
 * Card payment service backed by a SIX terminal. Its constructor reads the connection, currency
 * and print-mode settings from the configuration section once and creates the TSIXPaymentEngine,
 * which every transaction from createTransaction reaches through this object's fields. dispose
 * releases the engine's terminal connection.
 */
package pl.com.galnolix.cardpayment.sixpayment;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.PRINT_MODE;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

class TSIXPaymentService implements ICardPaymentService {

	final ISIngleSectionConfigParams configParams;
	final ICardPaymentPrinter printer;
	final IEventJournal eventLog;
	final String logDir;
	final boolean isCashBackAvailable;
	final TSIXPaymentEngine engine;
	
	TSIXPaymentEngine.SIXPMT_CONN_TYPE cfgTypeConnection;
	String cfgTID;
	String cfgIP;
	String cfgCurrency;
	PRINT_MODE cfgPrintMode;	

	
	TSIXPaymentService(
			ISIngleSectionConfigParams configParams, 
			ICardPaymentPrinter printer,
			IEventJournal eventJournal, 
			String tmpDir, 
			boolean isCashBackAvailable) {
		
		this.configParams = configParams;
		this.printer = printer;
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("SPM", eventJournal);
		this.logDir = tmpDir;
		this.isCashBackAvailable = isCashBackAvailable;
		
		// IP and TID default to empty strings; currency defaults to PLN and must be a timapi
		// Currency code, otherwise payments fail with a configuration message.
		this.cfgIP = configParams.readParamAsStringWithDefault("SIXP_IP", ""); 						
		this.cfgTID = configParams.readParamAsStringWithDefault("SIXP_TID", ""); 						
		this.cfgCurrency = configParams.readParamAsStringWithDefault("SIXP_Currency", "PLN"); 						
		// A missing or unparsable connection type falls back to TID, i.e. broadcast by terminal
		// ID; likewise an unknown print mode falls back to NONE.
		try {
			cfgTypeConnection = TSIXPaymentEngine.SIXPMT_CONN_TYPE
					.valueOf(configParams.readParamAsStringWithDefault("SIXP_TypeConnection", TSIXPaymentEngine.SIXPMT_CONN_TYPE.TID.toString()));
		} catch (Exception e) {
			cfgTypeConnection = TSIXPaymentEngine.SIXPMT_CONN_TYPE.TID;
		}
		try {
			cfgPrintMode = PRINT_MODE.valueOf(configParams.readParamAsStringWithDefault("SIXP_PrintMode", PRINT_MODE.NONE.toString()));
		} catch (Exception e) {
			cfgPrintMode = PRINT_MODE.NONE;
		} 						
		
		engine = new TSIXPaymentEngine(eventLog, this.logDir, cfgTypeConnection, cfgIP, cfgTID);
		
	}
	
	@Override
	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener editor) {
		return new TSIXPaymentTransaction(editor, this);
	}

	@Override
	public void dispose() {
		if (engine != null) {
			engine.dispose();
		}
	}

	/**
	 * Capability answers are fixed: always active, daily report and last transaction offered,
	 * pairing and waiting for a card swipe not.
	 */
	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isFeatureWaitForCardSwipe() {
		return false;
	}

	@Override
	public String getDescription() {
		return "SIX Payment";
	}

	@Override
	public String getName() {
		return "SIXPayment";
	}

	@Override
	public boolean isDailyReportAvailable() {
		return true;
	}

	@Override
	public boolean isLastTransactionAvailable() {
		return true;
	}

	@Override
	public boolean isParingAvailable() {
		return false;
	}
}
