/*
 * Reads a TRANSINFO reply: after the base constructor, pointsBefore and pointsAfter are read
 * directly from the body element.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Odpowiedź TRANSINFO: stan punktów karty przed i po transakcji (body/pointsBefore, body/pointsAfter).
 */
public class TRPCLTransInfoAnswer extends TRPCLAnswer
{
	private final INumber pointsBefore;
	private final INumber pointsAfter;

	private TRPCLTransInfoAnswer(IXMLElement packet) throws NoSuchFieldException
	{
		super(packet);
		// With no body both balances stay null, so getPointsBefore and getPointsAfter may return
		// null.
		pointsBefore = body == null ? null : TPCLoyaltyXMLParser.getINumberValue(body, "pointsBefore");
		pointsAfter = body == null ? null : TPCLoyaltyXMLParser.getINumberValue(body, "pointsAfter");
	}

	static TRPCLTransInfoAnswer createFromXML(IXMLElement packet) throws NoSuchFieldException
	{
		return new TRPCLTransInfoAnswer(packet);
	}

	public INumber getPointsBefore()
	{
		return pointsBefore;
	}

	public INumber getPointsAfter()
	{
		return pointsAfter;
	}
}
