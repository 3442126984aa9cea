/*
 * PIN terminal contract: whether it reads cards, and the PAN of a verified card.
 */
package pl.com.galnolix.pinpad;

/**
 * Terminal PIN (czytnik kart) używany przez usługi lojalnościowe.
 */
public interface IPinpad {

    /** Dane karty odczytanej i zweryfikowanej na terminalu. */
    interface IPinpadVerifyInfo {
        String getCardPAN();
    }

    /** Terminal odczytuje karty lojalnościowe. */
    boolean isCardReadingSupported();
}
