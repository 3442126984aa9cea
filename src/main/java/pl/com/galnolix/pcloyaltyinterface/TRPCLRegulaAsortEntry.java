/*
 * Holds one excluded assortment entry of a rule: asortId comes from the regulaAsort element, while
 * regulaId is supplied by the caller, and asUdr turns both into a struct.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Asortyment wyłączony z reguły (regulaAsort: asortId).
 */
class TRPCLRegulaAsortEntry
{
	private final Integer regulaId;
	private final Integer asortId;

	private TRPCLRegulaAsortEntry(Integer regulaId, Integer asortId)
	{
		this.regulaId = regulaId;
		this.asortId = asortId;
	}

	static TRPCLRegulaAsortEntry createFromXML(IXMLElement asort, Integer regulaId) throws NoSuchFieldException
	{
		return new TRPCLRegulaAsortEntry(regulaId, TPCLoyaltyXMLParser.getIntegerValue(asort, "asortId"));
	}

	UdrStruct asUdr()
	{
		TBasicUdrStruct s = new TBasicUdrStruct();
		// The struct carries exactly two integer fields, RuleId then AsortId.
		s.addIntegerValue("RuleId", regulaId);
		s.addIntegerValue("AsortId", asortId);
		return s;
	}
}
