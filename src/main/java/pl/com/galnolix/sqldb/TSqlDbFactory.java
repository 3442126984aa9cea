/*
 * Creates ISqlDatabase pools and positional parameters, and runs statements on an ISqlDbResource.
 * Every call first turns the parameter list into a dense list ordered by index (positional) and
 * binds it onto a PreparedStatement (prepare). It then either executes an update with optional id
 * retrieval (write) or loads all result rows into UdrStruct records (read, then first for
 * single-record calls). The package-private write, read, first and error take a bound list and a
 * separate SQL text for messages. JDBC, resource and conversion failures are wrapped into
 * ESqlDbException together with that text.
 */
package pl.com.galnolix.sqldb;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.TUdrStructResultSetRow;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Bazy, parametry i zapytania z parametrami pozycyjnymi (znak ? w SQL, numery od 1).
 * <p>
 * Odczyt: bez konwertera kolumny wyniku przechodzą jeden do jednego na pola rekordu (nazwy bez
 * rozróżniania wielkości liter; przy powtórzonej nazwie liczy się pierwsza kolumna). Daty przychodzą
 * jako java.sql.Date z pełnym czasem, liczby całkowite jako Integer, pozostałe liczby jako BigDecimal.
 * Iteratory mają wczytane wszystkie wiersze, więc działają i po zwolnieniu zasobu.
 * Argument release zwalnia zasób po wykonaniu, także po błędzie.
 */
public class TSqlDbFactory {

    /*------------------------------------------------------------------
     * Bazy
     */

    /** Baza nad połączeniem otwartym przez wywołującego; rodzaj serwera z adresu połączenia. */
    public static ISqlDatabase createDb(Connection conn, int maxCursors, String description,
            int transactionIsolation, IEventJournal log) throws SQLException {
        // The URL and the product name are tested together, e.g. a Sybase product name on an
        // unrecognised URL gives SYBASE; maxCursors becomes the resource limit, raised to at least
        // 1.
        DatabaseMetaData md = conn.getMetaData();
        ISqlDatabase.SqlEngineType type = TSqlDatabase.engineFromConnectString(md.getURL() + " " + md.getDatabaseProductName());
        // The pool now owns the connection: closing the database closes it.
        return new TSqlDatabase(conn, null, null, null, maxCursors, description, transactionIsolation, log, type);
    }

    /**
     * Baza z sekcji ustawień: Drivers (klasy sterowników JDBC, po przecinku, może być puste),
     * ConnectString (adres JDBC; z niego rodzaj serwera), UserName, Password. Najwyżej maxConnections
     * połączeń naraz; pierwsze jest otwierane od razu, by błędne ustawienia wyszły od razu.
     */
    public static ISqlDatabase createDb(IConfigParamController cfg, String section, int maxConnections,
            IEventJournal log) throws ESqlDbException {
        try {
            // The default "" splits into one empty name, which is skipped, so no driver class is
            // loaded.
            for (String driver : cfg.readParamAsStringWithDefault(section, "Drivers", "").split(",")) {
                if (!driver.trim().isEmpty()) {
                    Class.forName(driver.trim());
                }
            }
            String url = cfg.readParamAsString(section, "ConnectString");
            // Isolation starts as Connection.TRANSACTION_NONE, which is 0, the value that
            // ISqlDatabase describes as the server default.
            TSqlDatabase db = new TSqlDatabase(null, url, cfg.readParamAsStringWithDefault(section, "UserName", ""),
                    cfg.readParamAsStringWithDefault(section, "Password", ""), maxConnections, "[" + section + "]",
                    Connection.TRANSACTION_NONE, log, TSqlDatabase.engineFromConnectString(url));
            // Taking and releasing one resource tests the settings at once, and the opened
            // connection goes back to the pool for reuse.
            db.getSingleResource().release();
            return db;
        } catch (EAppConfigException | ClassNotFoundException | SqlDbOutOfResourcesException e) {
            throw new ESqlDbException("[" + section + "] Nie można otworzyć bazy: " + e.getMessage(), e);
        }
    }

