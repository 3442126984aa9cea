/*
 * Reads and writes product categories and their values in the Category, CategoryValue and
 * ProductCategoryValue tables, converting between SQL rows and UdrStruct records. Small static
 * methods build the SQL text, and the public methods bind positional or named parameters before
 * calling the TSqlDbFactory or TSqlDbNamedFactory read and write helpers. Vertical converters fold
 * the several joined rows of one category into a single struct that holds a CategoryValues table.
 * Most write methods wrap their statements in locStartTransaction, locCommitTransaction and
 * locRollbackTransaction, and release the resource in finally when dbControll is true. The static
 * id factory must be set through setIdFactory before any code that calls getIdFactory runs.
 */
package pl.com.galnolix.pos72db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.TUdrStructResultSetRow;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds only static members and private nested converters, so every caller shares the single
 * locIdFactory field.
 */
public class TDbLibCategory {

	/**
	 * Starts as null and is read only through getIdFactory, by
	 * TAPICategoryValueConverter.convertRow and dataExchangeCategoryValueAdd. Methods that declare
	 * a parameter also named locIdFactory shadow this field inside their own bodies.
	 */
	private static IUdrIdFactory locIdFactory = null;
	
	/**
	 * Returns whatever setIdFactory stored last, which is null if it was never called, so callers
	 * would dereference null.
	 */
	private static IUdrIdFactory getIdFactory() {
		return locIdFactory;
	}
	
	/**
	 * Replaces the shared factory for all later calls, because the field is static and not tied to
	 * any one resource.
	 */
	public static void setIdFactory(IUdrIdFactory idFactory) {
		locIdFactory = idFactory;
	}
	
	//-------------------------------------------------------------------------------------
	//                    Sql querys
	//-------------------------------------------------------------------------------------
	private static String unActiveCategoryQuery(){return "UPDATE Category SET IsActive=0 , LastUpdate = getDate() WHERE CategoryId = ? ";}
	/**
	 * The LEFT JOIN yields one row per CategoryValue. A category with no values still yields one
	 * row whose CategoryValue columns are null, and TCategoryVerticalConverter skips that row when
	 * it builds the values table.
	 */
	private static String selectQuery(){return "SELECT Category.*, CategoryValue.CategoryValueId,CategoryValue.Name as CategoryValueName, CategoryValue.ExternalId as CategoryValueExtId FROM Category LEFT JOIN CategoryValue on Category.CategoryId=CategoryValue.CategoryId "; }
	/**
	 * The filter on a single CategoryId keeps every row of that category adjacent, which is what
	 * TCategoryVerticalConverter.isNewRow needs in order to group the rows.
	 */
	private static String readQuery(){return selectQuery()+" WHERE Category.CategoryId=?";}
	/**
	 * Orders by CategoryValueId, so the CategoryValues table comes back in ascending value-id
	 * order.
	 */
	private static String readCategoryByExtIdQuery(){return selectQuery()+"  WHERE Category.ExternalId=? order by CategoryValue.CategoryValueId ";}
	/**
	 * Ordering by CategoryId places all joined rows of one category next to each other, so the
	 * converter can cut a new group each time the id changes.
	 */
	private static String readAllforverticalQuery(){return selectQuery()+" order by Category.CategoryId";}
	private static String readAllforverticalLastUpdateQuery(){return selectQuery(); }
	/**
	 * Builds only the SET prefix and leaves dates and WHERE to the callers. Its placeholders are
	 * Name, followed by isActive when addIsActive is true.
	 */
	private static String updateCategoryQuery(boolean addIsActive) {return "UPDATE Category SET  Name=? "+(addIsActive?", isActive = ? ":"");}
	/**
	 * Placeholders are Name, then isActive if addIsActive is set, then CategoryId. LastUpdate
	 * takes the server time.
	 */
	private static String updateCategoryNowDateQuery(boolean addIsActive) { return updateCategoryQuery(addIsActive)+" ,LastUpdate=getdate() WHERE CategoryId=?";}
	/**
	 * With withLastUpdate true the placeholders are Name, [isActive], Creation, LastUpdate,
	 * CategoryId. With false, LastUpdate is getDate() and CategoryId follows Creation directly.
	 * categoryWrite adds its parameters in exactly this order.
	 */
	private static String updateCategoryWithDateQuery(boolean withLastUpdate, boolean addIsActive) { return withLastUpdate ? (updateCategoryQuery(addIsActive)+",Creation=?,LastUpdate=? WHERE CategoryId=?") : (updateCategoryQuery(addIsActive)+",Creation=?,LastUpdate=getDate() WHERE CategoryId=?");}
	/**
	 * Leaves the VALUES list open after the Name and optional isActive placeholders, so each
	 * caller closes it. For example, insertCategoryQuery(true) plus ",getdate(),getdate())" gives
	 * INSERT INTO Category(Name,isActive,Creation,LastUpdate) VALUES(?,?,getdate(),getdate()).
	 */
	private static String insertCategoryQuery(boolean addIsActive) {return "INSERT INTO Category(Name"+(addIsActive?",isActive":"" )+ ",Creation,LastUpdate) VALUES(?"+(addIsActive?",?":"" );}
	private static String insertCategoryNowDateQuery(boolean addIsActive) {return insertCategoryQuery(addIsActive)+",getdate(),getdate())";}
	/**
	 * Binds Creation as a parameter and stamps LastUpdate with the server time. The
	 * synchronization insert modes use this so the source creation date is kept.
	 */
	private static String insertCategoryDateQuery(boolean addIsActive){return insertCategoryQuery(addIsActive)+",?,getDate())";}
	/**
	 * The column order is Name, [isActive], CategoryId, Creation, LastUpdate. The VALUES list is
	 * left open after the CategoryId placeholder for the date part.
	 */
	private static String insertCategoryWithIdQuery(boolean addIsActive) {return "INSERT INTO Category(Name "+(addIsActive?",isActive":"" )+" ,CategoryId"+",Creation,LastUpdate"+") VALUES(?"+(addIsActive?",?":"" )+",?";}
	/**
	 * Adds two placeholders for Creation and LastUpdate when withLastUpdate is true. Otherwise it
	 * adds one placeholder for Creation and uses getDate() for LastUpdate.
	 */
	private static String insertCategoryWithIdWithDateQuery(boolean withLastUpdate, boolean addIsActive){return withLastUpdate ? insertCategoryWithIdQuery(addIsActive)+",?,?)" : insertCategoryWithIdQuery(addIsActive)+",?,getDate())";}
	/**
	 * categoryWrite treats an ESqlDbException from this read as the category row being absent, and
	 * treats a returned row as both proof of existence and the stored LastUpdate.
	 */
	private static String getIsCategory() {return "Select LastUpdate FROM Category WHERE CategoryId=?";}
	private static String deleteCategoryQuery(){return "DELETE FROM Category WHERE CategoryId=?";}
	private static String deleteCategoryValueQuery(){return "DELETE FROM CategoryValue WHERE CategoryId=?";}
	private static String deleteCategoryValueByCategoryValueIdQuery(){return "DELETE FROM  CategoryValue where CategoryValueId=?";}
	/**
	 * Removes the product links of one value. Callers run it before the value row itself is
	 * deleted.
	 */
	private static String deleteProductCategoryValueQuery(){return "DELETE FROM ProductCategoryValue WHERE CategoryValueId=?";}
	/**
	 * Lets the database generate CategoryValueId. The placeholder order is Name, CategoryId.
	 */
	private static	String insertCategoryValueQuery() {return "INSERT INTO CategoryValue(Name,CategoryId) VALUES(?,?)";}
	/**
	 * Supplies an explicit CategoryValueId as the third placeholder. On SQL Server this needs
	 * IDENTITY_INSERT, which callers wrap around it when required.
	 */
	private static	String insertCategoryValueWithIdQuery() {return "INSERT INTO CategoryValue(Name,CategoryId,CategoryValueId) VALUES(?,?,?)";}
	/**
	 * Matches on both CategoryId and CategoryValueId, so a value id that belongs to another
	 * category is left untouched.
	 */
	private static String updateCategoryValueQuery() {return "UPDATE CategoryValue SET  Name=? WHERE CategoryId=? and  CategoryvalueId=?";}
	/**
	 * Serves as an existence probe for a value id. The selected constant 1 is never read.
	 */
	private static String getIsCategoryValue() {return "Select 1 from CategoryValue WHERE  CategoryValueId=?";}
	
	//-------------------------------------------------------------------------------------
	//                    Poz_Category functions
	//-------------------------------------------------------------------------------------
	public static UdrStruct categoryDeleteById( final UdrIdentifier categoryId, final ISqlDbResource dbResource, final IUdrIdFactory idFactory, final boolean dbControll) throws ESqlDbException, SqlDbNoneTransactionException{
		// Soft-deletes a category by setting IsActive to 0 and refreshing LastUpdate. Its
		// CategoryValue and ProductCategoryValue rows stay in place. The returned struct is built
		// locally, not read back from the database.
		try {
			locStartTransaction(dbResource);
			
			unActiveCategoryQuery();
			TSqlDbFactory.write(dbResource, unActiveCategoryQuery(), TSqlDbFactory.createOneIntIdParamList(categoryId,idFactory), "", false);

			locCommitTransaction(dbResource);
		} catch (SqlDbNoneTransactionException e) {
			locRollbackTransaction(dbResource);
			throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCategory.categoryDeleteById "+ e.getMessage(),e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(dbResource);
			throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCategory.categoryDeleteById "+ e.getMessage(),e);
		}finally{
			// Runs after the commit or rollback, so the resource is released only once the
			// transaction has been closed.
			if (dbControll) dbResource.release();
		}
	
		// Built after finally, so when dbControll is true the resource has already been released
		// and the struct only echoes the input id.
		final TBasicUdrStruct result = new TBasicUdrStruct();
		result.addIdentifierValue("CategoryId", categoryId);
		result.addBooleanValue("IsDeleted", true);
		return result;
	}

