/*
 * Defines what the UPOS EFT server returns for a sale or refund: whether it was realized, the
 * result code and reason, the verification method, the transaction number and the data used for
 * the receipt.
 */
package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;

/**
 * Wynik sprzedazy lub zwrotu z serwera UPOS EFT.
 */
interface ISaleOutput {

	boolean getRealized();

	String getPrimaryAccountNumber();

	TUposEftEnums.EEFTClientAPI_CardHolderVerification getCardHolderVerification();

	TUposEftEnums.EEFTClientAPI_ResultCode getResultCode();

	String getResultCodeAsMessage();

	String getMessage();

	TUposEftEnums.EEFTClientAPI_NonRealizedReason getNonRealizedReason();

	int getTransactionNumber();

	ICardPaymentPrinter.IEFTPrintableData getObjectAsPrintableData();
}
