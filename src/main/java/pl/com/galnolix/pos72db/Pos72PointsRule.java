/*
 * Static lookups on the PointsRule table that return rule keys as UdrIdentifier values, either for
 * one external id or for every rule of a given type. Both lookups bind their value as a named
 * parameter, read RuleId and wrap any ESqlDbException in a plain Exception that keeps it as the
 * cause.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/**
 * Relacja Punkty
 */
public class Pos72PointsRule  {

	/*
	 * Typ regulaminu - punkty
	 */
	public static final int znRulePoints = 0;
	
	/*
	 * Typ regulaminu - rabaty
	 */
	public static final int znRuleDiscounts = 1;	
	
	/**
	 * Choices for filtering rules by date, from all rules to those starting from a given date.
	 */
	public enum RuleDateTypeFilter {
		/**
		 * Wszystkie
		 */
		WSZYSTKIE, 
		
		/**
		 * Aktualne
		 */
		AKTUALNE, 
		
		/**
		 * Przyszłe
		 */
		PRZYSZLE, 
		
		/**
		 * Zakonczone
		 */
		ZAKONCZONE, 
		
		/**
		 * Od daty
		 */
		ODDATY;
	}
	

	/**
	 * Wczytuje identyfikator regulaminu na podstawie jego idientyfikatora zewnetrznego
	 * @param dbRes
	 * @param aExternalId - identyfikator zewnetrzny regulaminu
	 * @return
	 * @throws Exception
	 */
	public static UdrIdentifier wczytajRuleIdByExtId(ISqlDbResource dbRes, String aExternalId) 
					throws Exception {
		try {
			String vSql = "select RuleId from PointsRule where ExternalId = :dExternalId";
			ArrayList baseParams = TSqlDbNamedFactory.createEmptyParamList();
			baseParams.add(TSqlDbNamedFactory.createParam("dExternalId", aExternalId));
			UdrStruct result = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, vSql, baseParams, null, false);
			// A missing rule gives null instead of an exception.
			if (result == null) {
				return null;
			}
			return TUdrIdFactory.createIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(result.getFieldObjectValue("RuleId")));
		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		}
	}
	
	/**
	 * Wczytuje identyfikatory regulaminow danego typu
	 * @param dbRes
	 * @param aType - typ regulaminu
	 * @return
	 * @throws Exception
	 */
	public static List<UdrIdentifier> readRuleIdByType(ISqlDbResource dbRes, int aType) 
					throws Exception {
		try {
			List<UdrIdentifier> result = new ArrayList<UdrIdentifier>();
			// aType is meant to be znRulePoints or znRuleDiscounts, but any int is passed to the
			// query. An unknown type gives an empty list.
			String vSql = "select RuleId from PointsRule where Type = :dType";
			ArrayList baseParams = TSqlDbNamedFactory.createEmptyParamList();
			baseParams.add(TSqlDbNamedFactory.createParam("dType", aType));

			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, vSql, baseParams, null, false);
			while (it.next()) {
				// Each RuleId is turned into an int and wrapped as an identifier, in the order the
				// rows arrive.
				result.add(TUdrIdFactory.createIdFactory().createFromInt(
						UdrFactory.getKeyIdAsInt(it.getCurrentValue().getFieldObjectValue("RuleId"))));
			}
			it.close();
			
			return result;
		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		}
	}
}
