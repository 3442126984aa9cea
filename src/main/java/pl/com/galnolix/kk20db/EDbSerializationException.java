/*
 * Checked exception for a serializable-transaction conflict in KK20; it carries only a message.
 */
package pl.com.galnolix.kk20db;

/**
 * Konflikt transakcji szeregowalnych w bazie KK20.
 */
public class EDbSerializationException extends Exception {

    public EDbSerializationException(String message) {
        super(message);
    }
}
