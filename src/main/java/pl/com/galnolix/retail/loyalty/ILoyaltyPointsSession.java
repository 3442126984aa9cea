/*
 * Points session of one transaction. waitForAnswer bounds the wait for a reply that may arrive
 * asynchronously, getPoints gives the result, and completed marks the transaction as finished.
 */
package pl.com.galnolix.retail.loyalty;

/**
 * Sesja naliczania punktów za transakcję (odpowiedź może przyjść asynchronicznie).
 */
public interface ILoyaltyPointsSession {

    /** Transakcja zakończona - punkty mogą zostać zapisane. */
    void completed();

    ILoyaltyPointsInfo getPoints();

    /** Czeka na odpowiedź systemu lojalnościowego najdłużej timeout_ms. */
    void waitForAnswer(long timeout_ms) throws ELoyaltyException;

    /** Punkty zapisywane lokalnie (w bazie kasy). */
    boolean isSavePointsLocal();
}
