package pl.com.galnolix.sqldb;

import java.util.ArrayList;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Iterator po wczytanych już rekordach zapytania.
 */
class TSqlDbIterator implements UdrClosableIterator {

    private final String sql;
    private ArrayList<UdrStruct> rows;
    private int pos = -1;

    TSqlDbIterator(String sql, ArrayList<UdrStruct> rows) {
        this.sql = sql;
        this.rows = rows;
    }

    @Override
    public boolean next() {
        if (rows == null || pos + 1 >= rows.size()) {
            return false;
        }
        pos++;
        return true;
    }

    @Override
    public UdrStruct getCurrentValue() throws UdrException {
        if (rows == null || pos < 0 || pos >= rows.size()) {
            throw new UdrException("Brak bieżącego rekordu [SQL: " + sql + "]");
        }
        return rows.get(pos);
    }

    @Override
    public void close() {
        rows = null;
    }

    @Override
    public String getSql() {
        return sql;
    }
}
