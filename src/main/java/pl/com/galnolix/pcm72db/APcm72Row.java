/*
 * Gives PCM table rows a single store operation. The operation either updates an existing row
 * found by its key fields or inserts a new one. On MS SQL Server it wraps the insert with
 * statements from prepareIdentityInsert, and it reads back a generated identity key when one is
 * needed. Change flags are cleared only after a successful write.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Wiersz tabeli PCM zapisywany jednym poleceniem: aktualizacja istniejącego wiersza albo wstawienie.
 */
abstract class APcm72Row extends SqlDbTable {

    /**
     * Gdy check i wiersz o kluczu idFlds istnieje - UPDATE zmienionych pól, inaczej INSERT; klucz
     * identity (pierwsze pole idFlds, gdy null) jest odczytywany po wstawieniu. Pola tsFlds dostają getdate().
     */
    protected void storeRow(boolean check, ISqlDbResource res, boolean release, String table, String[] idFlds,
            String[] tsFlds, boolean identity) throws ESqlDbException {
        try {
            boolean exists = false;
            // When the identity key still has to be read, the row is treated as new and the
            // existence query is skipped.
            if (check && !isIdentityToRead(table, idFlds)) {
                StringBuilder where = new StringBuilder();
                // For the keys DokId and Kolejnosc this builds "DokId = :dDokId and Kolejnosc =
                // :dKolejnosc".
                for (String id : idFlds) {
                    where.append(where.length() > 0 ? " and " : "").append(id).append(" = :d").append(id);
                }
                exists = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, "select 1 as Jest from " + table + " where " + where,
                        prepareParams(true), null, false) != null;
            }
            if (exists) {
                // Only an existing row is updated, with the fields from tsFlds passed to the
                // update builder.
                TSqlDbNamedFactory.write(res, prepareUpdateSql(true, table, idFlds, tsFlds), prepareParams(true), "", false);
            } else {
                boolean readId = identity && isIdentityToRead(table, idFlds);
                // On MS SQL Server, when identity is set, the insert is wrapped between two
                // prepareIdentityInsert statements in one batch.
                String ai = identity && res.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER
                        ? prepareIdentityInsert(table, idFlds, true) : "";
                int id = TSqlDbNamedFactory.write(res, ai + prepareInsertSqlSkipIdentityFields(table, tsFlds, idFlds) + (ai.isEmpty() ? "" : "; " + prepareIdentityInsert(table, idFlds, false)),
                        prepareParams(false), readId ? res.getLastAddedIdSql() : "", false);
                // A returned -1 leaves the key field untouched.
                if (readId && id != -1) {
                    setInteger(idFlds[0], id);
                }
            }
            // This is reached only when the write did not throw, so a failed store keeps the
            // change flags.
            clearChangeFlag();
        } finally {
            // The resource is released on both success and failure, but only when release was
            // requested.
            if (release) {
                res.release();
            }
        }
    }

    /** Dodaje wartość do pola kwotowego (brak wartości liczy się jako zero). */
    protected void addDecimal(String name, pl.com.galnolix.utilities.numbers.INumber value) {
        // A null value changes nothing, and a null current value is replaced by the value, so 5
        // plus 2 gives 7.
        if (value != null) {
            setDecimal(name, getDecimal(name) == null ? value : getDecimal(name).add(value));
        }
    }
}
