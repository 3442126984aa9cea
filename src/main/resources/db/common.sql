-- Loaded into every database before its tables.
-- The given SQL is SQL Server style and calls getdate() (also spelled getDate/GETDATE, which
-- PostgreSQL folds to the same name): the time of the current statement, without time zone.
CREATE OR REPLACE FUNCTION getdate() RETURNS timestamp
    LANGUAGE sql STABLE AS 'SELECT statement_timestamp()::timestamp';
