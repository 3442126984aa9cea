/*
 * Holds a card registration request and writes it out as an XML element containing the card code,
 * the registration time and the nested customer element.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Rejestracja karty dla klienta.
 */
public class TRPCLCardReg
{
	private final String cardCode;
	private final IDateTime regTime;
	private final TRPCLCustomer customer;

	public TRPCLCardReg(String cardCode, IDateTime regTime, TRPCLCustomer customer)
	{
		this.cardCode = cardCode;
		this.regTime = regTime;
		this.customer = customer;
	}

	TXMLElement toXML()
	{
		TXMLElement reg = new TXMLElement("", "");
		reg.addSubElement("cardCode", cardCode);
		// regTime and customer are dereferenced here, so both must be non-null; the time is
		// written with milliseconds.
		reg.addSubElement("regTime", TPCLoyaltyXMLParser.parseDateTimeToString(regTime));
		reg.addSubElement(customer.toXml());
		return reg;
	}
}
