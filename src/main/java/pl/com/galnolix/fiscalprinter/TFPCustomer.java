/*
 * Holds the name, street-building-apartment line, city, ZIP code and NIP that the fiscal printer
 * needs for a customer. The values are copied once at construction from customer print data, a VAT
 * invoice customer or a VAT invoice tax payer, and the getters only return them.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.retail.customers.ICustomerPrintData;

public class TFPCustomer implements IFiscalPrinter.IFPCustomer {

    private String name;
    private String nameAbbrev;
    private String streetBuildingApartment;
    private String city;
    private String zipCode;
    private String nip;

    /**
     * Takes the print-form variants of the customer fields; the abbreviation comes from the caller
     * rather than from the customer record.
     */
    public TFPCustomer(ICustomerPrintData customer, String nameAbbrev) {

        this.name = customer.getDrukNazwa();
        this.streetBuildingApartment = customer.getUlicaDomLokal();
        this.city = customer.getDrukMiasto();
        this.zipCode = customer.getDrukKod();
        this.nip = customer.getDrukNip();
        this.nameAbbrev = nameAbbrev;
    }

    /**
     * Maps an invoice customer field for field, with the abbreviation again supplied by the
     * caller.
     */
    public TFPCustomer(IInvoiceData.IVatInvoiceCustomer customer, String nameAbbrev) {
        this.name = customer.getName();
        this.streetBuildingApartment = customer.getStreet();
        this.city = customer.getCity();
        this.zipCode = customer.getZIPCode();
        this.nip = customer.getNip();

        this.nameAbbrev = nameAbbrev;
    }

    public TFPCustomer(IInvoiceData.IVatInvoiceTaxPayer taxPayer) {
        this.name = taxPayer.getName();
        this.streetBuildingApartment = taxPayer.getStreet();
        this.city = taxPayer.getCity();
        this.zipCode = taxPayer.getZIPCode();
        this.nip = taxPayer.getNip();

        // A tax payer has no abbreviation to take, so it is set to an empty string, not left null.
        this.nameAbbrev = "";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNameAbbrev() {
        return nameAbbrev;
    }

    @Override
    public String getStreetBuildingApartment() {
        return streetBuildingApartment;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public String getZIPCode() {
        return zipCode;
    }

    @Override
    public String getNip() {
        return nip;
    }

}
