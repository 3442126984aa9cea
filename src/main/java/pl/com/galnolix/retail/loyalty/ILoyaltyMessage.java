package pl.com.galnolix.retail.loyalty;

/**
 * Komunikat systemu lojalnościowego dla klienta lub kasjera (zwracany z informacją o koncie i punktach).
 */
public interface ILoyaltyMessage {
}
