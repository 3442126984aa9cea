/*
 * Represents a CUSTINFO reply that carries only the result; all parsing happens in the TRPCLAnswer
 * constructor, and createFromXML is the only way to build one.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Odpowiedź CUSTINFO: wynik wykonania.
 */
public class TRPCLCustInfoAnswer extends TRPCLAnswer
{
	private TRPCLCustInfoAnswer(IXMLElement packet) throws NoSuchFieldException
	{
		super(packet);
	}

	static TRPCLCustInfoAnswer createFromXML(IXMLElement packet) throws NoSuchFieldException
	{
		return new TRPCLCustInfoAnswer(packet);
	}
}
