/*
 * Read-only, indexed list of values with a count.
 */
package pl.com.galnolix.udr;

/**
 * Tabela (lista) wartości UDR, zwykle rekordów UdrStruct.
 */
public interface UdrTable {

    int getCount() throws UdrException;

    Object getValue(int index) throws UdrException;
}
