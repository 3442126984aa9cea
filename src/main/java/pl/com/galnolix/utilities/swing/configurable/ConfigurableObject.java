package pl.com.galnolix.utilities.swing.configurable;

import pl.com.galnolix.configurable.ISingleParamDef;

/**
 * Obiekt, ktorego parametry pokazuje panel konfiguracji, np. urzadzenie konfigurowalne:
 * <code>device::getCfgParams</code>.
 */
public interface ConfigurableObject {

	/** Parametry z biezacymi wartosciami. */
	public ISingleParamDef[] getParams();
}
