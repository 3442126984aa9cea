/*
 * Value types for a terminal daily report. Each TDailyReportTransaction is an immutable record of
 * one card transaction, holding its type, number, date, card data, amount, cashback and
 * authorization details.
 */
package pl.com.galnolix.cardpayment;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Dane raportu dobowego terminala: pojedyncze transakcje drukowane w sekcji TRANSAKCJE.
 */
public class TCardPaymentDailyReportData {

	/**
	 * UNKNOWN stands beside the sale and refund kinds and their cancellations.
	 */
	public enum TRANSACTION_TYPE {SALE, SALE_CANCEL, REFUND, REFUND_CANCEL, UNKNOWN}

	/** Jedna transakcja z raportu dobowego. */
	public static class TDailyReportTransaction {
		private final TRANSACTION_TYPE type;
		private final String transactionNumber, cardNumber, cardName, authorizationCode, authorizationMethod, cardReadMethod;
		private final IDateTime date;
		private final INumber amount, cashback;

		/**
		 * The argument order differs from the field declarations: date comes third, and both
		 * amounts sit between card name and authorization code, so check positions when calling.
		 */
		public TDailyReportTransaction(TRANSACTION_TYPE type, String transactionNumber, IDateTime date, String cardNumber,
				String cardName, INumber amount, INumber cashback, String authorizationCode, String authorizationMethod,
				String cardReadMethod) {
			// Arguments are stored as passed, with no null checks.
			this.type = type;
			this.transactionNumber = transactionNumber;
			this.date = date;
			this.cardNumber = cardNumber;
			this.cardName = cardName;
			this.amount = amount;
			this.cashback = cashback;
			this.authorizationCode = authorizationCode;
			this.authorizationMethod = authorizationMethod;
			this.cardReadMethod = cardReadMethod;
		}

		public TRANSACTION_TYPE getType() { return type; }
		public String getTransactionNumber() { return transactionNumber; }
		public IDateTime getDate() { return date; }
		public String getCardNumber() { return cardNumber; }
		public String getCardName() { return cardName; }
		public INumber getAmount() { return amount; }
		public INumber getCashback() { return cashback; }
		public String getAuthorizationCode() { return authorizationCode; }
		public String getAuthorizationMethod() { return authorizationMethod; }
		public String getCardReadMethod() { return cardReadMethod; }
	}
}
