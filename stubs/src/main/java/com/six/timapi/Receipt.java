// Stand-in for the SIX TIM API SDK (com.six.timapi, vendor jar not in any registry): only the members
// pl.com.galnolix.cardpayment.sixpayment.TSIXPaymentEngine calls, answering in-process like a terminal.
package com.six.timapi;

import com.six.timapi.constants.Recipient;

public class Receipt {
	private final Recipient recipient;
	private final String value;

	public Receipt(Recipient recipient, String value) {
		this.recipient = recipient;
		this.value = value;
	}

	public Recipient getRecipient() {
		return recipient;
	}

	public String getValue() {
		return value;
	}
}
