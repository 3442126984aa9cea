/*
 * Immutable result of a loyalty session's receipt subtotal step: whether the receipt was
 * recalculated, whether the subtotal was cancelled, and a comment for the cashier. All three
 * values are set once in the constructor and only read afterwards.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;

/**
 * Wynik przygotowania podsumowania paragonu przez sesję lojalnościową.
 */
public class TLoyaltyReceiptSubtotalInfo implements ISaleTransactionInfo.ISaleSubtotalInfo {

    private final boolean calculationsDone;
    private final boolean cancelled;
    private final String comment;

    /**
     * @param calculationsDone sesja przeliczyła paragon
     * @param cancelled podsumowanie przerwane
     * @param comment komentarz dla kasjera
     */
    public TLoyaltyReceiptSubtotalInfo(boolean calculationsDone, boolean cancelled, String comment) {
        this.calculationsDone = calculationsDone;
        this.cancelled = cancelled;
        this.comment = comment;
    }

    public boolean isCalculationsDone() {
        return calculationsDone;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getComment() {
        return comment;
    }
}
