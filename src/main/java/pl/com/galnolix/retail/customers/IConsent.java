package pl.com.galnolix.retail.customers;

/** Zgoda (RODO) do wyboru dla klienta. */
public interface IConsent {
}
