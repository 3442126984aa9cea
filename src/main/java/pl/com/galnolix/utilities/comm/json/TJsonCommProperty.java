/*
 * Immutable header name and value pair, exposed as public final fields; the constructor checks
 * nothing, so either field may be null.
 */
package pl.com.galnolix.utilities.comm.json;

/**
 * Naglowek HTTP zapytania (nazwa, wartosc).
 */
public class TJsonCommProperty {

    public final String name;
    public final String value;

    public TJsonCommProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