    /*------------------------------------------------------------------
     * Parametry
     */

    public static ISqlDbStatementParam createParam(int index, int value) {
        // Every creator leaves the name null and takes the type from the argument's Java type.
        return new TSqlDbStatementParam(null, index, ISqlDbStatementBaseParam.ParamType.INTEGER, value);
    }

    public static ISqlDbStatementParam createParam(int index, Integer value) {
        return new TSqlDbStatementParam(null, index, ISqlDbStatementBaseParam.ParamType.INTEGER, value);
    }

    public static ISqlDbStatementParam createParam(int index, String value) {
        return new TSqlDbStatementParam(null, index, ISqlDbStatementBaseParam.ParamType.STRING, value);
    }

    public static ISqlDbStatementParam createParam(int index, Date value) {
        return new TSqlDbStatementParam(null, index, ISqlDbStatementBaseParam.ParamType.DATETIME, value);
    }

    public static ISqlDbStatementParam createParam(int index, IDateTime value) {
        // IDateTime and INumber are unwrapped to the values that SqlDbTable also binds, and null
        // stays null, so it binds SQL NULL.
        return new TSqlDbStatementParam(null, index, ISqlDbStatementBaseParam.ParamType.DATETIME, value == null ? null : value.getTime());
    }

    public static ISqlDbStatementParam createParam(int index, BigDecimal value) {
        return new TSqlDbStatementParam(null, index, ISqlDbStatementBaseParam.ParamType.NUMBER, value);
    }

    public static ISqlDbStatementParam createParam(int index, INumber value) {
        return new TSqlDbStatementParam(null, index, ISqlDbStatementBaseParam.ParamType.NUMBER, value == null ? null : value.asBigDecimal());
    }

    public static <T> ArrayList<T> createEmptyParamList() {
        return new ArrayList<T>();
    }

    /** Identyfikator, z którego nie da się odczytać liczby, daje ESqlDbException. */
    public static ArrayList<ISqlDbStatementParam> createOneIntIdParamList(UdrIdentifier id, IUdrIdFactory idFactory) throws ESqlDbException {
        ArrayList<ISqlDbStatementParam> result = new ArrayList<ISqlDbStatementParam>();
        try {
            // Position 1, so the list fits a statement with a single ? for the id.
            result.add(createParam(1, idFactory.getIntFromId(id)));
        } catch (UdrException e) {
            throw new ESqlDbException("Niepoprawny identyfikator: " + e.getMessage(), e);
        }
        return result;
    }

    public static ArrayList<ISqlDbStatementParam> createOneDateTimeParamList(IDateTime value) {
        ArrayList<ISqlDbStatementParam> result = new ArrayList<ISqlDbStatementParam>();
        result.add(createParam(1, value));
        return result;
    }

    /*------------------------------------------------------------------
     * Konwertery
     */

    public static UdrColumnMapItem createColumnMapItem(int columnNumber, UdrStruct.FieldType type) {
        return new UdrColumnMapItem(columnNumber, type);
    }

