// Stand-in for the SIX TIM API SDK (com.six.timapi, vendor jar not in any registry): only the members
// pl.com.galnolix.cardpayment.sixpayment.TSIXPaymentEngine calls, answering in-process like a terminal.
package com.six.timapi;

public class TransactionResponse {
	private final PrintData printData;
	private final Amount amountOther;

	public TransactionResponse(PrintData printData, Amount amountOther) {
		this.printData = printData;
		this.amountOther = amountOther;
	}

	public PrintData getPrintData() {
		return printData;
	}

	public Amount getAmountOther() {
		return amountOther;
	}
}
