/*
 * Static entry points that build the card-payment service and its configuration descriptor, so
 * code outside the package reaches the package-private TPT3Service and TPT3ConfigurableDevice only
 * through these two methods.
 */
package pl.com.galnolix.cardpayment.paytel3;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter;
import pl.com.galnolix.serialport.ISerialPort;

public class TPT3Factory {

  public static ICardPaymentService createService(String dataDir,
          final String connectString,
          final ISerialPort serialPort,
          final IEventJournal eventJournal,
          final IFiscalPrinter fpr,
          String deviceCode,
          boolean isCashBackAvailable) {

    // Every argument is passed through unchanged; connectString becomes the service's port
    // argument for the terminal.
    return new TPT3Service(dataDir, connectString, serialPort, eventJournal, fpr, deviceCode, isCashBackAvailable);
  }

  public static IConfigurableDevice createConfigurable(IConfigParamController cpc) {
    return new TPT3ConfigurableDevice(cpc);
  }
}
