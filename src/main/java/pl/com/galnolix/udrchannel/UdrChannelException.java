/*
 * UdrException subtype for packet format and value errors, so callers can catch channel problems
 * apart from other UDR errors.
 */
package pl.com.galnolix.udrchannel;

import pl.com.galnolix.udr.UdrException;

/**
 * Błąd kanału UDR: pakiet XML niezgodny z formatem lub wartość, której nie da się zapisać w pakiecie.
 */
public class UdrChannelException extends UdrException {

    private static final long serialVersionUID = 1L;

    public UdrChannelException(String message) {
        super(message);
    }

    public UdrChannelException(String message, Throwable cause) {
        super(message, cause);
    }
}
