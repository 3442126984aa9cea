/*
 * Wraps an ISqlDatabase so callers get resources and control transactions with every failure
 * reported as ESqlDbException. Transaction methods act on a resource the caller got from
 * getResource and still owns, so the caller must release it.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;

/**
 * Baza PCM wymiany danych: zasoby (połączenia), SQL ostatnio dodanego identyfikatora, transakcje
 * i ustawienie obsługi wielu kont klienta przy rozbiciu punktów.
 */
public class TPcm72Db {

	private final ISqlDatabase db;
	private final boolean obslugaWieluKontKlienta;

	public TPcm72Db(ISqlDatabase db, boolean obslugaWieluKontKlienta) {
		this.db = db;
		this.obslugaWieluKontKlienta = obslugaWieluKontKlienta;
	}

	public ISqlDbResource getResource() throws ESqlDbException {
		try {
			// Any exception from the database, checked or not, is rewrapped with its message.
			return db.getSingleResource();
		} catch (Exception e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/** SQL zwracający identyfikator ostatnio wstawionego wiersza (zależny od silnika bazy). */
	public String getLastAddedIdSql() throws ESqlDbException {
		// Borrows its own resource and releases it in finally, even when the lookup throws.
		ISqlDbResource res = getResource();
		try {
			return res.getLastAddedIdSql();
		} finally {
			res.release();
		}
	}

	public boolean isObslugaWieluKontKlienta() {
		return obslugaWieluKontKlienta;
	}

	/**
	 * start, commit and rollback only delegate to the resource given; pairing them on the same
	 * resource is left to the caller.
	 */
	public void startTransaction(ISqlDbResource res) throws ESqlDbException {
		try {
			res.startTransaction();
		} catch (Exception e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	public void commitTransaction(ISqlDbResource res) throws ESqlDbException {
		try {
			res.commitTransaction();
		} catch (Exception e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	public void rollbackTransaction(ISqlDbResource res) throws ESqlDbException {
		try {
			res.rollbackTransaction();
		} catch (Exception e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
}
