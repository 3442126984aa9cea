/*
 * Holds the settings and shared resources that TPolcard26Transaction uses. The constructor reads
 * only the P26_RS232ConnectString key and wraps the journal with the "P26" type. Every transaction
 * created here shares the same serial port. dispose closes that port only when it is open. All the
 * feature flags return false.
 */
package pl.com.galnolix.cardpayment.polcard26;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Serwis terminala Polcard26 na porcie RS-232 (port otwierany na czas transakcji).
 */
class TPolcard26Service implements ICardPaymentService {

	/** Medium komunikacji: 0 = RS-232 (jedyne obslugiwane). */
	final int cfgMedium = 0;
	final String cfgRs232ConnectString;
	final ISerialPort serialPort;
	final IEventJournal eventLog;

	TPolcard26Service(ISIngleSectionConfigParams configParams, ISerialPort serialPort, IEventJournal eventJournal) {
		this.serialPort = serialPort;
		// Log entries from this service and its transactions go to a journal that depends on the
		// "P26" type.
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("P26", eventJournal);
		// The default is an empty string, so a missing key leaves the port without a connect
		// string.
		this.cfgRs232ConnectString = configParams.readParamAsStringWithDefault("P26_RS232ConnectString", "");
	}

	@Override
	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener visualEditor) {
		return new TPolcard26Transaction(visualEditor, this);
	}

	@Override
	public void dispose() {
		// The isActive check avoids closing a port that is not open.
		if (serialPort.isActive())
			serialPort.close();
	}

	@Override
	public boolean isActive() {
		// Always reports the service as active; no connection check is made.
		return true;
	}

	@Override
	public boolean isFeatureWaitForCardSwipe() {
		return false;
	}

	@Override
	public String getDescription() {
		return "FirstData/Polcard 2.6 (terminal Vx510)";
	}

	@Override
	public String getName() {
		return "Polcard26";
	}

	@Override
	public boolean isDailyReportAvailable() {
		return false;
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
