/*
 * Describes a PayTel card terminal to the device configuration framework. Fixed texts identify the
 * device and name the service class that drives it. createParams registers two settings an
 * operator can edit: a serial-port string and an integer communication timeout.
 */
package pl.com.galnolix.cardpayment.paytel;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TPayTelConfigurableDevice extends AConfigurableDevice implements IConfigurableDevice {

	TPayTelConfigurableDevice(IConfigParamController parent) {
		super(parent);
	}

	/**
	 * Nazwa (klasa) modułu obsługującego danie urządzenie.
	 */
	@Override
	public String getCfgClassName() {
		return "pl.com.galnolix.cardpayment.paytel.TPayTelService";
	}

	/**
	 * Nazwa urządzenia wyświetlana użytkownikowi.
	 */
	@Override
	public String getCfgDeviceName() {
		return "PayTel (terminal Vx510 lub iCT220)";
	}

	/**
	 * Opis urządzenia wyświetlany użytkownikowi.
	 */
	@Override
	public String getCfgDeviceDescription() {
		return "Serwis kart płatniczych PayTel (terminal płatniczy Verifone Vx510 lub Ingenico iCT220).";
	}

	/**
	 * Nazwa urządzenia unikalna w systemie.
	 */
	@Override
	public String getCfgDeviceUniqueName() {
		return "CPPayTelService";
	}

	@Override
	protected void createParams() {
		// Each definition is appended to the params list inherited from AConfigurableDevice, in
		// the order shown.
		ISingleParamDef paramDef;

		paramDef = SingleParamDefFactory.createSingleParamDef("PT_RS232ConnectString",
				ISingleParamDef.ParamValueType.vt_StringPort, "RS232 - port", "", 0, 0);
		this.params.add(paramDef);

		// The name marks this value as seconds; the factory receives the text "60" and the numbers
		// 1 and 180, while the port setting above gets an empty text and two zeros.
		paramDef = SingleParamDefFactory.createSingleParamDef("PT_TimeoutSec",
				ISingleParamDef.ParamValueType.vt_Integer, "Timeout komunikacji", "60", 1, 180);
		this.params.add(paramDef);

	}

}
