/*
 * Builds units of measure and their editors. TUnitName is a plain field holder that converts to
 * and from UnitName records. TUnitNameEditor works on a duplicate that keeps the id, and copies it
 * back into the original only in acceptChanges. The list editor factory passes the record
 * iterator, the write and delete actions and the flags on to TUnitNameListEditor.
 */
package pl.com.galnolix.retail.unitname;

import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Tworzy jednostki miary (rekord UnitName: UnitNameId, Name, Precision, IsDeleted, IsReadOnly,
 * ExternalId) i ich edytory.
 */
public class TRetailUnitNameFactory {

    /** Największa liczba miejsc po przecinku ilości. */
    private static final int MAX_PRECISION = 3;

    private static class TUnitName implements IUnitName {
        /**
         * The defaults describe a new unit: null id, empty name, precision 0, not deleted, not
         * read-only and no external id.
         */
        UdrIdentifier id = UdrFactory.createNullIdentifier();
        String name = "";
        int precision = 0;
        boolean deleted = false;
        boolean readOnly = false;
        String externalId = null;

        public UdrIdentifier getId() { return id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getPrecision() { return precision; }
        public void setPrecision(int precision) { this.precision = precision; }
        public String getExternalId() { return externalId; }
        public void setExternalId(String externalId) { this.externalId = externalId; }
        public boolean isDeleted() { return deleted; }
        public boolean isReadOnly() { return readOnly; }

        public IUnitName duplicate(boolean withId) {
            TUnitName u = new TUnitName();
            // With withId false the copy gets a null identifier, so it no longer carries the
            // original's id.
            u.id = withId ? id.duplicateUdr() : UdrFactory.createNullIdentifier();
            u.name = name;
            u.precision = precision;
            u.deleted = deleted;
            u.readOnly = readOnly;
            u.externalId = externalId;
            return u;
        }

        public UdrStruct asUdr() {
            TBasicUdrStruct s = new TBasicUdrStruct();
            s.addIdentifierValue("UnitNameId", id.duplicateUdr());
            s.addStringValue("Name", name);
            s.addIntegerValue("Precision", precision);
            s.addBooleanValue("IsDeleted", deleted);
            s.addBooleanValue("IsReadOnly", readOnly);
            // A null external id leaves the field out of the record, and createUnitName(UdrStruct)
            // reads that back as null.
            if (externalId != null)
                s.addStringValue("ExternalId", externalId);
            return s;
        }
    }

    /** Edytuje kopię; acceptChanges przepisuje ją na jednostkę. */
    private static class TUnitNameEditor implements IUnitNameEditor {
        private final IUnitName org;
        private final IUnitName edit;
        private final boolean externalIdSupported;
        private boolean modified = false;

        TUnitNameEditor(IUnitName org, boolean externalIdSupported) {
            this.org = org;
            // The copy keeps the id so it describes the same unit; the original changes only in
            // acceptChanges.
            this.edit = org.duplicate(true);
            this.externalIdSupported = externalIdSupported;
        }

        public String getName() { return edit.getName(); }
        public void setName(String value) { edit.setName(value); }
        /**
         * deleted and readOnly are never edited, so only name, precision and external id are
         * restored, and modified goes back to false.
         */
        public void cancelChanges() {
            edit.setName(org.getName());
            edit.setPrecision(org.getPrecision());
            edit.setExternalId(org.getExternalId());
            modified = false;
        }
        /**
         * Setters do not mark the editor modified; it becomes true only after a successful
         * acceptChanges.
         */
        public boolean isModified() { return modified; }
        public String getExternalId() { return edit.getExternalId(); }
        public boolean isExternalIdSupported() { return externalIdSupported; }
        public void setExternalId(String externalId) { edit.setExternalId(externalId); }

        public IPropertyEnumDef getPrecisionDefinition() {
            return new IPropertyEnumDef() {
                public IEnumValueList getPropertyDomain() {
                    return new IEnumValueList() {
                        // Four choices, labelled "0" to "3", where the chosen index equals the
                        // precision.
                        public int getCount() { return MAX_PRECISION + 1; }
                        public String getValueAt(int index) { return Integer.toString(index); }
                    };
                }

                public int getValueAsDomainIndex() { return edit.getPrecision(); }

                public void setValueAsDomainIndex(int index) {
                    // Out-of-range indices are ignored: index 2 sets precision 2, while index 4 or
                    // -1 leaves it unchanged.
                    if (index >= 0 && index <= MAX_PRECISION)
                        edit.setPrecision(index);
                }
            };
        }

        public void acceptChanges() throws UnitNameInvalidParameterException {
            // A blank name such as "  " is rejected before anything is copied, so the original
            // stays intact.
            if (edit.getName() == null || edit.getName().trim().isEmpty())
                throw new UnitNameInvalidParameterException("Nazwa jednostki miary nie może być pusta");
            org.setName(edit.getName());
            org.setPrecision(edit.getPrecision());
            // When external ids are not supported, the original keeps its own external id,
            // whatever was set on the copy.
            if (externalIdSupported)
                org.setExternalId(edit.getExternalId());
            modified = true;
        }
    }

    public static IUnitName createUnitName() {
        return new TUnitName();
    }

    public static IUnitName createUnitName(UdrStruct udr) throws UdrException {
        TUnitName u = new TUnitName();
        u.id = udr.getFieldIdentifierValue("UnitNameId");
        u.name = udr.getFieldStringValue("Name");
        // A missing or null Precision, IsDeleted or IsReadOnly falls back to 0 or false, while
        // UnitNameId and Name are read unconditionally.
        u.precision = udr.hasNotNullField("Precision") ? udr.getFieldIntegerValue("Precision") : 0;
        u.deleted = udr.hasNotNullField("IsDeleted") && udr.getFieldBooleanValue("IsDeleted");
        u.readOnly = udr.hasNotNullField("IsReadOnly") && udr.getFieldBooleanValue("IsReadOnly");
        if (udr.hasNotNullField("ExternalId"))
            u.externalId = udr.getFieldStringValue("ExternalId");
        return u;
    }

    public static IUnitNameEditor createUnitNameEditor(IUnitName unitName, boolean isExternalIdSupported) {
        return new TUnitNameEditor(unitName, isExternalIdSupported);
    }

    public static IUnitNameListEditor createUnitNameListEditor(UdrClosableIterator unitNames,
            IUnitNameListEditor.UnitNameListActions actions, boolean isReadOnly, boolean isExternalIdSupported)
            throws UnitNameInvalidParameterException {
        return new TUnitNameListEditor(unitNames, actions, isReadOnly, isExternalIdSupported);
    }
}
