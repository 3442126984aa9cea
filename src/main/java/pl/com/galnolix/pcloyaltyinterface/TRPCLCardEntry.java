/*
 * Immutable card data read from a card element in the constructor; each field is null when its
 * subelement is missing or blank.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Karta lojalnościowa z odpowiedzi CARDINFO: kod, ważność, unieważnienie i stan punktów.
 */
public class TRPCLCardEntry
{
	private final String cardCode;
	private final IDateTime validFrom;
	private final IDateTime validTo;
	private final IDateTime invalidated;
	/**
	 * Point balance parsed into a number, or null if absent.
	 */
	private final INumber points;

	TRPCLCardEntry(IXMLElement card)
	{
		cardCode = TPCLoyaltyXMLParser.getStringValue(card, "cardCode");
		// A malformed date makes the constructor throw IllegalArgumentException, so no partly
		// filled entry is produced.
		validFrom = TPCLoyaltyXMLParser.getIDateTimeValue(card, "validFrom");
		validTo = TPCLoyaltyXMLParser.getIDateTimeValue(card, "validTo");
		invalidated = TPCLoyaltyXMLParser.getIDateTimeValue(card, "invalidated");
		points = TPCLoyaltyXMLParser.getINumberValue(card, "points");
	}

	public String getCardCode()
	{
		return cardCode;
	}

	public IDateTime getValidFrom()
	{
		return validFrom;
	}

	public IDateTime getValidTo()
	{
		return validTo;
	}

	public IDateTime getInvalidated()
	{
		return invalidated;
	}

	public INumber getPoints()
	{
		return points;
	}
}
