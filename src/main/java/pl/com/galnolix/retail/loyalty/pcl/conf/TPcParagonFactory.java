/*
 * Static entry point that builds the PC paragon configurable device from the configuration
 * controller; each call returns a new device instance.
 */
package pl.com.galnolix.retail.loyalty.pcl.conf;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;

public class TPcParagonFactory {

    /**
     * Other packages can only create the device here, because its constructor is package-private.
     */
    public static IConfigurableDevice createConfigurable(IConfigParamController config) {
        return new TPcParagonConfigurableDevice(config);
    }
}
