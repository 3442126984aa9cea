package pl.com.galnolix.retail.currency;

/** Waluta. */
public interface ICurrency {

    /** Kod waluty (np. PLN, EUR). */
    String getCode();
}
