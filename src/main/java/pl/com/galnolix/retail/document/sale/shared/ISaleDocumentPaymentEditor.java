package pl.com.galnolix.retail.document.sale.shared;

/**
 * Only acceptChanges declares a checked exception, EDocumentPaymentException. The other members
 * declare none.
 */
public interface ISaleDocumentPaymentEditor {

	/**
	 * rodzaj operacji
	 */
	enum ReceiptAcceptChangesMode{
		/**
		 * Ordinals follow declaration order, from RECEIPT 0 to INVOICE_VAT 6. Inserting or
		 * reordering constants shifts every later ordinal.
		 */
		RECEIPT,					//zwykły paragon
		WZ_PETROL,					//paragon po wydaniu paliwa
		WZ_PARAGONOWA,				//wydanie paragonowe (paragon bez podania klienta)
		RW,							//rozchód wewnętrzny (paragon po wydaniu preztentu firmowego lub gastro)
		RECEIPT_GASTRO,				//paragon gastro
		WZ_STANDARD,				//wydanie oszczednosciowe (paragon po wydaniu sprzedaży kredytowej (dokument sprzedaży bez fiskalizacji paragonu)
		INVOICE_VAT;				//faktura VAT netto
	}							

	/**
	 * zatwierdzenie wydania
	 * @param acceptanceListener
	 * @param uiInteraction
	 * @param mode
	 * @throws EDocumentPaymentException
	 */
	void acceptChanges(ISaleDocumentAcceptanceListener acceptanceListener, ISaleDocumentUiInteraction uiInteraction, ReceiptAcceptChangesMode mode) throws EDocumentPaymentException;

	/**
	 * {@link IPaymentListEditor}
	 */
	IPaymentListEditor getPaymentListProperty();

	/**
	 * czy dokument zaakceptowany 
	 */
	boolean isAccepted();

	/**
	 * {@link ISaleTransactionInfo#getTransactionNumber()}
	 */
	int getTransactionNumber();

	/**
	 * {@link ISaleTransactionInfo}
	 */
	ISaleTransactionInfo getTransactionInfo();

	/**
	 * numer ekasy
	 * {@link pl.com.galnolix.retail.poscontrol.IPosConfiguration#getPosNumber()}
	 */
	int getPosNumber();

	/**
	 * otwórz szufladę
	 */
	void openDrawer();

}
