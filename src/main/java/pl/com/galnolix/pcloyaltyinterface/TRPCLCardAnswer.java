/*
 * Parses a card-info response: the common result comes from the base class, then the card
 * subelement, if present, becomes a card entry.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Odpowiedź CARDINFO: wynik i karta (body/card, null gdy brak).
 */
public class TRPCLCardAnswer extends TRPCLAnswer
{
	private final TRPCLCardEntry card;

	private TRPCLCardAnswer(IXMLElement packet) throws NoSuchFieldException
	{
		super(packet);
		IXMLElement c = bodyElement("card");
		card = c == null ? null : new TRPCLCardEntry(c);
	}

	/**
	 * Construction goes only through this factory because the constructor is private.
	 */
	static TRPCLCardAnswer createFromXML(IXMLElement packet) throws NoSuchFieldException
	{
		return new TRPCLCardAnswer(packet);
	}

	public TRPCLCardEntry getCard()
	{
		return card;
	}
}
