/*
 * Public entry point for the package: callers get the service and its configuration description
 * through the ICardPaymentService and IConfigurableDevice interfaces, while the implementing
 * classes stay package-private.
 */
package pl.com.galnolix.cardpayment.sixpayment;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;

public class TSIXPaymentFactory	 {

	/**
	 * Building the service also creates the terminal engine, since TSIXPaymentService builds it in
	 * its constructor.
	 */
	public static ICardPaymentService createService(
			ISIngleSectionConfigParams configParams, 
			ICardPaymentPrinter printer,
			IEventJournal eventJournal, 
			String tmpDir, 
			boolean isCasBackAvailable) {
		return new TSIXPaymentService(
				configParams, 
				printer, 
				eventJournal,
				tmpDir, 
				isCasBackAvailable);
	}

	public static IConfigurableDevice createConfigurable(IConfigParamController configParamController) {
		return new TSIXPaymentConfigurableDevice(configParamController);
		
	}

}
