/*
 * An immutable name and value pair; TXMLCommClient.sendAndReceive sets each one as a request
 * header before sending.
 */
package pl.com.galnolix.utilities.xmlcomm;

/**
 * Naglowek HTTP zapytania (nazwa, wartosc).
 */
public class TXMLCommProperty {

    public final String name;
    public final String value;

    public TXMLCommProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
