/*
 * Provides static entry points that build the Polcard26 service from one configuration section, a
 * serial port and a journal, and build its configurator from a config controller. It keeps no
 * state, so each call returns a new instance for every request.
 */
package pl.com.galnolix.cardpayment.polcard26;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Tworzy serwis Polcard26 i jego konfigurator (parametry serwisu z sekcji konfiguratora).
 */
public class TPolcard26Factory {

	public static ICardPaymentService createService(ISIngleSectionConfigParams configParams, ISerialPort serialPort, IEventJournal eventJournal) {
		return new TPolcard26Service(configParams, serialPort, eventJournal);
	}

	public static IConfigurableDevice createConfigurable(IConfigParamController cfgController) {
		return new TPolcard26ConfigurableDevice(cfgController);
	}
}
