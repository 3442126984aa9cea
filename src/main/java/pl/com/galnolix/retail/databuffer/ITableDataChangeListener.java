/*
 * Callback that tells a control over a table view to refresh its shown data.
 */
package pl.com.galnolix.retail.databuffer;

/**
 * A control shown over a table view; told to refresh after the view changed.
 */
public interface ITableDataChangeListener {

	void updateData();
}
