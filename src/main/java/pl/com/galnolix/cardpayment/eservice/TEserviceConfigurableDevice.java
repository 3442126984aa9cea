package pl.com.galnolix.cardpayment.eservice;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

/**
 * Klasa konfigurująca urządzenie eService Vx510.
 * <p>
 * Możliwe parametry konfiguracyjne:
 * <li>ESV_RS232ConnectString - parametr jest wymagany - Podłączenie do COM.
 * <li>ESV_TimeoutSec  - timeout transakcji w sekundach.
 * <li>W razie usunięcia parametru timeout ustawiana jest wartość domyślna
 * <p>
 * Obsługuje urządzenie eService VeriFone Vx510.
 * @see IConfigurableDevice
 */
class TEserviceConfigurableDevice extends AConfigurableDevice implements IConfigurableDevice {

	/**
	 * Konstruktor do którego przekazywany jest kontroler parametrów konfiguracji
	 * @param controller - Kontreloer parametrów konfguracji
	 */
	TEserviceConfigurableDevice(IConfigParamController controller) {
		super(controller);
	}


	/**
	 * Zwraca nazwę klasy serwisu dla Modułu Płatności Kartowych
	 * @return nazwa klasy
	 */
	@Override
	public String getCfgClassName() {
		// Must stay the fully qualified name of TEserviceService in this package.
		return "pl.com.galnolix.cardpayment.eservice.TEserviceService";
	}


	/**
	 * Zwraca opis urządzenia
	 * @return opis urządzenia
	 */
	@Override
	public String getCfgDeviceDescription() {
		return "Serwis kart płatniczych eService (terminal płatniczy VeriFone Vx510).";
	}


	/**
	 * Zwraca nazwę urządzenia, która zostanie wyświetlona na liście urządzeń
	 * @return Opis urządzenia
	 */
	@Override
	public String getCfgDeviceName() {
		return "eService (terminal VeriFone Vx510)";
	}



	/**
	 * Zwraca unikalną nazwę urządzenia.
	 *
	 * @return Unikalna nazwa urządzenia
	 */
	@Override
	public String getCfgDeviceUniqueName() {
		return "CPeServiceService";
	}


	@Override
	protected void createParams() {
		// The port default here is empty. When ESV_RS232ConnectString is absent, TEserviceService
		// uses its own COM4 connect string. The timeout default of 60 matches the service's
		// fallback.
		ISingleParamDef param;


		//Port RS232
		param = SingleParamDefFactory.createSingleParamDef("ESV_RS232ConnectString", ISingleParamDef.ParamValueType.vt_StringPort,
										"RS232 - port", "", 0, 0);
		params.add(param);


		//Timeout komunikacji
		param = SingleParamDefFactory.createSingleParamDef("ESV_TimeoutSec", ISingleParamDef.ParamValueType.vt_Integer,"Timeout komunikacji", "60", 1, 180);
		params.add(param);
	}
}
