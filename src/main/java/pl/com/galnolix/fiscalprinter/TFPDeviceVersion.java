/*
 * Immutable pair of a device type and its version string, given to the constructor and returned
 * unchanged by the getters.
 */
package pl.com.galnolix.fiscalprinter;

public class TFPDeviceVersion implements IFiscalPrinter.IFPDeviceVersion {

    private final String type;
    private final String version;

    public TFPDeviceVersion(String type, String version) {
        this.type = type;
        this.version = version;
    }


    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getVersion() {
        return version;
    }

}
