/*
 * Shows titled info and error messages from loyalty services to the cashier.
 */
package pl.com.galnolix.retail.loyalty;

/**
 * Komunikaty usług lojalnościowych dla kasjera.
 */
public interface ILoyaltyUserInterface {

    void showInfoMessage(String title, String message);

    void showErrorMessage(String title, String message);
}
