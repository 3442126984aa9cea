/*
 * Drives a customer display by hand: it loads the CustomerDisplay section of a config file, whose
 * path is the first argument or a default, builds a display device on a native serial port, and
 * wraps it in a controller whose view panel is shown in a window. It prints text with Polish
 * letters straight to the device, passes four messages to the controller and, after a one-second
 * pause, sends 1000 numbered messages in a row to observe how fast the display reacts.
 */
package test;

import javax.swing.JFrame;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.customerdisplay.ICustomerDisplayController;
import pl.com.galnolix.customerdisplay.ICustomerDisplayMessage;
import pl.com.galnolix.customerdisplay.TCustomerDisplayFactory;
import pl.com.galnolix.customerdisplay.devices.TCustomerDisplayDevicesFactory;
import pl.com.galnolix.serialport.SerialPortFactory;
import pl.com.galnolix.stela.tools.TTools;

public class TTestCustomerDisplay {

	public static void main(String[] args) {
		
		try {
			IConfigParamController configParamController = AppConfigFactory.createConfigParamController(
				args.length > 0 ? args[0] : "c:\\Projects\\Java\\PcPos7.baza\\pcpos7.conf", 
				"CustomerDisplay", 
				"" 
			);
			
			// The CustomerDisplay section feeds both parameter arguments, each as its own object
			// created from the shared config controller.
			ICustomerDisplay cd = TCustomerDisplayDevicesFactory.createCustomerDisplay("Beetle4x20", 
				 AppConfigFactory.createSingleSectionParams( configParamController, "CustomerDisplay"), 
				 AppConfigFactory.createSingleSectionParams( configParamController, "CustomerDisplay"), 
				 null,
				 SerialPortFactory.createSerialPortNative("c:\\Projects\\Java\\Utilities\\additional\\serialdll\\TNativeSerialPort.dll")
			);			

			ICustomerDisplayController cdc = TCustomerDisplayFactory.createController( cd);
			
			JFrame form; 
			form = new JFrame( "Test wyświetlacza");
			form.add( cdc.getViewPanel());
			form.pack();
						
			form.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE);
			form.setVisible(true);
			
			ICustomerDisplayMessage m1;
			
			m1 = TCustomerDisplayFactory.createMessage( " Tekst glowny", ICustomerDisplayMessage.JustificationType.RIGHT, 0, true);					
			ICustomerDisplayMessage m2 = TCustomerDisplayFactory.createMessage( "Nakladka 3 sek.  ", ICustomerDisplayMessage.JustificationType.LEFT, 1, true);
			ICustomerDisplayMessage m3 = TCustomerDisplayFactory.createMessage( "Nakladka 6 sek. ", ICustomerDisplayMessage.JustificationType.LEFT, 2, true);
			ICustomerDisplayMessage m4 = TCustomerDisplayFactory.createMessage( "12345678901234567890", ICustomerDisplayMessage.JustificationType.LEFT, 3, true);

			// These two prints go to the device directly rather than through the controller, with
			// gotoXY(0, 1) between them.
			cd.print( "zażółć gęślą jaźń", false);
			cd.gotoXY(0, 1);			
			cd.print( "ZAŻÓŁĆ GĘŚLĄ JAŹŃ", false);
			
			cdc.displayMessages( new ICustomerDisplayMessage[] { m1, m2, m3, m4});
			
			TTools.sleep( 1000);
			
			for ( int i = 0; i < 1000; i++){
				// %04d zero-pads the counter to four digits so the text keeps one width: the first
				// pass shows 0001 and the last 1000, each on line index 3 like m4.
				ICustomerDisplayMessage m5 = TCustomerDisplayFactory.createMessage( String.format( "Czas reakcji: %04d", i + 1), ICustomerDisplayMessage.JustificationType.RIGHT, 3, true);			
				cdc.displayMessages( new ICustomerDisplayMessage[] { m5});
			} 
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
