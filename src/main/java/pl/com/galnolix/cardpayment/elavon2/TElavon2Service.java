/*
 * Holds the Elavon terminal settings and the collaborators that TElavon2Transaction objects work
 * with, all kept in package-visible fields. The constructor reads the settings once (terminal IP,
 * timeout, SSL flag, print mode) and stores the other arguments as given. createTransaction passes
 * this service to each new transaction, so every transaction works from the same configuration.
 * The capability queries return fixed answers: the service is always active, offers a daily
 * report, and offers no card-swipe wait, last-transaction query or pairing. dispose does nothing.
 */
package pl.com.galnolix.cardpayment.elavon2;

import java.net.ServerSocket;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

/**
 * Serwis usługi obsługi kart płatniczych, za pomocą terminali z dostawcą usługi Elavon.
 * Parametry konfiguracyjne:
 * EL2_IP
 * EL2_TimeoutSec
 * EL2_SSLConnection
 * EL2_PrintMode
 * EL2_PrintReceipt
 */
class TElavon2Service implements ICardPaymentService {

	final ISIngleSectionConfigParams configParams;
	final ICardPaymentPrinter printer;
	final ICardPaymentPrintContainer printContainer;
        /**
         * Not final because the constructor assigns it in the try block and again in the catch
         * fallback, and Java's definite-assignment rules do not allow that for a final field.
         */
        ICardPaymentPrinter.PRINT_MODE   cfgPrintMode;
	final IEventJournal eventLog;
	final IEventJournal reportLog;
        final String workingDir;
        final ServerSocket server;
        final String cfgTerminalIP;
	/**
	 * Holds milliseconds despite its name: the constructor multiplies the configured seconds by
	 * 1000, so the default of 10 becomes 10000.
	 */
	final int cfgTimeoutSec;
        final String pathDailyReport;
        final boolean isCashBackAvailable;
        final boolean cfgSSLConnection;
        final IXMLHandlerCreator handlerCreator;

	/**
	 * Konstruktor serwisu.
	 *
	 * @param configParams - parametry konfiguracji
	 * @param printer - drukarka modułu płatności kartowych
	 * @param printContainer - kontener wydruków
	 * @param eventLog - interface logu zdarzeń.
         * @param pathDailyReport - ściążka do plik Raportu Dobowego.
	 */
	TElavon2Service(ISIngleSectionConfigParams configParams, 
                                ICardPaymentPrinter printer,  
                                ICardPaymentPrintContainer printContainer,
                                IEventJournal eventLog, 
                                IEventJournal reportLog, 
                                String workingDir, 
                                ServerSocket server,
                                String pathDailyReport,
                                final boolean isCashBackAvailable,
                                IXMLHandlerCreator handlerCreator) {

		this.configParams = configParams;
		this.printer = printer;
		this.printContainer = printContainer;
		// Only the type-tagged wrapper of the given journal is kept, under the "EL2" type;
		// reportLog below is stored as passed.
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("EL2", eventLog);
		this.reportLog = reportLog;
                this.workingDir = workingDir;
                this.server = server;
                this.pathDailyReport = pathDailyReport;
                this.isCashBackAvailable = isCashBackAvailable;
                this.handlerCreator = handlerCreator;

		// IP terminala
		cfgTerminalIP = configParams.readParamAsStringWithDefault("EL2_IP", "192.168.0.100");

		// Opcjonalny parametr - Timeout transakcj [s]
		this.cfgTimeoutSec = configParams.readParamAsIntWithDefault("EL2_TimeoutSec",10)*1000;
                
                // Read as text with the default "F" and turned into a flag by TTools.isTrueValue.
                cfgSSLConnection = TTools.isTrueValue(configParams.readParamAsStringWithDefault("EL2_SSLConnection", "F"));


                // Drukowanie potwierdzeń [PRINT_MODE]
                try {
                    // EL2_PrintMode wins when it is set. If it is absent, the default name comes
                    // from EL2_PrintReceipt (default "T"): a true value gives "ORIGINAL_AND_COPY",
                    // anything else gives "NONE". For example, no EL2_PrintMode and
                    // EL2_PrintReceipt="F" resolve to PRINT_MODE.NONE.
                    cfgPrintMode = ICardPaymentPrinter.PRINT_MODE.valueOf(configParams.readParamAsStringWithDefault("EL2_PrintMode", 
                                TTools.isTrueValue(configParams.readParamAsStringWithDefault("EL2_PrintReceipt", "T")) ?
                                    ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_COPY.toString() : 
                                    ICardPaymentPrinter.PRINT_MODE.NONE.toString()) );
                } catch(Exception ex) {
                    // A name that is not a PRINT_MODE constant makes valueOf throw, and any
                    // exception while reading ends up here with ORIGINAL_AND_COPY.
                    cfgPrintMode = ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_COPY;
                }; 
	}

	@Override
	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener visualEditorListener) {
		// Each call returns a new transaction that reads its configuration through this service
		// reference.
		return new TElavon2Transaction(visualEditorListener, this);
	}

	/**
	 * Nothing is released here: the stored ServerSocket is left open, so whoever supplied it must
	 * close it.
	 */
	@Override
	public void dispose() {
	}

	@Override
	public boolean isActive() {
		// Nic nie wysyłąmy i nie odbierame w tle, serwis jest aktywny w każdej chiwli.
		return true;
	}

	@Override
	public String getDescription() {
		return "Terminal Elavon Ingenico iPPXXX / iCTXXX";
	}

	@Override
	public String getName() {
		return "Elavon2";
	}

	@Override
	public boolean isFeatureWaitForCardSwipe() {
		return false;
	}

	/**
	 * The daily report file location comes from pathDailyReport, which the constructor stores.
	 */
	@Override
	public boolean isDailyReportAvailable() {
		return true;
	}

	@Override
	public boolean isLastTransactionAvailable() {
		return false;
	}

	@Override
	public boolean isParingAvailable() {
		return false;
	}
}
