/*
 * Static entry points for the ePłatności card service. One builds the runtime service from a
 * serial port, a configuration section, printing and logging collaborators; the other builds the
 * configuration description for the same service.
 */
package pl.com.galnolix.cardpayment.pep;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

public class TPePFactory {

	
	public static ICardPaymentService createServicePeP(
			ISerialPort port, 
			ISIngleSectionConfigParams configParams, 
			ICardPaymentPrinter printer,
			ICardPaymentPrintContainer printContainer,
			IEventJournal eventJournal,
			IEventJournal termEventLog,
			boolean ThermalPrinter,
			String pathDailyReport,
			IXMLHandlerCreator handlerCreator,
			boolean capFeatureWaitForCardSwipe){		
		// Arguments pass through by position. ThermalPrinter is therefore stored by the service as
		// isCashBackAvailable, and capFeatureWaitForCardSwipe arrives as featureCardReadRequired,
		// which fixes printing to ORGINAL_ONLY.
		return new TPePService( port, configParams, printer, printContainer, eventJournal, termEventLog,
				ThermalPrinter, pathDailyReport, handlerCreator, capFeatureWaitForCardSwipe );
	}
	
	
	public static IConfigurableDevice createConfigurable( IConfigParamController controller ) {
		return new TPePConfigurableDevice(controller);
	}
	
	
}
