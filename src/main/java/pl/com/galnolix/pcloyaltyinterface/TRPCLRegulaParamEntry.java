/*
 * Holds one rule parameter read from a regulaParam element, plus the owning rule id from the
 * caller; getters expose znaczenie and param1, and asUdr exports all four values.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Parametr reguły (regulaParam: znaczenie, param1, param2).
 */
class TRPCLRegulaParamEntry
{
	private final Integer regulaId;
	private final Integer znaczenie;
	private final Integer param1;
	private final String param2;

	/**
	 * All three values are read here once; param2 is kept as text while znaczenie and param1 are
	 * integers.
	 */
	private TRPCLRegulaParamEntry(Integer regulaId, IXMLElement param)
	{
		this.regulaId = regulaId;
		znaczenie = TPCLoyaltyXMLParser.getIntegerValue(param, "znaczenie");
		param1 = TPCLoyaltyXMLParser.getIntegerValue(param, "param1");
		param2 = TPCLoyaltyXMLParser.getStringValue(param, "param2");
	}

	static TRPCLRegulaParamEntry createFromXML(IXMLElement param, Integer regulaId) throws NoSuchFieldException
	{
		return new TRPCLRegulaParamEntry(regulaId, param);
	}

	Integer getZnaczenie()
	{
		return znaczenie;
	}

	Integer getParam1()
	{
		return param1;
	}

	/** Pola czytane przez TWebLoyaltyDiscountRule (Params). */
	UdrStruct asUdr()
	{
		TBasicUdrStruct s = new TBasicUdrStruct();
		s.addIntegerValue("RuleId", regulaId);
		// znaczenie is exported under the field name ParamType.
		s.addIntegerValue("ParamType", znaczenie);
		s.addIntegerValue("Param1", param1);
		s.addStringValue("Param2", param2);
		return s;
	}
}
