/*
 * Read-only, row-indexed access to a table of UDR records, with sorting by a named field. Each
 * getter takes a zero-based row number and a field name and returns the value converted to the
 * requested type.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Źródło danych tabeli (np. listy dokumentów w oknie): wiersze rekordów UDR czytane po numerze wiersza
 * i nazwie pola.
 */
public interface UdrDataSourceDynamicTable {

    int getRowCount();

    /** Czy wiersze mają pole o tej nazwie. */
    boolean hasField(String name);

    /** Sortuje wiersze po polu; ascending=false sortuje malejąco. */
    void sortByColumn(String name, boolean ascending) throws UdrException;

    /**
     * The typed getters report a missing field or a failed conversion as UdrException.
     */
    Integer getValueAsInteger(int row, String name) throws UdrException;

    String getValueAsString(int row, String name) throws UdrException;

    BigDecimal getValueAsBigDecimal(int row, String name) throws UdrException;

    Date getValueAsDate(int row, String name) throws UdrException;

    UdrIdentifier getValueAsIdentifier(int row, String name) throws UdrException;

    Object getValueAsObject(int row, String name) throws UdrException;

    UdrTable getValueAsTable(int row, String name) throws UdrException;
}
