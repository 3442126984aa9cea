/*
 * Maps one row of the PersonType table onto the keyed field map inherited from SqlDbTable, with
 * typed accessors for its seven columns, and provides static queries that read rows by key, by
 * external id, by customer link, by active flag or by last-update time. Both constructors build
 * the field map through updateStructure, so an empty instance and one made from a query row are
 * filled by the same steps. Writes go through insert, update or store. These build SQL from the
 * inherited prepare helpers using idFlds and dateTab, then clear the change flag, and insert
 * writes the generated key back. readListSinceLastUpdate attaches a row converter that also loads
 * the consent-form rows for each person type.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.retail.customers.ICustomerPersonType;
import pl.com.galnolix.retail.customers.TCustomerPersonType;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Relacja typ osoby
 */
public class Pos72PersonType extends SqlDbTable  implements Cloneable {

	/**
	 * Pola w tabeli ktore sa kluczami
 	 */
	private static String[] idFlds = { "PersonTypeId" };	
	
	/**
	 * Pola w tabeli przechowujące datę/czas
	 */
	private static String[] dateTab = { "LastUpdate" };
	
	/**
	 * Nazwa tabeli
	 */
	private static String tblName = "PersonType";
	
	/**
	 * Tworzy pusty obiekt reprezentujący rekord w bazie danych
	 */
	public Pos72PersonType() {
		// The field map is built by the same steps used for a query row, starting from a structure
		// that holds no values.
		updateStructure(new TBasicUdrStruct());
	}
	
	/**
	 * Tworzy ze struktury
	 * @param aUdr struktura
	 */
	public Pos72PersonType(UdrStruct aUdr) {
		// aUdr is read by field name, so its names must match the ones used in updateStructure.
		updateStructure(aUdr);
	}
	
	/**
	 * Set PersonTypeId
	 * @param i
	 */
	public void setPersonTypeId(Integer i) {
    	// insert, and store whenever its write returns a key, overwrite this value with the key
    	// the database returns.
    	setInteger("PersonTypeId", i);
    }
	
	/**
	 * GetPersonTypeId
	 * @return
	 */
	public Integer getPersonTypeId() {
    	return getInteger("PersonTypeId");
    }	
	
	/**
	 * Set Name
	 * @param nam
	 */
	public void setName(String nam) {
		setString("Name", nam);
	}

	/**
	 * Get Name
	 * @return
	 */
	public String getName() {
		return getString("Name");
	}
	
	/**
	 * Set isActive
	 * @param i
	 */
	public void setIsActive(Integer i) {
    	setInteger("isActive", i);
    }
	
	/**
	 * GetisActive
	 * @return
	 */
	public Integer getisActive() {
    	// The map key and the column are spelled isActive, which wczytajWszystkieAktywne filters
    	// on with the value 1.
    	return getInteger("isActive");
    }	
	
	/**
	 * Pobiera pole datetime
	 * @return
	 */
	public IDateTime getLastUpdate() {
		// LastUpdate is the one entry of dateTab, which insert and store pass to the SQL builders
		// for date handling.
		return getDateTime("LastUpdate");
	}
	 
	/**
	 * Set LastUpdate
	 * @param aLastUpdate
	 */
	public void setLastUpdate(IDateTime aLastUpdate) {
		setDateTime("LastUpdate", aLastUpdate);
	}	
	
	/**
	 * Set Description
	 * @param s
	 */
	public void setDescription(String s) {
		setString("Description", s);
	}

	/**
	 * Get Description
	 * @return
	 */
	public String getDescription() {
		return getString("Description");
	}
	
	/**
	 * Set ExternalId
	 * @param s
	 */
	public void setExternalId(String s) {
		setString("ExternalId", s);
	}

	/**
	 * Get ExternalId
	 * @return
	 */
	public String getExternalId() {
		return getString("ExternalId");
	}
	
	/**
	 * Set ExtCentrTypOsId
	 * @param s
	 */
	public void setExtCentrTypOsId(String s) {
		setString("ExtCentrTypOsId", s);
	}
		
	/**
	 * Get ExtCentrTypOsId
	 * @return
	 */
	public String getExtCentrTypOsId() {
		return getString("ExtCentrTypOsId");
	}
	
