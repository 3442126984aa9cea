/*
 * Holds the settings and shared resources that TPayTelTransaction uses. The constructor reads the
 * connect string and timeout from PT_ keys and wraps the journal with the "PTL" type. The serial
 * port is received from outside and shared by every transaction created here. dispose closes the
 * port only if it is open. The feature flags all return false, so only plain operations are
 * offered.
 */
package pl.com.galnolix.cardpayment.paytel;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Serwis terminala PayTel na porcie RS-232 (port otwierany na czas transakcji).
 */
class TPayTelService implements ICardPaymentService {

	/** Medium komunikacji: 0 = RS-232 (jedyne obslugiwane). */
	final int cfgMedium = 0;
	final String cfgRs232ConnectString;
	/** Czas oczekiwania na terminal w ms (klucz w sekundach). */
	final int cfgTimeoutSec;
	final ISerialPort serialPort;
	final IEventJournal eventLog;

	TPayTelService(ISIngleSectionConfigParams configParams, ISerialPort serialPort, IEventJournal eventJournal) {
		this.serialPort = serialPort;
		// Log entries from this service and its transactions are written to a journal that depends
		// on the "PTL" type, not to the raw journal.
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("PTL", eventJournal);
		// The default is an empty string, so a missing key leaves the port without a connect
		// string.
		this.cfgRs232ConnectString = configParams.readParamAsStringWithDefault("PT_RS232ConnectString", "");
		// The key is in seconds and is multiplied by 1000 here, so the default 60 is stored as
		// 60000.
		this.cfgTimeoutSec = configParams.readParamAsIntWithDefault("PT_TimeoutSec", 60) * 1000;
	}

	@Override
	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener visualEditor) {
		return new TPayTelTransaction(visualEditor, this);
	}

	@Override
	public void dispose() {
		// The isActive check avoids closing a port that was never opened or is already closed.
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
		return "PayTel (terminal Vx510 lub iCT220)";
	}

	@Override
	public String getName() {
		return "PayTel";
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
