/*
 * Immutable coupon data read from a coupon element at construction; fields whose subelement is
 * missing or blank stay null.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Kupon z odpowiedzi serwisu: kod, priorytet, nominał, ważność i reguła.
 */
public class TRPCLCouponEntry
{
	private final String code;
	private final Integer priority;
	private final INumber nominal;
	private final IDateTime validFrom;
	private final IDateTime validTo;
	private final Integer ruleId;

	TRPCLCouponEntry(IXMLElement coupon)
	{
		code = TPCLoyaltyXMLParser.getStringValue(coupon, "code");
		// Priority and rule id must be whole numbers, and other text makes the constructor throw
		// NumberFormatException. A malformed date throws IllegalArgumentException instead.
		priority = TPCLoyaltyXMLParser.getIntegerValue(coupon, "priority");
		// Nominal is parsed into a number, so unlike priority it may have decimals.
		nominal = TPCLoyaltyXMLParser.getINumberValue(coupon, "nominal");
		validFrom = TPCLoyaltyXMLParser.getIDateTimeValue(coupon, "validFrom");
		validTo = TPCLoyaltyXMLParser.getIDateTimeValue(coupon, "validTo");
		ruleId = TPCLoyaltyXMLParser.getIntegerValue(coupon, "ruleId");
	}

	public String getCode()
	{
		return code;
	}

	public Integer getPriority()
	{
		return priority;
	}

	public INumber getNominal()
	{
		return nominal;
	}

	public IDateTime getValidFrom()
	{
		return validFrom;
	}

	public IDateTime getValidTo()
	{
		return validTo;
	}

	public Integer getRuleId()
	{
		return ruleId;
	}
}
