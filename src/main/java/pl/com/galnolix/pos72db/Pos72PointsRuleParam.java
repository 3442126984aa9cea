package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

/**
 * Row wrapper for the PointsRuleParam table, keyed by ParamId; each row ties one parameter of a
 * given ParamType to a rule through RuleId.
 */
public class Pos72PointsRuleParam extends SqlDbTable implements Cloneable {

	/* field names of primary key */
	private String[] idFlds = {"ParamId"};

	/* database table name */
	private static String tableName = "PointsRuleParam";

	/**
	 * Deletes one parameter row matched by both RuleId and ParamId. Any failure, unchecked ones
	 * included, is rethrown as a plain Exception; with release true the resource is freed in
	 * finally either way.
	 */
	public static void delete(ISqlDbResource db, int paramId, int ruleId, boolean release) throws Exception {
		try {
			String SqlDelQuery = "delete from PointsRuleParam where RuleId = :dRuleId and ParamId = :dParamId";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

			params.add(TSqlDbNamedFactory.createParam("dRuleId", ruleId));
			params.add(TSqlDbNamedFactory.createParam("dParamId", paramId));

			TSqlDbNamedFactory.write(db, SqlDelQuery, params, "", false);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (release) {
				db.release();
			}
		}
	}

	/* przeczytaj listę parametrów dla danej reguły */
	public static ArrayList<Pos72PointsRuleParam> wczytajWgRuleId(ISqlDbResource db,Integer ruleId, boolean release) throws Exception {
		// Starts as null so finally closes the iterator only when the query actually opened one.
		UdrClosableIterator iter = null;
		try {
			String SqlQuery = "select * from PointsRuleParam where RuleId = :dRuleId";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dRuleId", ruleId));

			iter = TSqlDbNamedFactory.readIteratorWithRowConv(db, SqlQuery, params, null, false);

			ArrayList<Pos72PointsRuleParam> ret = new ArrayList<Pos72PointsRuleParam>();

			// A rule with no parameters yields an empty list, not null.
			while(iter.next())
				ret.add(new Pos72PointsRuleParam(iter.getCurrentValue()));
			return ret;
		} catch(ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (iter != null) {
				iter.close();
			}
			if (release) {
				db.release();
			}
		}
	}