	/**
	 * Aktualizacja nazw struktury
	 * @param aUdr
	 */
	private void updateStructure(UdrStruct aUdr) {
		// Replaces the whole map, so values held before this call are dropped; only the
		// constructors call it.
		elements = new HashMap<>();
		
		// The key is put without the flag argument. The flag is false for Name, isActive and
		// LastUpdate and true for the three columns that convertRow treats as possibly null.
		this.putInteger("PersonTypeId", aUdr);
		this.putString("Name", aUdr, false);
		this.putInteger("isActive", aUdr, false);
		this.putDateTime("LastUpdate", aUdr, false);
		this.putString("Description", aUdr, true);
		this.putString("ExternalId", aUdr, true);
		this.putString("ExtCentrTypOsId", aUdr, true);
		
		// A freshly built record counts as changed; insert, update and store clear the flag after
		// a successful write.
		super.setChangeFlag();
	}
	
	/**
	 * Zwraca rekord jako strukture
	 * @return
	 */
	public UdrStruct asUdr() {
		return super.toUdr(false);
	}
	
	/**
	 * Wczytanie rekordow z appdb
	 * @param dbRes
	 * @param customerId
	 * @return
	 * @throws UdrException
	 */
	public static UdrTable readByCustomerId(ISqlDbResource dbRes, int customerId) 
			throws UdrException {		
		UdrClosableIterator it = null;
		
		// Each element is a small structure holding only PersonTypeId, Name and ExternalId, not a
		// full record.
		TBaseUdrTable lCustomerPersonType = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		
		try {
			String vSql = "";
			// Only person types linked through CustomerPersonType are returned, so a customer with
			// no links gives an empty table.
			vSql  = "SELECT PersonType.PersonTypeId, PersonType.Name, PersonType.ExternalId ";
			vSql += " FROM PersonType JOIN CustomerPersonType ON PersonType.PersonTypeId = CustomerPersonType.PersonTypeId ";
			vSql += " WHERE CustomerPersonType.CustomerId = :dCustomerId ";
			
			ArrayList queryParams = TSqlDbNamedFactory.createEmptyParamList();
			queryParams.add(TSqlDbNamedFactory.createParam("dCustomerId", customerId));
			
			it = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, vSql, queryParams, null, false);
	
			while (it.next()) {
				UdrStruct aCurr = it.getCurrentValue();
				
				// The raw key is turned into an int and then into a UdrIdentifier, so PersonTypeId
				// in these elements holds an identifier, while convertRow stores a plain int.
				UdrIdentifier aCurrentId = TUdrIdFactory.createIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(aCurr.getFieldObjectValue("PersonTypeId")));
				
				TBasicUdrStruct aPersonType = new TBasicUdrStruct();
				aPersonType.addIdentifierValue("PersonTypeId", aCurrentId);
				aPersonType.addStringValue("Name", aCurr.getFieldStringValue("Name"));
				aPersonType.addStringValue("ExternalId", aCurr.getFieldStringValue("ExternalId"));
				
				lCustomerPersonType.addElement(aPersonType);
			}
			
