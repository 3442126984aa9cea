/*
 * Holds a loyalty customer's first and last name, fixed at construction, and turns them into a
 * customer XML element with firstName and lastName children in that order.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Klient programu lojalnościowego (imię, nazwisko).
 */
public class TRPCLCustomer
{
	private final String firstName;
	private final String lastName;

	public TRPCLCustomer(String firstName, String lastName)
	{
		this.firstName = firstName;
		this.lastName = lastName;
	}

	TXMLElement toXml()
	{
		TXMLElement customer = new TXMLElement("customer", "");
		customer.addSubElement("firstName", firstName);
		customer.addSubElement("lastName", lastName);
		return customer;
	}
}
