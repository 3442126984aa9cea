/*
 * Exposes the settings of a loyalty-service connection as a configurable device. The constructor
 * builds a fixed list of parameter definitions and then fills each one from the application
 * config, so the definitions must exist before they are read. Callers get the definitions through
 * getCfgParams and hand edited ones back to updateParam, which writes to the same config section
 * that readParams reads from. Both reading and writing dispatch on the parameter type: string-like
 * types are stored as strings, integer and indexed-list types as ints, and any other type raises a
 * RuntimeException.
 */
package pl.com.galnolix.retail.loyalty.profitcard;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.stela.tools.TTools;

class TProfitCardConfigurableDevice implements IConfigurableDevice {

    /**
     * Definitions are kept in creation order, and getCfgParams returns them in that order.
     */
    protected final ArrayList<ISingleParamDef> params = new ArrayList<>();
    private IConfigParamController config;

    TProfitCardConfigurableDevice(IConfigParamController config) {
        super();
        this.config = config;
        // createParams has to run before readParams, because readParams only visits the
        // definitions already in the list.
        createParams();
        readParams();
    }

    protected void createParams() {
        ISingleParamDef param;

        // Each definition gets a short name that doubles as the config key, then a value type, a
        // label, default value text and a min/max pair; the string parameters pass 0 and 0.
        param = SingleParamDefFactory.createSingleParamDef("COM_Host", ISingleParamDef.ParamValueType.vt_String, "Adres serwera", "0.0.0.0", 0, 0);
        params.add(param);
        param = SingleParamDefFactory.createSingleParamDef("priv_key", ISingleParamDef.ParamValueType.vt_StringPassword, "Klucz prywatny", "", 0, 0);
        params.add(param);
        param = SingleParamDefFactory.createSingleParamDef("pos_id", ISingleParamDef.ParamValueType.vt_String, "POS ID", "", 0, 0);
        params.add(param);
        // The resend interval defaults to 60, with a range from 60 to 999999 seconds.
        param = SingleParamDefFactory.createSingleParamDef("ResendTimerSec", ISingleParamDef.ParamValueType.vt_Integer, "Częstość eksportu nieudanych transakcji (sek.)", "60", 60, 999999);
        params.add(param);
        // The retry count defaults to 10, with a range from 0 to 100.
        param = SingleParamDefFactory.createSingleParamDef("ResendRetries", ISingleParamDef.ParamValueType.vt_Integer, "Ile razy ponawiać nieudane transmisje transakcji?", "10", 0, 100);
        params.add(param);
        // This yes/no flag defaults to false and is read and written by whichever type branch
        // matches the type the factory assigns to it.
        param = SingleParamDefFactory.createSingleParamDefYesNo("AuthCode", "Czy pytać o kod autoryzacji przed wydaniem bonu?", false);
        params.add(param);
    }

    @Override
    public String getCfgDeviceName() {
        return "ProfitCardLoyaltyService";
    }

    @Override
    public String getCfgDeviceUniqueName() {
        return "Serwis lojalnościowy ProfitCard";
    }

    @Override
    public String getCfgDeviceDescription() {
        return "";
    }

    @Override
    public ISingleParamDef[] getCfgParams() {
        // A new array is built on every call, so changes to the array do not affect the list, but
        // the definition objects in it are the same ones this device holds.
        return params.toArray(new ISingleParamDef[params.size()]);
    }

    @Override
    public void updateParam(ISingleParamDef param) {
        // An EAppConfigException from a write is rethrown wrapped in a RuntimeException, so
        // callers see only an unchecked exception.
        try {
            switch (param.getType()) {
                case vt_String:
                case vt_StringList:
                case vt_StringPassword:
                    config.writeParamAsString(sectionName(), param.getShortName(), param.getValue());
                    break;
                case vt_Integer:
                    // The default text is converted with Integer.valueOf before the value is
                    // parsed, so a non-numeric default throws NumberFormatException even when the
                    // value itself is valid.
                    int value = TTools.parseInt(param.getValue(), Integer.valueOf((param.getDefaultValue())));
                    config.writeParamAsInt(sectionName(), param.getShortName(), value);
                    break;
                case vt_IndexedList:
                    // Indexed lists store the selected position rather than the item text;
                    // readParams restores that position through setValueIndex.
                    value = Integer.valueOf(param.getValueIndex());
                    config.writeParamAsInt(sectionName(), param.getShortName(), value);
                    break;
                default:
                    throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + param.getType().toString());
            }
        } catch (EAppConfigException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String getCfgClassName() {
        return "";
    }

    /**
     * Runs once, from the constructor, and overwrites each definition's value with what the config
     * section holds under its short name.
     */
    private void readParams() {
        for (ISingleParamDef param : params) {
            switch (param.getType()) {
                case vt_String:
                case vt_StringList:
                case vt_StringPassword:
                    param.setValue(config.readParamAsStringWithDefault(sectionName(), param.getShortName(), param.getDefaultValue()));
                    break;
                case vt_Integer:
                    // The default text must parse as an int, or construction fails here with
                    // NumberFormatException.
                    int defVal = Integer.valueOf((param.getDefaultValue()));
                    param.setValue(String.valueOf(config.readParamAsIntWithDefault(sectionName(), param.getShortName(), defVal)));
                    break;
                case vt_IndexedList:
                    // When the key is absent, the fallback is the position of the default value in
                    // the item list.
                    param.setValueIndex(config.readParamAsIntWithDefault(sectionName(), param.getShortName(), getDefaultIndex(param)));
                    break;
                default:
                    throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + param.getType().toString());
            }
        }
    }

    /**
     * Reads and writes both use this section, so a subclass that overrides this method redirects
     * both.
     */
    protected String sectionName() {
        return "ProfitCardLoyaltyService";
    }

    /**
     * Linear search for an exact equals match that returns the first hit, or 0 when nothing
     * matches or the list is empty; for example, items {"A","B"} with default "B" give 1.
     */
    private int getDefaultIndex(ISingleParamDef param) {
        String[] items = param.getValuesList();
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(param.getDefaultValue())) {
                return i;
            }
        }
        return 0;
    }
}
