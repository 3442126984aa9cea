/*
 * Points at one row of the list buffer by its row number.
 */
package pl.com.galnolix.appbasegui.list;

/**
 * Wskazanie wiersza bufora w widoku listy.
 */
public interface IIndexRec {

   int getRowNo();
}
