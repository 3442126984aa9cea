/*
 * Renders a UDR record as indented text, one line per field, for diagnostics. The public methods
 * share the recursive dump method, which descends into nested records and into the elements of
 * TBaseUdrTable tables. The text ends up on standard output or is returned as a string.
 */
package pl.com.galnolix.udr;

/**
 * Tekstowy zrzut rekordu UDR do diagnostyki: pole w wierszu "nazwa (TYP) = wartość", rekordy i tabele
 * zagnieżdżone z wcięciem.
 */
public class UdrDebug {

    private UdrDebug() {
    }

    /** Wypisuje zrzut rekordu na standardowe wyjście; każdy wiersz zaczyna się od prefix. */
    public static void dumpUdrStruct(UdrStruct udr, String prefix) {
        System.out.print(dumpUdrStructToString(udr, prefix));
    }

    public static String dumpUdrStructToString(UdrStruct udr, String prefix) {
        StringBuilder sb = new StringBuilder();
        dump(sb, udr, prefix);
        return sb.toString();
    }

    private static void dump(StringBuilder sb, UdrStruct udr, String prefix) {
        // The cast gives access to typeOf and valueOf, so the raw stored value and its declared
        // type are printed without any conversion.
        AUdrStruct s = (AUdrStruct) udr;
        for (String name : s.getFieldNames()) {
            UdrStruct.FieldType type = s.typeOf(name);
            Object v = s.valueOf(name);
            sb.append(prefix).append(name).append(" (").append(type).append(")");
            if (v instanceof UdrStruct) {
                sb.append('\n');
                dump(sb, (UdrStruct) v, prefix + "  ");
            } else if (v instanceof TBaseUdrTable) {
                TBaseUdrTable t = (TBaseUdrTable) v;
                sb.append(" [").append(t.getCount()).append("]\n");
                for (int i = 0; i < t.getCount(); i++) {
                    Object e = t.getElements().get(i);
                    if (e instanceof UdrStruct) {
                        sb.append(prefix).append("  [").append(i).append("]\n");
                        dump(sb, (UdrStruct) e, prefix + "    ");
                    } else {
                        sb.append(prefix).append("  [").append(i).append("] = ").append(e).append('\n');
                    }
                }
            } else {
                // Simple values, including null, are printed with their toString text.
                sb.append(" = ").append(v).append('\n');
            }
        }
    }
}
