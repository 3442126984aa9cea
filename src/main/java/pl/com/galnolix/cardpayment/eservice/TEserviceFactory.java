/*
 * Creates eService payment services for the eService and pep subtypes, which share one
 * implementation, and the configurator that stores their parameters.
 */
package pl.com.galnolix.cardpayment.eservice;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Tworzy serwis eService (parametry ESV_* z sekcji konfiguratora), jego podtyp pep i konfigurator.
 */
public class TEserviceFactory {

	public static ICardPaymentService createService(ISerialPort serialPort, ISIngleSectionConfigParams configParams,
			IEventJournal eventJournal, boolean isCashBackAvailable) {
		// The subtype picks which parameter set is used. The caller supplies the port and the
		// parameters already read from the configurator section.
		return new TEserviceService(serialPort, configParams, eventJournal, TEserviceService.EServiceSubType.eService,
				isCashBackAvailable);
	}

	/** Terminal Polskich ePlatnosci w usludze eService (podtyp pep, parametry PEP_*). */
	public static ICardPaymentService createServicePeP(ISerialPort serialPort, ISIngleSectionConfigParams configParams,
			IEventJournal eventJournal, boolean isCashBackAvailable) {
		return new TEserviceService(serialPort, configParams, eventJournal, TEserviceService.EServiceSubType.pep,
				isCashBackAvailable);
	}

	public static IConfigurableDevice createConfigurable(IConfigParamController controller) {
		// The configurator writes the parameters that createServiceParams later reads under the
		// same device name.
		return new TEserviceConfigurableDevice(controller);
	}
}
