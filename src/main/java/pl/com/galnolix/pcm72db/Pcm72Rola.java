/*
 * Maps rows of table Rola, the list of roles, onto objects. Static helpers find a role by its
 * central id, load one by RolaId and deactivate locally created roles. checkOptionalFields sets
 * two static flags that record whether the table exists and whether it has the optional
 * UprawnieniaZRoli column. Call it before building objects, because updateStructure, the getter
 * and the setter of that column all test the second flag. store inserts or updates one row and,
 * for a new row without a RolaId, picks the next id above 8 inside a transaction; each method that
 * takes a release flag frees the resource in its finally block when the flag is true.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Table with user roles list for PCM72
 */
public class Pcm72Rola  extends SqlDbTable implements Cloneable {
	private static boolean  locIsExistsTable;
	/**
	 * Only checkOptionalFields sets this, and only ever to true, so once the column has been found
	 * it stays enabled for the rest of the process.
	 */
	private static boolean  locIsFieldUprawnieniaZRoli;
	private String[] idFlds = { "RolaId" };
	private String[] getDateFlds = { "Zmiana" };
	private static String tblName = "Rola";

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}

	public static boolean isFieldUprawnieniaZRoli() { return locIsFieldUprawnieniaZRoli;}

	/**
	 * Role kinds as stored in the Typ column: user roles are 0 and cashier roles are 1;
	 * deaktywujNiecentralne uses these values in the SQL it builds.
	 */
	public enum TPCMTypRoli  {
		troliUzytkownika(0), 
		troliKasjera(1);
	
		private int locVal;
		public int getVal() { return locVal;}
		TPCMTypRoli(int val) {this.locVal = val; }

	};

	static {
		locIsExistsTable = false;
		locIsFieldUprawnieniaZRoli = false;
	}

	/**
	 * Errors are only printed, which leaves both flags as they were when the error occurred. The
	 * column is matched by the lowercase name uprawnieniazroli in the list that
	 * readColumnListForTable returns.
	 */
	public static void checkOptionalFields(ISqlDbResource sqlDB, boolean release)
	{
		try
		{
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("Rola",sqlDB, false);
			if(locIsExistsTable)
			{
				if(TSqlDbNamedFactory.readColumnListForTable(sqlDB, tblName, false).contains("uprawnieniazroli"))
				{
					locIsFieldUprawnieniaZRoli = true;
				}
			}
		} catch(Throwable e)
		{
			e.printStackTrace();
		} finally {
			if(release)
			{
				sqlDB.release();
			}
		}
	}

	/**
	 * Returns the local RolaId of the role with the given CentrRolaId. It returns null when no row
	 * matches, or when reading the key throws a UdrException, which is swallowed; database errors
	 * are rethrown as an unchecked RuntimeException.
	 */
	public static Integer checkByCentrId(ISqlDbResource sqlDB, Integer centrId, boolean release) 
	{
		Integer lokResult= null;
		try 
		{
			String lokSql = "select * from Rola where CentrRolaId = :dCentrRolaId";
			ArrayList lokParams  = TSqlDbNamedFactory.createEmptyParamList();
			lokParams.add(TSqlDbNamedFactory.createParam("dCentrRolaId", centrId));
			UdrStruct lokStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDB, lokSql, lokParams, null, false);
			if(lokStruct != null)
			{
				lokResult = UdrFactory.getKeyIdAsInt(lokStruct.getFieldObjectValue("RolaId"));
			}
		} catch(ESqlDbException e) 
		{
			throw new RuntimeException(e.getMessage(), e);
		} catch(UdrException e) {
		} finally 
		{
			if(release) {
				sqlDB.release();
			}
		}
		return lokResult;
	}
	/**
	 * Dezaktywacja ról, które pochodzą z warstwy niecentralnej. Role pobrane z centrali nie będą dezaktywowane.
	 */
	public static void deaktywujNiecentralne(ISqlDbResource sqlDB, boolean uprawnienia, boolean kasjer, boolean release) 
			throws Exception
	{
		try
		{
			// A Typ filter is added only when exactly one flag is true: uprawnienia alone limits
			// deactivation to user roles (Typ 0) and kasjer alone to cashier roles (Typ 1). When
			// both flags are true or both are false the filter is empty and roles of every type
			// are deactivated.
			String lokTypRoli="";
			if (!uprawnienia || !kasjer)
			{
				if (uprawnienia)
				{
					lokTypRoli= " and Typ = 0";
				}
				if (kasjer)
				{
					lokTypRoli= " and Typ = 1";
				}
			}

			// Only active roles with RolaId above 8 and no CentrRolaId are deactivated, which is
			// the range store uses for new local ids; Zmiana is set to the server time.
			String lokSql = "update Rola set Aktywna=0, Zmiana=getdate() where RolaId>8 and CentrRolaId is null and Aktywna = 1 "+lokTypRoli;
			TSqlDbNamedFactory.write(sqlDB, lokSql, TSqlDbNamedFactory.createEmptyParamList(), "", false);
			
			// nadanie domyślnej roli użytkownika w miejsce zdezaktywowanych ról użytkownika
			lokSql = "update Uzytkownik set Rola = ("+"select RolaId from Rola where Typ="+TPCMTypRoli.troliUzytkownika.getVal()+" and Domyslna=1"+") where Rola in (select RolaId from Rola where Aktywna=0 and Typ="+TPCMTypRoli.troliUzytkownika.getVal()+") and Aktywny=1";
			TSqlDbNamedFactory.writeStatic(sqlDB, lokSql, "", false);
			// nadanie domyślnej roli kasjera w miejsce zdezaktywowanych ról kasjera
			lokSql = "update Uzytkownik set RolaKasjera = ("+"select RolaId from Rola where Typ="+TPCMTypRoli.troliKasjera.getVal()+" and Domyslna=1"+") where RolaKasjera in (select RolaId from Rola where Aktywna=0 and Typ="+TPCMTypRoli.troliKasjera.getVal()+") and Aktywny=1";
			TSqlDbNamedFactory.writeStatic(sqlDB, lokSql, "", false);
			// nadanie roli 1 użytkownikom nadal posiadającym zdezaktywowaną rolę
			lokSql = "update Uzytkownik set Rola = 1 where Rola in (select RolaId from Rola where Aktywna=0 and Typ="+TPCMTypRoli.troliUzytkownika.getVal()+") and Aktywny=1";
			// Runs after the default-role step, so it reaches only active users whose Rola still
			// points to an inactive user role, for example when the default user role is itself
			// inactive.
			TSqlDbNamedFactory.writeStatic(sqlDB, lokSql, "", false);
			// nadanie roli 5 kasjerom nadal posiadającym zdezaktywowaną rolę kasjera
			lokSql = "update Uzytkownik set RolaKasjera = 5 where RolaKasjera in (select RolaId from Rola where Aktywna=0 and Typ="+TPCMTypRoli.troliKasjera.getVal()+") and Aktywny=1";
			TSqlDbNamedFactory.writeStatic(sqlDB, lokSql, "", false);

		} catch(Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if(release) {
				sqlDB.release();
			}
		}
	}

	/**
	 * Load struct PCM72Rola for given key RolaId
	 */
	public static Pcm72Rola readByRolaId(ISqlDbResource sqlDB, int rolaId, boolean release) 
			throws Exception {
		Pcm72Rola lokResult = null;
		try {
			String lokSql = "select * from Rola where RolaId = :dRolaId";
			ArrayList lokParams = TSqlDbNamedFactory.createEmptyParamList();
			lokParams.add(TSqlDbNamedFactory.createParam("dRolaId", rolaId));
			UdrStruct lokStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDB, lokSql,lokParams, null, false);
			// When no row has this RolaId the method returns null instead of throwing.
			if(lokStruct != null) {
				lokResult = new Pcm72Rola(lokStruct);
			}
		} catch(Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if(release) {
				sqlDB.release();
			}
		}
		return lokResult;
	}

	public Pcm72Rola() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72Rola(UdrStruct data) {
		updateStructure(data);
	}

	public void setRolaId(Integer value) {
		setInteger("RolaId", value);
	}

	public Integer getRolaId() {
		return getInteger("RolaId");
	}

	public void setTyp(Integer value) {
		setInteger("Typ", value);
	}

	public Integer getTyp() {
		return getInteger("Typ");
	}

	public void setAktywna(Integer value) {
		setInteger("Aktywna", value);
	}

	public Integer getAktywna() {
		return getInteger("Aktywna");
	}


	public void setNazwa(String value) {
		setString("Nazwa", value);
	}

	public String getNazwa() {
		return getString("Nazwa");
	}

	public void setZmiana(IDateTime value) {
		setDateTime("Zmiana", value);
	}

	public IDateTime getZmiana() {
		return getDateTime("Zmiana");
	}

	public void setDomyslna(Integer value) {
		setInteger("Domyslna", value);
	}

	public Integer getDomyslna() {
		return getInteger("Domyslna");
	}

	/**
	 * @return NULL dla ról z warstwy niecentralnej.
	 */
	public Integer getCentrRolaId() {
		return getInteger("CentrRolaId");
	}

	public void setCentrRolaId(Integer value) {
		setInteger("CentrRolaId", value);
	}

	/**
	 * @return NULL gdy w bazie nie ma kolumny UprawnieniaZRoli.
	 */
	public Integer getUprawnieniaZRoli() {
		// Returns null while the column flag is false, without reading the map.
		if(locIsFieldUprawnieniaZRoli == false)
		{
			return null;
		}
		else 
		{
				return	getInteger("UprawnieniaZRoli");
		}
	}

	public void setUprawnieniaZRoli(Integer value) {
	if(locIsFieldUprawnieniaZRoli)
	{
				// While the column flag is false the value is dropped without notice.
				setInteger("UprawnieniaZRoli", value);
	}
	}

	/**
	 * Update structure for row based on UDR structure
	 */
	private void updateStructure(UdrStruct data) {
		elements = new HashMap<>();

		putInteger("RolaId", data);
		putInteger("Typ", data);
		putInteger("Aktywna", data);
		putString("Nazwa", data);
		putDateTime("Zmiana", data);
		putInteger("Domyslna", data, true);
		putInteger("CentrRolaId", data, true);
		// The optional column enters the map only if checkOptionalFields has already found it;
		// objects built before that lack it even after the flag turns true.
		if(locIsFieldUprawnieniaZRoli) {
			putInteger("UprawnieniaZRoli", data, true);
		}
		super.setChangeFlag();
	}


	/**
	 * Pobieranie najwyższego RolaId w tabeli
	 * @return 0 gdy tabela jest pusta
	 * @throws Exception 
	 */
	private int getMaxRolaId(ISqlDbResource sqlDB) throws Exception {
		int result = 0;
		String lokSql;
		ArrayList lokParams;
		UdrStruct lokStruct = null;


		lokSql = "select max(RolaId) as maxrolaid from Rola";
		lokParams = TSqlDbNamedFactory.createEmptyParamList();
		lokStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDB, lokSql, lokParams, null, false);
		// max over an empty table yields a row with a null value, which this check turns into 0.
		if(lokStruct != null && lokStruct.getFieldObjectValue("maxrolaid") !=null) {
			result = lokStruct.getFieldIntegerValue("maxrolaid");
		}
		return result;
	}
	/**
	 * Store struct row to SQL database
	 * @throws ESqlDbException
	 */
	public void store(boolean checkExist, ISqlDbResource sqlDB, boolean release) throws ESqlDbException {
		try {

			if(checkExist) {
				ArrayList lokParams = prepareParams(true);
				String lokSql = "select RolaId from Rola where RolaId = :dRolaId";

				// A row counts as existing only if RolaId is set and the lookup finds it;
				// otherwise, as also when checkExist is false, the insert path runs.
				boolean lokExists = ((getRolaId() != null) && (TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDB, lokSql,lokParams, null, false) != null));
				if(lokExists) {
					TSqlDbNamedFactory.write(sqlDB, prepareUpdateSql(true, tblName, idFlds, getDateFlds), lokParams, "", false);
				} else {
					boolean inTran =false;
					try {
						// A transaction is opened only if none is active; inside a caller's
						// transaction the insert joins it, and this method neither commits nor
						// rolls it back.
						if(!sqlDB.isInTransaction()) {
							sqlDB.startTransaction();
							inTran = true;
						}
						// nowe role niecentralne dostaja identyfikatory powyzej 8
						if(getRolaId() == null) {
							// New ids start above 8: a maximum of 0 or 5 gives 9, and a maximum of
							// 12 gives 13. Reading the maximum and inserting the row happen in the
							// same transaction.
							int lastRolaId = getMaxRolaId(sqlDB);
							if(lastRolaId < 8 ) {
								lastRolaId = 8;
							}
							lastRolaId++;
							setRolaId(lastRolaId);
						}
						TSqlDbNamedFactory.write(sqlDB, prepareInsertSqlSkipIdentityFields(tblName,getDateFlds, idFlds), prepareParams(false), "", false);
						if(inTran) {
							sqlDB.commitTransaction();
							inTran = false;
						}  
					} catch(Throwable e) {
						// A failed rollback is ignored so that the original error is the one
						// thrown; an ESqlDbException passes through unchanged and any other error
						// is wrapped.
						try {
							if(inTran) {
								sqlDB.rollbackTransaction();
							}
						} catch(Throwable e1) {
						}
						if(e instanceof ESqlDbException) {
							throw (ESqlDbException) e;
						}
						throw new ESqlDbException(e.getMessage(), e);
					}  
				} 
			} else {
				// Same id assignment and transaction handling as the insert path above, without
				// the existence check.
				boolean inTran =false;
				try {
					if(!sqlDB.isInTransaction()) {
						sqlDB.startTransaction();
						inTran = true;
					}
					if(getRolaId() == null) {
						int lastRolaId = getMaxRolaId(sqlDB);
						if(lastRolaId < 8 ) {
							lastRolaId = 8;
						}
						lastRolaId++;
						setRolaId(lastRolaId);
					}
					TSqlDbNamedFactory.write(sqlDB, prepareInsertSqlSkipIdentityFields(tblName,getDateFlds, idFlds), prepareParams(false), "", false);
					if(inTran) {
						sqlDB.commitTransaction();
						inTran = false;
					}  
				} catch(Throwable e) {
					try {
						if(inTran) {
							sqlDB.rollbackTransaction();
						}
					} catch(Throwable e1) {
					}
					if(e instanceof ESqlDbException) {
						throw (ESqlDbException) e;
					}
					throw new ESqlDbException(e.getMessage(), e);
				}  
			} 
			// Reached only when no exception escaped, so a failed write leaves the change flag
			// set.
			super.clearChangeFlag();
		} finally {
			if(release)
				sqlDB.release();
		}
	}



	@Override
	public Object clone() {
		// The no-argument constructor gives a map that copyTo then fills with this object's column
		// values.
		Pcm72Rola lokResult = new Pcm72Rola();
		super.copyTo(lokResult.elements);
		return lokResult;
	}

}
