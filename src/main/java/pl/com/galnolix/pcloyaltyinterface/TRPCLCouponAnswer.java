/*
 * Parses a coupon response: after the common result is read, the coupon body element, when
 * present, becomes a coupon entry, and otherwise getCouponEntry returns null.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Odpowiedź COUPONEM / COUPONCHECK: body/coupon (null gdy brak).
 */
public class TRPCLCouponAnswer extends TRPCLAnswer
{
	private final TRPCLCouponEntry couponEntry;

	private TRPCLCouponAnswer(IXMLElement packet) throws NoSuchFieldException
	{
		super(packet);
		IXMLElement c = bodyElement("coupon");
		couponEntry = c == null ? null : new TRPCLCouponEntry(c);
	}

	static TRPCLCouponAnswer createFromXML(IXMLElement packet) throws NoSuchFieldException
	{
		return new TRPCLCouponAnswer(packet);
	}

	public TRPCLCouponEntry getCouponEntry()
	{
		return couponEntry;
	}
}
