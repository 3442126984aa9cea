/*
 * Editing session over one unit of measure: setters change a working copy, cancelChanges restores
 * the copy from the unit, and acceptChanges validates the copy and writes it back.
 */
package pl.com.galnolix.retail.unitname;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;

/**
 * Edytor jednostki miary: zmiany trafiają do jednostki w acceptChanges.
 */
public interface IUnitNameEditor {

    String getName();

    void setName(String value);

    /** Liczba miejsc po przecinku ilości (0-3) jako wybór z listy. */
    IPropertyEnumDef getPrecisionDefinition();

    void cancelChanges();

    void acceptChanges() throws UnitNameInvalidParameterException;

    boolean isModified();

    String getExternalId();

    boolean isExternalIdSupported();

    void setExternalId(String externalId);
}
