/*
 * Holds a whole-transaction discount correction (source, code, value, points) that is written as a
 * correction element and sorted alongside other corrections.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Korekta upustu na całej transakcji (różnica między upustem przyznanym a rozłożonym na pozycje).
 */
public class TRPCLTransactionDiscountCorrection implements Comparable<TRPCLTransactionDiscountCorrection>
{
	private final TRPCLTransactionItemDiscount.DiscountSrc src;
	private final String code;
	private final INumber value;
	private final INumber points;

	public TRPCLTransactionDiscountCorrection(TRPCLTransactionItemDiscount.DiscountSrc src, String code, INumber value, INumber points)
	{
		this.src = src;
		this.code = code;
		this.value = value;
		this.points = points;
	}

	TXMLElement toXML()
	{
		TXMLElement c = new TXMLElement("correction", "");
		// src is written by its enum constant name, e.g. VOUCHERRE; value and points get two
		// decimals.
		c.addSubElement("src", src.name());
		c.addSubElement("code", code);
		c.addSubElement("value", value.toStringFormatted("0.00"));
		c.addSubElement("points", points.toStringFormatted("0.00"));
		return c;
	}

	/**
	 * Orders by src in declaration order (DISCOUNT, VOUCHERRE, COUPONRE), then code as text, value
	 * and points.
	 */
	@Override
	public int compareTo(TRPCLTransactionDiscountCorrection other)
	{
		int r = src.compareTo(other.src);
		if (r == 0)
			r = String.valueOf(code).compareTo(String.valueOf(other.code));
		if (r == 0)
			r = value.compareTo(other.value);
		return r == 0 ? points.compareTo(other.points) : r;
	}
}
