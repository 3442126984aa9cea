/*
 * Holds one person type as final fields and exposes it through getters or as a UDR record with
 * PersonTypeId, Name and ExtCentrTypOsId fields.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Typ osoby klienta (tabela PersonType).
 */
public class TCustomerPersonType implements ICustomerPersonType {

    private final UdrIdentifier id;
    private final String name;
    private final String extCentrTypOsId;

    public TCustomerPersonType(UdrIdentifier id, String name, String extCentrTypOsId) {
        this.id = id;
        this.name = name;
        this.extCentrTypOsId = extCentrTypOsId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UdrIdentifier getId() {
        return id;
    }

    @Override
    public UdrStruct asUdr() {
        // A new record is built on every call, so changing the returned record never alters this
        // object's fields.
        TBasicUdrStruct s = new TBasicUdrStruct();
        s.addIdentifierValue("PersonTypeId", id);
        s.addStringValue("Name", name);
        s.addStringValue("ExtCentrTypOsId", extCentrTypOsId);
        return s;
    }

    @Override
    public String getExtCentrTypOsId() {
        return extCentrTypOsId;
    }
}
