/*
 * Maps one row of the Bank table onto a SqlDbTable element map. Static helpers find a bank id by
 * central id or by name and address, read banks by id or by change time, and deactivate
 * non-central banks. checkOptionalFields should run first: it sets shared static flags saying
 * whether the table and the optional CentrBankId and NrRozliBank columns exist, and
 * updateStructure and the optional-column accessors consult these flags. Each method that takes an
 * ISqlDbResource releases it in a finally block only when doCommit is true, so with false the
 * caller keeps ownership of the resource.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72Bank extends SqlDbTable implements Cloneable {

    /**
     * Czy istnieje tabela Bank w bazie.
     */
    private static boolean locIsExistsTable = false;
    /**
     * Czy istnieje pole 'CentrBankId' w tabeli Bank.
     */
    private static boolean locIsFieldCentrBankId = false;
    /**
     * Czy istnieje pole 'NrRozliBank' w tabeli Bank.
     */
    private static boolean locIsFieldNrRozliBank = false;
    /**
     * Key column list: in store it supplies the parameters for the existence lookup and update,
     * and it is passed as the id fields to the update builder, the identity-skipping insert
     * builder and prepareIdentityInsert.
     */
    private String[] idFlds = {"BankId"};
    /**
     * Passed as the date column list to both the update and insert SQL builders in store.
     */
    private String[] getDateFlds = {"Zmiana"};
    private String tblName = "Bank";

    /**
     * Returns the BankId of the row whose CentrBankId matches, or null when no row is read. Any
     * Throwable is rethrown as a plain Exception that carries the same message and keeps the
     * original as its cause.
     */
    public static Integer checkByCentrId(ISqlDbResource resource, Integer centrBankId, boolean doCommit) throws Exception {
        Integer result = null;

        try {
            //	Czytaj z tabeli Bank
            String sql = "select * from Bank where CentrBankId = :dCentrBankId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dCentrBankId", centrBankId));
            UdrStruct bank = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null,
                    false);
            if (bank != null) {
                result = bank.getFieldIntegerValue("BankId");
            }
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (doCommit) {
                resource.release();
            }
        }

        return result;
    }

    /**
     * Does the same lookup by Nazwa and Adres, but ESqlDbException and UdrException are swallowed.
     * A null result can therefore mean either no matching row or a failed read; other exceptions
     * still propagate.
     */
    public static Integer checkByNazwaAdres(ISqlDbResource resource, String nazwa, String adres, boolean doCommit) {
        Integer result = null;

        try {
            // sprawdzmy czy rekord istnieje
            String sql = "select * from Bank where Nazwa = :dNazwa and Adres = :dAdres";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dNazwa", nazwa));
            params.add(TSqlDbNamedFactory.createParam("dAdres", adres));
            UdrStruct bank = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null,
                    false);
            if (bank != null) {
                result = bank.getFieldIntegerValue("BankId");
            }
        } catch (ESqlDbException ex) {
        } catch (UdrException ex) {
        } finally {
            if (doCommit) {
                resource.release();
            }
        }

        return result;

    }

    /**
     * Sets Aktywny to 0 and stamps Zmiana with the database's getdate() for every active bank
     * whose CentrBankId is null, so banks linked to a central id stay untouched. Errors are
     * wrapped the same way as in checkByCentrId.
     */
    public static void deaktywowacNiecentralne(ISqlDbResource resource, boolean doCommit) throws Exception {
        try {
            String sql = "update Bank set Aktywny = 0, Zmiana = getdate() where Aktywny = 1 and CentrBankId is null";
            TSqlDbNamedFactory.writeStatic(resource, sql, "", false);
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (doCommit) {
                resource.release();
            }
        }
    }

    /**
     * Reflects the last checkOptionalFields run and stays false until that call has set it.
     */
    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /**
     * Czy istnieje pole CentrBankId w tabeli Bank
     */
    public static final boolean isExistsFieldCentrBankId() {
        return locIsFieldCentrBankId;
    }

    /**
     * Sprawdza czy istnieje tabela a jeśli tak to czy istnieją jej niestandardowe wersje.
     */
    public static void checkOptionalFields(ISqlDbResource resource, boolean doCommit) {
        // The inner calls pass false, so the resource is released only in the finally block below.
        try {
            // sprawdz czy istnieje tabela
            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("Bank", resource,
                    false);

            // sprawdz pola tabeli
            HashSet<String> columns = TSqlDbNamedFactory.readColumnListForTable(resource,
                    "Bank", false);
            // Column names are matched in lower case, so a column reported in another case would
            // not set its flag. The flags are only ever set to true here and never reset.
            if (columns.contains("centrbankid")) {
                // czy istnieje CentrBankId
                locIsFieldCentrBankId = true;
            }
            if (columns.contains("nrrozlibank")) {
                // czy istnieje NrRozliBank
                locIsFieldNrRozliBank = true;
            }
        } catch (Throwable ex) {
            // A failure is only printed. Flags keep whatever value they had when it happened, so
            // instances are then built without the optional columns that were not yet detected.
            ex.printStackTrace();
        } finally {
            if (doCommit) {
                resource.release();
            }
        }
    }

    public static Pcm72Bank readByBankId(ISqlDbResource resource, int id, boolean doCommit) throws Exception {
        Pcm72Bank result = null;

        try {
            //	Czytaj z tabeli Bank
            String sql = "select * from Bank where BankId = :dBankId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dBankId", id));
            UdrStruct bank = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null,
                    false);
            if (bank != null) {
                result = new Pcm72Bank(bank);
            }
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (doCommit) {
                resource.release();
            }
        }

        return result;
    }

    /**
     * Metoda odczytuje z bazy danych banki zmienione nie wcześniej niż wskazana data
     */
    public static ArrayList<Pcm72Bank> readBanks(IDateTime from, ISqlDbResource resource, boolean doCommit) throws Exception {
        // Selects rows with Zmiana >= from, so a bank changed exactly at from is included, and
        // orders them by BankId. Unlike the other readers, read errors propagate unwrapped.
        ArrayList<Pcm72Bank> result = new ArrayList<Pcm72Bank>();

        try {
            // na poczatek parametry 
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

            // przygotuj podstawowy sql
            String sql = "select * from Bank";

            // dodaj klauzule where
            sql = sql + " WHERE Zmiana>=:dZmiana";

            // dopisz klauzule order by
            sql = sql + " order by BankId";

            // dodaj parametry
            params.add(TSqlDbNamedFactory.createParam("dZmiana", from));

            // czytaj 
            UdrClosableIterator cursor = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params,
                    null, false);
            // Each row becomes its own Pcm72Bank through updateStructure, so the optional-column
            // flags at this moment decide which fields each bank carries.
            while (cursor.next()) {
                result.add(new Pcm72Bank(cursor.getCurrentValue()));
            }
            cursor.close();

        } finally {
            if (doCommit) {
                resource.release();
            }
        }
        return result;
    }

    public Pcm72Bank() {
        // Starts from an empty struct, so all columns are registered but none is read from a row.
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72Bank(UdrStruct struct) {
        updateStructure(struct);
    }

    /**
     * BankId - identyfikator banku
     */
    public void setBankId(Integer value) {
        setInteger("BankId", value);
    }

    /**
     * BankId - identyfikator banku
     */
    public Integer getBankId() {
        return getInteger("BankId");
    }

    /**
     * Nazwa - Nazwa banku
     */
    public void setNazwa(String value) {
        setString("Nazwa", value);
    }

    /**
     * Nazwa - Nazwa banku
     */
    public String getNazwa() {
        return getString("Nazwa");
    }

    /**
     * Adres - Adres banku
     */
    public void setAdres(String value) {
        setString("Adres", value);
    }

    /**
     * Adres - Adres banku
     */
    public String getAdres() {
        return getString("Adres");
    }

    /**
     * Aktywny - flaga aktywności
     */
    public void setAktywny(Integer value) {
        setInteger("Aktywny", value);
    }

    /**
     * Aktywny - flaga aktywności
     */
    public Integer getAktywny() {
        return getInteger("Aktywny");
    }

    /**
     * Zmiana - znacznik czasu zmian
     */
    public void setZmiana(IDateTime value) {
        setDateTime("Zmiana", value);
    }

    /**
     * Zmiana - znacznik czasu zmian
     */
    public IDateTime getZmiana() {
        return getDateTime("Zmiana");
    }

    /**
     * CentrBankId - Id banku w centrali
     */
    public void setCentrBankId(Integer value) {
        // When the column is absent, updateStructure never registered the element, so the value is
        // dropped silently and the getter returns null.
        if (!locIsFieldCentrBankId) {
            return;
        }

        setInteger("CentrBankId", value);
    }

    /**
     * CentrBankId - Id banku w centrali
     */
    public Integer getCentrBankId() {
        if (!locIsFieldCentrBankId) {
            return null;
        }

        return getInteger("CentrBankId");
    }

    /**
     * NrRozliBank - Numer banku
     */
    public void setNrRozliBank(String value) {
        // Uses the same guard as CentrBankId, driven by the NrRozliBank flag.
        if (!locIsFieldNrRozliBank) {
            return;
        }

        setString("NrRozliBank", value);
    }

    /**
     * NrRozliBank - Numer banku
     */
    public String getNrRozliBank() {
        if (!locIsFieldNrRozliBank) {
            return null;
        }

        return getString("NrRozliBank");
    }

    /**
     * Replaces the element map with one built from struct. The five base columns are always added;
     * the optional ones are added only when their flags are set, so a bank built before
     * checkOptionalFields has run never reads or stores CentrBankId or NrRozliBank. Ends by
     * marking the record as changed, a flag that store clears after a write that completes without
     * an exception.
     */
    private void updateStructure(UdrStruct struct) {
        // przygotuj mapę elementów bazowych
        this.elements = new HashMap<>();

        // dodaj kontrolki
        this.putInteger("BankId", struct);
        this.putString("Nazwa", struct);
        this.putString("Adres", struct);
        this.putInteger("Aktywny", struct, false);
        this.putDateTime("Zmiana", struct);

        if (locIsFieldCentrBankId) {
            this.putInteger("CentrBankId", struct);
        }
        if (locIsFieldNrRozliBank) {
            this.putString("NrRozliBank", struct);
        }

        super.setChangeFlag();
    }

    /**
     * Writes this bank as an update or an insert. With doChcekIfExists true, a null BankId skips
     * the lookup and goes straight to insert, while a BankId found in the table leads to an update
     * keyed by idFlds. With false it always inserts. Example: a new bank with a null BankId is
     * inserted, write runs getLastAddedIdSql and returns 17, so BankId becomes 17.
     */
    public void store(boolean doChcekIfExists, ISqlDbResource resource, boolean doCommit) throws ESqlDbException {
        try {
            if (doChcekIfExists) {
                // przygotuj parametry w tym wypadku
                ArrayList params = this.prepareParams(true, this.idFlds);

                // przygotuj zapytanie sql
                String sql = "select BankId from Bank where BankId = :dBankId";

                // czy istnieje
                boolean isExists = false;
                if (this.getBankId() != null) {
                    UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,
                            sql, params, null, false);
                    if (struct != null) {
                        isExists = true;
                    }
                }

                // zapisz
                if (isExists) {
                    // update
                    // przygotuj sql
                    sql = this.prepareUpdateSql(true, this.tblName, this.idFlds, this.getDateFlds);
                    // modyfikuj
                    TSqlDbNamedFactory.write(resource, sql, params,
                            "", false);
                } else {
                    // insert
                    // przygotuj sql
                    String identityPrefix = "";
                    // On SQL Server the insert is placed between prepareIdentityInsert(..., true)
                    // and prepareIdentityInsert(..., false), with the suffix joined by a
                    // semicolon. On other engines the prefix stays empty and no suffix is added.
                    if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                        identityPrefix = this.prepareIdentityInsert(this.tblName, this.idFlds, true);
                    }

                    sql = this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getDateFlds,
                            this.idFlds);

                    // zapisz
                    int Id = TSqlDbNamedFactory.write(resource, identityPrefix + sql
                        + (identityPrefix.isEmpty() ? "" : "; " + this.prepareIdentityInsert(this.tblName, this.idFlds, false)),
                            this.prepareParams(false), resource.getLastAddedIdSql(), false);

                    // pobierz Id banku
                    if (Id != -1 && this.getBankId() == null) {
                        // BankId is filled only when it was null and write returned something
                        // other than -1, so an explicitly set id is never overwritten.
                        this.setBankId(Id);
                    }
                }
            } else {
                // insert
                // przygotuj sql
                String identityPrefix = "";
                // Uses the same SQL Server identity wrapping as the checked insert path above.
                if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                    identityPrefix = this.prepareIdentityInsert(this.tblName, this.idFlds, true);
                }

                String sql = this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getDateFlds,
                        this.idFlds);

                // zapisz
                int Id = TSqlDbNamedFactory.write(resource, identityPrefix + sql
                        + (identityPrefix.isEmpty() ? "" : "; " + this.prepareIdentityInsert(this.tblName, this.idFlds, false)),
                        this.prepareParams(false), resource.getLastAddedIdSql(), false);

                // pobierz Id banku
                if (Id != -1 && this.getBankId() == null) {
                    this.setBankId(Id);
                }
            }

            // wyłącz flagę zmiany
            this.clearChangeFlag();

        } finally {
            // czy zwolnic zasoby
            if (doCommit) {
                // zwolnij zasoby
                resource.release();
            }
        }
    }

    /**
     * Metoda zwraca kopię struktury.
     */
    @Override
    public Object clone() {
        Pcm72Bank result = new Pcm72Bank();
        // Copies this instance's elements into the map of a freshly built empty Pcm72Bank, whose
        // columns follow the optional-column flags at the moment of cloning.
        super.copyTo(result.elements);
        return result;
    }

    //___________________________________ UDR ___________________________________ 
    public UdrStruct asUdr() {
        return super.toUdr(false);
    }
    //_____________________________ END: UDR ____________________________________
}