	/**
	 * Odczyt kategorii o identyfikatorze idCategory
	 */
	public static UdrStruct categoryReadById (final UdrIdentifier idCategory, final ISqlDbResource dbResource, final IUdrIdFactory idFactory, final boolean dbControll) throws ESqlDbException{
		// Passes dbControll through to the read helper, so the helper, not this method, decides
		// whether the resource is released. Exceptions are rewrapped with their message unchanged.
		try {
			return  TSqlDbFactory.readStructWithVertConv(dbResource, readQuery(), TSqlDbFactory.createOneIntIdParamList(idCategory, idFactory), new TCategoryVerticalConverter  (idFactory),	"blad ProductReadById", dbControll);
		} catch (final ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	
	public static UdrStruct categoryReadByExtId (final String extId,final ISqlDbResource dbResource, final IUdrIdFactory idFactory, final boolean dbControll) throws ESqlDbException{
		// Binds the external id as positional parameter 1, the only placeholder in
		// readCategoryByExtIdQuery.
		final ArrayList params = new ArrayList<>();
		params.add(TSqlDbFactory.createParam(1, extId));
		try {
			// Groups rows by CategoryId through TCategoryVerticalConverter.
			// dataExchangeCategoryWrite and dataExchangeCategoryValueAdd use the CategoryId and
			// CategoryValues it returns to resolve external ids into internal ones.
			return  TSqlDbFactory.readStructWithVertConv(dbResource, readCategoryByExtIdQuery(), params, new TCategoryVerticalConverter  (idFactory), "blad categoryReadByExtId", dbControll);
		} catch (final ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	
	/**
	 * Odczyt wszystkich kategori do buffora
	 */
	public static UdrClosableIterator categoryReadListForBuffer ( final IUdrIdFactory idFactory, final ISqlDbResource dbResource) throws ESqlDbException{
		// Stays empty because readAllforverticalQuery has no placeholders. The iterator yields one
		// folded category per group of rows.
		final ArrayList params = new ArrayList<>();
		try {
			return  TSqlDbFactory.readIteratorWithVertConv(dbResource, readAllforverticalQuery(),params, new TCategoryVerticalConverter  (idFactory),true);
		} catch (final ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	
	/**
	 * Joins a transaction that is already open on the connection, or starts its own.
	 * isLocalTransaction records which case applies, so commit and rollback happen only when this
	 * method started the transaction.
	 */
	public static void categoryWriteNew(final UdrStruct category, final ISqlDbResource connection, final IUdrIdFactory locIdFactory, final boolean isCommit) throws Exception{
		boolean isLocalTransaction = false;
		try{
			if (!connection.isInTransaction()) {
				connection.startTransaction();
				isLocalTransaction = true;
			}
			
			Pos72Category lkategoria=new Pos72Category(category);
			// Converts CategoryId with the factory passed as a parameter, which shadows the static
			// field of the same name.
			lkategoria.setCategoryId(locIdFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId")));
			// IsDeleted is inverted into IsActive: true gives 0 and false gives 1.
			lkategoria.setIsActive(category.getFieldBooleanValue("IsDeleted").booleanValue() ? 0 : 1);
			
			lkategoria.store(true, connection, false);
			
			// Values are synchronized only when the field is present. Without it, the stored
			// values and their product links stay as they are.
			if(category.hasField("CategoryValues")) {
				// Loads the values currently stored, keyed by CategoryValueId. Each incoming value
				// removes its key, so the keys left at the end are values the input no longer
				// contains.
				HashMap<Integer, Pos72CategoryValue> localOldCategoryMapWithoutUnique=Pos72CategoryValue.wczytajListeWgCategoryId(connection, lkategoria.getCategoryId(),false);
				final UdrTable categoryValues = category.getFieldTableValue("CategoryValues");
				for(int i=0; i<categoryValues.getCount(); i++){
					final UdrStruct categoryValue = (UdrStruct) categoryValues.getValue(i);
					Pos72CategoryValue categoryValueInAPICat=new Pos72CategoryValue(categoryValue);
					// Takes index 0 of the id array, the first part of the composite identifier
					// that TCategoryVerticalConverter builds from CategoryValueId and then
					// CategoryId.
					categoryValueInAPICat.setCategoryValueId(locIdFactory.getIntTabFromId(categoryValue.getFieldIdentifierValue("CategoryValueId"))[0]);
					categoryValueInAPICat.setExternalId(categoryValue.getFieldStringValue("CategoryValueExtId"));
					
					// Rebinds the value to the category just stored, whatever CategoryId the input
					// value struct carries.
					categoryValueInAPICat.setCategoryId(lkategoria.getCategoryId());
					categoryValueInAPICat.store(true, connection, false);
					// Removal is keyed by the stored value's id. An id that is not yet in the map
					// leaves the map unchanged.
					localOldCategoryMapWithoutUnique.remove(categoryValueInAPICat.getCategoryValueId());						
				}
				// Each leftover value loses its product links first and then its row, so no
				// ProductCategoryValue row is left pointing at a deleted value.
				for (int wartoscCatToDeleteID : localOldCategoryMapWithoutUnique.keySet()){
					Pos72CategoryValue categoryValueToDelete=localOldCategoryMapWithoutUnique.get(wartoscCatToDeleteID);
					Pos72ProductCategoryValue.usunWgCategoryValueId(connection, categoryValueToDelete.getCategoryValueId(), false);
					Pos72CategoryValue.usunWgId(connection, categoryValueToDelete.getCategoryValueId(), false);
				}
			}
			
			if (isLocalTransaction) connection.commitTransaction();
		} catch (final Throwable ex) {
			if (isLocalTransaction) connection.rollbackTransactionSilent();
			throw new Exception(ex.getMessage(), ex);
	   	}
	}	
	
	/**
	 * Zapis dodanie/update kategorii
	 */
	public static UdrStruct categoryWrite (UdrStruct category, final ISqlDbResource dbResource, final String databaseName, final TDbLib.WriteMode writeMode, final boolean identityInsert, final IUdrIdFactory idFactory, final boolean dbControll) throws ESqlDbException, SqlDbNoneTransactionException{
		// Inserts or updates one category depending on whether CategoryId is null, with writeMode
		// choosing how ids and dates are written. It then applies the values according to the mode
		// and returns the category, merged or re-read as each mode requires. It always opens its
		// own transaction through locStartTransaction.
		try {
			locStartTransaction(dbResource);
			
			// Shared by the insert and update branches. paramIndex rises with each add, so the
			// list order has to match the placeholder order of the chosen SQL.
			final ArrayList params= new ArrayList<>();
			try {
				final UdrIdentifier categoryId = category.getFieldIdentifierValue("CategoryId");
				int writeReturnNr = -1;
				// A null id means a new row. The write receives dbResource.getLastAddedIdSql() so
				// that it returns the generated CategoryId.
				if(categoryId.isNull()){		
					int paramIndex = 1;		
					params.add(TSqlDbFactory.createParam(paramIndex++, category.getFieldStringValue("Name")));
					// IsDeleted false becomes isActive 1, and true becomes 0.
					params.add(TSqlDbFactory.createParam(paramIndex++, !category.getFieldBooleanValue("IsDeleted").booleanValue() ? 1 : 0));
					
					// The synchronization and regeneration modes keep the source Creation date and
					// let the server set LastUpdate.
					if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION || writeMode==TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK ||writeMode==TDbLib.WriteMode.REGENERATEDATABASE ){					
						params.add(TSqlDbFactory.createParam(paramIndex++, category.getFieldDateValue("Creation")));
						writeReturnNr=TSqlDbFactory.write(dbResource, insertCategoryDateQuery(true), params, dbResource.getLastAddedIdSql(), false);						
					}
					// NORMAL stamps both dates with the server time. If writeMode matches neither
					// branch, no insert runs and writeReturnNr stays at -1.
					if (writeMode == TDbLib.WriteMode.NORMAL){						
						writeReturnNr=TSqlDbFactory.write(dbResource, insertCategoryNowDateQuery(true), params, dbResource.getLastAddedIdSql(), false);
					}
					TBasicUdrStruct result=new TBasicUdrStruct();
					result.addIdentifierValue("CategoryId", idFactory.createFromInt(writeReturnNr));
					// Merges the generated id into the category, so the value steps below read the
					// new CategoryId from this struct.
					category=UdrFactory.combineUdrStruct(category, result);
				}else{
					int paramIndex = 1;
					params.add(TSqlDbFactory.createParam(paramIndex++, category.getFieldStringValue("Name")));
					params.add(TSqlDbFactory.createParam(paramIndex++, !category.getFieldBooleanValue("IsDeleted").booleanValue() ? 1 : 0));
					
					// SYNCHRONIZATION inserts the category under its given id without checking
					// whether it exists. The parameters are Name, isActive, CategoryId, Creation,
					// matching insertCategoryWithIdWithDateQuery(false, true).
					if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION ){
						params.add(TSqlDbFactory.createParam(paramIndex++, idFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
						params.add(TSqlDbFactory.createParam(paramIndex++, category.getFieldDateValue("Creation")));
						String lSql = "";
						// IDENTITY_INSERT is switched on and off in the same batch as the insert,
						// so an explicit value can go into an identity column on SQL Server.
						if(identityInsert) {
							lSql = " SET IDENTITY_INSERT category ON; "+insertCategoryWithIdWithDateQuery(false, true)+"; SET IDENTITY_INSERT category OFF; ";
						} else lSql = insertCategoryWithIdWithDateQuery(false, true);
						TSqlDbFactory.write(dbResource, lSql , params,"", false);
											
						TBasicUdrStruct result=new TBasicUdrStruct();
						category=UdrFactory.combineUdrStruct(category, result);
					}
					
					if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK| writeMode==TDbLib.WriteMode.REGENERATEDATABASE){
						boolean existEntry = true;
						// Probes for the row by reading its LastUpdate. A read failure sets
						// existEntry to false and sends the code to the insert path.
						try{
							UdrStruct locLastUpdate =TSqlDbFactory.readStructWithRowConv(dbResource, getIsCategory(), TSqlDbFactory.createOneIntIdParamList(category.getFieldIdentifierValue("CategoryId"), idFactory), new TLastUpdateConverter(), "", false);								
							// REGENERATEDATABASE skips a category whose stored LastUpdate is later
							// than the incoming one. It rolls back and returns the input
							// unchanged, so the value steps never run, and finally still releases
							// the resource.
							if(writeMode==TDbLib.WriteMode.REGENERATEDATABASE && locLastUpdate.getFieldDateValue("LastUpdate").after(category.getFieldDateValue("LastUpdate"))) { locRollbackTransaction(dbResource); return category; }
						}catch(ESqlDbException ex){
							existEntry = false;									
						}	
						// true only for REGENERATEDATABASE. It decides whether the incoming
						// LastUpdate is written or replaced by the server time.
						final boolean regenerationDatabaseWithTime = writeMode==TDbLib.WriteMode.REGENERATEDATABASE ? true : false;
						
						// For an absent row the parameters become Name, isActive, CategoryId,
						// Creation, plus LastUpdate when regenerating, which matches the
						// insertCategoryWithIdWithDateQuery placeholders.
						if( !existEntry ){
							params.add(TSqlDbFactory.createParam(paramIndex++, idFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
							if (regenerationDatabaseWithTime){
								params.add(TSqlDbFactory.createParam(paramIndex++, category.getFieldDateValue("Creation")));
								params.add(TSqlDbFactory.createParam(paramIndex++, category.getFieldDateValue("LastUpdate")));
							}else{
								params.add(TSqlDbFactory.createParam(paramIndex++, category.getFieldDateValue("Creation")));
							}
							
							String lsql = "";
							if(identityInsert) {
								lsql = " SET IDENTITY_INSERT category ON; ";
							}
							TSqlDbFactory.write(dbResource, lsql+ insertCategoryWithIdWithDateQuery(regenerationDatabaseWithTime, true)+(identityInsert ? "; SET IDENTITY_INSERT category OFF; " : ""), params, "", false);
							
							TBasicUdrStruct result=new TBasicUdrStruct();							
							category=UdrFactory.combineUdrStruct(category, result);
						}else{
							// For an existing row the order is Name, isActive, Creation,
							// [LastUpdate], CategoryId, because updateCategoryWithDateQuery places
							// CategoryId in its WHERE clause last.
							params.add(TSqlDbFactory.createParam(paramIndex++, category.getFieldDateValue("Creation")));
							if (regenerationDatabaseWithTime){
								params.add(TSqlDbFactory.createParam(paramIndex++, category.getFieldDateValue("LastUpdate")));
								params.add(TSqlDbFactory.createParam(paramIndex++, idFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
							}else{
								params.add(TSqlDbFactory.createParam(paramIndex++, idFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
							}	
							
							if(identityInsert) {
								TSqlDbFactory.write(dbResource, " SET IDENTITY_INSERT category ON; "+updateCategoryWithDateQuery(regenerationDatabaseWithTime, true)+"; SET IDENTITY_INSERT category OFF; ", params, "", false);
							} else 
								TSqlDbFactory.write(dbResource, updateCategoryWithDateQuery(regenerationDatabaseWithTime, true), params, "", false);
						}

					}
					// NORMAL updates Name and isActive and lets the server set LastUpdate. The
					// parameters are Name, isActive, CategoryId.
					if (writeMode == TDbLib.WriteMode.NORMAL){
						params.add(TSqlDbFactory.createParam(paramIndex++, idFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
						TSqlDbFactory.write(dbResource, updateCategoryNowDateQuery(true), params, "", false);							
					}
				}
			} catch (final UdrException e) {
				// Missing or mistyped fields surface as UdrException. Wrapping them as
				// ESqlDbException sends them to the outer catch, which rolls back.
				throw new ESqlDbException("Błąd w funkcji categoryWrite", e);
			}
			
			/*WriteMode.NORMAL - czyscimy relacje tej kategori odnosnie produktow*/
			if(writeMode == TDbLib.WriteMode.NORMAL){
				// Used as a set of value ids that are stored but not yet matched. The key and the
				// value are the same id.
				HashMap<Integer, Integer> localMapaWartosci=new HashMap<Integer, Integer>();				
				try {
					// Reads inside the open transaction with dbControll false, so the resource is
					// not released in the middle of the write.
					UdrStruct productWithExistingCategory = categoryReadById(category.getFieldIdentifierValue("CategoryId"),dbResource,idFactory, false);	
					final UdrTable categoryValuesinDatabase = productWithExistingCategory.getFieldTableValue("CategoryValues");
					for(int i=0; i<categoryValuesinDatabase.getCount(); i++){
						final UdrStruct categoryValue = (UdrStruct) categoryValuesinDatabase.getValue(i);
						localMapaWartosci.put(idFactory.getIntTabFromId(categoryValue.getFieldIdentifierValue("CategoryValueId"))[0],idFactory.getIntTabFromId(categoryValue.getFieldIdentifierValue("CategoryValueId"))[0]);
					}									
				} catch (UdrException e) {
					throw new ESqlDbException("Błąd w funkcji  pobieranie  watosci categoryWrite sortowanie",e);
				}
				
				
				try {
					// The stale-value deletion below sits inside this check, so when the input has
					// no CategoryValues field, nothing is inserted, updated or deleted.
					if(category.hasField("CategoryValues")){
						final UdrTable categoryValues = category.getFieldTableValue("CategoryValues");
						for(int i=0; i<categoryValues.getCount(); i++){
							final UdrStruct categoryValue = (UdrStruct) categoryValues.getValue(i);
							final ArrayList localDataParams= new ArrayList<>();
							// A value with a null id is inserted under a generated id. That id is
							// not merged back into the returned category.
							if(categoryValue.getFieldIdentifierValue("CategoryValueId").isNull()){//nowa kategoria val
								localDataParams.add(TSqlDbFactory.createParam(1, categoryValue.getFieldStringValue("Name")));	
								localDataParams.add(TSqlDbFactory.createParam(2, idFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
								TSqlDbFactory.write(dbResource, insertCategoryValueQuery(), localDataParams,dbResource.getLastAddedIdSql(), false);
							}else{
							    // Takes the incoming value out of the to-delete set before
							    // updating it, so a value that is still present keeps its product
							    // links.
							    localMapaWartosci.remove(idFactory.getIntTabFromId(categoryValue.getFieldIdentifierValue("CategoryValueId"))[0]);
							    localDataParams.add(TSqlDbFactory.createParam(1, categoryValue.getFieldStringValue("Name")));	
								localDataParams.add(TSqlDbFactory.createParam(2, idFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
								localDataParams.add(TSqlDbFactory.createParam(3, idFactory.getIntTabFromId(categoryValue.getFieldIdentifierValue("CategoryValueId"))[0]));
								TSqlDbFactory.write(dbResource, updateCategoryValueQuery(), localDataParams,"", false);
							}
						}
						// Each id left here was stored but missing from the input. Its product
						// links are deleted before the value row.
						Iterator<Integer> twKjIter=localMapaWartosci.keySet().iterator();
						while (twKjIter.hasNext()){
							final ArrayList localDataParams1= new ArrayList<>();
							final ArrayList localDataParams2= new ArrayList<>();
							int localKjToDel=twKjIter.next();
							localDataParams1.add(TSqlDbFactory.createParam(1, localKjToDel));								
							localDataParams2.add(TSqlDbFactory.createParam(1, localKjToDel));
								
							TSqlDbFactory.write(dbResource, deleteProductCategoryValueQuery(), localDataParams1,"", false);
							TSqlDbFactory.write(dbResource, deleteCategoryValueByCategoryValueIdQuery(), localDataParams2,"", false);
						}
					}
				} catch (final UdrException e) {
					throw new ESqlDbException("Błąd w funkcji categoryWrite", e);
				}
			}
			
			/*WriteMode.SYNCHRONIZATION - tylko insert wartosci kategorii*/
			if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION && category.hasField("CategoryValues")){
				try {					
					final UdrTable categoryValues = category.getFieldTableValue("CategoryValues");
					for(int i=0; i<categoryValues.getCount(); i++){
						final UdrStruct categoryValue = (UdrStruct) categoryValues.getValue(i);
						final ArrayList localDataParams= new ArrayList<>();						
						final UdrIdentifier categoryValueId = categoryValue.getFieldIdentifierValue("CategoryValueId");
						localDataParams.add(TSqlDbFactory.createParam(1, categoryValue.getFieldStringValue("Name")));	
						localDataParams.add(TSqlDbFactory.createParam(2, idFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
						if(categoryValueId.isNull()){//nowa kategoria val						
							TSqlDbFactory.write(dbResource, insertCategoryValueQuery(), localDataParams,dbResource.getLastAddedIdSql(), false);
						}else{
							localDataParams.add(TSqlDbFactory.createParam(3, idFactory.getIntTabFromId(categoryValue.getFieldIdentifierValue("CategoryValueId"))[0]));
							String localInsertTable = insertCategoryValueWithIdQuery(); 
							// IDENTITY_INSERT for CategoryValue follows the identityInsert
							// argument in this mode.
							if(identityInsert) localInsertTable = " SET IDENTITY_INSERT CategoryValue ON; "+insertCategoryValueWithIdQuery()+"; SET IDENTITY_INSERT CategoryValue OFF; ";
							TSqlDbFactory.write(dbResource, localInsertTable, localDataParams, "", false);
						}							
					}
				} catch (final UdrException e) {
					throw new ESqlDbException(" WriteMode.SYNCHRONIZATION Błąd w funkcji  [TSqlDbFactoryCategory.categoryWrite]", e);
				}
			}
			
			// SYNCHRONIZATION_WITH_CHECK decides for each value whether it exists, updating
			// existing values and inserting missing ones under their given id.
			if( writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK){
				if(category.hasField("CategoryValues")){
					try {					
						final UdrTable categoryValues = category.getFieldTableValue("CategoryValues");
						for(int i=0; i<categoryValues.getCount(); i++){
							final UdrStruct categoryValue = (UdrStruct) categoryValues.getValue(i);
							final ArrayList localDataParams= new ArrayList<>();						

							localDataParams.add(TSqlDbFactory.createParam(1, categoryValue.getFieldStringValue("Name")));	
							localDataParams.add(TSqlDbFactory.createParam(2, idFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
							if(categoryValue.getFieldIdentifierValue("CategoryValueId").isNull()){								
								TSqlDbFactory.write(dbResource, insertCategoryValueQuery(), localDataParams,dbResource.getLastAddedIdSql(), false);
							}else{
								
								localDataParams.add(TSqlDbFactory.createParam(3, idFactory.getIntTabFromId(categoryValue.getFieldIdentifierValue("CategoryValueId"))[0]));

								// isproducts becomes true when a CategoryValue row with this id
								// exists, because a failed probe read throws and is caught.
								boolean isproducts = false;
								try{
									final ArrayList params2 = new ArrayList<>();
									params2.add(TSqlDbFactory.createParam(1, idFactory.getIntTabFromId(categoryValue.getFieldIdentifierValue("CategoryValueId"))[0]));	
									TSqlDbFactory.readStructWithRowConv(dbResource, getIsCategoryValue(), params2, TSqlDbFactory.createEmptyUdrRowConverter(), "", false);
									isproducts=true;
								}catch (final ESqlDbException e) {
									isproducts=false;
								}

								if(isproducts){
									TSqlDbFactory.write(dbResource, updateCategoryValueQuery(), localDataParams,"", false);
								}else{
									String localInsertTable = insertCategoryValueWithIdQuery(); 
									// In this mode IDENTITY_INSERT depends on the engine type, not
									// on the identityInsert argument.
									if(dbResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) localInsertTable = " SET IDENTITY_INSERT CategoryValue ON; "+insertCategoryValueWithIdQuery()+"; SET IDENTITY_INSERT CategoryValue OFF; ";
									TSqlDbFactory.write(dbResource, localInsertTable, localDataParams, "", false);
								}								
							}							
						}
					} catch (final UdrException e) {
						throw new ESqlDbException(" WriteMode.SYNCHRONIZATION Błąd w funkcji  [TSqlDbFactoryCategory.categoryWrite]", e);
					}
				}
				try {
					// Re-reads the category inside the transaction, so the returned struct shows
					// the stored rows, including the ids of newly inserted values.
					category = categoryReadById(category.getFieldIdentifierValue("CategoryId"),dbResource,idFactory, false);
				} catch (final UdrException e) {
					throw new ESqlDbException(" Błąd w funkcji  [TSqlDbFactoryCategory.categoryWrite]", e);
				}
				
			}
			locCommitTransaction(dbResource);
		} catch (final SqlDbNoneTransactionException e) {
			locRollbackTransaction(dbResource);
			throw new ESqlDbException("Błąd w funkcji categoryWrite", e);
		} catch (final ESqlDbException e) {
			locRollbackTransaction(dbResource);
			// Prints the stack trace before wrapping, so the original failure is logged even if a
			// caller later discards the exception.
			e.printStackTrace();
			throw new ESqlDbException("Błąd w funkcji categoryWrite", e);
		}finally{
			if (dbControll) dbResource.release();
		}
		
		// Depending on the mode, this is the merged struct with a generated id, the struct re-read
		// from the database, or the unchanged input.
		return category;
	}
	/**
	 * Folds all joined rows of one category into an eight-slot array whose slots follow the column
	 * map built here. The values become a table of structs inside slot 4.
	 */
	private static class TCategoryVerticalConverter implements UdrVerticalConverter {
		IUdrIdFactory udrIdFactory;
		
		TCategoryVerticalConverter(final IUdrIdFactory udrIdFactory){
			this.udrIdFactory = udrIdFactory;
		}
		
		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(final UdrRowConverter.UdrColumnMap columnMap) {
			final UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("CategoryId" ,TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			result.put("IsDeleted" ,TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
			result.put("IsReadOnly" ,TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
			result.put("Name" ,TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
			result.put("CategoryValues" ,TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.TABLE));
			result.put("Creation" ,TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.DATE));
			result.put("LastUpdate" ,TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
			result.put("Externalid" ,TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.STRING));
			return result;
		}

		@Override
		public Object[] convertRowList(final UdrRowConverter.UdrColumnMap colmap, final ArrayList<Object[]> rows) throws UdrException {
			// Slot order: 0 CategoryId, 1 IsDeleted, 2 IsReadOnly, 3 Name, 4 CategoryValues, 5
			// Creation, 6 LastUpdate, 7 external id.
			final Object[] objv = new Object[8]; 		
			objv[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rows.get(0)[colmap.get("CategoryId").getColumnNumber()]));
			// IsActive 1 gives IsDeleted false, and any other non-null number, such as 0, gives
			// true. A missing or null IsActive column also counts as not deleted.
			if(colmap.containsKey("IsActive") && rows.get(0)[colmap.get("IsActive").getColumnNumber()] != null){
				if(TNumbersFactory.createNumber(rows.get(0)[colmap.get("IsActive").getColumnNumber()].toString()).asInt() == 1){
					objv[1] = new Boolean(false);
				}else{
					objv[1] = new Boolean(true);
				}
			}else{
				objv[1] = new Boolean(false);
			}
			objv[2] = new Boolean(false);	
			objv[3] = (String) rows.get(0)[colmap.get("Name").getColumnNumber()];			
			/* Table values inside Category*/
			final TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			// Rows whose CategoryValueId is null come from the LEFT JOIN of a category with no
			// values and are skipped, which leaves an empty table.
			for(int i=0 ; i < rows.size() ; i++){
				final TBasicUdrStruct struct = new TBasicUdrStruct();
				if(rows.get(i)[colmap.get("CategoryValueId").getColumnNumber()] != null){
					// Builds the composite value id from CategoryValueId first and CategoryId
					// second. Writers later read index 0 of it as the value id.
					struct.addIdentifierValue("CategoryValueId", udrIdFactory.createFromTwoInt(UdrFactory.getKeyIdAsInt(rows.get(i)[colmap.get("CategoryValueId").getColumnNumber()]),UdrFactory.getKeyIdAsInt(rows.get(i)[colmap.get("CategoryId").getColumnNumber()])));
					struct.addIdentifierValue("CategoryId", udrIdFactory.createFromInt(Integer.parseInt(rows.get(i)[colmap.get("CategoryId").getColumnNumber()].toString())));
					struct.addBooleanValue("IsDeleted",new Boolean(false));
					struct.addBooleanValue("IsReadOnly",new Boolean(false));
					// A null value name becomes an empty string, so readers always get a String.
					if(rows.get(i)[colmap.get("CategoryValueName").getColumnNumber()] != null){
						struct.addStringValue("Name",rows.get(i)[colmap.get("CategoryValueName").getColumnNumber()].toString());
					}else{
						struct.addStringValue("Name", "");
					}
						
					struct.addBooleanValue("IsDeleted", false);
					struct.addBooleanValue("IsReadOnly", false);
					// IsChangeAllowed is fixed to true and Type to -1.
					// TCategoryValueVerticalConverter uses the same fixed values, so values from
					// both read paths look alike.
					struct.addBooleanValue("IsChangeAllowed", true);
					struct.addIntegerValue("Type", -1);
					// A null external id becomes an empty string.
					// dataExchageDeleteOldCategoryValues relies on this when it skips values whose
					// external id has length zero.
					if(rows.get(i)[colmap.get("CategoryValueExtId").getColumnNumber()] != null){
						struct.addStringValue("CategoryValueExtId", rows.get(i)[colmap.get("CategoryValueExtId").getColumnNumber()].toString());
					}else{
						struct.addStringValue("CategoryValueExtId", "");
					}
					table.addElement(struct);					
				}
				
			}			
			objv[4] = table;		
			// Creation and LastUpdate are Category columns, so they are the same in every joined
			// row and the first row is enough.
			objv[5] = (Date) rows.get(0)[colmap.get("Creation").getColumnNumber()];
			objv[6] = (Date) rows.get(0)[colmap.get("LastUpdate").getColumnNumber()];
			objv[7] = (String) rows.get(0)[colmap.get("ExternalId").getColumnNumber()];
			return objv;
		}

		@Override
		public boolean isNewRow(final UdrRowConverter.UdrColumnMap colmap, final Object[] buffer, final Object[] newRow) {
			final UdrRowConverter.UdrColumnMapItem pk = colmap.get("CategoryId");
			if (UdrFactory.getKeyIdAsInt(buffer[pk.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(newRow[pk.getColumnNumber()])) return true;
			return false;
		}
		
	}
	
	/**
	 * Builds category arrays for the multiset read in categoryReadListForBufferSinceLastUpdate.
	 * The CategoryValues table arrives from the iterator registered under that name. Slot 8
	 * carries CategoryIdForMultiset, the key field configured there.
	 */
	private static class TMultisetCategoryRowConverter extends TMultisetRowConverter {
		/**
		 * Set by convertColumnMap and read by convertRow, so the column map has to be converted
		 * before any row.
		 */
		private UdrRowConverter.UdrColumnMap locInnerMap = null;
		IUdrIdFactory udrIdFactory;
		
		TMultisetCategoryRowConverter(final IUdrIdFactory udrIdFactory){
			this.udrIdFactory = udrIdFactory;
		}
		
		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(final UdrRowConverter.UdrColumnMap columnMap) {
			// Keeps the base class mapping so convertRow can read the raw row by column name. The
			// returned map is the fixed nine-slot output layout.
			locInnerMap = super.convertColumnMap(columnMap);
			final UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("CategoryId" ,TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			result.put("IsDeleted" ,TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
			result.put("IsReadOnly" ,TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
			result.put("Name" ,TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
			result.put("CategoryValues" ,TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.TABLE));
			result.put("Creation" ,TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.DATE));
			result.put("LastUpdate" ,TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
			result.put("Externalid" ,TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.STRING));
			result.put("CategoryIdForMultiset" ,TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.INTEGER));
			return result;
		}

		@Override
		public Object[] convertRow(final UdrRowConverter.UdrColumnMap colmap, final Object[] row) throws UdrException {
			// Lets the base class convert the raw row with the inner map, then wraps it as a
			// struct so fields can be read by name instead of by index.
			final Object[] objv2 = super.convertRow(locInnerMap, row);
			final UdrStruct rs = new TUdrStructResultSetRow(objv2, locInnerMap);
			final Object[] objv = new Object[9]; 	
			objv[0] =  udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rs.getFieldObjectValue("CategoryId")));
			// Follows the same IsActive rule as TCategoryVerticalConverter: 1 means not deleted,
			// other values mean deleted, and missing means not deleted.
			if(rs.hasNotNullField("IsActive")){
				if(TNumbersFactory.createNumber(rs.getFieldObjectValue("IsActive").toString()).asInt() == 1){
					objv[1]=new Boolean(false);
				}else{
					objv[1]=new Boolean(true);
				}
			}else{
				objv[1]=new Boolean(false);
			}
			objv[2]=new Boolean(false);	
			objv[3]=rs.getFieldStringValue("Name");
			objv[4]=rs.getFieldTableValue("CategoryValues");
			objv[5]=rs.getFieldDateValue("Creation");
			objv[6]=rs.getFieldDateValue("LastUpdate");							
			// Unlike value external ids, a null category external id stays null here.
			objv[7]=rs.hasNotNullField("ExternalId") ? rs.getFieldObjectValue("ExternalId").toString() : null;
			// A plain int copy of CategoryId for the multiset key, next to the identifier form in
			// slot 0.
			objv[8]=  UdrFactory.getKeyIdAsInt(rs.getFieldObjectValue("CategoryId"));
			return objv;
		}		
	}
	
	/**
	 * Turns CategoryValue rows into nine-slot arrays for the values iterator of
	 * categoryReadListForBufferSinceLastUpdate. Slot 8 holds the CategoryIdForMultiset key.
	 */
	private static class TCategoryValueVerticalConverter implements UdrVerticalConverter {
		IUdrIdFactory udrIdFactory;
		
		TCategoryValueVerticalConverter(final IUdrIdFactory udrIdFactory){
			this.udrIdFactory = udrIdFactory;
		}
		
		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(final UdrRowConverter.UdrColumnMap columnMap) {
			final UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("CategoryValueId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			result.put("CategoryId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
			result.put("IsDeleted", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
			result.put("IsReadOnly", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.BOOLEAN));
			result.put("Name", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.STRING));
			result.put("IsChangeAllowed", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.BOOLEAN));
			result.put("Type", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.INTEGER));
			result.put("CategoryValueExtId", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.STRING));
			result.put("CategoryIdForMultiset", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.INTEGER));
			return result;
		}

		@Override
		public Object[] convertRowList(final UdrRowConverter.UdrColumnMap colmap, final ArrayList<Object[]> rows) throws UdrException {
			// Only the first row of each group is read, so each group yields one value struct.
			final Object[] objv = new Object[9]; 		
			// Uses the same composite form as TCategoryVerticalConverter, value id then category
			// id, so both read paths produce ids that compare alike.
			objv[0] = udrIdFactory.createFromTwoInt(UdrFactory.getKeyIdAsInt(rows.get(0)[colmap.get("CategoryValueId").getColumnNumber()]), UdrFactory.getKeyIdAsInt(rows.get(0)[colmap.get("CategoryId").getColumnNumber()]));			
			objv[1] = udrIdFactory.createFromInt(Integer.parseInt(rows.get(0)[colmap.get("CategoryId").getColumnNumber()].toString()));
			// Parses CategoryId from its text form to an int for the multiset key. A non-numeric
			// value would throw NumberFormatException.
			objv[8] =  Integer.parseInt(rows.get(0)[colmap.get("CategoryId").getColumnNumber()].toString());
			objv[2] = new Boolean(false);
			objv[3] = new Boolean(false);
			objv[4] = (String) rows.get(0)[colmap.get("Name").getColumnNumber()];
			// Fixed IsChangeAllowed true and Type -1, matching the value structs built inside
			// TCategoryVerticalConverter.
			objv[5] = new Boolean(true);
			objv[6] = -1;
			// A null external id is stored as an empty string, as in the category converter.
			if(rows.get(0)[colmap.get("CategoryValueExtId").getColumnNumber()] !=  null){
				objv[7] = rows.get(0)[colmap.get("CategoryValueExtId").getColumnNumber()].toString();
			}else{
				objv[7] = "";
			}
			return objv;
		}

		@Override
		public boolean isNewRow(final UdrRowConverter.UdrColumnMap colmap, final Object[] buffer, final Object[] newRow) {
			// Groups by CategoryValueId, so a new group starts whenever consecutive rows carry
			// different value ids.
			final UdrRowConverter.UdrColumnMapItem pk = colmap.get("CategoryValueId");
			if (UdrFactory.getKeyIdAsInt(buffer[pk.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(newRow[pk.getColumnNumber()])) return true;		
			return false;
		}
		
	}
	
	public static UdrClosableIterator categoryReadListForBufferSinceLastUpdate( final ISqlDbResource dbResource, final boolean dbControll, final IDateTime lastUpdate, final IUdrIdFactory idFactory) throws ESqlDbException{
		// Records whether an iterator reached the caller, so finally knows whether it must release
		// the resource itself.
		boolean iteratorReturned = false;
		try{
			// Both queries apply the same LastUpdate filter and order by CategoryId, so the value
			// rows cover exactly the categories the main query returns, in the same order.
			final String mainQuery = " SELECT Category.*, Category.CategoryId as CategoryId, Category.CategoryId as CategoryIdForMultiset FROM Category WHERE Category.LASTUPDATE>=:dLastUpdate ORDER BY Category.CategoryId";
			final String payQueryChn = " SELECT CategoryId, CategoryId AS CategoryIdForMultiset, CategoryValueId, Name, ExternalId as CategoryValueExtId "+
								 " FROM CategoryValue "+
								 " WHERE (CategoryValue.CategoryId IN (SELECT Category.CategoryId FROM Category WHERE Category.LASTUPDATE>=:dLastUpdate)) "+
								 " ORDER BY CategoryId ";
			// CategoryIdForMultiset is aliased in both queries, which gives the two iterators a
			// common key column.
			final String[] keyFields = {"CategoryIdForMultiset"};
			
			final TMultisetCategoryRowConverter tm= new TMultisetCategoryRowConverter(TUdrIdFactory.createIdFactory());
			tm.setKeyFields(keyFields);
			final ArrayList params = new ArrayList<>();
			// One named parameter list serves both queries, because each binds the same
			// :dLastUpdate name.
			params.add(TSqlDbNamedFactory.createParam("dLastUpdate", lastUpdate));
			
			// The values iterator is opened with false and registered under CategoryValues, the
			// field name that TMultisetCategoryRowConverter.convertRow reads.
			tm.addExtIterator("CategoryValues", TSqlDbNamedFactory.readIteratorWithVertConv (dbResource, payQueryChn, params, new TCategoryValueVerticalConverter(TUdrIdFactory.createIdFactory()), false));
			final UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, mainQuery, params, tm, dbControll);
			iteratorReturned = true;
			return result;
		}catch (final ESqlDbException ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		} finally{
			// With dbControll true the resource is released here only when no iterator is returned; otherwise the main read has released it.
			if (!iteratorReturned && dbControll && dbResource != null) dbResource.release();
		}

	}
	
	/**
	 * Ilość kategorii zmienionych od podanej daty
	 */
	private static String getCountSelectSindLastUpdate(){return "Select Count(*) as Ile From Category Where LastUpdate>=?";}
	/**
	 * Counts the categories whose LastUpdate is on or after the given moment. Every failure is
	 * rethrown with a fixed message prefixed by the controller description.
	 */
	public static int categoryCountSinceLastUpdate ( final ISqlDbResource dbResource,final IDateTime lastUpdate) throws ESqlDbException{
		// Read before the try block, so the description is available to both catch blocks.
		final String opis = dbResource.getDbControllerDescription(); 
		try {
			final UdrStruct resp=TSqlDbFactory.readStructWithRowConv(dbResource, getCountSelectSindLastUpdate(), TSqlDbFactory.createOneDateTimeParamList(lastUpdate), TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"),"", true);
			// The one-int converter maps the SQL alias Ile to the struct field Count.
			return resp.getFieldIntegerValue("Count");
		} catch (final UdrException e) {
			throw new ESqlDbException("[TSqlDbFactoryCategory:categoryCountSinceLastUpdate]"+opis+"Wystąpił błąd przy odczycie ilości kategorii w bazie");			
		} catch (final ESqlDbException e) {
			throw new ESqlDbException("[TSqlDbFactoryCategory:categoryCountSinceLastUpdate]"+opis+"Wystąpił błąd przy odczycie ilości kategorii w bazie");
		}
	}
	
	//-------------------------------------------------------------------------------------
	//                    Data Exchange functions
	//-------------------------------------------------------------------------------------
	private static String updateCategoryExtQuery()			{return  "UPDATE Category SET  Name=?, LastUpdate=getdate() WHERE ExternalId=?";}
	/**
	 * The placeholders are Name and ExternalId. With addIsActive true, IsActive is written as the
	 * literal 1, so a newly inserted category is always active.
	 */
	private static	String insertCategoryWithExtIdQuery(boolean addIsActive) {return "INSERT INTO Category(Name,ExternalId,Creation,LastUpdate"+(addIsActive?",IsActive":"" )+") VALUES(?,?,getdate(),getdate()"+(addIsActive?",1":"" )+")";}
	private static	String insertCategoryValueWithExtIdQuery() {return "INSERT INTO CategoryValue(CategoryId,Name,ExternalId) VALUES(?,?,?)";}
	/**
	 * Matches on ExternalId and also sets CategoryId, so an existing value can be moved under a
	 * different category.
	 */
	private static	String updateCategoryValueWithExtIdQuery(){return "UPDATE  CategoryValue SET CategoryId=?,Name=? where ExternalId=?";}
	/**
	 * With isActive false, inactive rows also count as existing. dataExchangeCategoryWrite passes
	 * false, so a deactivated category takes the update path, which does not change IsActive.
	 */
	private static	String getIsExtCategory(boolean isActive){return "Select 1 FROM Category WHERE ExternalId=?"+(isActive?" and isActive = 1":"");}
	private static	String getIsCategoryValueExt(){return "Select 1 FROM CategoryValue WHERE ExternalId=?";}
	private static String selectExternalCategoryValue(){return "Select CategoryValueId,ExternalId FROM CategoryValue WHERE ExternalId=?";}
	/**
	 * Has no WHERE clause, so every CategoryValue row is marked inactive. Nothing is physically
	 * deleted.
	 */
	private static String deleteExtCategoryValueAllQuery(){return "UPDATE CategoryValue SET IsActive=0 ";}
	/**
	 * Marks every category inactive. It runs right after the value update inside the same
	 * transaction.
	 */
	private static String deleteExtCategoryAllQuery(){return "UPDATE Category SET IsActive=0 ";}
	private static String deleteCategoryValueByCategoryValueExtIdQuery(){return "DELETE FROM  CategoryValue where ExternalId=? ";}
	/**
	 * Finds the value through its external id in a subquery, so it must run while the
	 * CategoryValue row still exists.
	 */
	private static String deleteProductCategoryValueByCategoryValueExtIdQuery(){return "DELETE FROM  ProductCategoryValue WHERE CategoryValueId In (Select CategoryValueId FROM  CategoryValue where ExternalId=? )";}
	/**
	 * odczyt wartosci kategorii po identyfikatorze zewnetrznym
	 */
	public static UdrStruct dataExchangeCategoryReadExternalCategoryValue(final String externalCategoryValueId,final ISqlDbResource dbResource, final boolean dbControll) throws ESqlDbException{
		// Binds the external value id as parameter 1 of selectExternalCategoryValue.
		final ArrayList params = new ArrayList<>();
		params.add(TSqlDbFactory.createParam(1,externalCategoryValueId));	
		try {
			// TAPICategoryValueConverter builds the id with the static factory, so setIdFactory
			// must already have been called.
			return  TSqlDbFactory.readStructOrNullWithRowConv(dbResource, selectExternalCategoryValue(), params, new TAPICategoryValueConverter(), dbControll);				
		} catch (final ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
		
	/**
	 * Maps a CategoryValueId and ExternalId row into a two-field struct. Unlike the other
	 * converters, it takes its id factory from the static field.
	 */
	private static class TAPICategoryValueConverter implements UdrRowConverter {
		
		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(final UdrRowConverter.UdrColumnMap columnMap) {
			final UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("CategoryValueId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			result.put("ExternalId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));	
			
			return result;
		}

		@Override
		public Object[] convertRow(final UdrRowConverter.UdrColumnMap colMap,final Object[] row) throws UdrException {
			final Object[] objv = new Object[2];
			// Builds a single-int identifier from CategoryValueId, not the two-part form the
			// vertical converters use.
			objv[0] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(row[colMap.get("CategoryValueId").getColumnNumber()]));
			objv[1] = (String) row[colMap.get("ExternalId").getColumnNumber()];								
			return objv;
		}
	}
	
	/**
	 * Dodanie/update kategorii podanych w bazie
	 */
	public static void dataExchangeCategoryWrite(final UdrStruct category,final ISqlDbResource dbResource,final String databaseName, final IUdrIdFactory locIdFactory, final boolean dbControll) throws ESqlDbException{
		// Upserts a category by CategoryExtId, then upserts each incoming value by its external id
		// in the same transaction. Stored values whose external id is missing from the input are
		// removed afterwards.
		try{
			locStartTransaction(dbResource);
			// Never reassigned, so every insert made here writes IsActive 1.
			boolean localInsertCategory = true;
			
			final ArrayList params= new ArrayList<>();
			try {					
				final String categoryExtId = category.getFieldStringValue("CategoryExtId");
				boolean isCategory = false;			
				try {
					final ArrayList params2 = new ArrayList<>();
					params2.add(TSqlDbFactory.createParam(1, categoryExtId));
					// Any ESqlDbException, including one from an empty result, is taken to mean
					// the category does not exist and leads to an insert.
					TSqlDbFactory.readStructWithRowConv(dbResource, getIsExtCategory(false), params2, TSqlDbFactory.createEmptyUdrRowConverter(), "", false);
					isCategory=true;
				}catch (final ESqlDbException e) {
					isCategory=false;
				}
				
				if(!isCategory){
					try {
						int paramIndex = 1;
						
						params.add(TSqlDbFactory.createParam(paramIndex++, category.getFieldStringValue("Name")));
						params.add(TSqlDbFactory.createParam(paramIndex++, categoryExtId));
						// The placeholders are Name and ExternalId. Creation and LastUpdate take
						// the server time.
						TSqlDbFactory.write(dbResource, insertCategoryWithExtIdQuery(localInsertCategory), params, "", false);
					} catch (final UdrException e) {
						throw new ESqlDbException("Dodanie nowej kategorii", e);
					}
				}else{
					try {
						int paramIndex = 1;
						params.add(TSqlDbFactory.createParam(paramIndex++, category.getFieldStringValue("Name")));
						params.add(TSqlDbFactory.createParam(paramIndex++, category.getFieldStringValue("CategoryExtId")));
						TSqlDbFactory.write(dbResource, updateCategoryExtQuery(), params, "", false);		
					} catch (final UdrException e) {
						throw new ESqlDbException("Update kategorii", e);
					}
				}
				if(category.hasField("CategoryValues")){
				try {	
					// Takes the snapshot of stored values before any incoming value is written, so
					// the deletion pass compares the input only against values that existed before
					// this call.
					UdrTable localCategoryValues=categoryReadByExtId(categoryExtId, dbResource, locIdFactory, false).getFieldTableValue("CategoryValues");					
					final UdrTable categoryValues = category.getFieldTableValue("CategoryValues"); 					
					for(int i=0; i<categoryValues.getCount(); i++){
						final UdrStruct categoryValue = (UdrStruct) categoryValues.getValue(i);
						TBasicUdrStruct udrCategoryValue=new TBasicUdrStruct();
						udrCategoryValue.addStringValue("CategoryValueExtId",categoryValue.getFieldStringValue("CategoryValueExtId"));
						udrCategoryValue.addStringValue("CategoryExtId",categoryExtId);
						udrCategoryValue.addBooleanValue("IsDeleted", new Boolean(false));
						udrCategoryValue.addBooleanValue("IsReadOnly", new Boolean(false));
						udrCategoryValue.addStringValue("Name",categoryValue.getFieldStringValue("Name"));	
						// Passed as the lokalTransaction argument, and false is passed as
						// dbControll. Each value write therefore joins this transaction and leaves
						// the resource open.
						boolean dbControllToCategoryVal = false;
						dataExchangeCategoryValueAdd(udrCategoryValue, dbResource, locIdFactory, dbControllToCategoryVal, false);	
					}
					// The deletion pass runs whenever any values are stored.
					if(localCategoryValues.getCount() > 0){
						// Runs inside the same transaction, so a failed deletion rolls back the
						// category and value writes too.
						dataExchageDeleteOldCategoryValues(localCategoryValues,categoryValues,dbResource);
					}
				} catch (final ESqlDbException e) {
					throw new ESqlDbException("Błąd w funkcji categoryWrite - odczyt kategorii ", e);
				}
				
				}
			} catch (final UdrException e) {
				throw new ESqlDbException("Błąd w funkcji categoryWrite - brak pola ", e);
			}
			// Commits only after the category, every value and the deletions have succeeded. Any
			// earlier exception skips the commit.
			locCommitTransaction(dbResource);
		} catch (final SqlDbNoneTransactionException e) {
			locRollbackTransaction(dbResource);
			throw new ESqlDbException("Błąd przy dodawaniu/modyfikacji kategorii", e);
		} catch (final ESqlDbException e) {
			locRollbackTransaction(dbResource);
			throw new ESqlDbException("Błąd przy dodawaniu/modyfikacji kategorii", e);
		}finally{
			if (dbControll) dbResource.release();
		}
	}
	
	/**
	 * Deletes the stored values whose external id no longer appears in the input. Empty external
	 * ids are ignored on both sides, so such values are never deleted here. Example: stored {A, B,
	 * empty}, incoming {B, C}; after removeAll only A is left and gets deleted.
	 */
	private static void dataExchageDeleteOldCategoryValues(UdrTable oldCategoryValues, final UdrTable lDataStructCategoryValues, final ISqlDbResource dbResource)throws UdrException, ESqlDbException{
		final ArrayList<String> kategoryValueList = new ArrayList<String>();
		for(int i=0; i<oldCategoryValues.getCount(); i++){
			UdrStruct categoryValue = (UdrStruct) oldCategoryValues.getValue(i);
			final String categoryValueExtId = categoryValue.getFieldStringValue("CategoryValueExtId");
			if(categoryValueExtId.length()> 0) {
				kategoryValueList.add(categoryValueExtId);
			}
		}
		final ArrayList<String> kategoryValueListDataStruct = new ArrayList<String>();
		for(int i=0; i<lDataStructCategoryValues.getCount(); i++){
			UdrStruct categoryValue = (UdrStruct) lDataStructCategoryValues.getValue(i);
			final String categoryValueExtId = categoryValue.getFieldStringValue("CategoryValueExtId");
			if(categoryValueExtId.length()> 0) {
				kategoryValueListDataStruct.add(categoryValueExtId);
			}
		}
		/*usuwamy istniejace elementy*/
		kategoryValueList.removeAll(kategoryValueListDataStruct);
		if(kategoryValueList.size() > 0){
			for(String externalId : kategoryValueList){
				try {
					boolean deleteProducts = true;
					boolean localLockTransaction = false;
					boolean xdbControllToCategoryVal = false;
					// deleteProducts true clears the product links first. A false
					// localLockTransaction makes the delete join the caller's transaction, and a
					// false dbControll keeps the resource open for later writes.
					dataExchangeCategoryValueDelete(externalId, dbResource, deleteProducts, localLockTransaction, xdbControllToCategoryVal);
				} catch (final ESqlDbException e) {
					throw new ESqlDbException(e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * Kasowanie wybranej kategorii po identyfikatorze zewnętrznym
	 */
	public static void dataExchangeCategoryDeleteById(final String externalCategoryId, final ISqlDbResource dbResource, final boolean dbControll) throws ESqlDbException{

		// Selects the values of the active category with this external id, together with their
		// linked products. Inside one transaction it removes those product links, touches each
		// linked product's LastUpdate and then marks the category inactive. The CategoryValue rows
		// themselves are kept.
		final String selectDataparam = "SELECT C.CategoryId as catid, CV.CategoryValueId catvalid, PCV.ProductId as prodid FROM Category C JOIN CategoryValue CV ON(C.CategoryId = CV.CategoryId) LEFT JOIN ProductCategoryValue PCV ON (PCV.CategoryValueId=CV.CategoryValueId) WHERE C.ExternalId = :extid and (C.IsActive = 1 OR C.IsActive is NULL) ORDER BY C.CategoryId,CV.CategoryValueId,PCV.ProductId";
		// Deactivates rather than deletes, and stamps LastUpdate with the server time so
		// change-since readers pick up the category.
		final String deleteCategoryValueQuery = "UPDATE Category set isActive = 0 , lastupdate = GETDATE() WHERE externalid = :extid";
		// Bumping the product's LastUpdate lets readers that filter on LastUpdate notice that the
		// product lost a category value.
		final String changeDatefromProduct = "UPDATE Product SET LastUpdate = GETDATE() WHERE ProductId = :prodid";
		final String deleteCategoryValue = "DELETE FROM ProductCategoryValue WHERE CategoryValueId = :catvalid";
		try {
			// Opened before the transaction starts. The trailing false keeps the read from
			// releasing the resource that the writes below still need.
			final UdrClosableIterator localDataFromCIterator = TSqlDbNamedFactory.readIteratorWithVertConv(dbResource, selectDataparam, TSqlDbNamedFactory.createOneStringParamList("extid", externalCategoryId), new UdrVerticalConverter() {
				
		        @Override
		        public boolean isNewRow(final UdrRowConverter.UdrColumnMap colmap, final Object[] buffer, final Object[] newRow) {
		        	// Groups rows by catid. The query's ORDER BY keeps the rows of one category
		        	// together.
		        	final UdrRowConverter.UdrColumnMapItem pk = colmap.get("catid");
		        	if (UdrFactory.getKeyIdAsInt(buffer[pk.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(newRow[pk.getColumnNumber()])) return true;
		        	return false;
		        }

		        @Override
		       	public UdrRowConverter.UdrColumnMap convertColumnMap(final UdrRowConverter.UdrColumnMap columnMap) {
		        	final UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();
		        	// Output layout: slot 0 is the category id as an int, and slot 1 is a table of
		        	// value structs, each holding catvalid and a products table.
		        	result.put("CategoryId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
		        	result.put("CategoryValue", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.TABLE));
		        	return result;
		        }

		        @Override
		        public Object[] convertRowList(final UdrRowConverter.UdrColumnMap colmap, final ArrayList<Object[]> rows) throws UdrException {
		        	
		        	// Maps each value id to the product ids linked to it. Product columns that are
		        	// null, from the LEFT JOIN of a value with no products, are skipped, so such a
		        	// value maps to an empty list.
		        	final HashMap<Integer, ArrayList<Integer>> localMapCategoryVal = new HashMap<Integer, ArrayList<Integer>>();
		        	int lKeyCategoryVal;
		        	for(int i=0; i<rows.size(); i++){
		        		
		        		lKeyCategoryVal = UdrFactory.getKeyIdAsInt(rows.get(i)[colmap.get("catvalid").getColumnNumber()]);
		        		
						ArrayList<Integer> localTab = localMapCategoryVal.get(lKeyCategoryVal);
						if(localTab == null) localTab = new ArrayList<Integer>();
						
						if(rows.get(i)[colmap.get("prodid").getColumnNumber()] != null) localTab.add(UdrFactory.getKeyIdAsInt(rows.get(i)[colmap.get("prodid").getColumnNumber()]));
						localMapCategoryVal.put(lKeyCategoryVal, localTab);
		        	}
		        	final TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		        	// Iterates a HashMap, so the values appear in hash order, not in the ORDER BY
		        	// order of the query.
		        	for (final Map.Entry<Integer, ArrayList<Integer>> entry : localMapCategoryVal.entrySet()) {
		        		final TBasicUdrStruct struct = new TBasicUdrStruct();
		        		
		        		struct.addIntegerValue("catvalid", entry.getKey());
		        		final TBaseUdrTable tmpProdTable = new TBaseUdrTable(UdrStruct.FieldType.INTEGER);
		        		for(Integer iditify : entry.getValue()){
		        			tmpProdTable.addElement(iditify);
		        		}	        		
		        		struct.addTableValue("products", tmpProdTable);
		        		table.addElement(struct);
					}
		            return new Object[] {UdrFactory.getKeyIdAsInt(rows.get(0)[colmap.get("CatId").getColumnNumber()]), table};
		        }
		            
			}, false);
			
			// The transaction starts after the iterator is open, so the reads and the writes below
			// share the resource.
			locStartTransaction(dbResource);
			while(localDataFromCIterator.next()){
				final UdrStruct productValue = localDataFromCIterator.getCurrentValue();
				final UdrTable productValues = productValue.getFieldTableValue("CategoryValue");
				for(int i=0; i<productValues.getCount(); i++){
					final UdrStruct productData = (UdrStruct) productValues.getValue(i);
					// Deletes the value's product links and then updates each product id that was
					// collected before the delete, so products that lost a link are still touched.
					TSqlDbNamedFactory.write(dbResource, deleteCategoryValue, TSqlDbNamedFactory.createOneIntParamList("catvalid", productData.getFieldIntegerValue("catvalid")), "", false);					
					final UdrTable productData2 = productData.getFieldTableValue("products");
					for(int j=0; j<productData2.getCount(); j++){
						// Table elements come back as objects, so each product id is converted
						// through its text form to an Integer parameter.
						TSqlDbNamedFactory.write(dbResource, changeDatefromProduct, TSqlDbNamedFactory.createOneIntParamList("prodid", new Integer((productData2.getValue(j).toString()))), "", false);
					}
				}									
			}
			// Closes the iterator before the final update and commit.
			localDataFromCIterator.close();
			TSqlDbNamedFactory.write(dbResource, deleteCategoryValueQuery, TSqlDbNamedFactory.createOneStringParamList("extid", externalCategoryId), "", false);
			
			locCommitTransaction(dbResource);
		} catch (final SqlDbNoneTransactionException e) {
			// locStartTransaction reports a failed start with this type, so the transaction was
			// never opened and no rollback is attempted.
			throw new ESqlDbException("DataExchange - kasowanie wybranej kategorii: ExtId " +externalCategoryId, e);
		}catch (final ESqlDbException e) {			
			locRollbackTransaction(dbResource);
			throw new ESqlDbException("DataExchange - kasowanie wybranej kategorii: ExtId " +externalCategoryId, e);
		}catch (final UdrException e) {			
			locRollbackTransaction(dbResource);
			throw new ESqlDbException("DataExchange - kasowanie wybranej kategorii: ExtId " +externalCategoryId, e);
		}catch (final Throwable e) {			
			locRollbackTransaction(dbResource);
			throw new ESqlDbException("DataExchange - kasowanie wybranej kategorii: ExtId " +externalCategoryId, e);
		}finally{
			if (dbControll) dbResource.release();
		}		
	}
		                   	
	/**
	 * Kasowanie wszystkich kategorii w POS
	 */
	public static void dataExchangeCategoryDeleteAll(final ISqlDbResource dbResource, final boolean dbControll) throws ESqlDbException{
		// Deactivates all values and then all categories in one transaction. Rows are only marked
		// inactive, never physically removed.
		try{
			locStartTransaction(dbResource);
			TSqlDbFactory.write(dbResource, deleteExtCategoryValueAllQuery(), TSqlDbFactory.createEmptyParamList(), "", false);
			TSqlDbFactory.write(dbResource, deleteExtCategoryAllQuery(), TSqlDbFactory.createEmptyParamList(),  "", false);
			locCommitTransaction(dbResource);
		} catch (final SqlDbNoneTransactionException e) {
			locRollbackTransaction(dbResource);
			throw new ESqlDbException("DataExchange - kasowanie wszystkich kategorii ", e);
		} catch (final ESqlDbException e) {
			locRollbackTransaction(dbResource);
			throw new ESqlDbException("DataExchange - kasowanie wszystkich kategorii ", e);
		} finally{
			if (dbControll) dbResource.release();
		}
	}
		
	/**
	 * Usuwanie wartości kategorii po identyfikatorze zewnętrznym, opcjonalnie wraz z powiązaniami z produktami
	 */
	public static void dataExchangeCategoryValueDelete( String externalIdCategoryValue, final ISqlDbResource dbResource,final boolean isDelete, final boolean lokalTransaction, final boolean dbControll) throws ESqlDbException{
		// Physically removes the value rows whose external id matches. When isDelete is true, the
		// product links are removed first, because that delete finds the value id through a
		// subquery on the CategoryValue row, which would no longer match once the row is gone.
		// With lokalTransaction false the statements join the caller's transaction.
		try{
			if(lokalTransaction)locStartTransaction(dbResource);
			ArrayList params1= new ArrayList<>();
			params1.add(TSqlDbFactory.createParam(1, externalIdCategoryValue));
			if(isDelete){
				TSqlDbFactory.write(dbResource, deleteProductCategoryValueByCategoryValueExtIdQuery(), params1, "", false);
				params1 = new ArrayList<>();
				params1.add(TSqlDbFactory.createParam(1, externalIdCategoryValue));
			}
			// Runs whether or not isDelete is set, so the value row is always removed, with or
			// without its links.
			TSqlDbFactory.write(dbResource, deleteCategoryValueByCategoryValueExtIdQuery(), params1, "", false);
			if(lokalTransaction)locCommitTransaction(dbResource);
		} catch (final SqlDbNoneTransactionException e) {
			if(lokalTransaction)locRollbackTransaction(dbResource);
			throw new ESqlDbException("Dataexchange - kasowanie wartość w kategorii", e);
		} catch (final ESqlDbException e) {
			if(lokalTransaction)locRollbackTransaction(dbResource);
			throw new ESqlDbException("Dataexchange - kasowanie wartość w kategorii", e);
		}finally {
			if (dbControll) dbResource.release();
		}
	}
	
	/**
	 * Dodanie/uaktualnienie wartości kategorii
	 */
	public static void dataExchangeCategoryValueAdd(final UdrStruct category, final ISqlDbResource dbResource, final IUdrIdFactory locIdFactory, final boolean lokalTransaction, final boolean dbControll) throws ESqlDbException{
		
		// Resolves the parent's internal CategoryId from CategoryExtId, then inserts or updates
		// the value by its CategoryValueExtId. Both statements take the same parameters:
		// CategoryId, Name, ExternalId.
		try{
			if(lokalTransaction) locStartTransaction(dbResource);
			try {
				// Reads through the locIdFactory parameter, while the id is converted back to an
				// int further down through the static factory, so both factories are involved.
				final UdrStruct localcategoryDataRead = categoryReadByExtId(category.getFieldStringValue("CategoryExtId"), dbResource, locIdFactory, false);
				final ArrayList params = new ArrayList<>();
				// Starts at 0 and is pre-incremented, giving positions 1, 2 and 3.
				int paramIndex=0;
				boolean categoryValueExists;
				try {
					final ArrayList params2 = new ArrayList<>();
					params2.add(TSqlDbFactory.createParam(1, category.getFieldStringValue("CategoryValueExtId")));
					// An ESqlDbException from the probe means no value with this external id
					// exists, so the insert path is taken.
					TSqlDbFactory.readStructWithRowConv(dbResource, getIsCategoryValueExt(), params2, TSqlDbFactory.createEmptyUdrRowConverter(), "", false);
					categoryValueExists=true;
				}catch (final ESqlDbException e) {
					categoryValueExists=false;
				}
				
				final UdrIdentifier tCategoryId = localcategoryDataRead.getFieldIdentifierValue("CategoryId");
				// Converts with getIdFactory, which reads the static field that setIdFactory must
				// have set.
				params.add(TSqlDbFactory.createParam(++paramIndex, getIdFactory().getIntFromId(tCategoryId)));
				params.add(TSqlDbFactory.createParam(++paramIndex, category.getFieldStringValue("Name")));
				params.add(TSqlDbFactory.createParam(++paramIndex, category.getFieldStringValue("CategoryValueExtId")));
				// insertCategoryValueWithExtIdQuery and updateCategoryValueWithExtIdQuery use the
				// same placeholder order, so one list serves both.
				if(!categoryValueExists){
					TSqlDbFactory.write(dbResource, insertCategoryValueWithExtIdQuery(), params, "", false);
				}else{
					TSqlDbFactory.write(dbResource, updateCategoryValueWithExtIdQuery(), params, "", false);
				}
				
				
			} catch (final UdrException e) {
				// A UdrException, such as a missing field, is printed and not rethrown, so
				// execution continues to the commit.
				e.printStackTrace();				
			}
			if(lokalTransaction) locCommitTransaction(dbResource);
		} catch (final SqlDbNoneTransactionException e) {
			if(lokalTransaction) locRollbackTransaction(dbResource);
			throw new ESqlDbException("Dataexchange - Dodanie/uaktualnienie wartość w kategorii", e);
		} catch (final ESqlDbException e) {
			if(lokalTransaction) locRollbackTransaction(dbResource);
			throw new ESqlDbException("Dataexchange - Dodanie/uaktualnienie wartość w kategorii", e);
		}finally {
			if (dbControll) dbResource.release();
		}
	}
	
	//-----------------------------------------------------------//
	//------------------- Transactions ----------------------//
	//---------------------------------------------------------//
	private static void locStartTransaction(final ISqlDbResource dbController) throws SqlDbNoneTransactionException {
		// Turns both start failures into SqlDbNoneTransactionException, which the write methods
		// catch to roll back and wrap.
		try {
			dbController.startTransaction();
		} catch (final SqlDbNoneTransactionException e) {
			throw new SqlDbNoneTransactionException(e.getMessage(),e);
		} catch (final SqlDbOutOfResourcesException e){
			throw new SqlDbNoneTransactionException(e.getMessage(),e);
		}
	}
	/**
	 * A failed commit is rolled back and rethrown as ESqlDbException.
	 */
	private static void locCommitTransaction(final ISqlDbResource dbController) throws ESqlDbException {
		try {
			dbController.commitTransaction();
		} catch (final SQLException e) {
			locRollbackTransaction(dbController);
			throw new ESqlDbException(e.getMessage(), e);
		} catch (final SqlDbOutOfResourcesException e){
			locRollbackTransaction(dbController);
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	/**
	 * Rollback failures are printed and swallowed, so a rollback inside a catch block never
	 * replaces the exception being rethrown.
	 */
	private static void locRollbackTransaction(final ISqlDbResource dbController)  {
		try {
			dbController.rollbackTransaction();
		} catch (final SQLException e) {
			e.printStackTrace();
		} catch (final SqlDbOutOfResourcesException e){
			e.printStackTrace();
		}
	}

	/*Odczyt LastUpdate kategorii*/
	private static class TLastUpdateConverter implements UdrRowConverter {

		/**
		 * Maps the single LastUpdate column to slot 0 as a DATE. categoryWrite uses it both to
		 * test whether a row exists and to compare timestamps.
		 */
		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(final UdrRowConverter.UdrColumnMap columnMap) {
			final UdrRowConverter.UdrColumnMap result = UdrFactory.createColumnMap();

			result.put("LastUpdate",
					TSqlDbFactory.createColumnMapItem(0,
							UdrStruct.FieldType.DATE));
			return result;
		}

		@Override
		public Object[] convertRow(final UdrRowConverter.UdrColumnMap colmap,
				final Object[] row) throws UdrException {
			// Holds one slot, because getIsCategory selects only LastUpdate.
			final Object[] objv = new Object[1];
			objv[0] = (Date) row[colmap.get("LastUpdate")
					.getColumnNumber()];
			return objv;
		}
		
	}
}
