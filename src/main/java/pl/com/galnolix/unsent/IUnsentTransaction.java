/*
 * Describes a transaction waiting to be delivered: it counts failed attempts through
 * incTxErrorCounter and getTxErrorCounter, and supplies its id and XML form so it can be stored
 * until the next attempt.
 */
package pl.com.galnolix.unsent;

import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Transakcja czekająca na wysłanie do systemu zewnętrznego (ponawiana z licznikiem błędów).
 */
public interface IUnsentTransaction {

    void incTxErrorCounter();

    int getTxErrorCounter();

    /** Identyfikator transakcji (klucz zapisu w bazie niewysłanych). */
    String getTransactionId();

    /** Postać XML transakcji do zapisu w bazie niewysłanych. */
    TXMLElement toXml();
}
