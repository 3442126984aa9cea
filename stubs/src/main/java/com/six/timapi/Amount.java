// Stand-in for the SIX TIM API SDK (com.six.timapi, vendor jar not in any registry): only the members
// pl.com.galnolix.cardpayment.sixpayment.TSIXPaymentEngine calls, answering in-process like a terminal.
package com.six.timapi;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.six.timapi.constants.Currency;

public class Amount {
	private final BigDecimal value;
	private final Currency currency;

	public Amount(double value, Currency currency) {
		this.value = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
		this.currency = currency;
	}

	public BigDecimal getDecimalValue() {
		return value;
	}

	public Currency getCurrency() {
		return currency;
	}
}
