/*
 * Immutable result of applying a PC-Loyalty voucher to a receipt: the voucher code, the amount
 * spread over items now and the amount still left. The references are kept exactly as passed.
 */
package pl.com.galnolix.coupons.pcl;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Wynik realizacji bonu PC-Loyalty na paragonie: kod bonu, kwota rozłożona teraz na pozycje i kwota,
 * która na bonie jeszcze została.
 */
public class TPCLVoucherCalcInfo {

	private final String code;
	private final INumber valueUsed;
	private final INumber valueLeft;

	public TPCLVoucherCalcInfo(String code, INumber valueUsed, INumber valueLeft) {
		this.code = code;
		this.valueUsed = valueUsed;
		this.valueLeft = valueLeft;
	}

	public String getCode() {
		return code;
	}

	public INumber getValueUsed() {
		return valueUsed;
	}

	public INumber getValueLeft() {
		return valueLeft;
	}
}
