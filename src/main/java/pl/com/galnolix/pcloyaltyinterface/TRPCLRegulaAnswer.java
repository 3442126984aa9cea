/*
 * Reads a DOWNLRULE reply: after the base constructor, each child of body/regulaItems is turned
 * into a TRPCLRegulaEntry, with the shop authorization flag shared by all of them.
 */
package pl.com.galnolix.pcloyaltyinterface;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Odpowiedź DOWNLRULE: reguły (body/regulaItems/regula); body/auth = 1 - sklep autoryzowany.
 * Reguła, której nie da się odczytać, jest pomijana.
 */
public class TRPCLRegulaAnswer extends TRPCLAnswer
{
	private final List<TRPCLRegulaEntry> regulaList = new ArrayList<TRPCLRegulaEntry>();

	private TRPCLRegulaAnswer(IXMLElement packet) throws NoSuchFieldException
	{
		super(packet);
		IXMLElement items = bodyElement("regulaItems");
		// The flag is read once from body; a missing body, a missing auth or any value other than
		// "1" means false.
		boolean isAuth = "1".equals(body == null ? null : body.getSubelementValueNoThrow("auth"));
		if (items != null)
		{
			// Children are taken in document order without checking their element names.
			for (IXMLElement regula : items.getSubelements())
			{
				TRPCLRegulaEntry entry = TRPCLRegulaEntry.createFromXML(regula, isAuth);
				if (entry != null)
					regulaList.add(entry);
			}
		}
	}

	static TRPCLRegulaAnswer createFromXML(IXMLElement packet) throws NoSuchFieldException
	{
		return new TRPCLRegulaAnswer(packet);
	}

	public List<TRPCLRegulaEntry> getRegulaList()
	{
		return regulaList;
	}
}
