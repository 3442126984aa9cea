/*
 * TSqlDbFactory places each parameter at getIndex() and rejects indexes below 1.
 */
package pl.com.galnolix.sqldb;

/**
 * Parametr pozycyjny (znak ? w zapytaniu), numerowany od 1.
 */
public interface ISqlDbStatementParam extends ISqlDbStatementBaseParam {

    int getIndex();
}
