/*
 * Exposes the Fiscaltrust service settings as a configurable device. Four parameter definitions
 * are built: server host, CashBoxId, AccessToken and an integer offline transmission interval.
 * They are then loaded from the configuration controller, keyed by short name in the
 * FiscaltrustService section. Values are held as text in the definitions: integers are converted
 * on read and parsed back on write in updateParam.
 */
package pl.com.galnolix.fiscalprinter.fiscaltrust;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.ISingleParamDef.ParamValueType;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.fiscalprinter.Messages;
import pl.com.galnolix.stela.tools.TTools;

public class TFiscaltrustConfigurableDevice implements IConfigurableDevice {
	// lista parametrow konfiguracji
	protected final ArrayList<ISingleParamDef> params = new ArrayList<ISingleParamDef>();
	// kontroler parametrow konfiguracji
	private IConfigParamController config;

	/**
	 * Konstruktor
	 * 
	 * @param config - interface do kontrolera parametrow 
	 */
	public TFiscaltrustConfigurableDevice(IConfigParamController config) {
		// The controller must be set first because readParams reads through it, and createParams
		// must run before readParams, which loads only definitions already in the list. Subclass
		// overrides of createParams run here, before the subclass's own fields are initialized.
		this.config = config;

		// tworzy liste parametrow
		createParams();

		// wczytywanie parametrow
		readParams();
	}

	// Tworzenie listy parametrow
	protected void createParams() {
		// Each definition gets a short name used as the config key, a type, a label, a default
		// value and two integer arguments.
		ISingleParamDef param = SingleParamDefFactory.createSingleParamDef(
				"COM_Host", ParamValueType.vt_String, 
				Messages.getInstance().getString("TFiscaltrustConfigurableDevice.Fiscaltrust_adres_serwera"), "" , 0, 0);
		params.add(param);
		
		param = SingleParamDefFactory.createSingleParamDef(
				"CashBoxId", ParamValueType.vt_String, 
				"CashBoxId", "" , 0, 0);
		params.add(param);
		
		param = SingleParamDefFactory.createSingleParamDef(
				"AccessToken", ParamValueType.vt_String, 
				"AccessToken", "" , 0, 0);
		params.add(param);

		param = SingleParamDefFactory.createSingleParamDef(
				"COM_Timeout_offline", ParamValueType.vt_Integer, 
				Messages.getInstance().getString("TFiscaltrustConfigurableDevice.Fiscaltrust_offline_czas_pomiedzy_kolejnymi_transmisjami_min"),"10", 1, 600);
		params.add(param);
	}

	// wczytywanie wartosci parametrow
	private void readParams() {
		for (ISingleParamDef param : params) {
			switch (param.getType()) {
			case vt_String:
			// String lists are read the same way as plain strings.
			case vt_StringList:
				param.setValue(
							config.readParamAsStringWithDefault(sectionName(), param.getShortName(), 
									param.getDefaultValue()));
				break;
			case vt_Integer:
				// Parses the default text into the integer fallback, for example "10" becomes 10;
				// a non-numeric default would throw NumberFormatException here.
				int def = Integer.valueOf(param.getDefaultValue());
				param.setValue(
							String.valueOf(
									config.readParamAsIntWithDefault(sectionName(), param.getShortName(), def)));
				break;
			// Any other type stops construction with a RuntimeException carrying the localized
			// message and the type name.
			default:
				throw new RuntimeException(Messages.getInstance().getString("TFiscaltrustConfigurableDevice.Taki_typ_parametru_nie_jest_obslugiwany") + param.getType().toString());
			}
		}
	}	
	
	@Override
	public String getCfgDeviceName() {
		return "Fiscaltrust service";
	}

	@Override
	public String getCfgDeviceUniqueName() {
		return "Fiscaltrust service";
	}

	@Override
	public String getCfgDeviceDescription() {
		return "";
	}

	@Override
	public ISingleParamDef[] getCfgParams() {
		// Returns a new array, so callers cannot change the list itself, though they share the
		// definition objects.
		return params.toArray(new ISingleParamDef[params.size()]);
	}

	@Override
	public void updateParam(ISingleParamDef param) {
		try {
			int n;
			// Only vt_String and vt_Integer values are written; other types, vt_StringList
			// included, reach the default branch and throw.
			switch (param.getType()) {
			case vt_String:
				config.writeParamAsString(sectionName(),
						param.getShortName(), param.getValue());
				break;
			case vt_Integer:
				n = TTools.parseInt(param.getValue(), Integer.valueOf(param.getDefaultValue()));
				config.writeParamAsInt(sectionName(),
						param.getShortName(), n);
				break;
			default:
				throw new RuntimeException(Messages.getInstance().getString("TFiscaltrustConfigurableDevice.Taki_typ_parametru_nie_jest_obslugiwany") + param.getType().toString());
			}
		} catch (EAppConfigException e) {
			// The checked EAppConfigException is wrapped unchecked, since updateParam declares no
			// checked exceptions.
			throw new RuntimeException(e);
		}
	}	
	
	@Override
	public String getCfgClassName() {
		return "";
	}	

	/**
	 * Zwraca nazwe sekcji w ktorej zapisywane sa parametry konfiguracji
	 */
	protected String sectionName() {
		return "FiscaltrustService";
	}	

}
