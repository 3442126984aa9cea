/*
 * Static factory for row-number records, whose constructor is package-private.
 */
package pl.com.galnolix.retail.databuffer;

/**
 * Creates the records of the data buffers.
 */
public class TDataBufferFactory {

	public static TIndexRec createIndexRec(int rowNo) {
		return new TIndexRec(rowNo);
	}
}
