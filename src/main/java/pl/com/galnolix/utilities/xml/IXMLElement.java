/*
 * Query interface for one node of an XML element tree, as returned by TXMLHandler.readXMLDocument
 * and implemented by TXMLElement; a lookup by name returns the first direct subelement that
 * matches.
 */
package pl.com.galnolix.utilities.xml;

import org.xml.sax.Attributes;

/**
 * Element dokumentu XML: nazwa, tekst, atrybuty i podelementy (w kolejnosci z dokumentu).
 */
public interface IXMLElement {

    String getName();

    /** Tekst elementu ("" gdy brak). */
    String getValue();

    Attributes getAttributes();

    IXMLElement[] getSubelements();

    boolean hasSubelement(String name);

    /** Pierwszy podelement o podanej nazwie. */
    IXMLElement getSubelement(String name) throws NoSuchFieldException;

    /** Tekst pierwszego podelementu o podanej nazwie albo "" gdy go nie ma. */
    String getSubelementValueNoThrow(String name);
}
