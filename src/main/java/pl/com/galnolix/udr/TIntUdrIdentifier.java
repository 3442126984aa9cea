/*
 * Identifier built from one or more int key parts, or a null array for the empty identifier. The
 * array is cloned on construction and in getIds, so callers cannot change a key afterwards.
 * toString gives the ';'-joined text, which also serves as getHashCode. compareUdr accepts only
 * other TIntUdrIdentifier instances.
 */
package pl.com.galnolix.udr;

import java.util.Arrays;

/**
 * Identyfikator UDR z klucza całkowitego, pojedynczego lub złożonego; bez wartości to identyfikator pusty.
 */
public class TIntUdrIdentifier implements UdrIdentifier {

    private final int[] ids;

    /** @param ids części klucza; null daje identyfikator pusty */
    public TIntUdrIdentifier(int[] ids) {
        this.ids = ids == null ? null : ids.clone();
    }

    /** Części klucza (kopia); null dla identyfikatora pustego. */
    public int[] getIds() {
        return ids == null ? null : ids.clone();
    }

    @Override
    public boolean isNull() {
        return ids == null;
    }

    @Override
    public UdrIdentifier duplicateUdr() {
        // The constructor clones again, so the duplicate shares no array with this one.
        return new TIntUdrIdentifier(ids);
    }

    /** Pusty jest mniejszy od każdego niepustego; dalej porównanie kolejnych części klucza. */
    @Override
    public int compareUdr(UdrIdentifier other) throws UdrException {
        if (!(other instanceof TIntUdrIdentifier)) {
            throw new UdrException("Nie można porównać identyfikatora z " + other);
        }
        int[] o = ((TIntUdrIdentifier) other).ids;
        if (ids == null || o == null) {
            // Gives 0 for two empty identifiers, -1 when only this one is empty, and 1 when only
            // the other is.
            return (ids == null ? 0 : 1) - (o == null ? 0 : 1);
        }
        // Arrays.compare is lexicographic with a shorter prefix first: {12} < {12,3} < {13}.
        return Arrays.compare(ids, o);
    }

    @Override
    public String getHashCode() {
        return toString();
    }

    /** Części klucza rozdzielone średnikiem ("12", "12;3"); pusty identyfikator to "". */
    @Override
    public String toString() {
        if (ids == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            sb.append(i > 0 ? ";" : "").append(ids[i]);
        }
        return sb.toString();
    }
}
