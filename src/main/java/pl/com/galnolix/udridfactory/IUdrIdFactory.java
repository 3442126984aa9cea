/*
 * Declares how integer keys, single or composite, are wrapped into UdrIdentifier objects and read
 * back; the two get methods undo what the create methods build, and createNullIdentifier gives an
 * identifier that holds no key.
 */
package pl.com.galnolix.udridfactory;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Tworzy identyfikatory UDR z kluczy całkowitych (pojedynczych i złożonych) i odczytuje je z powrotem.
 */
public interface IUdrIdFactory {

    UdrIdentifier createFromInt(int id);

    UdrIdentifier createFromTwoInt(int id1, int id2);

    UdrIdentifier createFromIntTab(int[] ids);

    UdrIdentifier createNullIdentifier();

    /** Pierwsza (lub jedyna) część klucza. */
    int getIntFromId(UdrIdentifier id) throws UdrException;

    /** Wszystkie części klucza. */
    int[] getIntTabFromId(UdrIdentifier id) throws UdrException;
}
