package pl.com.galnolix.configurable;

/**
 * Urzadzenie (serwis), ktorego parametry konfiguracji mozna przegladac i zmieniac.
 */
public interface IConfigurableDevice {

	/** Pelna nazwa klasy serwisu, ktory czyta te parametry ("" gdy brak). */
	public String getCfgClassName();

	/** Nazwa urzadzenia wyswietlana na liscie urzadzen. */
	public String getCfgDeviceName();

	/** Unikalna nazwa urzadzenia. */
	public String getCfgDeviceUniqueName();

	/** Opis urzadzenia. */
	public String getCfgDeviceDescription();

	/** Parametry z biezacymi wartosciami. */
	public ISingleParamDef[] getCfgParams();

	/** Zapisuje wartosc parametru w konfiguracji. */
	public void updateParam(ISingleParamDef param);
}
