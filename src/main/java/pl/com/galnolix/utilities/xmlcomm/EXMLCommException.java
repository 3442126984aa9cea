/*
 * Checked error from TXMLCommClient for transport failures, non-200 replies and bad XML,
 * optionally with a cause.
 */
package pl.com.galnolix.utilities.xmlcomm;

/**
 * Blad komunikacji XML po HTTP.
 */
public class EXMLCommException extends Exception {

    public EXMLCommException(String message) {
        super(message);
    }

    public EXMLCommException(String message, Throwable cause) {
        super(message, cause);
    }
}
