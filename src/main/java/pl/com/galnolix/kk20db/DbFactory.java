/*
 * Describes table columns as field definitions that pair a column name, a UDR field name, an SQL
 * parameter type and a UDR field type. From a list of definitions it builds a row converter that
 * turns query rows into UDR rows, and named parameters that send UDR struct values back to SQL.
 * The order of the list fixes each field's position in converted rows. Identifier fields pass
 * through an IUdrIdFactory as ints in both directions, and booleans arriving as numbers are turned
 * into booleans.
 */
package pl.com.galnolix.kk20db;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

/**
 * Definicje pól tabel KK20: nazwa kolumny, nazwa pola w strukturze UDR, typ parametru i typ pola;
 * z nich konwertery wierszy i parametry zapytań.
 */
public class DbFactory {

    /** Pole tabeli. */
    public interface IFieldDefinition {
        /** Nazwa kolumny (i parametru :nazwa). */
        String getName();

        /** Nazwa pola w strukturze UDR. */
        String getUdrName();

        ISqlDbStatementBaseParam.ParamType getParamType();

        UdrStruct.FieldType getFieldType();

        boolean isPrimaryKey();
    }

    /**
     * Immutable; instances come only from the static factory methods below.
     */
    private static class TFieldDefinition implements IFieldDefinition {
        private final String name;
        private final String udrName;
        private final ISqlDbStatementBaseParam.ParamType paramType;
        private final UdrStruct.FieldType fieldType;
        private final boolean primaryKey;

        TFieldDefinition(String name, String udrName, ISqlDbStatementBaseParam.ParamType paramType,
                UdrStruct.FieldType fieldType, boolean primaryKey) {
            this.name = name;
            this.udrName = udrName;
            this.paramType = paramType;
            this.fieldType = fieldType;
            this.primaryKey = primaryKey;
        }

        public String getName() { return name; }
        public String getUdrName() { return udrName; }
        public ISqlDbStatementBaseParam.ParamType getParamType() { return paramType; }
        public UdrStruct.FieldType getFieldType() { return fieldType; }
        public boolean isPrimaryKey() { return primaryKey; }
    }

    /** Pole zwykłe; typ pola UDR wynika z typu parametru. */
    public static IFieldDefinition getFieldDefinition(String name, ISqlDbStatementBaseParam.ParamType paramType) {
        // The UDR type is derived, for example NUMBER becomes BIGDECIMAL.
        return getFieldDefinition(name, paramType, fieldTypeOf(paramType));
    }

    public static IFieldDefinition getFieldDefinition(String name, ISqlDbStatementBaseParam.ParamType paramType,
            UdrStruct.FieldType fieldType) {
        // The UDR name equals the column name, and the field is not a primary key.
        return new TFieldDefinition(name, name, paramType, fieldType, false);
    }

    /** Pole klucza głównego. */
    public static IFieldDefinition getIdFieldDefinition(String name, ISqlDbStatementBaseParam.ParamType paramType,
            UdrStruct.FieldType fieldType) {
        return getIdFieldDefinition(name, name, paramType, fieldType);
    }

    /** Pole klucza głównego o innej nazwie w strukturze UDR niż w tabeli. */
    public static IFieldDefinition getIdFieldDefinition(String name, String udrName,
            ISqlDbStatementBaseParam.ParamType paramType, UdrStruct.FieldType fieldType) {
        return new TFieldDefinition(name, udrName, paramType, fieldType, true);
    }

    private static UdrStruct.FieldType fieldTypeOf(ISqlDbStatementBaseParam.ParamType paramType) {
        // DATE and DATETIME both map to DATE, and every other parameter type falls back to STRING.
        switch (paramType) {
            case INTEGER: return UdrStruct.FieldType.INTEGER;
            case NUMBER: return UdrStruct.FieldType.BIGDECIMAL;
            case BOOLEAN: return UdrStruct.FieldType.BOOLEAN;
            case DATE: case DATETIME: return UdrStruct.FieldType.DATE;
            default: return UdrStruct.FieldType.STRING;
        }
    }

    /**
     * Konwerter: pola definicji w ich kolejności, pod nazwami UDR, z kolumn o nazwach pól
     * (brak kolumny daje null); klucze IDENTIFIER jako identyfikatory z idFactory.
     */
    public static UdrRowConverter createUdrRowConverterByFieldDefinition(final List<IFieldDefinition> fields,
            final IUdrIdFactory idFactory) {
        return new UdrRowConverter() {
            public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
                // The input map is not consulted here: the output lists the definitions' UDR names
                // at positions 0 to n-1, matching the array convertRow builds.
                UdrColumnMap result = UdrFactory.createColumnMap();
                for (int i = 0; i < fields.size(); i++) {
                    result.put(fields.get(i).getUdrName(), i, fields.get(i).getFieldType());
                }
                return result;
            }

            public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
                Object[] result = new Object[fields.size()];
                for (int i = 0; i < fields.size(); i++) {
                    IFieldDefinition f = fields.get(i);
                    // The column is looked up by table name, not UDR name, and a missing column
                    // yields null.
                    UdrColumnMapItem item = columnMap.get(f.getName());
                    Object v = item == null ? null : row[item.getColumnNumber()];
                    // Identifier values must be numeric: for example 42 from the driver becomes
                    // createFromInt(42); a non-Number value throws ClassCastException.
                    if (v != null && f.getFieldType() == UdrStruct.FieldType.IDENTIFIER) {
                        v = idFactory.createFromInt(((Number) v).intValue());
                    } else if (v instanceof Number && f.getFieldType() == UdrStruct.FieldType.BOOLEAN) {
                        v = ((Number) v).intValue() == 1;
                    }
                    result[i] = v;
                }
                return result;
            }
        };
    }

    /** Parametr :nazwa pola z wartością pola UDR struktury (brak pola daje NULL). */
    public static ISqlDbStatementNamedParam getParam(UdrStruct struct, IFieldDefinition field, IUdrIdFactory idFactory)
            throws UdrException {
        // The parameter is named after the column while the value is read under the UDR name; an
        // absent or null field sends NULL.
        String n = field.getName();
        boolean has = struct.hasNotNullField(field.getUdrName());
        // This check comes before the parameter type, so identifier fields are always sent as
        // Integer ids whatever their parameter type.
        if (field.getFieldType() == UdrStruct.FieldType.IDENTIFIER) {
            return TSqlDbNamedFactory.createParam(n, has ? (Integer) idFactory.getIntFromId(struct.getFieldIdentifierValue(field.getUdrName())) : null);
        }
        switch (field.getParamType()) {
            case INTEGER:
                return TSqlDbNamedFactory.createParam(n, has ? struct.getFieldIntegerValue(field.getUdrName()) : null);
            case NUMBER:
                // The casts on null select the typed createParam overload, so a missing value
                // still yields a parameter of the right kind.
                return TSqlDbNamedFactory.createParam(n, has ? struct.getFieldBigDecimalValue(field.getUdrName()) : (BigDecimal) null);
            case BOOLEAN:
                // A missing boolean is sent as a null Integer.
                return has ? TSqlDbNamedFactory.createParam(n, struct.getFieldBooleanValue(field.getUdrName()).booleanValue())
                        : TSqlDbNamedFactory.createParam(n, (Integer) null);
            case DATE: case DATETIME:
                return TSqlDbNamedFactory.createParam(n, has ? struct.getFieldDateValue(field.getUdrName()) : (Date) null);
            default:
                return TSqlDbNamedFactory.createParam(n, has ? struct.getFieldStringValue(field.getUdrName()) : null);
        }
    }
}
