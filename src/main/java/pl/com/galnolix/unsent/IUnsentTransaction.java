package pl.com.galnolix.unsent;

/**
 * Transakcja czekająca na wysłanie do systemu zewnętrznego (ponawiana z licznikiem błędów).
 */
public interface IUnsentTransaction {

    void incTxErrorCounter();

    int getTxErrorCounter();

    /** Identyfikator transakcji (klucz zapisu w bazie niewysłanych). */
    String getTransactionId();
}
