/*
 * Common base of positional and named parameters; TSqlDbFactory passes each one, with its type and
 * value, to TSqlDbStatementParam.bind.
 */
package pl.com.galnolix.sqldb;

/**
 * Parametr zapytania SQL: typ i wartość (null wiąże SQL NULL danego typu).
 */
public interface ISqlDbStatementBaseParam {

    /** Typ parametru; BOOLEAN wiąże się jako liczba 1/0 (flagi w bazie są typu INT). */
    enum ParamType {
        INTEGER, NUMBER, BOOLEAN, STRING, DATETIME, DATE
    }

    ParamType getParamType();

    Object getValue();
}
