/*
 * Card registration response that carries only the common result; construction goes through
 * createFromXML because the constructor is private.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Odpowiedź CARDREG: wynik wykonania.
 */
public class TRPCLCardRegAnswer extends TRPCLAnswer
{
	private TRPCLCardRegAnswer(IXMLElement packet) throws NoSuchFieldException
	{
		super(packet);
	}

	static TRPCLCardRegAnswer createFromXML(IXMLElement packet) throws NoSuchFieldException
	{
		return new TRPCLCardRegAnswer(packet);
	}
}
