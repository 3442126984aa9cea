/*
 * Implements IUdrIdFactory by storing every key, single or composite, as an int array inside
 * TIntUdrIdentifier, so the create methods differ only in how they build that array. Instances
 * come only from createIdFactory, because the constructor is private. Reading back always goes
 * through getIntTabFromId, which getIntFromId also uses.
 */
package pl.com.galnolix.udridfactory;

import pl.com.galnolix.udr.TIntUdrIdentifier;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Fabryka identyfikatorów UDR z kluczy całkowitych: pojedynczych (createFromInt) i złożonych
 * (createFromTwoInt, createFromIntTab).
 */
public class TUdrIdFactory implements IUdrIdFactory {

    private TUdrIdFactory() {
    }

    public static TUdrIdFactory createIdFactory() {
        return new TUdrIdFactory();
    }

    @Override
    public UdrIdentifier createFromInt(int id) {
        return new TIntUdrIdentifier(new int[] { id });
    }

    @Override
    public UdrIdentifier createFromTwoInt(int id1, int id2) {
        return new TIntUdrIdentifier(new int[] { id1, id2 });
    }

    @Override
    public UdrIdentifier createFromIntTab(int[] ids) {
        // No copy is made here; the caller's array goes straight into the identifier.
        return new TIntUdrIdentifier(ids);
    }

    @Override
    public UdrIdentifier createNullIdentifier() {
        return new TIntUdrIdentifier(null);
    }

    @Override
    public int getIntFromId(UdrIdentifier id) throws UdrException {
        // Takes element 0, so a key from createFromInt and the first part of a composite key read
        // the same way; an empty array from createFromIntTab makes this throw
        // ArrayIndexOutOfBoundsException.
        return getIntTabFromId(id)[0];
    }

    /** Części klucza; identyfikator pusty lub obcy daje UdrException. */
    @Override
    public int[] getIntTabFromId(UdrIdentifier id) throws UdrException {
        if (!(id instanceof TIntUdrIdentifier) || id.isNull()) {
            throw new UdrException("Identyfikator nie ma wartości całkowitej: " + id);
        }
        return ((TIntUdrIdentifier) id).getIds();
    }
}
