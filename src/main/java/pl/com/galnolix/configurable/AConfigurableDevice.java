/*
 * Base for devices whose parameters live in one configuration section. The constructor has the
 * subclass fill params and then loads each value through the controller. updateParam writes a
 * changed definition back under its short name. Integers and indexed lists are stored as numbers
 * and every other type as text.
 */
package pl.com.galnolix.configurable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;

/**
 * Urzadzenie konfigurowalne, ktorego parametry sa czytane z i zapisywane do jednej sekcji
 * konfiguracji (sectionName(), domyslnie unikalna nazwa urzadzenia).
 * <p>Zapis: vt_IndexedList jako indeks wybranej pozycji, vt_Integer jako liczba (wartosc
 * niepoprawna lub spoza zakresu - wartosc domyslna), pozostale typy jako tekst.
 */
public abstract class AConfigurableDevice implements IConfigurableDevice {

	protected final List<ISingleParamDef> params = new ArrayList<ISingleParamDef>();

	private final IConfigParamController controller;

	/**
	 * Tworzy parametry (createParams) i wczytuje ich biezace wartosci z konfiguracji.
	 */
	protected AConfigurableDevice(IConfigParamController controller) {
		this.controller = controller;
		// createParams and sectionName run inside this constructor, before subclass field
		// initializers, so neither may depend on subclass instance fields.
		createParams();
		for (ISingleParamDef param : params) {
			readParam(param);
		}
	}

	/** Dodaje definicje parametrow do listy params. */
	protected abstract void createParams();

	/** Sekcja konfiguracji z parametrami urzadzenia. */
	protected String sectionName() {
		return getCfgDeviceUniqueName();
	}

	private void readParam(ISingleParamDef param) {
		String key = param.getShortName();
		switch (param.getType()) {
		case vt_Integer:
			// The default text must parse as an integer, or construction fails with
			// NumberFormatException.
			param.setValue(String.valueOf(controller.readParamAsIntWithDefault(sectionName(), key,
					Integer.parseInt(param.getDefaultValue()))));
			break;
		case vt_IndexedList:
			// domyslnie pozycja wartosci domyslnej (0, gdy jej nie ma na liscie)
			int def = Math.max(0, Arrays.asList(param.getValuesList()).indexOf(param.getDefaultValue()));
			// Example: for the list {"Nie", "Tak"} with default "Tak", def is 1. A stored index
			// outside the list falls back to the default value in setValueIndex.
			param.setValueIndex(controller.readParamAsIntWithDefault(sectionName(), key, def));
			break;
		default:
			param.setValue(controller.readParamAsStringWithDefault(sectionName(), key, param.getDefaultValue()));
		}
	}

	@Override
	public ISingleParamDef[] getCfgParams() {
		// The array is new, but its elements are the live definitions, so changing one changes
		// this device's value.
		return params.toArray(new ISingleParamDef[params.size()]);
	}

	@Override
	public void updateParam(ISingleParamDef param) {
		String key = param.getShortName();
		try {
			switch (param.getType()) {
			case vt_Integer:
				// The cast needs a definition built by SingleParamDefFactory. getIntValue replaces
				// a non-numeric or out-of-range value with the default.
				controller.writeParamAsInt(sectionName(), key, ((TSingleParamDef) param).getIntValue());
				break;
			case vt_IndexedList:
				// A value that is not on the list gives -1, which is later read back as the
				// default value.
				controller.writeParamAsInt(sectionName(), key, param.getValueIndex());
				break;
			default:
				controller.writeParamAsString(sectionName(), key, param.getValue());
			}
		} catch (EAppConfigException e) {
			// Rethrown unchecked because the interface method declares no exceptions.
			throw new RuntimeException(e);
		}
	}
}
