/*
 * Ordered list of UDR values sharing one declared element type, filled by addElement and read by
 * position. Only STRUCT tables check the element class; other types store any object, and null is
 * allowed for every type. getElements hands package code the list itself, so additions through it
 * skip the STRUCT check.
 */
package pl.com.galnolix.udr;

import java.util.ArrayList;

/**
 * Tabela UDR z elementami jednego typu (zwykle rekordami).
 */
public class TBaseUdrTable implements UdrTable {

    private final UdrStruct.FieldType elementType;
    private final ArrayList<Object> elements = new ArrayList<>();

    public TBaseUdrTable(UdrStruct.FieldType elementType) {
        this.elementType = elementType;
    }

    /** Typ elementów tabeli. */
    public UdrStruct.FieldType getElementType() {
        return elementType;
    }

    /** Dodaje element; dla tabeli rekordów element musi być UdrStruct. */
    public void addElement(Object element) throws UdrException {
        if (elementType == UdrStruct.FieldType.STRUCT && element != null && !(element instanceof UdrStruct)) {
            throw new UdrException("Element tabeli rekordów nie jest rekordem: " + element);
        }
        elements.add(element);
    }

    /** Elementy tabeli (do odczytu w pakiecie bez wyjątków kontrolowanych). */
    java.util.List<Object> getElements() {
        return elements;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getValue(int index) throws UdrException {
        // The explicit range check turns a bad index into UdrException instead of
        // IndexOutOfBoundsException.
        if (index < 0 || index >= elements.size()) {
            throw new UdrException("Indeks " + index + " poza tabelą UDR o " + elements.size() + " elementach");
        }
        return elements.get(index);
    }
}
