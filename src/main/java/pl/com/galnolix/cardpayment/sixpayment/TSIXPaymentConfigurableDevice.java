/*
 * Describes the SIX payment service to the configuration framework: its display name and
 * description, the service class it configures, and the parameters an operator can set.
 * createParams adds four definitions to the inherited params list: connection type, terminal ID,
 * terminal IP and receipt print mode.
 */
package pl.com.galnolix.cardpayment.sixpayment;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.ISingleParamDef.ParamValueType;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TSIXPaymentConfigurableDevice extends AConfigurableDevice implements IConfigurableDevice {
	
	TSIXPaymentConfigurableDevice(IConfigParamController configParamController) {
		super(configParamController);
	}

	public String getCfgClassName() {
		return "pl.com.galnolix.cardpayment.sixpayment.TSIXPaymentService";
	}

	public String getCfgDeviceDescription() {
		return "Serwis kart płatniczych SIX Payment.";
	}

	public String getCfgDeviceName() {
		return " SIXPayment";
	}

	public String getCfgDeviceUniqueName() {
		return "CPSIXPayment";
	}

	protected void createParams() {
		ISingleParamDef paramDef;
		// The options TID and IP must match the SIXPMT_CONN_TYPE constant names, because
		// TSIXPaymentService parses the stored value with valueOf and falls back to TID on any
		// other text.
		paramDef = SingleParamDefFactory.createSingleParamDef(
				 "SIXP_TypeConnection", 
				 ParamValueType.vt_StringList, 
				 "Rodzaj połączenia", 
				 1,
				 new String[] {"TID", "IP"});
		params.add(paramDef);
		
		paramDef = SingleParamDefFactory.createSingleParamDef(
				 "SIXP_TID", 
				 ParamValueType.vt_String, 
				 "TID - TID terminala", 
				 "", 
				 0,
				 0);
		params.add(paramDef);
		
		paramDef = SingleParamDefFactory.createSingleParamDef(
				 "SIXP_IP", 
				 ParamValueType.vt_String, 
				 "IP - IP terminala", 
				 "", 
				 0,
				 9999);
		params.add(paramDef);
		
		
		// Stored values are PRINT_MODE constant names, each paired with the Polish label at the
		// same position; the default NONE is also what the service uses when the stored value does
		// not parse.
		paramDef = SingleParamDefFactory.createSingleParamDef(
				 "SIXP_PrintMode", 
				 ParamValueType.vt_StringValuesList, 
				 "Tryb wydruku potwierdzeń", 
				 "NONE", 
				 new String[] {"ORIGINAL_AND_COPY", "ORIGINAL_AND_ASK_FOR_COPY", "ORGINAL_ONLY", "NO_ORIGINAL_AND_ASK_FOR_COPY", "SCO", "NONE"}, 
				 new String[] {"Oryginał i kopia", "Oryginał i pytanie o kopie", "Tylko oryginał", "Brak oryginału i pytanie o kopie", "Tryb SCO", "Brak wydruków"} );
		params.add(paramDef);

	}


}
