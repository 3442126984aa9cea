/*
 * Callback through which a buffer reports the numbers of its changed rows.
 */
package pl.com.galnolix.retail.databuffer;

/**
 * Told by a buffer which of its rows changed.
 */
public interface IBufferDataChangeListener {

	void notifyChange(long[] rowNumbers);
}
