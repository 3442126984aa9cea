/*
 * Provides static entry points that build the PayTel service from one configuration section, a
 * serial port and a journal, and build its configurator from a config controller. It keeps no
 * state, so each call returns a new instance.
 */
package pl.com.galnolix.cardpayment.paytel;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Tworzy serwis PayTel i jego konfigurator (parametry serwisu z sekcji konfiguratora).
 */
public class TPayTelFactory {

	public static ICardPaymentService createService(ISIngleSectionConfigParams configParams, ISerialPort serialPort, IEventJournal eventJournal) {
		return new TPayTelService(configParams, serialPort, eventJournal);
	}

	public static IConfigurableDevice createConfigurable(IConfigParamController cfgController) {
		return new TPayTelConfigurableDevice(cfgController);
	}
}
