// Stand-in for the SIX TIM API SDK (com.six.timapi, vendor jar not in any registry): only the members
// pl.com.galnolix.cardpayment.sixpayment.TSIXPaymentEngine calls, answering in-process like a terminal.
package com.six.timapi;

import java.util.List;

public class PrintData {
	private final List<Receipt> receipts;

	public PrintData(List<Receipt> receipts) {
		this.receipts = receipts;
	}

	public List<Receipt> getReceipts() {
		return receipts;
	}
}
