/*
 * Gives other packages a way to create the ProfitCard configurable device, passing the
 * configuration controller straight to its constructor.
 */
package pl.com.galnolix.retail.loyalty.profitcard;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;

public class TProfitCardFactory {

    /**
     * Other packages can only create the device here, because its constructor is package-private.
     */
    public static IConfigurableDevice createConfigurable(IConfigParamController config) {
        return new TProfitCardConfigurableDevice(config);
    }
}
