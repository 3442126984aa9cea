/*
 * Reads one loyalty rule from an XML element and re-emits it as a UDR structure. createFromXML
 * reads the scalar fields, the product and parameter lists and the optional assortment list. While
 * reading, it scans the parameters for znaczenie 90 and 85, which together with the store flags
 * decide the final active value. The constructor only stores what it is given. asUdr and
 * asUdrForMPos copy the same fields into a struct and put each nested entry's own asUdr struct
 * into tables; both return null instead of a partial struct when any step throws.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLRegulaEntry
{

	Integer regulaId = null;
	Integer typ = null;
	Integer priorytet = null;
	Integer typKarty = null;
	Integer aktywny = null;

	INumber number1 = null;
	INumber number2 = null;
	INumber number3 = null;
	INumber number4 = null;

	Integer int1 = null;
	Integer int2 = null;
	Integer int3 = null;
	Integer int4 = null;

	String str1 = null;
	String str2 = null;

	Integer branch = null;
	String nazwa = null;
	IDateTime dataCzasOd = null;
	IDateTime dataCzasDo = null;
	IDateTime zmiana = null;
	/**
	 * asUdr walks towarTab and paramTab without a null check, so they must be non-null; assortTab
	 * may be null.
	 */
	TRPCLRegulaTowarEntry[] towarTab = null;
	TRPCLRegulaParamEntry[] paramTab = null;
	TRPCLRegulaAsortEntry[] assortTab = null;

	public TRPCLRegulaEntry(Integer regulaId, Integer typ, Integer priorytet, Integer typKarty, Integer aktywny, String nazwa,
			IDateTime dataCzasOd, IDateTime dataCzasDo, IDateTime zmiana, Integer int1, Integer int2, Integer int3, Integer int4, INumber number1, INumber number2, 
			INumber number3, INumber number4, TRPCLRegulaTowarEntry[] towarTab, TRPCLRegulaParamEntry[] paramTab,
			TRPCLRegulaAsortEntry[] assortTab, Integer branch, String str1, String str2)
	{
		this.regulaId = regulaId;
		this.priorytet = priorytet;
		this.typKarty = typKarty;
		this.aktywny = aktywny;
		this.typ = typ;
		this.nazwa = nazwa;
		this.branch = branch;
		this.dataCzasOd = dataCzasOd;
		this.dataCzasDo = dataCzasDo;
		this.zmiana = zmiana;

		this.int1 = int1;
		this.int2 = int2;
		this.int3 = int3;
		this.int4 = int4;

		this.number1 = number1;
		this.number2 = number2;
		this.number3 = number3;
		this.number4 = number4;
		
		this.towarTab = towarTab;
		this.paramTab = paramTab;
		this.assortTab = assortTab;

		this.str1 = str1;
		this.str2 = str2;
	}

	/**
	 * Returns null when a NoSuchFieldException arises while reading the nested lists. The product
	 * and parameter sections are read unconditionally, while the assortment section is read only
	 * when it exists.
	 */
	static TRPCLRegulaEntry createFromXML(IXMLElement regulaElement, boolean isAuth)
	{

		final Integer regulaId = TPCLoyaltyXMLParser.getIntegerValue(regulaElement, "regulaId");
		final Integer typ = TPCLoyaltyXMLParser.getIntegerValue(regulaElement, "typ");
		final String nazwa = TPCLoyaltyXMLParser.getStringValue(regulaElement, "nazwa");
		final Integer typKarty = TPCLoyaltyXMLParser.getIntegerValue(regulaElement, "typKarty");
		final IDateTime dataCzasOd = TPCLoyaltyXMLParser.getIDateTimeValue(regulaElement, "dataCzasOd");
		final IDateTime dataCzasDo = TPCLoyaltyXMLParser.getIDateTimeValue(regulaElement, "dataCzasDo");
		final IDateTime zmiana = TPCLoyaltyXMLParser.getIDateTimeValue(regulaElement, "zmiana");
		final Integer priorytet = TPCLoyaltyXMLParser.getIntegerValue(regulaElement, "priorytet");
		// aktywny is not final because the store flags below rewrite it. It must be present in the
		// XML, since the checks further down unbox it.
		Integer aktywny = TPCLoyaltyXMLParser.getIntegerValue(regulaElement, "aktywny");
		final Integer aktywnyRegulaSklep = TPCLoyaltyXMLParser.getIntegerValue(regulaElement, "aktywnyRegulaSklep");
		final Integer aktywnyRegulaSklepAuth = TPCLoyaltyXMLParser.getIntegerValue(regulaElement, "aktywnyRegulaSklepAuth");
		

		final INumber number1 = TPCLoyaltyXMLParser.getINumberValue(regulaElement, "number1");
		final INumber number2 = TPCLoyaltyXMLParser.getINumberValue(regulaElement, "number2");
		final INumber number3 = TPCLoyaltyXMLParser.getINumberValue(regulaElement, "number3");
		final INumber number4 = TPCLoyaltyXMLParser.getINumberValue(regulaElement, "number4");

		final Integer int1 = TPCLoyaltyXMLParser.getIntegerValue(regulaElement, "int1");
		final Integer int2 = TPCLoyaltyXMLParser.getIntegerValue(regulaElement, "int2");
		final Integer int3 = TPCLoyaltyXMLParser.getIntegerValue(regulaElement, "int3");
		final Integer int4 = TPCLoyaltyXMLParser.getIntegerValue(regulaElement, "int4");

		final String str1 = TPCLoyaltyXMLParser.getStringValue(regulaElement, "str1");
		final String str2 = TPCLoyaltyXMLParser.getStringValue(regulaElement, "str2");

		// Starting with empty arrays means a rule without a regulaAsortItems section still exports
		// an empty assortment array rather than null.
		TRPCLRegulaTowarEntry[] towarTab = new TRPCLRegulaTowarEntry[0];
		TRPCLRegulaParamEntry[] paramTab = new TRPCLRegulaParamEntry[0];
		TRPCLRegulaAsortEntry[] assortTab = new TRPCLRegulaAsortEntry[0];

		// Set when any parameter has znaczenie 90 with param1 equal to 2; it then keeps an active
		// rule active whatever aktywnyRegulaSklep says.
		boolean isExemptedStore = false;
		
		// Holds param1 of the last parameter with znaczenie 85, or 0 if there is none. Only a 0
		// here lets aktywnyRegulaSklepAuth switch the rule off.
		int whichBonPrintingParam = 0;
		
		try
		{
			final IXMLElement regulaTowarItems = regulaElement.getSubelement("regulaTowarItems");
			final IXMLElement[] towarItems = regulaTowarItems.getSubelements();
			towarTab = new TRPCLRegulaTowarEntry[towarItems.length];
			// Each product entry is built with this rule's regulaId.
			for(int i = 0; i < towarItems.length; i++)
				towarTab[i] = TRPCLRegulaTowarEntry.createFromXML(towarItems[i], regulaId);

			final IXMLElement regulaParamItems = regulaElement.getSubelement("regulaParamItems");
			final IXMLElement[] paramItems = regulaParamItems.getSubelements();
			paramTab = new TRPCLRegulaParamEntry[paramItems.length];
			for(int i = 0; i < paramItems.length; i++)
			{
				TRPCLRegulaParamEntry trpclRegulaParamEntry = TRPCLRegulaParamEntry.createFromXML(paramItems[i], regulaId);
				//sprawdzanie czy regula opisuje wylaczenie sklepu 
				if (trpclRegulaParamEntry.getZnaczenie() == 90 && 
						trpclRegulaParamEntry.getParam1() != null && 
						trpclRegulaParamEntry.getParam1() == 2)
					isExemptedStore = true;
				
				// wartosc parametru o znaczeniu 85
				if (trpclRegulaParamEntry.getZnaczenie() == 85)
				{
					// A later parameter with znaczenie 85 overwrites the value taken from an
					// earlier one.
					whichBonPrintingParam = trpclRegulaParamEntry.getParam1();
				}
				
				paramTab[i] = trpclRegulaParamEntry;
				
				
			}

			// Unlike the product and parameter sections above, this section is optional.
			if(regulaElement.hasSubelement("regulaAsortItems"))
			{
				IXMLElement regulaAsortItems = regulaElement.getSubelement("regulaAsortItems");
				IXMLElement[] asortItems = regulaAsortItems.getSubelements();
				assortTab = new TRPCLRegulaAsortEntry[asortItems.length];
				for(int i = 0; i < asortItems.length; i++)
				{
					assortTab[i] = TRPCLRegulaAsortEntry.createFromXML(asortItems[i], regulaId);
				}
			}

		}
		catch(NoSuchFieldException e2)
		{
			// The error is printed and the whole rule is dropped, so callers get null rather than
			// a rule with partial lists.
			e2.printStackTrace();
			return null;
		}
		
		
		Integer branch = 1;
		if(isAuth == true)
			branch = 1;
		
		// Example: aktywny 1 in an exempted store with aktywnyRegulaSklep 0 stays 1; aktywny 1 in
		// a store that is not exempted, with aktywnyRegulaSklep 0, becomes 0; aktywny 0 stays 0
		// whatever the store flag says.
		if(aktywny == 1 && isExemptedStore == true)
		{
			aktywny = 1;
		}
		else if(aktywny == 1 && aktywnyRegulaSklep!=null)
			aktywny = aktywnyRegulaSklep;
		
		
		// This runs after the store rules, so it can switch off even an exempted store's rule.
		// With no nonzero znaczenie 85 value and aktywnyRegulaSklepAuth 0, aktywny becomes 0.
		if(whichBonPrintingParam == 0 && aktywnyRegulaSklepAuth != null && aktywnyRegulaSklepAuth == 0)
			aktywny = 0;

		return new TRPCLRegulaEntry(regulaId, typ, priorytet, typKarty, aktywny, nazwa, dataCzasOd, dataCzasDo, zmiana, int1, int2, int3, int4, number1, number2,
				number3, number4, towarTab, paramTab, assortTab, branch, str1, str2);

	}

	/**
	 * INumber values go in as BigDecimal and date-times via getTime, with nulls kept as null. The
	 * struct ends with one nested struct per product and per parameter entry, in array order.
	 */
	public UdrStruct asUdr()
	{
		TBasicUdrStruct result = new TBasicUdrStruct();
		try
		{

			result.addStringValue("RuleExtId", String.valueOf(regulaId));
			result.addIntegerValue("IsActive", aktywny);
			result.addIntegerValue("CardType", typKarty);

			result.addIntegerValue("Priority", priorytet);
			result.addIntegerValue("Branch", branch);
			result.addIntegerValue("Type", typ);

			result.addBigDecimalValue("Number1", number1 != null ? number1.asBigDecimal() : null);
			result.addBigDecimalValue("Number2", number2 != null ? number2.asBigDecimal() : null);
			result.addBigDecimalValue("Number3", number3 != null ? number3.asBigDecimal() : null);
			result.addBigDecimalValue("Number4", number4 != null ? number4.asBigDecimal() : null);
			// Number5 and Int5 are always written as null.
			result.addBigDecimalValue("Number5", null);

			result.addIntegerValue("Int1", int1);
			result.addIntegerValue("Int2", int2);
			result.addIntegerValue("Int3", int3);
			result.addIntegerValue("Int4", int4);
			result.addIntegerValue("Int5", null);

			result.addStringValue("str1", str1);
			result.addStringValue("str2", str2);

			result.addStringValue("Name", nazwa);
			result.addDateValue("Date1", dataCzasOd != null ? dataCzasOd.getTime() : null);
			result.addDateValue("Date2", dataCzasDo != null ? dataCzasDo.getTime() : null);
			result.addDateValue("LastUpdate", zmiana != null ? zmiana.getTime() : null);

			TBaseUdrTable productsTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			for(int i = 0; i < towarTab.length; i++)
			{
				productsTable.addElement(towarTab[i].asUdr());
			}
			result.addTableValue("products", productsTable);

			TBaseUdrTable paramsTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			for(int i = 0; i < paramTab.length; i++)
			{
				paramsTable.addElement(paramTab[i].asUdr());
			}
			result.addTableValue("params", paramsTable);

			// ExcludedAsort is added only when assortment entries exist, so consumers must handle
			// its absence.
			if(assortTab != null && assortTab.length > 0)
			{
				TBaseUdrTable assortTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				for(int i = 0; i < assortTab.length; i++)
				{
					assortTable.addElement(assortTab[i].asUdr());
				}
				result.addTableValue("ExcludedAsort", assortTable);
			}

		}
		catch(Exception e)
		{
			// Any failure, including one inside a nested entry's asUdr, yields null instead of a
			// half-filled struct.
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Produces the same content as asUdr, except that the rule type goes under the key Typ instead
	 * of Type. Field changes made in asUdr are not carried over here.
	 */
	public UdrStruct asUdrForMPos()
	{
		TBasicUdrStruct result = new TBasicUdrStruct();
		try
		{

			result.addStringValue("RuleExtId", String.valueOf(regulaId));
			result.addIntegerValue("IsActive", aktywny);
			result.addIntegerValue("CardType", typKarty);

			result.addIntegerValue("Priority", priorytet);
			result.addIntegerValue("Branch", branch);
			result.addIntegerValue("Typ", typ);

			result.addBigDecimalValue("Number1", number1 != null ? number1.asBigDecimal() : null);
			result.addBigDecimalValue("Number2", number2 != null ? number2.asBigDecimal() : null);
			result.addBigDecimalValue("Number3", number3 != null ? number3.asBigDecimal() : null);
			result.addBigDecimalValue("Number4", number4 != null ? number4.asBigDecimal() : null);
			result.addBigDecimalValue("Number5", null);

			result.addIntegerValue("Int1", int1);
			result.addIntegerValue("Int2", int2);
			result.addIntegerValue("Int3", int3);
			result.addIntegerValue("Int4", int4);
			result.addIntegerValue("Int5", null);

			result.addStringValue("str1", str1);
			result.addStringValue("str2", str2);

			result.addStringValue("Name", nazwa);
			result.addDateValue("Date1", dataCzasOd != null ? dataCzasOd.getTime() : null);
			result.addDateValue("Date2", dataCzasDo != null ? dataCzasDo.getTime() : null);
			result.addDateValue("LastUpdate", zmiana != null ? zmiana.getTime() : null);

			TBaseUdrTable productsTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			for(int i = 0; i < towarTab.length; i++)
			{
				productsTable.addElement(towarTab[i].asUdr());
			}
			result.addTableValue("products", productsTable);

			TBaseUdrTable paramsTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			for(int i = 0; i < paramTab.length; i++)
			{
				paramsTable.addElement(paramTab[i].asUdr());
			}
			result.addTableValue("params", paramsTable);

			if(assortTab != null && assortTab.length > 0)
			{
				TBaseUdrTable assortTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				for(int i = 0; i < assortTab.length; i++)
				{
					assortTable.addElement(assortTab[i].asUdr());
				}
				result.addTableValue("ExcludedAsort", assortTable);
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
			result = null;
		}
		return result;
	}	
	

	public IDateTime getZmiana()
	{
		return zmiana;
	}

}
