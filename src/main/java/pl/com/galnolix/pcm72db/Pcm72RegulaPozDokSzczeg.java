/*
 * Maps rows of table RegulaPozDokSzczeg onto objects whose column values live in the inherited
 * elements map. The rows are keyed by the five columns DokId, Kolejnosc, RegulaId, Typ and
 * KolejnoscRegulaDok. Static methods read or delete the rows of a document and wrap each failure
 * into a single exception type. store writes one object as an insert or, when asked to check
 * first, as an update of the row with the same key. Most methods take an automzaplon flag, and
 * when it is true the database resource is released in a finally block, so the caller must not use
 * it afterwards. The static table-exists flag is set only by sprawdzWersjeBazy and stays false
 * until that has run.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.tools.TTolsCollection;

public class Pcm72RegulaPozDokSzczeg extends SqlDbTable implements Cloneable {
	/**
	 * Shared by all instances of the class; isExistsTable reports it and only sprawdzWersjeBazy
	 * sets it.
	 */
	private static boolean locIsExistsTable = false;
	/**
	 * Kept outside the column map, so updateStructure never fills it and a clone always gets null
	 * here.
	 */
	private Integer receiptItemId = null;

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}

	/**
	 * Key columns passed to the update and insert SQL builders in store; they are the same five
	 * columns used in the WHERE clauses of usun and of the existence check.
	 */
	private String[] idFlds = { "DokId", "Kolejnosc", "RegulaId", "Typ", "KolejnoscRegulaDok" };
	private String[] getdateFlds = { };
	private String tblName = "RegulaPozDokSzczeg";

	public static void sprawdzWersjeBazy(ISqlDbResource sqlDB, boolean automzaplon) {
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaPozDokSzczeg", sqlDB, automzaplon);
	}

	/**
	 * Joins the five key values with colons, e.g. DokId 10, Kolejnosc 2, RegulaId 7, Typ 1 and
	 * KolejnoscRegulaDok 3 give "10:2:7:1:3".
	 */
	public String getHashKey() {
		return Integer.toString(getDokId()) + ":" + 
		Integer.toString(getKolejnosc()) + ":" + 
		Integer.toString(getRegulaId()) + ":" + 
		Integer.toString(getTyp()) + ":" + 
		Integer.toString(getKolejnoscRegulaDok());
	}

	/**
	 * Deletes all rows of the document in one statement; unlike the other methods it never
	 * releases sqlDB, so that is left to the caller.
	 */
	public static void usun(ISqlDbResource sqlDB, int dDokId) 
			throws UdrException, ESqlDbException {
		String lokSql = null;
		ArrayList lokParams = null;

		lokSql = "DELETE FROM RegulaPozDokSzczeg WHERE DokId = :dDokId ";
		lokParams =  TSqlDbNamedFactory.createEmptyParamList();
		lokParams.add(TSqlDbNamedFactory.createParam("dDokId", dDokId));
		TSqlDbNamedFactory.write(sqlDB, lokSql, lokParams, "", false);
	}

	/**
	 * Deletes only the row that matches all five key values; any failure is rethrown as a plain
	 * Exception that keeps the original as its cause.
	 */
	public static void usun(ISqlDbResource sqlDB, 
			int dokId, 
			int kolejnosc, 
			int regulaId, 
			int typ, 
			int kolejnoscRegulaDok, 
			boolean automzaplon) 
					throws Exception {
		try {
			String lokSql = null;
			ArrayList lokParams = null;

			lokSql = "delete from RegulaPozDokSzczeg where " + 
			"DokId = :dDokId and " + 
			"Kolejnosc = :dKolejnosc and " + 
			"RegulaId = :dRegulaId and " + 
			"Typ = :dTyp and " + 
			"KolejnoscRegulaDok = :dKolejnoscRegulaDok";
			lokParams =  TSqlDbNamedFactory.createEmptyParamList();
			lokParams.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			lokParams.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
			lokParams.add(TSqlDbNamedFactory.createParam("dRegulaId", regulaId));
			lokParams.add(TSqlDbNamedFactory.createParam("dTyp", typ));
			lokParams.add(TSqlDbNamedFactory.createParam("dKolejnoscRegulaDok", kolejnoscRegulaDok));
			TSqlDbNamedFactory.write(sqlDB, lokSql, lokParams, "", false);
		} catch(Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if(automzaplon) {
				sqlDB.release();
			}
		}
	}

	/**
	 * Returns one object per row of the document, in Kolejnosc order; a document with no rows
	 * gives an empty list, not null.
	 */
	public static ArrayList<Pcm72RegulaPozDokSzczeg> wczytajDlaDok(int dDokId,
			ISqlDbResource sqlDB, 
			boolean automzaplon) 
					throws ESqlDbException {
		String lokSql = null;
		ArrayList lokParams = null;
		UdrClosableIterator lokIter = null;
		UdrStruct lokStruct = null;

		ArrayList<Pcm72RegulaPozDokSzczeg> lokResult = new ArrayList<Pcm72RegulaPozDokSzczeg>();
		try {
			lokSql = "Select * from RegulaPozDokSzczeg where " + 
			"DokId = :dDokId order by Kolejnosc";

			lokParams = new  ArrayList<>();
			lokParams.add(TSqlDbNamedFactory.createParam("dDokId", dDokId));

			lokIter = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDB, lokSql, lokParams, null, false);
			while(lokIter.next()) {
				lokStruct = lokIter.getCurrentValue();
				// Each row struct goes through the UdrStruct constructor, which copies the listed
				// columns into a fresh map.
				lokResult.add(new Pcm72RegulaPozDokSzczeg(lokStruct));
			}
			lokIter.close();
		} catch(Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if(automzaplon) {
				sqlDB.release();
			}
		}
		return lokResult;
	}


	/**
	 * Sums the Wartosc4 weights of one rule for each position text, keeping only TekstPoz rows
	 * with Znaczenie 1 that have the same DokId and Kolejnosc as the rule row.
	 */
	public static HashMap<String, INumber>  wczytajWagiDlaReguly(int dDokId, int dRegulaId, ISqlDbResource sqlDB, boolean automzaplon) 
			throws ESqlDbException
	{
		String lokSql = null;
		ArrayList lokParams = null;
		UdrClosableIterator lokIter = null;
		UdrStruct lokStruct = null;

		HashMap<String, INumber> lokResult = new HashMap<>();
		try {
			lokSql = "SELECT RegulaPozDokSzczeg.Wartosc4, TekstPoz.Tekst " + 
					" FROM RegulaPozDokSzczeg " + 
					" JOIN " + 
					" TekstPoz ON (TekstPoz.DokId = RegulaPozDokSzczeg.DokId AND TekstPoz.Kolejnosc = RegulaPozDokSzczeg.Kolejnosc) " + 
					" WHERE RegulaPozDokSzczeg.DokId = :dDokId AND RegulaPozDokSzczeg.RegulaId = :dRegulaId AND TekstPoz.Znaczenie = :dZnaczenie  " + 
					" ORDER BY RegulaPozDokSzczeg.Kolejnosc";

			lokParams = new  ArrayList<>();
			lokParams.add(TSqlDbNamedFactory.createParam("dDokId", dDokId));
			lokParams.add(TSqlDbNamedFactory.createParam("dRegulaId", dRegulaId));
			lokParams.add(TSqlDbNamedFactory.createParam("dZnaczenie", 1));

			lokIter = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDB, lokSql, lokParams, null, false);
			while(lokIter.next()) {
				lokStruct = lokIter.getCurrentValue();
				INumber waga = TNumbersFactory.createNumber(lokStruct.getFieldBigDecimalValue("Wartosc4"));
				String plu = lokStruct.getFieldStringValue("Tekst");
				// sumowanie wag dla powtarzajacego sie tekstu pozycji
				if(lokResult.containsKey(plu))
				{
					// Adds the running total to this row's weight, e.g. rows (A, 2), (B, 1), (A,
					// 3) end as A = 5 and B = 1.
					waga = waga.add(lokResult.get(plu));
				}
				lokResult.put(plu, waga);
			}
			lokIter.close();
		} catch(Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if(automzaplon) {
				sqlDB.release();
			}
		}
		return lokResult;
	}

	/**
	 * Loads the document's rows whose RegulaId is in the list and keys them by Kolejnosc, so when
	 * two rows share a Kolejnosc the one read later replaces the earlier one in the map.
	 */
	public static HashMap<Integer, Pcm72RegulaPozDokSzczeg>  wczytajKolejnoscDlaDokIdIRegulIdList( int dDokId, List<String> regulIdList, ISqlDbResource sqlDB, boolean automzaplon) 
			throws ESqlDbException
	{
		String lokSql = null;
		ArrayList lokParams = null;
		UdrClosableIterator lokIter = null;
		UdrStruct lokStruct = null;

		HashMap<Integer, Pcm72RegulaPozDokSzczeg> lokResult = new HashMap<Integer, Pcm72RegulaPozDokSzczeg>();
		try {
			// The id list is written into the SQL text as an IN clause built by TTolsCollection
			// and is not a bound parameter; only DokId is a named parameter.
			lokSql = "SELECT * FROM RegulaPozDokSzczeg WHERE DokId = :dDokId  AND RegulaPozDokSzczeg.RegulaId  IN " + 
					TTolsCollection.getSqlInFromList(regulIdList, false) + " ORDER BY Kolejnosc";

			lokParams = new  ArrayList<>();
			lokParams.add(TSqlDbNamedFactory.createParam("dDokId", dDokId));

			lokIter = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDB, lokSql, lokParams, null, false);
			while(lokIter.next()) {
				lokStruct = lokIter.getCurrentValue();
				Pcm72RegulaPozDokSzczeg regula = new Pcm72RegulaPozDokSzczeg(lokStruct);
				lokResult.put(regula.getKolejnosc(), regula);
			}
			lokIter.close();
		} catch(Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if(automzaplon) {
				sqlDB.release();
			}
		}
		return lokResult;
	}

	/**
	 * Starts with each column read from an empty struct.
	 */
	public Pcm72RegulaPozDokSzczeg() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72RegulaPozDokSzczeg(UdrStruct data) {
		updateStructure(data);
	}

	public void setDokId(Integer value) {
		setInteger("DokId", value);
	}
	public Integer getDokId() {
		return getInteger("DokId");
	}
	
	public void setKolejnosc(Integer value) {
		setInteger("Kolejnosc", value);
	}

	public Integer getKolejnosc() {
		return getInteger("Kolejnosc");
	}

	public void setKolejnoscRegulaDok(Integer value) {
		setInteger("KolejnoscRegulaDok", value);
	}
	public Integer getKolejnoscRegulaDok() {
		return getInteger("KolejnoscRegulaDok");
	}

	public void setRegulaId(Integer value) {
		setInteger("RegulaId", value);
	}

	public Integer getRegulaId() {
		return getInteger("RegulaId");
	}

	public void setTyp(int value) {
		setInteger("Typ", value);
	}
	public int getTyp() {
		return getInteger("Typ");
	}
	
	public void setWartosc1(INumber value) {
		setDecimal("Wartosc1", value);
	}

	public INumber getWartosc1() {
		return getDecimal("Wartosc1");
	}
	
	public void setWartosc2(INumber value) {
		setDecimal("Wartosc2", value);
	}

	public INumber getWartosc2() {
		return getDecimal("Wartosc2");
	}

	public void setWartosc3(INumber value) {
		setDecimal("Wartosc3", value);
	}

	public INumber getWartosc3() {
		return getDecimal("Wartosc3");
	}

	public void setWartosc4(INumber value) {
		setDecimal("Wartosc4", value);
	}

	public INumber getWartosc4() {
		return getDecimal("Wartosc4");
	}

	public void setTekst(String value) {
		setString("Tekst", value);
	}

	public String getTekst() {
		return getString("Tekst");
	}
	public void setOpcja1(Integer value) {
		setInteger("Opcja1", value);
	}

	public Integer getOpcja1() {
		return getInteger("Opcja1");
	}


	public void setOpcja2(Integer value) {
		setInteger("Opcja2", value);
	}

	public Integer getOpcja2() {
		return getInteger("Opcja2");
	}

	public Integer getReceiptItemId() {
		return receiptItemId;
	}

	public void setReceiptItemId(Integer receiptItemId) {
		this.receiptItemId = receiptItemId;
	}

	/**
	 * Rebuilds the column map from scratch, so no earlier values survive, and then sets the change
	 * flag, so a row that was just loaded already counts as changed.
	 */
	private void updateStructure(UdrStruct data) {
		elements = new HashMap<>();

		putInteger("DokId", data);
		putInteger("Kolejnosc", data);
		putInteger("RegulaId", data);
		putInteger("Typ", data);
		putInteger("KolejnoscRegulaDok", data);

		putDecimal("Wartosc1", data);
		putDecimal("Wartosc2", data);
		putDecimal("Wartosc3", data);
		putDecimal("Wartosc4", data);
		putString("Tekst", data);
		putInteger("Opcja1", data);
		putInteger("Opcja2", data);
		super.setChangeFlag();
	}

	/**
	 * With checkExist false it always inserts. With it true it first looks the row up by the five
	 * key columns, then updates it if it is found and inserts it if not. The change flag is
	 * cleared only after the write succeeds; on an exception the flag stays set and the exception
	 * propagates, and the resource is still released when automzaplon is true.
	 */
	public void store(boolean checkExist, ISqlDbResource sqlDB, boolean automzaplon) throws ESqlDbException {
		try {
			if(checkExist) {
				ArrayList lokParams = prepareParams(false);
				String lokSql = "select DokId from " + tblName + " where " +
						"DokId = :dDokId and " +
						"Kolejnosc = :dKolejnosc and " +
						"RegulaId = :dRegulaId and " +
						"Typ = :dTyp and " +
						"KolejnoscRegulaDok = :dKolejnoscRegulaDok";
				boolean lokExists = (TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDB, lokSql,lokParams, null, false) != null);
				if(lokExists) {
					// The parameter list built for the lookup is reused for the UPDATE.
					TSqlDbNamedFactory.write(sqlDB, prepareUpdateSql(true, tblName, idFlds, getdateFlds), lokParams, "", false);
				} else {
					TSqlDbNamedFactory.write(sqlDB, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), "", false);
				}
			} else {
				TSqlDbNamedFactory.write(sqlDB, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), "", false);
			}
			super.clearChangeFlag();
		} finally {
			if(automzaplon)
				sqlDB.release();
		}
	}

	/**
	 * Copies only the column map into the new object, so receiptItemId is not carried over.
	 */
	@Override
	public Object clone() {
		Pcm72RegulaPozDokSzczeg lokResult = new Pcm72RegulaPozDokSzczeg();
		super.copyTo(lokResult.elements);
		return lokResult;
	}

}
