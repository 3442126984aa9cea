/*
 * Checked exception for JSON exchange failures. The message-and-code constructor records the HTTP
 * status, while the wrapping constructor always sets code to 0, so callers can check getCode() to
 * tell the two cases apart.
 */
package pl.com.galnolix.utilities.comm.json;

/**
 * Blad komunikacji JSON; code to kod HTTP odpowiedzi serwera (0 gdy odpowiedzi nie bylo).
 */
public class EJsonCommException extends Exception {

    private final int code;

    public EJsonCommException(String message, int code) {
        super(message);
        this.code = code;
    }

    public EJsonCommException(String message, Throwable cause) {
        super(message, cause);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}
