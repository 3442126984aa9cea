/*
 * Defines the input the UPOS EFT server reads for a sale or refund: the cashier and POS identity,
 * the card data from the tracks or the PAN, the amount in grosze and a timeout. TUposEftDemo reads
 * the address, track 2, the amount, the POS and POS transaction numbers and the cashier name.
 */
package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.retail.shopinfo.IShopInfo;

/**
 * Dane wejsciowe sprzedazy i zwrotu dla serwera UPOS EFT (kwota w groszach).
 */
interface ISaleInput {

	/**
	 * Has a single constant, so track 2 is the only input mode that can be given.
	 */
	public enum EEFTClientAPI_CardDataInputMode {
		eEFTClientAPI_CDIM_MSRTrack2
	}

	String getAddress();

	int getPOSNumber();

	int getPOSTransactionNumber();

	int getCashierNumber();

	String getCashierName();

	IShopInfo getShopInfo();

	String getPrimaryAccountNumber();

	String getDateExpiration();

	String getDateEffective();

	String getTrack1Data();

	String getTrack2Data();

	String getTrack3Data();

	int getAmountTransaction();

	EEFTClientAPI_CardDataInputMode getCardDataInputMode();

	int getTimeout();
}
