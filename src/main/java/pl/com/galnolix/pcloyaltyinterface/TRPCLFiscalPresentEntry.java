/*
 * Parses one fiscalPresent element into the accepted item and the points balance before and after,
 * all read once in the package-private constructor and then only exposed through getters.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Fiskalne wydanie prezentu: towar przyjęty przez serwis (ilość, kwota) i stan punktów przed/po.
 */
public class TRPCLFiscalPresentEntry
{
	private final TRPCLTransactionItem fiscalItem;
	private final INumber pointsBefore;
	private final INumber pointsAfter;

	TRPCLFiscalPresentEntry(IXMLElement entry) throws NoSuchFieldException
	{
		// fiscalItem is optional; when absent getFiscalItem returns null, otherwise it is parsed
		// by TRPCLTransactionItem.createFromXML.
		fiscalItem = entry.hasSubelement("fiscalItem") ? TRPCLTransactionItem.createFromXML(entry.getSubelement("fiscalItem")) : null;
		pointsBefore = TPCLoyaltyXMLParser.getINumberValue(entry, "pointsBefore");
		pointsAfter = TPCLoyaltyXMLParser.getINumberValue(entry, "pointsAfter");
	}

	public TRPCLTransactionItem getFiscalItem()
	{
		return fiscalItem;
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
