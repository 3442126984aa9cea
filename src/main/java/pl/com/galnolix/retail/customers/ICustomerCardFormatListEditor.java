package pl.com.galnolix.retail.customers;

/** Edycja listy formatów kart klientów. */
public interface ICustomerCardFormatListEditor {

    /** Źródło formatów kart. */
    interface ICustomerCardFormatDs {

        /** Formaty kart w kolejności sprawdzania numeru karty. */
        ICustomerCardFormat[] readCardFormats() throws ECustomerException;
    }
}
