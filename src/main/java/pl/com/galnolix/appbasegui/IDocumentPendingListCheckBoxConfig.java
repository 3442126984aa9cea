/*
 * A boolean setting read and written through a getter and setter pair.
 */
package pl.com.galnolix.appbasegui;

public interface IDocumentPendingListCheckBoxConfig {
  public boolean getValue();
  public void setValue(boolean pValue);
}
