/*
 * Chooses the display driver by type name, reads its port name and code page from the two config
 * sections, and initializes it before returning, so callers only ever get a display whose port
 * opened.
 */
package pl.com.galnolix.customerdisplay.devices;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.customerdisplay.ECustomerDisplayException;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Tworzy sterowniki wyświetlaczy Customer Display według nazwy typu.
 */
public class TCustomerDisplayDevicesFactory {

	/**
	 * Tworzy i uruchamia (initialize) wyświetlacz.
	 * 
	 * @param type Typ wyświetlacza ("Beetle4x20").
	 * @param params Parametry wyświetlacza (CodePage).
	 * @param portParams Parametry portu (Port: nazwa portu szeregowego lub "host:port").
	 * @param journal Dziennik zdarzeń (może być null).
	 * @param port Port szeregowy.
	 * @throws ECustomerDisplayException Nieznany typ lub błąd otwarcia portu.
	 */
	public static ICustomerDisplay createCustomerDisplay( String type, ISIngleSectionConfigParams params, ISIngleSectionConfigParams portParams,
			IEventJournal journal, ISerialPort port ) throws ECustomerDisplayException {
		ICustomerDisplay display;
		// The comparison is exact and case-sensitive, and a null type goes to the exception. When
		// the settings are missing, the port is "COM1" and the code page "Cp852".
		if( "Beetle4x20".equals( type ) )
			display = new TCustomerDisplayBeetle4x20( port, portParams.readParamAsStringWithDefault( "Port", "COM1" ),
					params.readParamAsStringWithDefault( "CodePage", "Cp852" ), journal );
		else
			throw new ECustomerDisplayException( "Nieznany typ wyświetlacza: " + type );
		// If opening the port fails, the exception propagates and no display is returned.
		display.initialize();
		return display;
	}
}
