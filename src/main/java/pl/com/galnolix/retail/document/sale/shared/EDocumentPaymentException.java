/*
 * Checked exception for a failure to confirm a document's payments, carrying a message.
 */
package pl.com.galnolix.retail.document.sale.shared;

/**
 * Błąd zatwierdzania płatności dokumentu.
 */
public class EDocumentPaymentException extends Exception {

	private static final long serialVersionUID = 1L;

	public EDocumentPaymentException(String message) {
		super(message);
	}
}
