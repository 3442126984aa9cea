/*
 * Loyalty exception subtype for failures in fiscally issuing a present, so callers can catch it
 * separately.
 */
package pl.com.galnolix.retail.loyalty;

/**
 * Błąd fiskalnego wydania prezentu.
 */
public class ELoyaltyFiscalPresentException extends ELoyaltyException {

    private static final long serialVersionUID = 1L;

    public ELoyaltyFiscalPresentException(String message) {
        super(message);
    }
}
