/*
 * Checked exception of inventory collection. The data source and the exporter declare it, and the
 * queue worker passes its message to notifyError.
 */
package pl.com.galnolix.retail.virtualinventory;

/**
 * Błąd zbierania danych inwentaryzacyjnych.
 */
public class VirtualInventoryException extends Exception {

  private static final long serialVersionUID = 1L;

  public VirtualInventoryException(final String theMessage) {
    super(theMessage);
  }

  public VirtualInventoryException(final String theMessage, final Throwable theCause) {
    super(theMessage, theCause);
  }
}
