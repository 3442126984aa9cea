/*
 * Describes a rule by name, external id and type, written as a nested rule element and used as the
 * last ordering step by payments and coupons.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Reguła, z której pochodzi bon, kupon lub płatność punktami w transakcji (nazwa, identyfikator zewnętrzny, typ).
 */
public class TRPCLRegulaInfo
{
	private final String name;
	private final String extId;
	private final int type;

	public TRPCLRegulaInfo(String name, String extId, int type)
	{
		this.name = name;
		this.extId = extId;
		this.type = type;
	}

	TXMLElement toXML()
	{
		TXMLElement rule = new TXMLElement("rule", "");
		rule.addSubElement("name", name);
		rule.addSubElement("extId", extId);
		rule.addSubElement("type", String.valueOf(type));
		return rule;
	}

	/**
	 * Compares type numerically, then extId as text (a null extId compares as "null"); name is
	 * ignored, so rules differing only in name compare equal.
	 */
	int compareTo(TRPCLRegulaInfo other)
	{
		if (type != other.type)
			return type < other.type ? -1 : 1;
		return String.valueOf(extId).compareTo(String.valueOf(other.extId));
	}
}
