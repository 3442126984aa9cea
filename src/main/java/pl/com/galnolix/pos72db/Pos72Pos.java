/*
 * Maps one row of the Pos table to an object whose values live in the inherited elements map, and
 * reads or writes such rows through named-parameter SQL. The static readers turn row structures
 * returned by the query helpers into instances, and both constructors pass through
 * updateStructure, which registers the nine columns and sets the change flag. store either updates
 * the row with the same primary key or inserts a new one, then clears the change flags and may
 * copy a generated key back. Each database method releases the resource in finally only when its
 * release flag is true, so callers sharing one resource across several calls pass false until the
 * last.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pos72Pos extends SqlDbTable implements Cloneable {

	/* fields containing time stamps */
	private String[] tsFlds = {"LastUpdate","Creation"};
	
	/* field names of primary key */
	private String[] idFlds = {"PosId"};
	
	/* fields containing time stamps to be updated */
	private String[] tsFldsUpdate = { "LastUpdate"};
	
	/* table name */
	private String tableName = "Pos";

	/* --------------------------------
	 * wczytanie i zwrócenie aktywnej pozycji kasowej z Pos o numerze posNr, lub null
	 */
	public static Pos72Pos wczytajWgNumeru(ISqlDbResource db, int posNr, boolean autoDbRelease) throws Exception
	{
		try {
			// Only rows with IsActive=1 match, so an inactive till with the requested number gives
			// null, just like a number that is absent.
			String q1 = "select * from Pos where Number = :dNumber and IsActive=1";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			
			params.add(TSqlDbNamedFactory.createParam("dNumber", posNr));

			UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, q1, params, null, false);
			if (st == null) return null;
			return new Pos72Pos(st);
		} catch(ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			// Zwolnij połączenie
			if(autoDbRelease)
				db.release();
		}
	}

	public static Pos72Pos wczytajWgId(ISqlDbResource db, int posId, boolean autoDbRelease) throws Exception
	{
		try {
			String q1 = "select * from Pos where PosId = :dPosId";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
						
			params.add(TSqlDbNamedFactory.createParam("dPosId", posId));

			UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, q1, params, null, false);
			if (st == null) return null;
			return new Pos72Pos(st);
		} catch(ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			// Zwolnij połączenie
			if(autoDbRelease)
				db.release();
		}
	}
	
	public static int readIdByExternalId(ISqlDbResource db, String externalId, boolean autoDbRelease) throws Exception {
		try {
			String qry = "select PosId from Pos where ExternalId = :dExternalId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			
			params.add(TSqlDbNamedFactory.createParam("dExternalId", externalId));
			UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, qry, params, null, false);
			
			if (st != null) {
				return st.getFieldIntegerValue("PosId");
			}
			// -1 means no row has this external id, so callers must test for it before using the
			// result as a key.
			return -1;
		} catch(ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			// Zwolnij połączenie
			if(autoDbRelease)
				db.release();
		}
	}

	/* wczytaj pozycje kasowe danego typu */
	public static ArrayList<Pos72Pos> wczytajWgTypu(ISqlDbResource db,int nr, boolean autoDbRelease) throws Exception
	{
		// The list is created before the try so that it can be returned after finally; with no
		// matching rows it comes back empty, not null.
		ArrayList<Pos72Pos> ret = new ArrayList<Pos72Pos>();
		try {
			// Ordering by PosId keeps the list order the same from one call to the next.
			String q1 = "select * from Pos where Type = :dType order by PosId";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			
			params.add(TSqlDbNamedFactory.createParam("dType", nr));

			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(db, q1, params, null, false);

			while (iter.next()) {
				UdrStruct st = iter.getCurrentValue();
				ret.add(new Pos72Pos(st));
			}

			iter.close();

		} catch(ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			// Zwolnij połączenie
			if(autoDbRelease)
				db.release();
		}
		return ret;
	}

	/*-------------------------------------------------
	 * Object Constructors
	 */
	public Pos72Pos() {
		// make structure from scratch
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pos72Pos(UdrStruct st) {
		// pass structure from outside to the base class for use
		updateStructure(st);
	}

	/*-------------------------------------------------
	 * Setters methods
	 */
	public void setPosId(int PosId) {
		setInteger("PosId", PosId);
	}
	public void setPosGroupId(int PosGroupId) {
		setInteger("PosGroupId", PosGroupId);
	}
	public void setType(int Type) {
		setInteger("Type", Type);
	}

	public void setName(String Name) {
		setString("Name", Name);
	}
	public void setNumber(Integer Number) {
		setInteger("Number", Number);
	}
	public void setIsActive(Integer isActive) {
		setInteger("IsActive", isActive);
	}

	public void setCreation(IDateTime Creation) {
		setDateTime("Creation", Creation);
	}
	public void setLastUpdate(IDateTime LastUpdate) {
		setDateTime("LastUpdate", LastUpdate);
	}
	public void setExternalId(String ExternalId) {
		setString("ExternalId", ExternalId);
	}	
	

	/*-------------------------------------------------
	 * Methods
	 */
	private void updateStructure(UdrStruct st) {
		// register fields in local elements holder
		this.elements=new HashMap<String,Object>();

		// Each put call copies one named column from st into elements; these names are the ones
		// the getters, setters and SQL builders work with, so a new column must be added here as
		// well.
		putInteger("PosId", st);
		putInteger("PosGroupId", st);
		putInteger("Type",st);
		putString("Name",st);
		putInteger("Number",st);
		putInteger("IsActive",st);
		putDateTime("Creation",st);
		putDateTime("LastUpdate",st);
		putString("ExternalId",st);
		
		// set change flag, as internal structure has been overwritten with new one
		super.setChangeFlag();
	}

	/*-------------------------------------------------
	 * Getters methods
	 */
	public Integer getPosId() {
		return getInteger("PosId");
	}

	public int getPosGroupId() {
		return getInteger("PosGroupId");
	}
	
	public int getType() {
		return getInteger("Type");
	}
	
	public String getName() {
		return getString("Name");
	}
	
	public Integer getNumber() {
		return getInteger("Number");
	}
	
	public Integer getIsActive() {
		return getInteger("IsActive");
	}
	
	public IDateTime getCreation() {
		return getDateTime("Creation");
	}
	
	public IDateTime getLastUpdate() {
		return getDateTime("LastUpdate");
	}
	
	public String getExternalId() {
		return getString("ExternalId");
	}
	
	public void store(boolean tryToUpdate, ISqlDbResource db, boolean autoDbRelease) throws ESqlDbException
	{
		try {
		
			String lastAddedIdSql = "";

			// A null PosId marks an object that has no key yet; only then is the engine-specific
			// query for the last generated id fetched, so that the insert can return the new key.
			// With a key already set, lastAddedIdSql stays empty.
			if (this.getPosId() == null) {
				lastAddedIdSql = db.getLastAddedIdSql();
			}
	

			// id stays -1 on the update path and whenever no new key comes back, which is what the
			// check after the write relies on.
			int id = -1; 

			if (tryToUpdate) {
				// sprawdź, czy target id jest w bazie
				ArrayList struktPK = prepareParams(true);

				String q1 = "select PosId from " + tableName + " where PosId = :dPosId";

				UdrStruct st1 = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, q1, struktPK, null, false);
				boolean data_exist = false;

				if (st1 != null) 
					data_exist = true;
				
				if (data_exist) {
					// Creation is marked unchanged before the update SQL is built, and only
					// LastUpdate is passed as the timestamp field for the update.
					clearChangeFlag("Creation");

					String SqlDelQuery = prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate);

					TSqlDbNamedFactory.write(db, SqlDelQuery, struktPK, "", false);
				} else {
					String _ai = "";
					// On SQL Server the insert is wrapped in identity-insert switches so an
					// explicit PosId can be written: with _ai set the text is on-statement +
					// insert + "; " + off-statement, while other engines get the plain insert and
					// the empty _ai adds nothing.
					if (db.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
						_ai = prepareIdentityInsert(tableName, idFlds, true);
					}
				
					String SqlInsQuery = _ai + prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds) + (_ai.isEmpty() ? "" : "; " + prepareIdentityInsert(tableName, idFlds, false));

					// write runs lastAddedIdSql after the insert and returns the generated key,
					// which is stored on the object further down.
					id = TSqlDbNamedFactory.write(db, SqlInsQuery, prepareParams(false), lastAddedIdSql, false);
				}
			} else {
					String _ai = "";
					if (db.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
						_ai = prepareIdentityInsert(tableName, idFlds, true);
					}
				
					String SqlInsQuery = _ai + prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds) + (_ai.isEmpty() ? "" : "; " + prepareIdentityInsert(tableName, idFlds, false));
	

					// store data
					id = TSqlDbNamedFactory.write(db, SqlInsQuery, prepareParams(false), lastAddedIdSql, false);
				}
				

			// Flags are cleared only after the write succeeds; if it throws, finally still runs
			// but the object stays marked as changed.
			clearChangeFlag();
			
			// A new key is written back only after an insert that returned one, so an object
			// stored for the first time can be updated by key afterwards.
			if (id != -1) 
				this.setPosId(id);
				
	
		} finally {
			// Zwolnij połączenie
			if(autoDbRelease)
				db.release();
		}
	}
	
	@Override
	public Object clone() {
		// The copy starts as a fresh empty instance and then receives the fields held in the base
		// class's elements.
		Pos72Pos out = new Pos72Pos();
		// copy all fields from base
		super.copyTo(out.elements);
		return out;
	}
}
