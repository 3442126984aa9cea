package pl.com.galnolix.labelscale;

import java.util.HashMap;

import pl.com.galnolix.configurable.ISingleParamDef;

/**
 * Waga etykietująca (sterownik eksportu towarów).
 */
public interface ILabelScale {

    /** Dodaje definicje parametrów konfiguracyjnych wagi (klucz: nazwa skrócona). */
    void setParams(HashMap<String, ISingleParamDef> params);

    /** Eksportuje towary do wagi. */
    void export(ILabelScaleController.EExportType eType) throws ELabelScaleException;
}
