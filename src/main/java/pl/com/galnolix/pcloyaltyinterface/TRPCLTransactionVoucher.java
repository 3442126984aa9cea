/*
 * Voucher variant of a transaction coupon: same fields, constructors and XML layout, with only the
 * element name changed to voucher through elementName.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Bon w transakcji: emisja (kod, nominał) albo realizacja (wykorzystana wartość, kod), z regułą.
 * Zapisywany jak kupon, w elemencie "voucher".
 */
public class TRPCLTransactionVoucher extends TRPCLTransactionCoupon
{
	/** Realizacja: wykorzystana wartość i kod. */
	public TRPCLTransactionVoucher(INumber value, String code, TRPCLRegulaInfo rule)
	{
		super(value, code, rule);
	}

	/** Emisja: kod i nominał. */
	public TRPCLTransactionVoucher(String code, INumber value, TRPCLRegulaInfo rule)
	{
		super(code, value, rule);
	}

	/**
	 * This override alone is what makes toEmissionXML and toRealizationXML emit voucher elements.
	 */
	@Override
	String elementName()
	{
		return "voucher";
	}
}
