/*
 * Receives export progress as a one-based position out of a total record count.
 */
package pl.com.galnolix.retail.virtualinventory;

/**
 * Postęp eksportu: numer bieżącego rekordu (od 1) i liczba rekordów.
 */
public interface IInventoryProgressListener {

  void updateProgress(final int thePosition, final int theCount);
}
