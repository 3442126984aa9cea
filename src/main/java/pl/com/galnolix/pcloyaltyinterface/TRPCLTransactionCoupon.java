/*
 * Holds a coupon of a transaction (code, amount, rule) and writes it either as an emission, with
 * the amount under nom, or as a realization, with it under value. Both constructors store the same
 * three fields; only the argument order tells them apart, and the output method chosen picks the
 * XML shape.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Kupon w transakcji: emisja (kod, nominał) albo realizacja (wykorzystana wartość, kod), z regułą.
 */
public class TRPCLTransactionCoupon implements Comparable<TRPCLTransactionCoupon>
{
	private final String code;
	private final INumber value;
	private final TRPCLRegulaInfo rule;

	/** Realizacja: wykorzystana wartość i kod. */
	public TRPCLTransactionCoupon(INumber value, String code, TRPCLRegulaInfo rule)
	{
		this.code = code;
		this.value = value;
		this.rule = rule;
	}

	/** Emisja: kod i nominał. */
	public TRPCLTransactionCoupon(String code, INumber value, TRPCLRegulaInfo rule)
	{
		this(value, code, rule);
	}

	TXMLElement toEmissionXML()
	{
		return toXML("nom");
	}

	TXMLElement toRealizationXML()
	{
		return toXML("value");
	}

	/** Nazwa elementu XML pozycji. */
	String elementName()
	{
		return "coupon";
	}

	private TXMLElement toXML(String valueName)
	{
		// elementName is called virtually here, so a subclass override changes the element of both
		// emission and realization output.
		TXMLElement e = new TXMLElement(elementName(), "");
		e.addSubElement("code", code);
		e.addSubElement(valueName, value.toStringFormatted("0.00"));
		e.addSubElement(rule.toXML());
		return e;
	}

	/**
	 * Orders by code as text (a null code compares as "null"), then value, then rule.
	 */
	@Override
	public int compareTo(TRPCLTransactionCoupon other)
	{
		int r = String.valueOf(code).compareTo(String.valueOf(other.code));
		if (r == 0)
			r = value.compareTo(other.value);
		return r == 0 ? rule.compareTo(other.rule) : r;
	}
}
