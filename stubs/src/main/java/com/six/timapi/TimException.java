// Stand-in for the SIX TIM API SDK (com.six.timapi, vendor jar not in any registry): only the members
// pl.com.galnolix.cardpayment.sixpayment.TSIXPaymentEngine calls, answering in-process like a terminal.
package com.six.timapi;

import com.six.timapi.constants.ResultCode;

public class TimException extends Exception {
	private static final long serialVersionUID = 1L;
	private final ResultCode resultCode;
	private final NativeError nativeError;
	private final PrintData printData;

	public TimException(ResultCode resultCode, String message, NativeError nativeError, PrintData printData) {
		super(message);
		this.resultCode = resultCode;
		this.nativeError = nativeError;
		this.printData = printData;
	}

	public ResultCode getResultCode() {
		return resultCode;
	}

	public String getErrorMessage() {
		return getMessage();
	}

	public NativeError getNativeError() {
		return nativeError;
	}

	public PrintData getPrintData() {
		return printData;
	}
}
