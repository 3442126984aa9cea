package pl.com.galnolix.retail.document.sale.shared;

/**
 * Odbiorca informacji o zatwierdzeniu dokumentu sprzedaży (ISaleDocumentPaymentEditor.acceptChanges).
 */
public interface ISaleDocumentAcceptanceListener {
}
