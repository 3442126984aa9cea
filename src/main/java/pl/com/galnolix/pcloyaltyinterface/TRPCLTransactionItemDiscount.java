/*
 * Holds one discount on a transaction line (source, online flag, code, value, points) and writes
 * it as a discount element inside the item's discounts list.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Upust na pozycji transakcji: źródło (rabat z reguły, realizacja bonu, realizacja kuponu), kod, wartość i punkty.
 */
public class TRPCLTransactionItemDiscount
{
	/** Źródło upustu. */
	public enum DiscountSrc
	{
		/**
		 * Declaration order is the sort order used by compareTo.
		 */
		DISCOUNT, VOUCHERRE, COUPONRE
	}

	private final DiscountSrc src;
	private final boolean online;
	private final String code;
	private final INumber value;
	private final INumber points;

	/**
	 * @param src źródło upustu
	 * @param online upust przyznany online (przez serwis)
	 * @param code identyfikator reguły, bonu albo kuponu
	 * @param value wartość upustu
	 * @param points wykorzystane punkty
	 */
	public TRPCLTransactionItemDiscount(DiscountSrc src, boolean online, String code, INumber value, INumber points)
	{
		this.src = src;
		this.online = online;
		this.code = code;
		this.value = value;
		this.points = points;
	}

	TXMLElement toXML()
	{
		TXMLElement d = new TXMLElement("discount", "");
		d.addSubElement("src", src.name());
		d.addSubElement("online", online ? "1" : "0");
		d.addSubElement("code", code);
		// value and points are written with two decimals.
		d.addSubElement("value", value.toStringFormatted("0.00"));
		d.addSubElement("points", points.toStringFormatted("0.00"));
		return d;
	}

	/**
	 * Orders by src, code as text, value, then points; online is not compared, so two discounts
	 * differing only in it compare equal.
	 */
	int compareTo(TRPCLTransactionItemDiscount other)
	{
		int r = src.compareTo(other.src);
		if (r == 0)
			r = String.valueOf(code).compareTo(String.valueOf(other.code));
		if (r == 0)
			r = value.compareTo(other.value);
		return r == 0 ? points.compareTo(other.points) : r;
	}
}
