/*
 * Describes the settings of the Polskie ePłatności card service for the configuration layer: its
 * identification strings and the list of parameter definitions. getCfgClassName points the
 * configuration at TPePService, whose constructor reads back the same SPeP_ keys declared here.
 * createParams adds each definition to the inherited params collection in the order the settings
 * are listed.
 */
package pl.com.galnolix.cardpayment.pep;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TPePConfigurableDevice extends AConfigurableDevice implements IConfigurableDevice {

	TPePConfigurableDevice(IConfigParamController controller) {
		super(controller);
	}
	
	
	@Override
	public String getCfgClassName() {
		return "pl.com.galnolix.cardpayment.pep.TPePService";
	}


	@Override
	public String getCfgDeviceDescription() {
		return "Serwis kart płatniczych Polskie ePłatności (terminal Ingenico iPP3XX).";
	}


	@Override
	public String getCfgDeviceName() {
		return "Polskie ePłatności (terminal Ingenico iPP3XX)";
	}


	@Override
	public String getCfgDeviceUniqueName() {
		return "CPPeP2Service";
	}

	
	@Override
	protected void createParams() {
		// TPePService maps this key to medium 0 only when its value equals RS232, and to medium 1
		// otherwise.
		ISingleParamDef connectionDef = SingleParamDefFactory.createSingleParamDef(
				"SPeP_TypeConnection", ISingleParamDef.ParamValueType.vt_StringList, "Rodzaj połączenia", 0,
				new String[]{ "RS232", "Ethernet" } );
		params.add( connectionDef );
		
		ISingleParamDef rs232Def = SingleParamDefFactory.createSingleParamDef(
				"SPeP_RS232ConnectString", ISingleParamDef.ParamValueType.vt_StringPort,
				"RS232 - port", "", 0, 0 );
		params.add( rs232Def );
		
		// The default 00000001 is the same fallback TPePService uses when the key is absent.
		ISingleParamDef tidDef = SingleParamDefFactory.createSingleParamDef(
				"SPeP_TID", ISingleParamDef.ParamValueType.vt_String, "Ethernet - TID/POS ID terminala",
				"00000001", 0, 0 );
		params.add( tidDef );

		// TPePService reads this key through TTools.isTrueValue, with F as the fallback.
		ISingleParamDef rejectedDef = SingleParamDefFactory.createSingleParamDef(
				"SPeP_RejectedTrans", ISingleParamDef.ParamValueType.vt_StringList, "Logować odrzucone transakcje",
				0, new String[]{ "Nie", "Tak" } );
		params.add( rejectedDef );
		
		// Allowed range is 1 to 180 with a default of 60. The service multiplies the value it
		// reads by 1000, so 60 becomes 60000.
		ISingleParamDef timeoutDef = SingleParamDefFactory.createSingleParamDef(
				"SPeP_WaitTimeoutSec", ISingleParamDef.ParamValueType.vt_Integer, "Timeout komunikacji",
				"60", 1, 180 );
		params.add( timeoutDef );
		
		// Stored values are PRINT_MODE constant names paired with display labels. TPePService
		// resolves them with PRINT_MODE.valueOf, so a stored name must match an enum constant
		// exactly, and an unmatched name falls back to ORIGINAL_AND_COPY.
		ISingleParamDef printModeDef = SingleParamDefFactory.createSingleParamDef(
				"SPeP_PrintMode",
				ISingleParamDef.ParamValueType.vt_StringValuesList,
				"Tryb wydruku potwierdzeń",
				"ORIGINAL_AND_COPY",
				new String[]{ "ORIGINAL_AND_COPY", "ORIGINAL_AND_ASK_FOR_COPY", "ORGINAL_ONLY",
						"NO_ORIGINAL_AND_ASK_FOR_COPY", "SCO", "NONE" },
				new String[]{ "Oryginał i kopia", "Oryginał i pytanie o kopie", "Tylko oryginał",
						"Brak oryginału i pytanie o kopie", "Tryb SCO", "Brak wydruków" }
		);
		params.add( printModeDef );
	}

}
