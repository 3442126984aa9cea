// Stand-in for the SIX TIM API SDK (com.six.timapi, vendor jar not in any registry): only the members
// pl.com.galnolix.cardpayment.sixpayment.TSIXPaymentEngine calls, answering in-process like a terminal.
package com.six.timapi;

public class NativeError {
	private final int errorCode;
	private final String message;

	public NativeError(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}
}
