package pl.com.galnolix.cardpayment.elavon2;

import java.net.ServerSocket;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

/**
 * Fabryka serwisu Elavon2
 */
public class TElavon2Factory {

	/**
	 * Tworzy serwis Elavon
	 *
	 * @param params - parametry konfiguracji
	 * @param printer - drukarka modułu płatności kartowych
	 * @param journal - dziennik zdarzeń
	 * @return serwis Elavon
	 */
	public static ICardPaymentService createServiceElavon(ISIngleSectionConfigParams params,
			ICardPaymentPrinter printer, ICardPaymentPrintContainer printContainer, IEventJournal journal,
                                                            IEventJournal reportLog, String workingDir, ServerSocket server,
                                                            String pathDailyReport, boolean isCashBackAvailable, IXMLHandlerCreator handlerCreator) {
		// Every call builds a new service that reads params once, in its constructor. Later
		// changes to params are not seen by that instance.
		return new TElavon2Service(params, printer, printContainer, journal,  reportLog, workingDir, server, pathDailyReport, isCashBackAvailable, handlerCreator);
	}


	/**
	 * Zwraca obiekt pozwalający zarządzać konfiguracją terminala Elavon
	 * @param controller - Kontroler konfiguracji
	 * @return - Obiekt która konfiguruje Elavon
	 */
	static public IConfigurableDevice createConfigurable(IConfigParamController controller) {
		// TElavon2ConfigurableDevice is package-private, so this method is the route for code
		// outside the package to obtain it.
		return new TElavon2ConfigurableDevice(controller);
	}

}
