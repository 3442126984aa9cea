/*
 * Holds the configuration and collaborators shared by ePłatności card transactions; each
 * transaction built by createTransaction receives this object and works against its fields. The
 * constructor reads every setting once from the configuration section and substitutes defaults for
 * missing keys. It also derives the receipt print mode from a feature flag, the SPeP_PrintMode key
 * and two fallback flags. dispose closes the serial port if it is open.
 */
package pl.com.galnolix.cardpayment.pep;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

/**
 * Usluga Polskich ePłatnosci
 *
 */
class TPePService implements ICardPaymentService {
	
	/**
	 * Fallback RS232 settings, used when SPeP_RS232ConnectString is missing, written as Key:Value
	 * pairs separated by |.
	 */
	private static String CFG_CONNECTSTRING_DEFAULT = 
		"Port:COM4|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";

	final ISIngleSectionConfigParams 	configParams; 
	final ICardPaymentPrinter			printer;
	final ICardPaymentPrintContainer	printContainer;
	final IEventJournal 				eventLog;
	final IEventJournal					terminalLog;
	final boolean						isCashBackAvailable;
	
	final int 				cfgMedium;
	final String			cfgRs232ConnectString;
	final String			cfgTID;
	final int				cfgTimeoutSec;
	/**
	 * Not final because the constructor assigns it on several paths, including inside the catch
	 * block.
	 */
	ICardPaymentPrinter.PRINT_MODE	cfgPrintMode;
	final boolean 			cfgLogRejected;
	final String			cfgIP;
	final String			cfgBroadcast;
	
	final ISerialPort serialPort;
	final String pathDailyReport;
	final IXMLHandlerCreator handlerCreator;

		
	TPePService( ISerialPort port,
			ISIngleSectionConfigParams configParams,
			ICardPaymentPrinter printer,
			ICardPaymentPrintContainer printContainer,
			IEventJournal eventJournal,
			IEventJournal termEventLog,
			boolean isCashBackAvailable,
			String pathDailyReport,
			IXMLHandlerCreator handlerCreator,
			boolean featureCardReadRequired) {
				
		this.configParams = configParams;
		this.printer = printer;
		this.printContainer = printContainer;	
		// Log entries go through a journal wrapper built with the SEP type around the given
		// journal. terminalLog keeps the passed journal as it is.
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal( "SEP", eventJournal );		
		this.terminalLog = termEventLog;
		this.pathDailyReport = pathDailyReport;
		this.handlerCreator = handlerCreator;
		
		// A missing key defaults to RS232 and so gives 0; any value other than exactly RS232 gives
		// 1.
		cfgMedium = configParams.readParamAsStringWithDefault(
				"SPeP_TypeConnection", "RS232" ).equals( "RS232" ) ? 0 : 1;
		this.cfgRs232ConnectString = configParams.readParamAsStringWithDefault( 
				"SPeP_RS232ConnectString", CFG_CONNECTSTRING_DEFAULT );
		// After the multiplication the value is in milliseconds: the default 60 becomes 60000.
		this.cfgTimeoutSec = configParams.readParamAsIntWithDefault( "SPeP_WaitTimeoutSec", 60 ) * 1000;
		this.cfgTID = configParams.readParamAsStringWithDefault( "SPeP_TID", "00000001" );
		this.cfgLogRejected = 
			TTools.isTrueValue(configParams.readParamAsStringWithDefault( "SPeP_RejectedTrans", "F"));
		// The Ethernet address and broadcast default to empty strings when absent.
		this.cfgIP = configParams.readParamAsStringWithDefault("SPeP_EthIP","");
		this.cfgBroadcast = configParams.readParamAsStringWithDefault("SPeP_EthBroadcast","");
		
		this.serialPort = port;
		this.isCashBackAvailable = isCashBackAvailable;
		
		/**
		 * Stad do cfgPrintMode trafia parametr dla trybu wydruku potwierdzen
		 * */
        try{
        	// When card reading is required, the print keys are not read and printing is fixed to
        	// ORGINAL_ONLY.
        	if(featureCardReadRequired){

                cfgPrintMode = ICardPaymentPrinter.PRINT_MODE.ORGINAL_ONLY;
            }else{

                // The pause and PIN-receipt flags only shape the default that applies when
                // SPeP_PrintMode is absent.
                boolean receiptPrintPause =
                    TTools.isTrueValue(
                        configParams.readParamAsStringWithDefault(
                            "SPeP_ReceiptPrintPause", "F"));
                boolean pinReceipt =
                    TTools.isTrueValue(
                        configParams.readParamAsStringWithDefault(
                            "SPeP_PrintFirstPINReceipt", "Y"));

                // domyslny tryb wynika ze starszych parametrow wydruku
                String withReceipt = receiptPrintPause
                        ?   ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_ASK_FOR_COPY.toString()
                        :   ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_COPY.toString();
                // The fallback is chosen as follows. With the PIN-receipt flag true, it is
                // ORIGINAL_AND_ASK_FOR_COPY when the pause flag is true, else ORIGINAL_AND_COPY;
                // with the PIN-receipt flag false, it is SCO. A stored name that valueOf does not
                // recognise throws and lands in the catch.
                cfgPrintMode = ICardPaymentPrinter.PRINT_MODE.valueOf(
                        configParams.readParamAsStringWithDefault( "SPeP_PrintMode",
                                pinReceipt ? withReceipt : ICardPaymentPrinter.PRINT_MODE.SCO.toString()));
            }
        }
        catch(Exception e){
		    //obsługa błędów z konfiguracji, ustaw wartosc domyślę
            cfgPrintMode = ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_COPY;
        }

	}

		
	@Override
	public void dispose() {
		// The null check allows the service to exist without a port. Closing happens only when the
		// port reports itself active.
		if(serialPort != null && serialPort.isActive())
			serialPort.close();
	}


	@Override
	public boolean isActive() {
		// Reports active unconditionally; no connection state is checked.
		return true;
	}


	@Override
	public ICardPaymentTransaction createTransaction( ICardPaymentVisualEditorListener visualEditor ) {
		// Each call makes a new transaction bound to the given editor listener and sharing this
		// service's configuration and port.
		return new TPePTransaction( visualEditor, this );
	}


	@Override
	public boolean isFeatureWaitForCardSwipe() {
		// Returns false regardless of featureCardReadRequired, which only affects the print mode.
		return false;
	}
	
	@Override
	public String getDescription() {		
		return "SoftTerminal PeP Ingenico iPP320";
	}

	
	@Override
	public String getName() {		
		return "SPeP";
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
