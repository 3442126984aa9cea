/*
 * Prints a card-issue confirmation from its data, failing with EConfirmationException.
 */
package pl.com.galnolix.coupons.pcl.confirmation;

/** Drukarka potwierdzen wydania karty. */
public interface IConfirmationPrinter {

    void printConfirmation(IConfirmationAddNewCardPrintData data) throws EConfirmationException;
}
