/*
 * Carries the inputs of one terminal operation, chosen by CP_Direction. Results come back through
 * the setters: account number, declined message, acceptance, session end and cashback amount.
 */
package pl.com.galnolix.cardpayment;

import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Dane wejsciowe operacji kartowej i miejsce na jej wynik.
 */
public interface ICardPaymentEditor {

	/**
	 * Besides sale and refund, the directions cover the day report, the last transaction and
	 * pairing.
	 */
	public enum CP_Direction {CPD_Sale, CPD_Refund, CPD_DayReport, CPD_LastTransaction, CPD_Pairing}

	public CP_Direction getDirection();

	public INumber getAmount();

	public int getPOSNumber();

	public int getPOSTransactionNumber();

	public int getCashierNumber();

	public String getCashierName();

	public IShopInfo getShopInfo();

	public String getAccountNumber();

	public void setAccountNumber(String accountNumber);

	public String getDeclinedMessage();

	public void setDeclinedMessage(String declinedMessage);

	public void setAcceptance(boolean accepted);

	public void setSessionFinished(boolean finished);

	public void setAmountCashback(INumber amountCashback);
}
