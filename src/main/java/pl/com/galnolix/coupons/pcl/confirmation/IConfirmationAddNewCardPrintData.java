/*
 * Supplies the card number and the header, content and footer text of a card-issue confirmation.
 */
package pl.com.galnolix.coupons.pcl.confirmation;

/** Dane potwierdzenia wydania karty: numer, naglowek, tresc, stopka. */
public interface IConfirmationAddNewCardPrintData {

    String getCardNumber();

    String getHeader();

    String getContent();

    String getFooter();
}
