/*
 * Builds row-limited SQL whose SELECT the caller prepends. With "* from Sesja" and limit 10, MySQL
 * and PostgreSQL get "* from Sesja LIMIT 10". Every other engine, null included, gets "TOP 10 *
 * from Sesja".
 */
package pl.com.galnolix.sqldb;

/**
 * Drobne fragmenty SQL zależne od rodzaju serwera.
 */
public class TSqlDbTools {

    /**
     * Ogranicza liczbę wierszy zapytania podanego bez słowa SELECT (np. "* from Sesja order by SesjaId desc"):
     * MS SQL Server i Sybase dostają "TOP n " na początku, MySQL i PostgreSQL " LIMIT n" na końcu.
     */
    public static String addLimit(String sqlWithoutSelect, int limit, ISqlDatabase.SqlEngineType engineType) {
        if (engineType == ISqlDatabase.SqlEngineType.MYSQL || engineType == ISqlDatabase.SqlEngineType.POSTGRESQL) {
            return sqlWithoutSelect + " LIMIT " + limit;
        }
        return "TOP " + limit + " " + sqlWithoutSelect;
    }
}
