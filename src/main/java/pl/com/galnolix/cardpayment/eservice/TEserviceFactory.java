package pl.com.galnolix.cardpayment.eservice;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Tworzy serwis eService (parametry ESV_* z sekcji konfiguratora) i jego konfigurator.
 */
public class TEserviceFactory {

	public static ICardPaymentService createService(ISerialPort serialPort, ISIngleSectionConfigParams configParams,
			IEventJournal eventJournal, boolean isCashBackAvailable) {
		return new TEserviceService(serialPort, configParams, eventJournal, TEserviceService.EServiceSubType.eService,
				isCashBackAvailable);
	}

	public static IConfigurableDevice createConfigurable(IConfigParamController controller) {
		return new TEserviceConfigurableDevice(controller);
	}
}
