/*
 * Holds one Category row as named values in the SqlDbTable elements map and writes it back with
 * store, which updates an existing row or inserts a new one and then reads the generated
 * CategoryId. Creation and LastUpdate are passed as timestamp columns for the insert, and only
 * LastUpdate for the update.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Wiersz tabeli Category (klucz CategoryId). Creation i LastUpdate nadaje baza.
 */
public class Pos72Category extends SqlDbTable {

	private String[] tsFlds = {"LastUpdate", "Creation"};
	private String[] tsFldsUpdate = {"LastUpdate"};
	private String[] idFlds = {"CategoryId"};
	private String tableName = "Category";

	/** Kategoria z rekordu UDR (pola Name, ExternalId; identyfikator i aktywność ustawia wywołujący). */
	public Pos72Category(UdrStruct st) {
		// Only CategoryId, Name, IsActive and ExternalId are kept; the key and IsActive start null
		// for the caller to set.
		this.elements = new HashMap<String, Object>();
		putInteger("CategoryId", null);
		putString("Name", st, true);
		putInteger("IsActive", null);
		putString("ExternalId", st, true);
	}

	public void setCategoryId(Integer id) { setInteger("CategoryId", id); }
	public Integer getCategoryId() { return getInteger("CategoryId"); }
	public void setIsActive(Integer isActive) { setInteger("IsActive", isActive); }
	public Integer getIsActive() { return getInteger("IsActive"); }
	public String getName() { return getString("Name"); }

	/** Aktualizuje istniejący wiersz (gdy tryToUpdate) albo wstawia nowy; nowy klucz jest odczytywany. */
	public void store(boolean tryToUpdate, ISqlDbResource db, boolean autoDbRelease) throws ESqlDbException {
		try {
			boolean exists = false;
			// Without tryToUpdate or a CategoryId the row is always inserted.
			if (tryToUpdate && getCategoryId() != null) {
				exists = TSqlDbNamedFactory.readStructOrNullWithRowConv(db,
						"select CategoryId from Category where CategoryId = :dCategoryId", prepareParams(true), null, false) != null;
			}
			if (exists) {
				// Keeps Creation out of the update.
				clearChangeFlag("Creation");
				TSqlDbNamedFactory.write(db, prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate), prepareParams(true), "", false);
			} else {
				// On MS SQL Server the insert is placed between the statements
				// prepareIdentityInsert builds with true before it and with false after it.
				String ai = db.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ? prepareIdentityInsert(tableName, idFlds, true) : "";
				String lastId = isIdentityToRead(tableName, idFlds) ? db.getLastAddedIdSql() : "";
				int id = TSqlDbNamedFactory.write(db, ai + prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds) + (ai.isEmpty() ? "" : "; " + prepareIdentityInsert(tableName, idFlds, false)),
						prepareParams(false), lastId, false);
				// An id of -1, or no id query, leaves CategoryId as it was.
				if (!lastId.isEmpty() && id != -1) setCategoryId(id);
			}
			// Marks all values as stored after either branch.
			clearChangeFlag();
		} finally {
			if (autoDbRelease) db.release();
		}
	}
}
