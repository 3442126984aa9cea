/*
 * Reads and writes rows of the Store table through the named-parameter SQL helpers. Each read
 * turns the identifier or number into a named parameter and passes a private row converter that
 * maps the one selected column, at index 0, into a typed field of a UdrStruct, which the caller
 * then reads by name. storeWrite first probes with isStore to choose between INSERT and UPDATE,
 * then builds a parameter list and SQL text that must agree on which names they use. If asked, it
 * releases the resource in its finally block.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibStore {

	/**
	 * Shared by readStoreNumberById and isStore; isStore runs it only to learn whether a row
	 * exists, not to use the number.
	 */
	private static String storeNumberQuery = " SELECT Number FROM Store WHERE StoreId=:StoreId";

	public static int readStoreNumberById(ISqlDbResource db, UdrIdentifier storeId, IUdrIdFactory fac, boolean propagateErrors)
			throws ESqlDbException, UdrException {
		ArrayList<ISqlDbStatementNamedParam> query = new ArrayList<ISqlDbStatementNamedParam>();
		query.add(TSqlDbNamedFactory.createParam("StoreId",fac.getIntFromId(storeId)));
		// The converter yields a struct whose only field is "Number" typed INTEGER, which is the
		// name the next line reads.
		UdrStruct result = TSqlDbNamedFactory.readStructWithRowConv(db, storeNumberQuery, query, new TStoreNumberRowConverter(), "Blad podczas odczytu z bazy numeru magazynu", propagateErrors);
		return result.getFieldIntegerValue("Number");
	}

	private static class TStoreNumberRowConverter implements UdrRowConverter {

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap old) {
			UdrColumnMap result = UdrFactory.createColumnMap();
			// Index 0 is the only column, because the query selects just Number.
			result.put("Number", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			return result;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] old) throws UdrException {
			Object[] result = new Object[1];
			// The raw cell is turned to text and parsed through INumber rather than cast, so the
			// driver's Java type for the column is not relied on.
			result[0] = TNumbersFactory.createNumber(old[columnMap.get("Number").getColumnNumber()].toString()).asInteger();
			return result;
		}
	}
	
	private static String storeIdQuery = " SELECT StoreId FROM Store WHERE Number=:Number";

	/**
	 * The number is bound as a plain int, so unlike the identifier lookups no id factory
	 * conversion is needed on the way in.
	 */
	public static UdrIdentifier readStoreIdByNumber(ISqlDbResource db, int sotreNumber, IUdrIdFactory fac, boolean propagateErrors)
			throws ESqlDbException, UdrException {
		ArrayList<ISqlDbStatementNamedParam> query = new ArrayList<ISqlDbStatementNamedParam>();
		query.add(TSqlDbNamedFactory.createParam("Number",sotreNumber));
		UdrStruct result = TSqlDbNamedFactory.readStructWithRowConv(db, storeIdQuery, query, 
				new TStoreIdRowConverter(fac), "Blad podczas odczytu z bazy id magazynu", propagateErrors);
		return result.getFieldIdentifierValue("StoreId");
	}

	private static class TStoreIdRowConverter implements UdrRowConverter {
		/**
		 * Kept so convertRow can turn the int column back into a UdrIdentifier, the reverse of the
		 * getIntFromId calls used when binding parameters.
		 */
		private IUdrIdFactory a_udrIdFactory;
		
		TStoreIdRowConverter(IUdrIdFactory udrIdFactory) {
			a_udrIdFactory=udrIdFactory;
		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap old) {
			UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("StoreId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			return result;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] old) throws UdrException {
			Object[] result = new Object[1];
			INumber number=TNumbersFactory.createNumber(old[columnMap.get("StoreId").getColumnNumber()].toString());
			result[0] = a_udrIdFactory.createFromInt(number.asInteger());
			return result;
		}
	}

	/**
	 * Uses the or-null read with no error message, so a missing store gives false instead of a
	 * failed read; storeWrite calls it with propagateErrors false.
	 */
	public static boolean isStore(ISqlDbResource db, UdrIdentifier storeId, IUdrIdFactory fac, boolean propagateErrors)
			throws ESqlDbException, UdrException {
		ArrayList<ISqlDbStatementNamedParam> query = new ArrayList<ISqlDbStatementNamedParam>();
		query.add(TSqlDbNamedFactory.createParam("StoreId",fac.getIntFromId(storeId)));
		UdrStruct result = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, storeNumberQuery, query, new TStoreNumberRowConverter(), propagateErrors);
		return result!=null;
	}

	public static void storeWrite(UdrStruct a_store, ISqlDbResource db, IUdrIdFactory a_idFactory, String message, boolean triedToInsertIdentityColumn, boolean closeResource)
			throws ESqlDbException {
		// Defaults describe a plain insert with a generated id; they change only when the struct
		// carries a usable StoreId.
		boolean isInsert=true;
		boolean isIdSpecified=false;
		String writeMessage="";
		try {
			// A present, non-null StoreId makes the write id-driven: an existing row means UPDATE,
			// otherwise INSERT with the explicit id.
			if (a_store.hasField("StoreId")&&!a_store.getFieldIdentifierValue("StoreId").isNull()){
				isInsert=!isStore(db, a_store.getFieldIdentifierValue("StoreId"),a_idFactory, false);
				isIdSpecified=true;
			}
			ArrayList<ISqlDbStatementNamedParam> query = getParamsForInsertOrUpdate(a_store, isIdSpecified, a_idFactory);
			String getSQLText=getSqlQueryForInsertOrUpdate(isInsert, isIdSpecified, triedToInsertIdentityColumn);
			// The caller's message is passed only for a plain insert; inserts with an id and
			// updates pass the empty string.
			if (isInsert&&!isIdSpecified) writeMessage=message; 
			TSqlDbNamedFactory.write(db, getSQLText, query, writeMessage, false);
		} catch (ESqlDbException e) {
			// For example, a struct with StoreId 5 that is not in the table first tries an INSERT
			// wrapped in IDENTITY_INSERT ON/OFF. If that fails, the call is repeated with the flag
			// false, giving an INSERT with StoreId but no identity switch. The repeat passes
			// closeResource false, so the resource is released once, by the outer finally, and a
			// second failure is rethrown because the flag is now false.
			if (triedToInsertIdentityColumn){
				// retry without IDENTITY_INSERT; the resource is released by this call's finally
				storeWrite(a_store, db, a_idFactory, message, false, false);
			}else{
				e.printStackTrace();
				throw new ESqlDbException(e.getMessage(),e);
			}
		} catch (UdrException e) {
			e.printStackTrace();
			throw new ESqlDbException(e.getMessage(),e);
		}finally{ if (closeResource) db.release(); }
	}
		
	/**
	 * Chooses among four texts: update, plain insert, insert with id, or insert with id between
	 * IDENTITY_INSERT ON and OFF. Update ignores triedToInsertWithId. LastUpdate and Creation come
	 * from the server's getDate(), not from the struct.
	 */
	private static String getSqlQueryForInsertOrUpdate(boolean isInsert, boolean isIdSpecified, boolean triedToInsertWithId) {
		String SQL = "";
		if (isInsert){
			if (isIdSpecified){
				if(triedToInsertWithId) SQL += " SET IDENTITY_INSERT Store ON; ";
				SQL += " INSERT INTO Store (StoreId,Name,Number,LastUpdate,Creation) VALUES (:StoreId,:Name,:Number,getDate(),getDate())";
				if(triedToInsertWithId) SQL += "; SET IDENTITY_INSERT Store OFF; ";
			}else{
				SQL += " INSERT INTO Store (Name,Number,LastUpdate,Creation) VALUES (:Name,:Number,getDate(),getDate())";
			}
		}else{
				SQL += "UPDATE Store Set Name = :Name , Number= :Number, LastUpdate = getDate() WHERE StoreId= :StoreId";
		}
		return SQL;
	}

	/**
	 * StoreId is bound only when the SQL names it. An UPDATE always has it, because isInsert turns
	 * false only after an id was found.
	 */
	private static ArrayList<ISqlDbStatementNamedParam> getParamsForInsertOrUpdate(UdrStruct a_store, boolean isIdSpecified, IUdrIdFactory a_idFactory)
			throws UdrException {
		ArrayList<ISqlDbStatementNamedParam> query = new ArrayList<ISqlDbStatementNamedParam>();
		if (isIdSpecified) query.add(TSqlDbNamedFactory.createParam("StoreId",a_idFactory.getIntFromId(a_store.getFieldIdentifierValue("StoreId"))));
		query.add(TSqlDbNamedFactory.createParam("Name", a_store.getFieldStringValue("Name")));
		query.add(TSqlDbNamedFactory.createParam("Number", a_store.getFieldIntegerValue("Number")));
		return query;
	}
	
}
