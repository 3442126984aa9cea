/*
 * Named parameter that also carries a position, inherited from ISqlDbStatementParam.
 */
package pl.com.galnolix.sqldb;

/**
 * Parametr nazwany (:nazwa w zapytaniu); nazwa podawana bez dwukropka.
 */
public interface ISqlDbStatementNamedParam extends ISqlDbStatementParam {

    String getName();
}
