/*
 * Checked exception thrown by TEncFileFactory, carrying the underlying crypto or decoding error as
 * its cause.
 */
package pl.com.galnolix.encfile;

/**
 * Encryption or decryption failed (wrong key, damaged or not encrypted text).
 */
public class EEncCryptException extends Exception {

    public EEncCryptException(String message, Throwable cause) {
        super(message, cause);
    }
}
