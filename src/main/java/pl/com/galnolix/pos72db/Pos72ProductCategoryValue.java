/*
 * Deletes the product assignments of one category value in one statement.
 */
package pl.com.galnolix.pos72db;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Tabela ProductCategoryValue: przypisania wartości kategorii do produktów.
 */
public class Pos72ProductCategoryValue {

	/** Usuwa przypisania wartości kategorii categoryValueId do produktów. */
	public static void usunWgCategoryValueId(ISqlDbResource db, int categoryValueId, boolean autoDbRelease) throws ESqlDbException {
		// Removes every assignment of this category value, to any product, and passes
		// autoDbRelease to the write.
		TSqlDbNamedFactory.write(db, "delete from ProductCategoryValue where CategoryValueId = :dCategoryValueId",
				TSqlDbNamedFactory.createOneIntParamList("dCategoryValueId", categoryValueId), "", autoDbRelease);
	}
}
