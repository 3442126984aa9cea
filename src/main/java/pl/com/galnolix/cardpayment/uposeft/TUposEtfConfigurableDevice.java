/*
 * Describes one payment device entry for the configuration UI: its display name, unique name,
 * description and the class name it configures.
 */
package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;

class TUposEtfConfigurableDevice extends AConfigurableDevice implements IConfigurableDevice {

    /**
     * Tworzy instancję obiektu.
     *
     * @param cfgController kontroler modyfikacji parametrów.
     */
    TUposEtfConfigurableDevice( IConfigParamController cfgController ) {
        super( cfgController );
    }

    /**
     * No parameters are registered, so the configuration offers none for this device.
     */
    @Override
    protected void createParams() {
    }

    @Override
    public String getCfgClassName() {
        return "pl.com.galnolix.cardpayment.uposeft.TUposEft";
    }

    @Override
    public String getCfgDeviceDescription() {
        return "Serwis kart płatniczych DEMO (służy do prezentowania zapłaty kartą płatniczą, nie wykonuje połączenia z urządzeniem).";
    }

    @Override
    public String getCfgDeviceName() {
        return "Demo";
    }

    @Override
    public String getCfgDeviceUniqueName() {
        return "CPDEMOService";
    }

    
}