    /** Konwerter przepuszczający kolumny bez zmian. */
    public static UdrRowConverter createEmptyUdrRowConverter() {
        // Returns the column map and every row unchanged, so read gives the same records as with
        // no converter.
        return new UdrRowConverter() {
            @Override
            public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
                return columnMap;
            }

            @Override
            public Object[] convertRow(UdrColumnMap columnMap, Object[] row) {
                return row;
            }
        };
    }

    /** Konwerter dający jedno pole całkowite fieldName z kolumny columnName. */
    public static UdrRowConverter createOneIntUdrRowConverter(final String fieldName, final String columnName) {
        return new UdrRowConverter() {
            @Override
            public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
                // The output has one INTEGER field at position 0; the source columns are looked up
                // only per row.
                UdrColumnMap result = new UdrColumnMap();
                result.put(fieldName, 0, UdrStruct.FieldType.INTEGER);
                return result;
            }

            @Override
            public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
                // The lookup uses the source map that read passes in; a missing column fails every
                // row, and read wraps that UdrException into ESqlDbException.
                UdrColumnMapItem item = columnMap.get(columnName);
                if (item == null) {
                    throw new UdrException("Brak kolumny " + columnName + " w wyniku zapytania");
                }
                Object v = row[item.getColumnNumber()];
                // A non-numeric value fails the cast, and a Number is truncated to int, e.g.
                // BigDecimal 12.7 gives 12.
                return new Object[] { v == null ? null : ((Number) v).intValue() };
            }
        };
    }

    /*------------------------------------------------------------------
     * Zapytania
     */

    /**
     * Wykonuje polecenie. Z niepustym lastIdSql zwraca identyfikator wstawionego wiersza, -1 gdy go
     * nie ma: na PostgreSQL wartość jego kolumny autonumerowanej (bez pytania o lastval(), które
     * dałoby wartość z innej tabeli, gdy klucz podano jawnie), na innych serwerach wynik lastIdSql.
     * Z pustym lastIdSql zwraca -1.
     */
    public static int write(ISqlDbResource res, String sql, List<? extends ISqlDbStatementBaseParam> params,
            String lastIdSql, boolean release) throws ESqlDbException {
        // The same SQL text is also the one shown in error messages.
        return write(res, sql, positional(params), lastIdSql, release, sql);
    }

    public static UdrStruct readStructWithRowConv(ISqlDbResource res, String sql, List<? extends ISqlDbStatementBaseParam> params,
            UdrRowConverter conv, String errMsg, boolean release) throws ESqlDbException {
        // Reads at most one record; first returns it, throws with errMsg when there is none, or
        // returns null when errMsg is null.
        return first(read(res, sql, positional(params), conv, null, 1, release, sql), errMsg, res, sql);
    }

    public static UdrStruct readStructOrNullWithRowConv(ISqlDbResource res, String sql, List<? extends ISqlDbStatementBaseParam> params,
            UdrRowConverter conv, boolean release) throws ESqlDbException {
        // With errMsg null, an empty result gives null instead of an error.
        return first(read(res, sql, positional(params), conv, null, 1, release, sql), null, res, sql);
    }

    public static UdrClosableIterator readIteratorWithRowConv(ISqlDbResource res, String sql, List<? extends ISqlDbStatementBaseParam> params,
            UdrRowConverter conv, boolean release) throws ESqlDbException {
        return new TSqlDbIterator(sql, read(res, sql, positional(params), conv, null, 0, release, sql));
    }

    public static UdrStruct readStructWithVertConv(ISqlDbResource res, String sql, List<? extends ISqlDbStatementBaseParam> params,
            UdrVerticalConverter conv, String errMsg, boolean release) throws ESqlDbException {
        // With a vertical converter one record may span several rows; reading stops once the first
        // record is complete.
        return first(read(res, sql, positional(params), null, conv, 1, release, sql), errMsg, res, sql);
    }

    public static UdrClosableIterator readIteratorWithVertConv(ISqlDbResource res, String sql, List<? extends ISqlDbStatementBaseParam> params,
            UdrVerticalConverter conv, boolean release) throws ESqlDbException {
        return new TSqlDbIterator(sql, read(res, sql, positional(params), null, conv, 0, release, sql));
    }

    /*------------------------------------------------------------------
     * Wspólne z TSqlDbNamedFactory: bound.get(i) wiąże się na pozycji i+1.
     */

    private static List<ISqlDbStatementBaseParam> positional(List<? extends ISqlDbStatementBaseParam> params) throws ESqlDbException {
        // Example: indexes 1 and 3 give [p1, null, p3], and prepare then fails on the gap at
        // position 2. A repeated index keeps the later parameter, a null list gives an empty one,
        // and a parameter that is not an ISqlDbStatementParam fails the cast.
        ArrayList<ISqlDbStatementBaseParam> bound = new ArrayList<ISqlDbStatementBaseParam>();
        if (params != null) {
            for (ISqlDbStatementBaseParam p : params) {
                int i = ((ISqlDbStatementParam) p).getIndex();
                if (i < 1) {
                    throw new ESqlDbException("Niepoprawny numer parametru: " + i);
                }
                // Pads with nulls up to index i so that set(i - 1) is in range.
                while (bound.size() < i) {
                    bound.add(null);
                }
                bound.set(i - 1, p);
            }
        }
        return bound;
    }

    private static PreparedStatement prepare(PreparedStatement st, List<ISqlDbStatementBaseParam> bound) throws SQLException {
        for (int i = 0; i < bound.size(); i++) {
            // Every position from 1 to the highest index must be filled; write or read wraps this
            // SQLException.
            if (bound.get(i) == null) {
                throw new SQLException("Brak parametru nr " + (i + 1));
            }
            TSqlDbStatementParam.bind(st, i + 1, bound.get(i));
        }
        return st;
    }

    static ESqlDbException error(ISqlDbResource res, String sql, Exception e) {
        // The message joins the resource description, the cause's message and the SQL, e.g.
        // "[Db]timeout [SQL: select ...]".
        return new ESqlDbException(res.getDbControllerDescription() + e.getMessage() + " [SQL: " + sql + "]", e);
    }

    static int write(ISqlDbResource res, String sql, List<ISqlDbStatementBaseParam> bound, String lastIdSql,
            boolean release, String origSql) throws ESqlDbException {
        // A null or blank lastIdSql means no id is wanted, and the result is -1.
        boolean wantId = lastIdSql != null && !lastIdSql.trim().isEmpty();
        // Generated keys are used only on PostgreSQL through this package's TSqlDbResource; any
        // other resource, even on PostgreSQL, falls back to running lastIdSql.
        boolean keys = wantId && res.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL && res instanceof TSqlDbResource;
        try (PreparedStatement st = keys ? ((TSqlDbResource) res).prepareStatementWithKeys(sql) : res.prepareStatement(sql)) {
            prepare(st, bound).execute();
            if (keys) {
                try (ResultSet rs = st.getGeneratedKeys()) {
                    ResultSetMetaData md = rs.getMetaData();
                    // The first auto-increment column with a value in the first key row wins; if
                    // none is found, lastIdSql is not tried and -1 is returned.
                    if (rs.next()) {
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            if (md.isAutoIncrement(i) && rs.getObject(i) != null) {
                                return ((Number) rs.getObject(i)).intValue();
                            }
                        }
                    }
                }
            } else if (wantId) {
                // Runs on the same resource right after the statement and before any release; the
                // first column of the first row is read as a Number.
                try (PreparedStatement q = res.prepareStatement(lastIdSql); ResultSet rs = q.executeQuery()) {
                    if (rs.next() && rs.getObject(1) != null) {
                        return ((Number) rs.getObject(1)).intValue();
                    }
                }
            }
            return -1;
        } catch (SQLException | SqlDbOutOfResourcesException e) {
            // JDBC and resource errors alike get the original SQL in the message.
            throw error(res, origSql, e);
        } finally {
            // Runs after success and after failure alike, so a caller that passes release must not
            // use the resource afterwards.
            if (release) {
                res.release();
            }
        }
    }

    static UdrStruct first(ArrayList<UdrStruct> rows, String errMsg, ISqlDbResource res, String sql) throws ESqlDbException {
        // Only the first record is used; any others are ignored.
        if (!rows.isEmpty()) {
            return rows.get(0);
        }
        if (errMsg != null) {
            throw new ESqlDbException(res.getDbControllerDescription() + errMsg + " Brak danych [SQL: " + sql + "]");
        }
        return null;
    }

    /**
     * Czyta wiersze i składa rekordy: konwerterem wierszy, pionowym albo (oba null) jeden do
     * jednego; max &gt; 0 kończy po tylu rekordach.
     */
    static ArrayList<UdrStruct> read(ISqlDbResource res, String sql, List<ISqlDbStatementBaseParam> bound,
            UdrRowConverter conv, UdrVerticalConverter vconv, int max, boolean release, String origSql) throws ESqlDbException {
        ArrayList<UdrStruct> result = new ArrayList<UdrStruct>();
        // Closing the statement at the end also closes its ResultSet, which is not closed
        // separately.
        try (PreparedStatement st = res.prepareStatement(sql)) {
            ResultSet rs = prepare(st, bound).executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            UdrColumnMap srcMap = new UdrColumnMap();
            for (int i = 0; i < n; i++) {
                // JDBC columns count from 1 and the map from 0, so column i + 1 is stored as
                // position i.
                if (!srcMap.containsKey(md.getColumnLabel(i + 1))) {
                    srcMap.put(md.getColumnLabel(i + 1), i, fieldType(md.getColumnType(i + 1)));
                }
            }
            // The output map is computed once; the converters always receive the source map and
            // the raw rows.
            UdrColumnMap outMap = conv != null ? conv.convertColumnMap(srcMap) : vconv != null ? vconv.convertColumnMap(srcMap) : srcMap;
            ArrayList<Object[]> group = new ArrayList<Object[]>();
            // max counts records, not rows, and is tested before each fetch, so with max 1 and a
            // vertical converter rows are read until the next group starts.
            while ((max <= 0 || result.size() < max) && rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) {
                    row[i] = value(rs.getObject(i + 1));
                }
                if (vconv != null) {
                    // isNewRow compares the last row of the current group with this one; when it
                    // returns true, the finished group becomes one record and this row opens the
                    // next group.
                    if (!group.isEmpty() && vconv.isNewRow(srcMap, group.get(group.size() - 1), row)) {
                        result.add(new TUdrStructResultSetRow(vconv.convertRowList(srcMap, group), outMap));
                        group = new ArrayList<Object[]>();
                    }
                    group.add(row);
                } else {
                    Object[] out = conv != null ? conv.convertRow(srcMap, row) : row;
                    // A row converter may return null to drop a row.
                    if (out != null) {
                        result.add(new TUdrStructResultSetRow(out, outMap));
                    }
                }
            }
            // The last group is flushed after the loop unless the limit is already reached, e.g.
            // with max 1 and one finished record the pending group is dropped.
            if (!group.isEmpty() && (max <= 0 || result.size() < max)) {
                result.add(new TUdrStructResultSetRow(vconv.convertRowList(srcMap, group), outMap));
            }
            return result;
        } catch (SQLException | SqlDbOutOfResourcesException | UdrException e) {
            throw error(res, origSql, e);
        } finally {
            if (release) {
                res.release();
            }
        }
    }

    private static UdrStruct.FieldType fieldType(int sqlType) {
        // TIME and TIMESTAMP also map to DATE; types outside these lists, such as binary ones, map
        // to OBJECT.
        switch (sqlType) {
            case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: case Types.BIGINT:
                return UdrStruct.FieldType.INTEGER;
            case Types.NUMERIC: case Types.DECIMAL: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
                return UdrStruct.FieldType.BIGDECIMAL;
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.CLOB:
                return UdrStruct.FieldType.STRING;
            case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                return UdrStruct.FieldType.DATE;
            case Types.BIT: case Types.BOOLEAN:
                return UdrStruct.FieldType.BOOLEAN;
            default:
                return UdrStruct.FieldType.OBJECT;
        }
    }

    /** Daty jako java.sql.Date (z czasem), liczby całkowite mieszczące się w int jako Integer, ułamkowe jako BigDecimal. */
    private static Object value(Object v) {
        if (v instanceof Date) {
            // java.sql.Timestamp and java.sql.Time are Date subclasses as well, so every date-like
            // value becomes a java.sql.Date with the same millisecond value, time of day included.
            return new java.sql.Date(((Date) v).getTime());
        } else if (v instanceof Long && (Long) v == ((Long) v).intValue() || v instanceof Short || v instanceof Byte) {
            return ((Number) v).intValue();
        } else if (v instanceof Double || v instanceof Float) {
            // BigDecimal.valueOf uses the double's string form, so 0.1 becomes exactly 0.1; a
            // Float is widened to double first.
            return BigDecimal.valueOf(((Number) v).doubleValue());
        }
        // Integer, BigDecimal, String, Boolean and any other type pass through unchanged.
        return v;
    }
}
