/*
 * Holds a points payment (amount, points, rule) that is written to a payment XML element and
 * ordered for sorting. Amount and points are written with two decimals, followed by the nested
 * rule element.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Płatność punktami: kwota, wykorzystane punkty i reguła.
 */
public class TRPCLPayment implements Comparable<TRPCLPayment>
{
	private final INumber value;
	private final INumber points;
	private final TRPCLRegulaInfo rule;

	public TRPCLPayment(INumber value, INumber points, TRPCLRegulaInfo rule)
	{
		this.value = value;
		this.points = points;
		this.rule = rule;
	}

	TXMLElement toXML()
	{
		TXMLElement p = new TXMLElement("payment", "");
		p.addSubElement("value", value.toStringFormatted("0.00"));
		p.addSubElement("points", points.toStringFormatted("0.00"));
		p.addSubElement(rule.toXML());
		return p;
	}

	/**
	 * Orders by value, then points, then rule; e.g. two payments of 10.00 with 3 and 5 points sort
	 * the 3-point one first.
	 */
	@Override
	public int compareTo(TRPCLPayment other)
	{
		int r = value.compareTo(other.value);
		if (r == 0)
			r = points.compareTo(other.points);
		return r == 0 ? rule.compareTo(other.rule) : r;
	}
}