			it.close();
				
		} catch (ESqlDbException e) {
			// SQL errors are rethrown as UdrException carrying only the message text.
			throw new UdrException(e.getMessage());
		} finally {
			// The finally block also closes the iterator when reading or building an element
			// throws.
			if (it != null) {
				it.close();
			}
		}
		
		return lCustomerPersonType;
	}	
	
	/**
	 * Wczytanie rekordu z appdb
	 * @param dbRes
	 * @param aPersonTypeId
	 * @param skipErrors
	 * @return null jesli brak rekordu
	 * @throws ESqlDbException
	 */
	public static Pos72PersonType wczytaj(ISqlDbResource dbRes, int aPersonTypeId, boolean skipErrors) throws ESqlDbException  {
		Pos72PersonType aPersonType = null;
		
		ArrayList queryParams = TSqlDbNamedFactory.createEmptyParamList();
		String lQuery = "select * from " + tblName + " where PersonTypeId = :dPersonTypeId";
		queryParams.add(TSqlDbNamedFactory.createParam("dPersonTypeId", aPersonTypeId));

		// Returns null when no row has this key, and then the method returns null too; skipErrors
		// is passed straight to the reader.
		UdrStruct result = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, lQuery, queryParams, null, skipErrors);
		
		if (result != null) {
			aPersonType = new Pos72PersonType(result);
		}
			
		return aPersonType;
	}
	
	/**
	 * Wczytanie rekordu z appdb
	 * @param dbRes
	 * @param aExternalId
	 * @param skipErrors
	 * @return null jesli brak rekordu
	 * @throws ESqlDbException
	 */
	public static Pos72PersonType wczytaj(ISqlDbResource dbRes, String aExternalId, boolean skipErrors) throws ESqlDbException  {
		Pos72PersonType aPersonType = null;
		
		ArrayList queryParams = TSqlDbNamedFactory.createEmptyParamList();
		// Matches on the externalId column instead of the key; the column name comes from tblName
		// like the other queries.
		String lQuery = "select * from " + tblName + " where externalId = :dExternalId";
		queryParams.add(TSqlDbNamedFactory.createParam("dExternalId", aExternalId));

		UdrStruct result = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, lQuery, queryParams, null, skipErrors);
		
		if (result != null) {
			aPersonType = new Pos72PersonType(result);
		}
			
		return aPersonType;
	}
	
	/**
	 * Wczytanie rekordow z appdb
	 * @param dbRes
	 * @param aExternalIdList
	 * @param skipErrors
	 * @return lista wczytanych rekordow
	 * @throws ESqlDbException
	 */
	public static List<Pos72PersonType> wczytaj(ISqlDbResource dbRes, List<String> aExternalIdList, boolean skipErrors)   
			throws ESqlDbException, UdrException {		
		ArrayList queryParams = TSqlDbNamedFactory.createEmptyParamList();
		// Builds one named placeholder per id. For ["A","B"] the loop gives "(:dExt0Id,:dExt1Id,"
		// and the steps below turn it into "(:dExt0Id,:dExt1Id)".
		String lIdList = "(";
		int lParamNo = 0;
		for(String i : aExternalIdList) {
			// kazdy identyfikator przekazywany jako osobny parametr zapytania
			lIdList += ":dExt" + lParamNo + "Id,";
			queryParams.add(TSqlDbNamedFactory.createParam("dExt" + lParamNo + "Id", i));
			lParamNo++;
		}
		// Drops the trailing comma left by the last loop pass before the bracket is closed.
		lIdList = lIdList.substring(0, lIdList.length() - 1);
		lIdList += ")";
		
		String lQuery = "select * from " + tblName + " where externalId IN " + lIdList;
			
		UdrClosableIterator dane = null;
		try {
			// otwarcie iteratora
			dane = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, lQuery, queryParams, null, skipErrors);
			ArrayList<Pos72PersonType> result = new ArrayList<Pos72PersonType>();
		
			// odczyt wierszy
			while (dane.next()) {
				UdrStruct aCurr = dane.getCurrentValue();
				result.add(new Pos72PersonType(aCurr));
			}
			
			return result;
		}
		finally {
			// Runs after the return value is computed, so the iterator is closed both on success
			// and when a row fails to convert.
			if (dane != null)
				dane.close();
		}
	}
	
	/**
	 * Wczytuje wszystkie aktywne typy osoby
	 * @param dbRes
	 * @return
	 * @throws ESqlDbException
	 * @throws UdrException
	 */
	public static ICustomerPersonType[] wczytajWszystkieAktywne(ISqlDbResource dbRes) throws ESqlDbException, UdrException {
		ArrayList<ICustomerPersonType> result = new ArrayList<ICustomerPersonType>();
		
		ArrayList queryParams = TSqlDbNamedFactory.createEmptyParamList();
		String lQuery = "select * from " + tblName + " where isActive = :dIsActive";
		// Only rows whose isActive equals 1 are returned.
		queryParams.add(TSqlDbNamedFactory.createParam("dIsActive", 1));
			
		UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, lQuery, queryParams, null, false);
			
		while (it.next()) {
			UdrStruct aCurr = it.getCurrentValue();
			
			String lPersonTypeName = aCurr.getFieldStringValue("Name");
			String lExtCentrTypOsId = null;
			
			// ExtCentrTypOsId stays null when the column is null, while Name is read without such
			// a check.
			if (aCurr.hasNotNullField("ExtCentrTypOsId")) {
				lExtCentrTypOsId = aCurr.getFieldStringValue("ExtCentrTypOsId");
			}
			
			int lPersonTypeId = UdrFactory.getKeyIdAsInt(aCurr.getFieldObjectValue("PersonTypeId"));
			
			// Each row becomes a TCustomerPersonType keyed by an identifier, and the array below
			// is sized to the row count.
			result.add(new TCustomerPersonType(TUdrIdFactory.createIdFactory().createFromInt(lPersonTypeId), lPersonTypeName, lExtCentrTypOsId));
		}
		it.close();
		
        return result.toArray(new ICustomerPersonType[result.size()]);
	}
	
	/**
	 * Zapis do bazy
	 * @param dbRes
	 */
	public void insert(ISqlDbResource dbRes) throws ESqlDbException {
		// PersonTypeId is left out of the insert so the database assigns it.
		String baseSql = prepareInsertSqlSkipIdentityFields(tblName, dateTab, idFlds);
		// Passing getLastAddedIdSql makes write return the new key, which then becomes this
		// record's PersonTypeId.
		int id = TSqlDbNamedFactory.write(dbRes, baseSql, prepareParams(false), dbRes.getLastAddedIdSql(), false);
		setPersonTypeId(id);
		clearChangeFlag();
	}

	/**
	 * Aktualizacja
	 * @param dbRes
	 */
	public void update(ISqlDbResource dbRes) throws ESqlDbException {
		// The WHERE clause uses idFlds. An empty date array is passed here, while store passes
		// dateTab.
		String baseSql = prepareUpdateSql(true, tblName, idFlds, new String[] { });
		TSqlDbNamedFactory.write(dbRes, baseSql, prepareParams(true), "", false);
		// Reached only if the write did not throw, so a failed update leaves the change flag set.
		clearChangeFlag();
	}

	/**
	 * Zapis insert/update. Update tylko przy sprawdzaniu istnienia rekordu, gdy rekord istnieje
	 * @param exceptionOnError
	 * @param clearAfterInsert
	 * @param dbRes
	 * @param clearAfterUpdate
	 */
	public void store(boolean exceptionOnError, boolean clearAfterInsert, ISqlDbResource dbRes, boolean clearAfterUpdate)
			throws ESqlDbException {
		try {
			// -1 means there is no key to write back; the update branch leaves it so.
			int newId = -1;	
			if (exceptionOnError) {
				ArrayList checkParams = prepareParams(true, idFlds); 
	    		String checkSql = "SELECT PersonTypeId FROM " + tblName + " WHERE personTypeId" + " = :dPersonTypeId";
	    		// The record exists when the select by key returns any structure.
	    		boolean rekordIstnieje = (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, checkSql, checkParams, null, false) != null);
	    		
	    		if (rekordIstnieje) { 
	    			String baseSql = prepareUpdateSql(true, tblName, idFlds, dateTab);
	    			TSqlDbNamedFactory.write(dbRes, baseSql, checkParams, "", false);
	    		} else {
	    			// With clearAfterInsert on SQL Server, the insert sits between two
	    			// prepareIdentityInsert statements (true before, false after) and skips no
	    			// field by identity, so the object's own key is written.
	    			if (clearAfterInsert && (dbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)) {
						String baseSql = prepareIdentityInsert(tblName, idFlds, true) + ";";
						baseSql += prepareInsertSqlSkipIdentityFields(tblName, dateTab, new String[] {});
						baseSql += prepareIdentityInsert(tblName, idFlds, false) + ";";
						newId = TSqlDbNamedFactory.write(dbRes, baseSql, prepareParams(false), "", false);
	    			} else {
	    				// Otherwise the key is left out, and the generated key is asked for only
	    				// when isIdentityToRead reports an identity column.
	    				boolean identityToRead = super.isIdentityToRead(tblName, idFlds);
	    				String baseSql = prepareInsertSqlSkipIdentityFields(tblName, dateTab, idFlds);
	    				newId = TSqlDbNamedFactory.write(dbRes, baseSql, prepareParams(false), identityToRead ? dbRes.getLastAddedIdSql() : "", false);
	    			}
	    		}
				
			} else {
				// Without exceptionOnError there is no existence check and this branch always
				// inserts, choosing between the same two forms.
				if (clearAfterInsert && (dbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)) {
					String baseSql = prepareIdentityInsert(tblName, idFlds, true) + ";";
					baseSql += prepareInsertSqlSkipIdentityFields(tblName, dateTab, new String[] {});
					baseSql += prepareIdentityInsert(tblName, idFlds, false) + ";";
					newId = TSqlDbNamedFactory.write(dbRes, baseSql, prepareParams(false), "", false);
				} else {
					boolean identityToRead = super.isIdentityToRead(tblName, idFlds);
					String baseSql = prepareInsertSqlSkipIdentityFields(tblName, dateTab, idFlds);
					newId = TSqlDbNamedFactory.write(dbRes, baseSql, prepareParams(false), identityToRead ? dbRes.getLastAddedIdSql() : "", false);
				}	
			}
			
			// The flag is cleared before the key is written back, and only when no write threw.
			clearChangeFlag();
			if (newId != -1)
				setPersonTypeId(newId);
			
		} finally {
			// With clearAfterUpdate the resource is released whether the write succeeded or
			// failed.
			if (clearAfterUpdate) {
				dbRes.release();
			}
		}
	}
	
	/**
	 * Wczytanie rekordow zmienionych od podanej daty
	 * @param dbRes
	 * @param aLastUpdate
	 * @param skipErrors
	 * @return iterator po rekordach
	 * @throws ESqlDbException
	 */
	public static UdrClosableIterator readListSinceLastUpdate(ISqlDbResource dbRes, IDateTime aLastUpdate, boolean skipErrors) 
			throws ESqlDbException {
		
		// The >= comparison includes rows whose LastUpdate equals the given time exactly.
		String vBaseSql = "select * from " + tblName + " where LastUpdate >= :dLastUpdate";
		ArrayList baseParams = TSqlDbNamedFactory.createEmptyParamList();
		baseParams.add(TSqlDbNamedFactory.createParam("dLastUpdate", aLastUpdate));
			
		// The converter keeps dbRes because it runs a further query for every row it converts.
		UdrRowConverter rowConv = new TPersonTypeTextReadConverter(dbRes);
		
		// The caller owns the returned iterator and must close it.
		return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, vBaseSql, baseParams, rowConv, skipErrors);
	}
	
	/**
	 * Zwraca ilosc typow osoby zmienionych od podanej daty
	 * @param dbRes
	 * @param aLastUpdate
	 * @return
	 * @throws ESqlDbException
	 */
	public static int personTypeCountSinceLastUpdate(ISqlDbResource dbRes, IDateTime aLastUpdate) throws ESqlDbException {
		int result;
		try {
			// Uses a positional parameter and TSqlDbFactory instead of named parameters. The
			// converter maps result column Ile to field Count, which is read below.
			String vSql = "SELECT COUNT(*) AS Ile FROM PersonType WHERE LastUpdate >= ?";
	
			UdrStruct udrResult = TSqlDbFactory.readStructWithRowConv(
					dbRes, 
					vSql, 
					TSqlDbFactory.createOneDateTimeParamList(aLastUpdate), 
					TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"), "", false);
			
			result = udrResult.getFieldIntegerValue("Count");
			
		} catch (UdrException e) {
			// Both exception types are replaced by a new ESqlDbException with a fixed message, and
			// the original exception is not attached.
			throw new ESqlDbException(
					"[consentCountSinceLastUpdate]" + dbRes.getDbControllerDescription() + 
					"Wystąpił błąd przy odczycie ilości tekstów zgód w bazie");
		}
		catch (ESqlDbException e) {
			throw new ESqlDbException(
					"[consentCountSinceLastUpdate]" + dbRes.getDbControllerDescription() + 
					"Wystąpił błąd przy odczycie ilości tekstów zgód w bazie");
		}
		
		return result;
	}

	/**
	 * Convertuje dane z zapytania sql na dane typu osoby
	 */
	private static class TPersonTypeTextReadConverter implements UdrRowConverter {

		/**
		 * Used by convertRow to load consent forms for each row.
		 */
		private ISqlDbResource dbRes;	
		
		/**
		 * Tworzy obiekt
		 */
		public TPersonTypeTextReadConverter(ISqlDbResource dbRes) {
			this.dbRes = dbRes;
		} 
		
		/**
		 * Metoda modyfikuje mape mapowania sql na zmienne
		 */
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap aMap) {
			// The incoming map is ignored. Fixed column positions 0 to 7 are used, and they match
			// the lResult slots filled in convertRow.
			UdrColumnMap lMap = UdrFactory.createColumnMap();
			
			lMap.put("PersonTypeId", TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			lMap.put("Name", TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));
			lMap.put("isActive", TSqlDbNamedFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
			lMap.put("LastUpdate", TSqlDbNamedFactory.createColumnMapItem(3, UdrStruct.FieldType.DATE));
			lMap.put("Description", TSqlDbNamedFactory.createColumnMapItem(4, UdrStruct.FieldType.STRING));
			lMap.put("ExternalId", TSqlDbNamedFactory.createColumnMapItem(5, UdrStruct.FieldType.STRING));
			lMap.put("ConsentFormSynch", TSqlDbNamedFactory.createColumnMapItem(6, UdrStruct.FieldType.TABLE));
			lMap.put("ExtCentrTypOsId", TSqlDbNamedFactory.createColumnMapItem(7, UdrStruct.FieldType.STRING));

			return lMap;
		}
		
		/**
		 * Metoda konwertujaca wiersz zapytania sql na dane w takiej postaci jakiej oczekuje UdrRowConverterana chodzacy w konkretnym kodzie
		 */
		@Override
		public Object[] convertRow(UdrColumnMap map, Object[] rowValues) throws UdrException {
			// Each value is looked up by the column number stored in the map built by
			// convertColumnMap.
			int curId = UdrFactory.getKeyIdAsInt(rowValues[map.get("PersonTypeId").getColumnNumber()]);
			// Eight slots follow the column map, and slot 6 (ConsentFormSynch) is filled last from
			// a separate query.
			Object[] lResult = new Object[8];

			lResult[0] = curId;
			// Name, isActive and LastUpdate are read without a null check. isActive goes through
			// its text, so a value 1 becomes "1" and then Integer 1.
			lResult[1] = rowValues[map.get("Name").getColumnNumber()].toString();
			lResult[2] = Integer.valueOf(rowValues[map.get("isActive").getColumnNumber()].toString());
			lResult[3] = rowValues[map.get("LastUpdate").getColumnNumber()];
			
			lResult[4] = null;
			if (rowValues[map.get("Description").getColumnNumber()] != null) {
				lResult[4] = rowValues[map.get("Description").getColumnNumber()].toString();
			}
					
			lResult[5] = null;
			if (rowValues[map.get("ExternalId").getColumnNumber()] != null) {
				lResult[5] = rowValues[map.get("ExternalId").getColumnNumber()].toString();
			}
			
			lResult[7] = null;
			if (rowValues[map.get("ExtCentrTypOsId").getColumnNumber()] != null) {
				lResult[7] = rowValues[map.get("ExtCentrTypOsId").getColumnNumber()].toString();
			}
			
			try {
				TBaseUdrTable lConsentFormSynchTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
				// One consent-form query runs per converted row, for this row's key only.
				Pos72ConsentForm[] lConsentFormSynch = Pos72ConsentForm.wczytaj(this.dbRes, new int[] {curId});
				
				for (Pos72ConsentForm i : lConsentFormSynch) {
					TBasicUdrStruct lElem = new TBasicUdrStruct(); 

					lElem.addIntegerValue("PersonTypeId", i.getPersonTypeId());			
					lElem.addIntegerValue("ConsentId", i.getConsentId());			
					lElem.addIntegerValue("Ordinal", i.getOrdinal());	
					lElem.addIntegerValue("Required", i.getRequired());	

					lConsentFormSynchTable.addElement(lElem);
				}
				
				// The table can be empty when the person type has no consent forms.
				lResult[6] = lConsentFormSynchTable;
			} catch (ESqlDbException e) {
				// A failed consent-form query stops the conversion, rethrown as UdrException with
				// its message.
				throw new UdrException(e.getMessage());
			}
			
			return lResult;
		}		
	}
	
	/**
	 * Klonuje obiekt
	 */
	@Override
	public Object clone() {
		// A fresh instance supplies the map that copyTo fills with this record's values.
		Pos72PersonType result = new Pos72PersonType();
		
		super.copyTo(result.elements);
		
		return result;
	}
}
