/*
 * Supplies, as plain strings, the customer text lines that a printed document needs.
 */
package pl.com.galnolix.retail.customers;

/** Dane klienta do wydruku dokumentu. */
public interface ICustomerPrintData {

    String getDrukNazwa();

    String getUlicaDomLokal();

    String getDrukMiasto();

    String getDrukKod();

    String getDrukNip();
}
