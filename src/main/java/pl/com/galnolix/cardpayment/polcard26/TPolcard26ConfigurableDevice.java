/*
 * Describes the FirstData/Polcard card service for a VeriFone Vx510 terminal to the configuration
 * layer. It points the configuration at TPolcard26Service and declares a single setting.
 */
package pl.com.galnolix.cardpayment.polcard26;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TPolcard26ConfigurableDevice extends AConfigurableDevice implements IConfigurableDevice {

	TPolcard26ConfigurableDevice(IConfigParamController controller) {
		super(controller);
	}

	
	@Override
	public String getCfgClassName() {
		return "pl.com.galnolix.cardpayment.polcard26.TPolcard26Service";
	}


	@Override
	public String getCfgDeviceDescription() {
		return "Serwis kart płatniczych FirstData/Polcard " + 
				" (terminal płatniczy VeriFone Vx510).";
	}


	@Override
	public String getCfgDeviceName() {
		return "FirstData/Polcard (terminal VeriFone Vx510)";
	}


	@Override
	public String getCfgDeviceUniqueName() {
		return "CPPolcard26Service";
	}  
	
	
	@Override
	protected void createParams() {
		// The only parameter is the RS232 connection string, which has an empty default.
		ISingleParamDef rs232Def = SingleParamDefFactory.createSingleParamDef(
				"P26_RS232ConnectString", ISingleParamDef.ParamValueType.vt_StringPort,
				"RS232 - port", "", 0, 0 );
		params.add( rs232Def );
	}

}