	/* przeczytaj parametry reguły dla konkretnego typu parametru */
	public static Pos72PointsRuleParam wczytajWgType(ISqlDbResource db,Integer ruleId,Integer paramType, boolean release) throws Exception {
		try {
			String SqlQuery = "SELECT * FROM PointsRuleParam WHERE RuleId = :dRuleId AND ParamType=:dParamType";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dRuleId", ruleId));
			params.add(TSqlDbNamedFactory.createParam("dParamType", paramType));

			// Returns null when the rule has no parameter of this type.
			UdrStruct rec = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, SqlQuery, params, null, false);
			if(rec != null) {
				return new Pos72PointsRuleParam(rec);
			} else
				return null;
		} catch(ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (release) {
				db.release();
			}
		}
	}

	/*-------------------------------------------------
	 * Object Constructors
	 */
	public Pos72PointsRuleParam() {
		// make structure from scratch
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72PointsRuleParam(UdrStruct st) {
		// pass structure from outside to the base class for use
		updateStructure(st);
	}

	/*-------------------------------------------------
	 * Setters methods
	 */

	public void setParamId(int paramId) {
		setInteger("ParamId", paramId);
	}

	public void setRuleId(int ruleId) {
		setInteger("RuleId", ruleId);
	}

	public void setParamType(int paramType) {
		setInteger("ParamType", paramType);
	}

	public void setParam1(Integer p1) {
		setInteger("Param1", p1);
	}

	public void setParam2(String p2) {
		setString("Param2", p2);
	}

	/*-------------------------------------------------
	 * Methods
	 */
	private void updateStructure(UdrStruct st) {
		// register fields in local elements holder
		this.elements = new HashMap<String, Object>();

		// These registered names are the column names used by the generated SQL, the getters and
		// the setters; they must stay in step with the PointsRuleParam columns.
		putInteger("ParamId", st);
		putInteger("RuleId",st);
		putInteger("ParamType",st);
		putInteger("Param1",st,true);
		putString("Param2",st, true);

		// set change flag, as internal structure has been overwritten with new one
		super.setChangeFlag();
	}

	/*-------------------------------------------------
	 * Getters methods
	 */
	public int getParamId() {
		return getInteger("ParamId");
	}

	public int getRuleId() {
		return getInteger("RuleId");
	}

	public int getParamType() {
		return getInteger("ParamType");
	}

	public Integer getParam1() {
		return getInteger("Param1");
	}

	public String getParam2() {
		return getString("Param2");
	}

	/**
	 * metoda usuwająca wszystkie rekordy z tabeli dla konkretnego PointsRuleId
	 * @param db obiekt bazy
	 * @param pointsRuleId id reguły do zmiany
	 * @throws ESqlDbException błąd zapisu
	 */
	public static void delete(ISqlDbResource db, Integer pointsRuleId) throws ESqlDbException {
		// Removes every parameter of the rule. This overload never releases db and does not wrap
		// the exception, so the caller owns the resource and its failure handling.
		String delQuery = "DELETE FROM " + tableName + " WHERE ruleId = :dRuleId";

		ArrayList params = new ArrayList<>();
		params.add(TSqlDbNamedFactory.createParam("dRuleId", pointsRuleId));

		TSqlDbNamedFactory.write(db, delQuery, params, "", false);
	}

	public void store(boolean tryToUpdate, ISqlDbResource db, boolean autoDbRelease) throws ESqlDbException
	{
		try {

			// With tryToUpdate the row is looked up by ParamId and updated if found. Otherwise,
			// and always when tryToUpdate is false, a new row is inserted and the key field
			// ParamId is skipped in the insert.
			if (tryToUpdate) {
				// sprawdź, czy target id jest w bazie
				ArrayList struktPK = prepareParams(true);

				String q1 = "select ParamId from " + tableName + " where ParamId = :dParamId";

				UdrStruct st1 = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, q1, struktPK, null, false);
				boolean data_exist = false;

				if (st1 != null)
					data_exist = true;

				if (data_exist) {
					String SqlDelQuery = prepareUpdateSql(true, tableName, idFlds, new String[] {});

					TSqlDbNamedFactory.write(db, SqlDelQuery, struktPK, "", false);
				} else {
					// prepare strings for writing it into structure
					String SqlInsQuery = prepareInsertSqlSkipIdentityFields(tableName, new String[] {}, idFlds);

					// Unlike Pos72Pos.store, the generated ParamId is never written back to this
					// object, so getParamId keeps its previous value after an insert.
					TSqlDbNamedFactory.write(db, SqlInsQuery, prepareParams(false), "", false);
				}
			} else {
				// prepare strings for writing it into structure
				String SqlInsQuery = prepareInsertSqlSkipIdentityFields(tableName, new String[] {}, idFlds);

					// store data
					TSqlDbNamedFactory.write(db, SqlInsQuery, prepareParams(false), "", false);
				}

			// Reached only after a successful write; a failing write leaves the record marked as
			// changed.
			clearChangeFlag();
		} finally {
			// Zwolnij połączenie
			if(autoDbRelease)
				db.release();
		}
	}


	/**
	 * Metoda sprawdzająca istnienie wierszy w tabeli PointsRuleParam o danych ruleIdentifier i param1Identifier.
	 * @param ruleIdentifier
	 * @param param1Identifier
	 * @param idFactory
	 * @param db
	 * @param autoDbRelease
	 * @return true kiedy istnieje rekord o podanych argumentach, false kiedy nie istnieje.
	 * @throws ESqlDbException
	 */
	public boolean isParamExistInDataBase(UdrIdentifier ruleIdentifier, UdrIdentifier param1Identifier, IUdrIdFactory idFactory, ISqlDbResource db, boolean autoDbRelease) throws ESqlDbException {
		
		// Ignores this object's fields; the check uses only the passed identifiers, converted to
		// ints by idFactory.
		String q1 = "Select ParamId from PointsRuleParam where ruleId = :RuleId and Param1 = :Param1";
		ArrayList params = new ArrayList<>();
		try {
			params.add(TSqlDbNamedFactory.createParam("RuleId", idFactory.getIntFromId(ruleIdentifier)));
			params.add(TSqlDbNamedFactory.createParam("Param1", idFactory.getIntFromId(param1Identifier)));
			UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, q1, params, null, false);
			if(st != null) {
				return true;
			}
		} catch(UdrException e) {
			// Id conversion failures surface as ESqlDbException, the only checked type this method
			// declares.
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			// The null check keeps the release in finally from throwing when db is null.
			if (autoDbRelease && db != null) {
				db.release();
			}

		}
		return false;
	}	


	@Override
	public Object clone() {
		// Copies field values into a fresh instance through copyTo rather than Object.clone, so
		// the copy gets its own elements map.
		Pos72PointsRuleParam out = new Pos72PointsRuleParam();
		// copy all fields from base
		super.copyTo(out.elements);
		return out;
	}
}
