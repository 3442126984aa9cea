/*
 * Checked exception, wrapping the cause, for when a barcode format cannot be built from a record.
 */
package pl.com.galnolix.retail.barcode;

/**
 * Błąd tworzenia formatu kodu kreskowego.
 */
public class EBarcodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public EBarcodeException(String message, Throwable cause) {
		super(message, cause);
	}
}
