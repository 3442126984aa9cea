package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Dane kasy dla usługi PC-Loyalty: licznik pakietów, numer dokumentu i parametry serwisu.
 */
public interface IPCLoyaltyServiceDataProvider {

    /** Kolejny numer pakietu (requestId). */
    INumber getRequestId();

    /** Kolejny numer pakietu; błąd zapisu licznika jest zgłaszany. */
    INumber getRequestIdWithThrow() throws ELoyaltyException;

    /** Numer dokumentu (paragonu lub faktury) wysyłany w transakcji. */
    String prepareDocNumber(ISaleTransactionInfo transactionInfo);

    /** Parametry serwisu z odpowiedzi ping: unikalność adresu e-mail i numeru telefonu klienta. */
    void setParams(boolean uniqueEmail, boolean uniquePhoneNo);
}
