/*
 * Immutable cashier record handed to the printer drivers. The five strings are set once in the
 * constructor and only read back. TFiscalPrinterThermal102.formatCashierName chooses which of them
 * to print according to its CashierNameFormat setting.
 */
package pl.com.galnolix.fiscalprinter;

/** Kasjer przekazywany do drukarki. */
public class TFPOperator implements IFiscalPrinter.IFPOperator {

    private final String name, firstName, familyName, dbExternalId, dbLocalId;

    public TFPOperator(String name, String firstName, String familyName, String dbExternalId, String dbLocalId) {
        this.name = name;
        this.firstName = firstName;
        this.familyName = familyName;
        this.dbExternalId = dbExternalId;
        this.dbLocalId = dbLocalId;
    }

    public String getName() {return name;}
    public String getFirstName() {return firstName;}
    public String getFamilyName() {return familyName;}
    public String getDbExternalId() {return dbExternalId;}
    public String getDbLocalId() {return dbLocalId;}
}
