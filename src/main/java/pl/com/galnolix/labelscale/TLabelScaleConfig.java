/*
 * Fills a scale's parameter definitions with values from one configuration section. The scale
 * first adds its definitions to this shared map, then each one is set according to its type.
 */
package pl.com.galnolix.labelscale;

import java.util.Arrays;
import java.util.HashMap;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.ISingleParamDef;

/**
 * Parametry wagi (ILabelScale.setParams) z wartościami z jednej sekcji konfiguracji: vt_IndexedList jako indeks
 * pozycji, vt_Integer jako liczba, pozostałe jako tekst; brak klucza daje wartość domyślną.
 */
class TLabelScaleConfig {

    private final HashMap<String, ISingleParamDef> params = new HashMap<String, ISingleParamDef>();

    TLabelScaleConfig(IConfigParamController controller, String section, ILabelScale scale) {
        scale.setParams(params);
        for (ISingleParamDef param : params.values()) {
            String key = param.getShortName();
            switch (param.getType()) {
            case vt_IndexedList:
                // The default position is the index of the default value in the list, or 0 if it
                // is absent; values {"A","B","C"} with default "B" give 1.
                int def = Math.max(0, Arrays.asList(param.getValuesList()).indexOf(param.getDefaultValue()));
                param.setValueIndex(controller.readParamAsIntWithDefault(section, key, def));
                break;
            case vt_Integer:
                // Integer values are read as numbers and stored back as decimal text through
                // setValue.
                param.setValue(String.valueOf(controller.readParamAsIntWithDefault(section, key, Integer.parseInt(param.getDefaultValue()))));
                break;
            default:
                param.setValue(controller.readParamAsStringWithDefault(section, key, param.getDefaultValue()));
            }
        }
    }

    ISingleParamDef getParam(String name) {
        return params.get(name);
    }
}
