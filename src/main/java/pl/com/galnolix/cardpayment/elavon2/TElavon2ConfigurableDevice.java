package pl.com.galnolix.cardpayment.elavon2;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

/**
 * Klasa konfigurująca urządzenie Elavon2.
 * <p>
 * Możliwe parametry konfiguracyjne:
 * <li>EL2_IP - parametr jest wymagany - adres IP terminala.
 * <li>EL2_PED - parametr jest wymagany - numer seryjny PED terminala Ingenico.
 * <li>EL2_TimeoutSec  - timeout transakcji w sekundach.
 * <li>EL2_PrintMode  - tryb drukowania
 * <li>W razie usunięcia parametru timeout ustawiana jest wartość domyślna
 * <p>
 * Obsługuje urządzenie Elavon Ingenico iPPXXX / iCTXXX
 * @see IConfigurableDevice
 */
class TElavon2ConfigurableDevice extends AConfigurableDevice implements IConfigurableDevice {

	/**
	 * Konstruktor do którego przekazywany jest kontroler parametrów konfiguracji
	 * @param controller - Kontreloer parametrów konfguracji
	 */
	TElavon2ConfigurableDevice(IConfigParamController controller) {
		super(controller);
	}


	/**
	 * Zwraca nazwę klasy serwisu dla Modułu Płatności Kartowych
	 * @return nazwa klasy
	 */
	@Override
	public String getCfgClassName() {
		// Must stay the fully qualified name of TElavon2Service in this package. Renaming or
		// moving that class means changing this string too.
		return "pl.com.galnolix.cardpayment.elavon2.TElavon2Service";
	}


	/**
	 * Zwraca opis urządzenia
	 * @return opis urządzenia
	 */
	@Override
	public String getCfgDeviceDescription() {
		return "Serwis kart płatniczych Elavon (terminale Ingenico iCT2XX/iPP3XX).";
	}


	/**
	 * Zwraca nazwę urządzenia, która zostanie wyświetlona na liście urządzeń
	 * @return Opis urządzenia
	 */
	@Override
	public String getCfgDeviceName() {
		return "Elavon (terminale Ingenico iCT2XX/iPP3XX)";
	}



	/**
	 * Zwraca unikalną nazwę urządzenia.
	 *
	 * @return Unikalna nazwa urządzenia
	 */
	@Override
	public String getCfgDeviceUniqueName() {
		return "CPElavon2Service";
	}


@Override
protected void createParams() {
		// The defaults below are what configuration shows. When a key is absent, TElavon2Service
		// applies its own fallbacks: the same IP, but a timeout of 10 s rather than 60.
		ISingleParamDef param;

		//IP terminala
		param = SingleParamDefFactory.createSingleParamDef("EL2_IP", ISingleParamDef.ParamValueType.vt_String,
                                            "Ethernet - IP terminala", "192.168.0.100", 0, 0);
		params.add(param);

		//Numer seryjny PED
		param = SingleParamDefFactory.createSingleParamDef("EL2_PED", ISingleParamDef.ParamValueType.vt_String,
                                                               "Numer seryjny PED terminala", "00000000", 0, 0);
		params.add(param);

		//Timeout komunikacji
		param = SingleParamDefFactory.createSingleParamDef("EL2_TimeoutSec", ISingleParamDef.ParamValueType.vt_Integer,
                                            "Timeout komunikacji", "60", 1, 180);
		params.add(param);

                //Tryb wydruku potwierdzen
		param = SingleParamDefFactory.createSingleParamDef("EL2_PrintMode", ISingleParamDef.ParamValueType.vt_StringValuesList,
                        "Tryb wydruku potwierdzeń", "ORIGINAL_AND_COPY",
                        new String[] { "ORIGINAL_AND_COPY", "ORIGINAL_AND_ASK_FOR_COPY", "ORGINAL_ONLY", "NO_ORIGINAL_AND_ASK_FOR_COPY", "SCO", "NONE" },
                        new String[] { "Oryginał i kopia", "Oryginał i pytanie o kopie", "Tylko oryginał", "Brak oryginału i pytanie o kopie", "Tryb SCO", "Brak wydruków" });
		// The first array holds the stored values and the second their labels, in matching order.
		// TElavon2Service passes the stored value to PRINT_MODE.valueOf, so each value must equal
		// a constant name exactly. Any other value falls back to ORIGINAL_AND_COPY.
		params.add(param);
	}
}
