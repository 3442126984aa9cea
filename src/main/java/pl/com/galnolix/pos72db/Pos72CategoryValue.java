/*
 * Loads, deletes and stores CategoryValue rows. wczytajListeWgCategoryId builds one object per row
 * of a category and fills its keys and IsActive from the same row, since the constructor takes
 * only Name and ExternalId. store updates an existing row or inserts a new, active one and reads
 * back the generated key; usunWgId deletes a row by key.
 */
package pl.com.galnolix.pos72db;

import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Wiersz tabeli CategoryValue (klucz CategoryValueId): wartość kategorii.
 */
public class Pos72CategoryValue extends SqlDbTable {

	private String[] idFlds = {"CategoryValueId"};
	private String tableName = "CategoryValue";

	/** Wartości kategorii categoryId według CategoryValueId. */
	public static HashMap<Integer, Pos72CategoryValue> wczytajListeWgCategoryId(ISqlDbResource db, int categoryId,
			boolean autoDbRelease) throws ESqlDbException, UdrException {
		// An unknown categoryId gives an empty map.
		HashMap<Integer, Pos72CategoryValue> result = new HashMap<Integer, Pos72CategoryValue>();
		try {
			// Read with release false so the iterator can run before res is released in finally.
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(db,
					"select * from CategoryValue where CategoryId = :dCategoryId",
					TSqlDbNamedFactory.createOneIntParamList("dCategoryId", categoryId), null, false);
			while (it.next()) {
				Pos72CategoryValue v = new Pos72CategoryValue(it.getCurrentValue());
				v.putInteger("CategoryValueId", it.getCurrentValue());
				v.putInteger("CategoryId", it.getCurrentValue());
				v.putInteger("IsActive", it.getCurrentValue());
				// Keyed by CategoryValueId; a later row with the same key would replace an earlier
				// one.
				result.put(v.getCategoryValueId(), v);
			}
			it.close();
		} finally {
			if (autoDbRelease) db.release();
		}
		return result;
	}

	/**
	 * Removes only the CategoryValue row; rows in ProductCategoryValue that use this key are not
	 * touched here.
	 */
	public static void usunWgId(ISqlDbResource db, int categoryValueId, boolean autoDbRelease) throws ESqlDbException {
		TSqlDbNamedFactory.write(db, "delete from CategoryValue where CategoryValueId = :dCategoryValueId",
				TSqlDbNamedFactory.createOneIntParamList("dCategoryValueId", categoryValueId), "", autoDbRelease);
	}

	/** Wartość z rekordu UDR (pola Name, ExternalId; klucze ustawia wywołujący). */
	public Pos72CategoryValue(UdrStruct st) {
		this.elements = new HashMap<String, Object>();
		// Keys start null and IsActive is not set; store sets IsActive to 1 on insert.
		putInteger("CategoryValueId", null);
		putInteger("CategoryId", null);
		putString("Name", st, true);
		putString("ExternalId", st, true);
	}

	public void setCategoryValueId(Integer id) { setInteger("CategoryValueId", id); }
	public Integer getCategoryValueId() { return getInteger("CategoryValueId"); }
	public void setCategoryId(Integer id) { setInteger("CategoryId", id); }
	public void setExternalId(String externalId) { setString("ExternalId", externalId); }
	public String getName() { return getString("Name"); }

	/** Aktualizuje istniejący wiersz (gdy tryToUpdate) albo wstawia nowy (aktywny); nowy klucz jest odczytywany. */
	public void store(boolean tryToUpdate, ISqlDbResource db, boolean autoDbRelease) throws ESqlDbException {
		try {
			boolean exists = false;
			// Without tryToUpdate or a key the row is always inserted.
			if (tryToUpdate && getCategoryValueId() != null) {
				exists = TSqlDbNamedFactory.readStructOrNullWithRowConv(db,
						"select CategoryValueId from CategoryValue where CategoryValueId = :dCategoryValueId",
						prepareParams(true), null, false) != null;
			}
			if (exists) {
				// No column is treated as a timestamp, unlike Pos72Category.
				TSqlDbNamedFactory.write(db, prepareUpdateSql(true, tableName, idFlds, new String[0]), prepareParams(true), "", false);
			} else {
				// A new value is active unless IsActive was set before store.
				if (getInteger("IsActive") == null) setInteger("IsActive", 1);
				// On MS SQL Server the insert is placed between the identity-insert statements
				// built with true and with false.
				String ai = db.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ? prepareIdentityInsert(tableName, idFlds, true) : "";
				String lastId = isIdentityToRead(tableName, idFlds) ? db.getLastAddedIdSql() : "";
				int id = TSqlDbNamedFactory.write(db, ai + prepareInsertSqlSkipIdentityFields(tableName, new String[0], idFlds) + (ai.isEmpty() ? "" : "; " + prepareIdentityInsert(tableName, idFlds, false)),
						prepareParams(false), lastId, false);
				// The generated key is taken only when an id query was run and it returned
				// something other than -1.
				if (!lastId.isEmpty() && id != -1) setCategoryValueId(id);
			}
			// Marks all values as stored.
			clearChangeFlag();
		} finally {
			if (autoDbRelease) db.release();
		}
	}
}
