/*
 * Holds one product of a rule read from a regulaTowar element, with the owning rule id from the
 * caller, and exports it with asUdr as a struct of typed fields. Empty inputs are normalized only
 * where the export needs it.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Towar reguły (regulaTowar: towId, kod, typ, ilosc, cena, param1).
 */
class TRPCLRegulaTowarEntry
{
	private final Integer regulaId;
	private final Integer towId;
	private final String kod;
	private final Integer typ;
	private final INumber ilosc;
	private final INumber cena;
	private final Integer param1;

	private TRPCLRegulaTowarEntry(Integer regulaId, IXMLElement towar)
	{
		this.regulaId = regulaId;
		towId = TPCLoyaltyXMLParser.getIntegerValue(towar, "towId");
		kod = TPCLoyaltyXMLParser.getStringValue(towar, "kod");
		typ = TPCLoyaltyXMLParser.getIntegerValue(towar, "typ");
		ilosc = TPCLoyaltyXMLParser.getINumberValue(towar, "ilosc");
		cena = TPCLoyaltyXMLParser.getINumberValue(towar, "cena");
		param1 = TPCLoyaltyXMLParser.getIntegerValue(towar, "param1");
	}

	static TRPCLRegulaTowarEntry createFromXML(IXMLElement towar, Integer regulaId) throws NoSuchFieldException
	{
		return new TRPCLRegulaTowarEntry(regulaId, towar);
	}

	/** Pola czytane przez TWebLoyaltyDiscountRule (Products). */
	UdrStruct asUdr()
	{
		TBasicUdrStruct s = new TBasicUdrStruct();
		s.addIntegerValue("RuleId", regulaId);
		// A missing towId is written as a null identifier instead of being left out, so ProductId
		// always exists in the struct.
		s.addIdentifierValue("ProductId", towId == null ? TUdrIdFactory.createIdFactory().createNullIdentifier()
				: TUdrIdFactory.createIdFactory().createFromInt(towId));
		s.addStringValue("productcode", kod);
		// Unlike the other fields, a missing typ is written as 0 rather than null.
		s.addIntegerValue("Type", typ == null ? 0 : typ);
		// quantity and price are converted to BigDecimal only when present; otherwise null is
		// passed on.
		s.addBigDecimalValue("quantity", ilosc == null ? null : ilosc.asBigDecimal());
		s.addBigDecimalValue("price", cena == null ? null : cena.asBigDecimal());
		s.addIntegerValue("Param1", param1);
		return s;
	}
}
