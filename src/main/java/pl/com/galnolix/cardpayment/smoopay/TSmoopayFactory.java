/*
 * Provides a static entry point that builds the Smoopay service; no serial port is needed.
 */
package pl.com.galnolix.cardpayment.smoopay;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Tworzy serwis Smoopay (klucze SPay_* z podanej sekcji).
 */
public class TSmoopayFactory {

	public static ICardPaymentService createService(ISIngleSectionConfigParams configParams, IEventJournal eventJournal) {
		return new TSmoopayService(configParams, eventJournal);
	}
}
