/*
 * Holds one statement parameter (name or position, declared type, value) and binds such a
 * parameter to a JDBC PreparedStatement. The static bind method picks the JDBC setter from the
 * declared type, not from the runtime class of the value. A value whose class does not fit that
 * type therefore fails with a ClassCastException.
 */
package pl.com.galnolix.sqldb;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * Parametr zapytania: nazwa (dla zapytań z :nazwa) albo numer (dla zapytań z ?), typ i wartość.
 */
class TSqlDbStatementParam implements ISqlDbStatementNamedParam {

    private final String name;
    private final int index;
    private final ParamType type;
    private final Object value;

    TSqlDbStatementParam(String name, int index, ParamType type, Object value) {
        this.name = name;
        this.index = index;
        this.type = type;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public ParamType getParamType() {
        return type;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /** Wiąże wartość parametru na pozycji pos (od 1); null jako SQL NULL typu parametru. */
    static void bind(PreparedStatement st, int pos, ISqlDbStatementBaseParam p) throws SQLException {
        Object v = p.getValue();
        switch (p.getParamType()) {
            case INTEGER:
                // Any Number is accepted and narrowed with intValue, so a BigDecimal 7.9 is sent
                // as 7.
                if (v == null) st.setNull(pos, Types.INTEGER); else st.setInt(pos, ((Number) v).intValue());
                break;
            case NUMBER:
                // Here the value must already be a BigDecimal; an Integer would fail the cast.
                if (v == null) st.setNull(pos, Types.NUMERIC); else st.setBigDecimal(pos, (BigDecimal) v);
                break;
            case BOOLEAN:
                // Booleans are sent as integer 1 or 0 rather than through setBoolean, and null as
                // an INTEGER null, so the column must accept integers.
                if (v == null) st.setNull(pos, Types.INTEGER); else st.setInt(pos, ((Boolean) v) ? 1 : 0);
                break;
            case DATETIME:
                // The java.util.Date is copied through its millisecond time, so any Date subclass
                // is accepted.
                if (v == null) st.setNull(pos, Types.TIMESTAMP); else st.setTimestamp(pos, new Timestamp(((Date) v).getTime()));
                break;
            case DATE:
                // DATE binds a java.sql.Date built from the same milliseconds, while DATETIME
                // above binds a Timestamp.
                if (v == null) st.setNull(pos, Types.DATE); else st.setDate(pos, new java.sql.Date(((Date) v).getTime()));
                break;
            // Every remaining type is sent as text through toString, so any non-null object is
            // accepted here.
            default:
                if (v == null) st.setNull(pos, Types.VARCHAR); else st.setString(pos, v.toString());
        }
    }
}
