/*
 * Describes the seven settings of the PcParagon module for a configuration editor and keeps them
 * in step with a config store, under the section returned by sectionName. The constructor builds
 * each parameter definition, loads its stored value (or the definition's default when nothing is
 * stored) and collects the definitions in params. getCfgParams hands them to the editor, and
 * updateParam writes an edited one back. Both reading and writing switch on the parameter's value
 * type, so the two switches must stay in agreement about how each type is stored.
 */
package pl.com.galnolix.retail.loyalty.pcl.conf;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.ISingleParamDef.ParamValueType;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.stela.tools.TTools;

public class TPcParagonConfigurableDevice implements IConfigurableDevice {

	/**
	 * Definitions kept in creation order; getCfgParams returns a new array on each call, but it
	 * holds these same definition objects.
	 */
	protected final ArrayList<ISingleParamDef> params = new ArrayList<ISingleParamDef>();

	public final static String NAME = "PcParagon";

	private IConfigParamController config;

	/**
	 * config must be assigned before createParams runs, because setValueParam reads stored values
	 * through it while each parameter is being built.
	 */
	TPcParagonConfigurableDevice(IConfigParamController config) {
		super();
		this.config = config;
		createParams();
	}

	/**
	 * Tworzy parametry konfiguracji
	 */
	private void createParams() {
		ISingleParamDef param;
		// Dane połączeniowe identyczne, jak dla usługi PC-Loyalty online
		param = SingleParamDefFactory.createSingleParamDef("ConnectionDataFromPCLOnline",
				ParamValueType.vt_IndexedList,
				"Dane połączeniowe identyczne jak dla PC-Loyalty online",
				1, new String[] {"Nie", "Tak"});
		// Loading the value right after creating the definition means params only ever holds
		// definitions that already carry their stored or default value.
		setValueParam(param);
		params.add(param);
		// Adres serwera
		param = SingleParamDefFactory.createSingleParamDef("COM_Host",
				ParamValueType.vt_String,
				"Adres serwera",
				"http://127.0.0.1:8080/pcloyalty", 0, 0, true);
		setValueParam(param);
		params.add(param);
		// Czas oczekiwania na nawiązanie połączenia
		param = SingleParamDefFactory.createSingleParamDef("COM_ConnectTimeoutSec",
				ParamValueType.vt_Integer,
				"Czas oczekiwania na połączenie z serwerem (sek.)",
				"10", 1, 600);
		setValueParam(param);
		params.add(param);
		// Czas oczekiwania na odpowiedź odebranie odpowiedzi z serwera
		param = SingleParamDefFactory.createSingleParamDef("COM_ReadTimeoutSec",
				ParamValueType.vt_Integer,
				"Czas oczekiwania na przetworzenie transakcji przez serwer (sek.)",
				"30", 1, 600);
		setValueParam(param);
		params.add(param);
		// Offline - czas pomiędzy kolejnymi transmisjami
		param = SingleParamDefFactory.createSingleParamDef("OfflineTransmissionDelayMin",
				ParamValueType.vt_Integer,
				"Offline - czas pomiędzy kolejnymi transmisjami(min.)",
				"10", 1, 360000);
		setValueParam(param);
		params.add(param);
		// Identyfikator instalacji dla API
		param = SingleParamDefFactory.createSingleParamDef("TokenInstId",
				ParamValueType.vt_StringPassword,
				"Identyfikator instalacji dla API",
				"", 0, 0);
		setValueParam(param);
		params.add(param);
		// Klucz instalacji dla API
		param = SingleParamDefFactory.createSingleParamDef("TokenInstKey",
				ParamValueType.vt_StringPassword,
				"Klucz instalacji dla API",
				"", 0, 0);
		setValueParam(param);
		params.add(param);
	};

	/**
	 * Ustawia ewentualną wartość bieżącą dla parametru
	 * @param param - parametr
	 */
	private void setValueParam(ISingleParamDef param) {
		switch (param.getType()) {
		case vt_String:
		case vt_StringList:
		case vt_StringPassword:
			param.setValue(
					config.readParamAsStringWithDefault(
							sectionName(),
							param.getShortName(),
							param.getDefaultValue()));
			break;
		case vt_Integer:
			// The default text must parse as an int, otherwise Integer.valueOf throws
			// NumberFormatException and construction fails; for COM_ConnectTimeoutSec the default
			// 10 is passed as the fallback read value.
			int valueInt = Integer.valueOf(param.getDefaultValue());
			param.setValue(
					"" + config.readParamAsIntWithDefault(
							sectionName(),
							param.getShortName(),
							valueInt));
			break;
		case vt_IndexedList:
			// Indexed lists are stored as a position rather than as text, so the default text is
			// first turned into its index in the value list.
			int valueIndex = getDefaultIndex(param);
			param.setValueIndex(
					config.readParamAsIntWithDefault(
							sectionName(),
							param.getShortName(),
							valueIndex));
			break;

		// Any type not listed above makes construction fail instead of leaving the parameter
		// without a value.
		default:
			throw new RuntimeException(
					"Taki typ parametru nie jest obsługiwany: " +
							param.getType().toString());
		}
	}

	/**
	 * Zwraca nr pozycji na liście domyślnej jako bieżącej
	 * @param param - parametr
	 */
	private int getDefaultIndex(ISingleParamDef param) {
		// Returns the position of the first entry equal to the default text, or 0 when none
		// matches, so an unmatched default selects the first entry; for the list Nie, Tak a
		// default of Tak gives 1.
		String[] list = param.getValuesList();
		for (int i = 0; i < list.length; i++) {
			if (list[i].equals(param.getDefaultValue()))
				return i;
		}
		return 0;
	}

	@Override
	public String getCfgDeviceName() {
		return "PCParagonService";
	}

	@Override
	public String getCfgDeviceUniqueName() {
		return "Moduł PcParagon"; 
	}

	@Override
	public String getCfgDeviceDescription() {
		return "";
	}

	@Override
	public ISingleParamDef[] getCfgParams() {
		return params.toArray(new ISingleParamDef[params.size()]);
	}

	@Override
	public void updateParam(ISingleParamDef param) {
		try {
			int value;
			switch (param.getType()) {
			case vt_String:
			case vt_StringPassword:
				config.writeParamAsString(
						sectionName(),
						param.getShortName(),
						param.getValue());
				break;
			case vt_IndexedList:
				// The index is written as an int, matching setValueParam, which reads it back with
				// readParamAsIntWithDefault.
				value = Integer.valueOf(param.getValueIndex());
				config.writeParamAsInt(
						sectionName(),
						param.getShortName(),
						value);
				break;
			case vt_Integer:
				// The edited text goes through TTools.parseInt with the parameter's default,
				// converted to int, as the second argument; that default must itself parse, or
				// Integer.valueOf throws before anything is written.
				value = TTools.parseInt(param.getValue(), Integer.valueOf(param.getDefaultValue()));
				config.writeParamAsInt(
						sectionName(),
						param.getShortName(),
						value);
				break;
			default:
				throw new RuntimeException(
						"Taki typ parametru nie jest obsługiwany: " +
								param.getType().toString());
			}
		} catch (EAppConfigException e) {
			// Store errors reach the caller as an unchecked RuntimeException that wraps the
			// original exception.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getCfgClassName() {
		return "";
	}


	/**
	 * Section under which every parameter is read and written; because it is protected, a subclass
	 * can move all reads and writes at once by overriding it.
	 */
	protected String sectionName() {
		return "PCParagonService";
	}

}
