/*
 * Owns the TSmoopayEngine and the "SPY" journal shared by every TSmoopayTransaction it creates.
 * The engine reads its settings from the same section and logs to that journal. Transactions use
 * cfgStatusIntervalMs as the pause between status polls. dispose does nothing, because no port or
 * connection is held. All the feature flags return false.
 */
package pl.com.galnolix.cardpayment.smoopay;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Serwis platnosci mobilnych Smoopay (HTTP, klucze SPay_*).
 */
class TSmoopayService implements ICardPaymentService {

	final IEventJournal eventLog;
	final TSmoopayEngine engine;
	/** Odstep odpytywania o status platnosci (ms). */
	final int cfgStatusIntervalMs = 1000;

	TSmoopayService(ISIngleSectionConfigParams configParams, IEventJournal eventJournal) {
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("SPY", eventJournal);
		this.engine = new TSmoopayEngine(configParams, eventLog);
	}

	@Override
	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener visualEditor) {
		return new TSmoopayTransaction(visualEditor, this);
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isActive() {
		// Always reports the service as active; the server is not contacted here.
		return true;
	}

	@Override
	public boolean isFeatureWaitForCardSwipe() {
		return false;
	}

	@Override
	public String getDescription() {
		return "Smoopay (płatności mobilne)";
	}

	@Override
	public String getName() {
		return "Smoopay";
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
