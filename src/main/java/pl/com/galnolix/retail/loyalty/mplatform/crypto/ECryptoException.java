/*
 * Checked exception raised by the encryption helpers; its only constructor takes a message
 * together with the underlying cause.
 */
package pl.com.galnolix.retail.loyalty.mplatform.crypto;

/**
 * Blad szyfrowania/deszyfrowania pakietow M/platform.
 */
public class ECryptoException extends Exception {

    public ECryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
