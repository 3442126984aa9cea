/*
 * Reads a FWPINFO or FWPPRECHECK reply: the base constructor parses the packet, then the optional
 * fiscalPresent body element is turned into a TRPCLFiscalPresentEntry.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Odpowiedź FWPINFO / FWPPRECHECK: body/fiscalPresent (null gdy brak).
 */
public class TRPCLFiscalPresentAnswer extends TRPCLAnswer
{
	private final TRPCLFiscalPresentEntry fiscalPresentEntry;

	private TRPCLFiscalPresentAnswer(IXMLElement packet) throws NoSuchFieldException
	{
		super(packet);
		IXMLElement e = bodyElement("fiscalPresent");
		// Without that element the entry stays null, so callers of getFiscalPresentEntry must
		// check for null.
		fiscalPresentEntry = e == null ? null : new TRPCLFiscalPresentEntry(e);
	}

	static TRPCLFiscalPresentAnswer createFromXML(IXMLElement packet) throws NoSuchFieldException
	{
		return new TRPCLFiscalPresentAnswer(packet);
	}

	public TRPCLFiscalPresentEntry getFiscalPresentEntry()
	{
		return fiscalPresentEntry;
	}
}
