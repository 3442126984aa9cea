/*
 * Base for parsed loyalty responses: the result is read from the whole packet, and the optional
 * body element is kept for subclasses, which pick their parts out of it through bodyElement.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Wspólna część odpowiedzi PC-Loyalty: wynik i treść (body, gdy jest).
 */
abstract class TRPCLAnswer
{
	private final TRPCLResult result;
	/** element body odpowiedzi albo null */
	final IXMLElement body;

	TRPCLAnswer(IXMLElement packet) throws NoSuchFieldException
	{
		this.result = new TRPCLResult(packet);
		// body is null when the packet has none, which bodyElement relies on.
		this.body = packet.hasSubelement("body") ? packet.getSubelement("body") : null;
	}

	public TRPCLResult getResult()
	{
		return result;
	}

	/** Podelement treści albo null, gdy odpowiedź go nie ma (np. przy błędzie). */
	IXMLElement bodyElement(String name) throws NoSuchFieldException
	{
		return body != null && body.hasSubelement(name) ? body.getSubelement(name) : null;
	}
}
