/*
 * Carries either a service result code or, for processing failures, a cause with no result code.
 * Callers tell the two apart by checking getError for null.
 */
package pl.com.galnolix.pcloyaltyinterface;

/**
 * Błąd wymiany z serwisem PC-Loyalty: kod wyniku serwisu albo błąd przetwarzania pakietu.
 */
public class EPCLoyaltyInterfaceException extends Exception {

    private static final long serialVersionUID = 1L;

    private final EPCLoyaltyWSError error;

    public EPCLoyaltyInterfaceException(EPCLoyaltyWSError error, String message) {
        super(message);
        this.error = error;
    }

    /**
     * Used when the failure is not a service result, so error stays null.
     */
    public EPCLoyaltyInterfaceException(String message, Throwable cause) {
        super(message, cause);
        this.error = null;
    }

    /** Kod wyniku serwisu (<code>null</code> dla błędu przetwarzania). */
    public EPCLoyaltyWSError getError() {
        return error;
    }
}
