/*
 * Immutable holder of one buffer row number; code outside this package creates it through
 * TDataBufferFactory.
 */
package pl.com.galnolix.retail.databuffer;

/**
 * Row number of a buffer held by a view or a change list.
 */
public class TIndexRec {

	private final int rowNo;

	TIndexRec(int rowNo) {
		this.rowNo = rowNo;
	}

	public int getRowNo() {
		return rowNo;
	}
}
