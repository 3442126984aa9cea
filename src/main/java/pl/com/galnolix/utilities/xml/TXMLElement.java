/*
 * A mutable element tree. Callers add attributes and subelements before TXMLHandler writes the
 * tree, and TXMLHandler builds one the same way when parsing. A lookup by name scans only the
 * direct children, in the order they were added, and returns the first match.
 */
package pl.com.galnolix.utilities.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Element XML budowany w pamieci (do zapisu przez TXMLHandler) lub odczytany z dokumentu.
 */
public class TXMLElement implements IXMLElement {

    private final String name;
    private final String value;
    private final AttributesImpl attributes = new AttributesImpl();
    private final ArrayList<TXMLElement> subelements = new ArrayList<TXMLElement>();

    public TXMLElement(String name, String value) {
        this.name = name;
        // A null value is stored as the empty string, so getValue never returns null.
        this.value = value == null ? "" : value;
    }

    public void addAttribute(String name, String value) {
        // The attribute is added with an empty namespace, and its name serves as both local and
        // qualified name; adding the same name twice keeps both entries.
        attributes.addAttribute("", name, name, "CDATA", value == null ? "" : value);
    }

    public void addSubElement(TXMLElement element) {
        subelements.add(element);
    }

    public void addSubElement(String name, String value) {
        subelements.add(new TXMLElement(name, value));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public Attributes getAttributes() {
        return attributes;
    }

    @Override
    public IXMLElement[] getSubelements() {
        // Returns a new array on each call; the child elements themselves are shared, not copied.
        return subelements.toArray(new IXMLElement[subelements.size()]);
    }

    @Override
    public boolean hasSubelement(String name) {
        return find(name) != null;
    }

    @Override
    public IXMLElement getSubelement(String name) throws NoSuchFieldException {
        TXMLElement result = find(name);
        if (result == null) {
            throw new NoSuchFieldException("Brak elementu <" + name + "> w <" + this.name + ">");
        }
        return result;
    }

    @Override
    public String getSubelementValueNoThrow(String name) {
        TXMLElement result = find(name);
        return result == null ? "" : result.getValue();
    }

    private TXMLElement find(String name) {
        for (TXMLElement e : subelements) {
            if (e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }
}
