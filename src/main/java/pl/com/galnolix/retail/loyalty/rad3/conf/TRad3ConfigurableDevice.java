/*
 * Presents two text settings, an API address and a shop identifier, as editable parameters backed
 * by a config controller. The constructor builds each definition, loads its stored value or its
 * default from the config section named by sectionName, and keeps it in params. getCfgParams hands
 * these definitions out, and updateParam writes an edited value back to the same section. Reading
 * and writing both dispatch on the parameter type, and a type that a switch does not handle ends
 * in a RuntimeException.
 */
package pl.com.galnolix.retail.loyalty.rad3.conf;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.stela.tools.TTools;

public class TRad3ConfigurableDevice implements IConfigurableDevice {
    /**
     * Must be assigned before createParams runs, because loading each value reads from it.
     */
    private IConfigParamController config;

    protected final ArrayList<ISingleParamDef> params = new ArrayList<ISingleParamDef>();

    /**
     * Package-private, so code in other packages gets an instance through TRad3Factory.
     */
    TRad3ConfigurableDevice(IConfigParamController config) {
        this.config = config;
        createParams();
    }

    private void createParams() {
        ISingleParamDef hostname = SingleParamDefFactory.createSingleParamDef("hostname",
                ISingleParamDef.ParamValueType.vt_String,
                "Adres API",
                "https://127.0.0.1:10443", 0, 0, true);
        // The value is loaded before the definition is listed, so getCfgParams returns it already
        // filled with the stored setting or, when none is stored, with the given default.
        setValueParam(hostname);
        params.add(hostname);

        ISingleParamDef shopid = SingleParamDefFactory.createSingleParamDef("shopid",
                ISingleParamDef.ParamValueType.vt_String,
                "Identyfikator sklepu",
                "", 0, 0, true);
        setValueParam(shopid);
        params.add(shopid);
    }

    /**
     * Fills the definition from config, using its short name as the key and its default when the
     * key is absent. String-like types are read as text, an indexed list as a stored index, and an
     * integer as a number that is turned back into text.
     */
    private void setValueParam(ISingleParamDef param) {
        // w stosunku do typu parametru inaczej sczytaj wartość
        int valueInt;

        switch (param.getType()) {
            case vt_StringPassword:
            case vt_StringList:
            case vt_String:
                param.setValue(config.readParamAsStringWithDefault(sectionName(),
                        param.getShortName(), param.getDefaultValue()));
                break;
            case vt_IndexedList:
                valueInt = getDefaultIndex(param);
                param.setValueIndex(config.readParamAsIntWithDefault(
                        sectionName(), param.getShortName(), valueInt));
                break;
            case vt_Integer:
                // Integer.valueOf throws NumberFormatException when the default is not a decimal
                // integer, and it does so before config is consulted.
                valueInt = Integer.valueOf(param.getDefaultValue());
                param.setValue(String.valueOf(config.readParamAsIntWithDefault(
                        sectionName(), param.getShortName(), valueInt)));
                break;
            default:
                throw new RuntimeException("Taki typ parametru nie jest obs\u0142ugiwany: "
                        + param.getType().toString());
        }
    }

    /**
     * Searches the allowed values in order for the default text. For example, values {"A","B"}
     * with default "B" give 1, and a default that is not in the list gives 0.
     */
    private int getDefaultIndex(ISingleParamDef param) {
        String[] list = param.getValuesList();
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(param.getDefaultValue()))
                return i;
        }
        return 0;
    }

    @Override
    public String getCfgDeviceName() {
        return "MplatformRAD3";
    }

    @Override
    public String getCfgDeviceUniqueName() {
        return "Serwis lojalno\u015bciowy M/platform (RAD3)";
    }

    @Override
    public String getCfgDeviceDescription() {
        return "";
    }

    @Override
    public ISingleParamDef[] getCfgParams() {
        // Returns a new array, so replacing entries in it leaves params unchanged, though the
        // definitions themselves are shared.
        return params.toArray(new ISingleParamDef[params.size()]);
    }

    @Override
    public void updateParam(ISingleParamDef paramDef) {
        switch (paramDef.getType()) {
            case vt_StringPassword:
            case vt_String:
                try {
                    config.writeParamAsString(sectionName(), paramDef.getShortName(),
                            paramDef.getValue());
                } catch (EAppConfigException e) {
                    throw new RuntimeException(e);
                }
                break;
            case vt_IndexedList:
                try {
                    int int_value = Integer.valueOf(paramDef.getValueIndex());
                    config.writeParamAsInt(sectionName(), paramDef.getShortName(), int_value);
                } catch (EAppConfigException e) {
                    throw new RuntimeException(e);
                }
                break;
            case vt_Integer:
                try {
                    // The default is parsed with Integer.valueOf before the stored value is
                    // handled, so a non-numeric default throws here whatever the value holds.
                    int int_value = TTools.parseInt(paramDef.getValue(),
                            Integer.valueOf(paramDef.getDefaultValue()));
                    config.writeParamAsInt(sectionName(), paramDef.getShortName(), int_value);
                } catch (EAppConfigException e) {
                    throw new RuntimeException(e);
                }
                break;
            default:
                throw new RuntimeException("Taki typ parametru nie jest obs\u0142ugiwany: "
                        + paramDef.getType().toString());
        }
    }

    @Override
    public String getCfgClassName() {
        return "";
    }

    /**
     * Overriding this moves both loading and saving to another section, while getCfgDeviceName
     * keeps returning its own literal.
     */
    protected String sectionName() {
        return "MplatformRAD3";
    }

}
