/*
 * Builds customers, cards and the customer buffer through static methods only. Card creation reads
 * the configured card formats, treating a null source or a failed read as an empty list, and uses
 * them to derive the customer code and expiry date from a scanned number. createCustomerBuffer
 * connects a database data source to a new buffer and loads every customer into it before
 * returning.
 */
package pl.com.galnolix.retail.customers;

import java.util.concurrent.ExecutorService;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Tworzy klientów, karty klientów i bufor klientów.
 */
public class TCustomersFactory {

    private TCustomersFactory() {
    }

    /** Klient z rekordu tabeli Customer (z tabelami Cards, LicensePlates, CarDrivers, BankAccounts). */
    public static ICustomer createCustomer(UdrStruct r, ICustomerCardFormatListEditor.ICustomerCardFormatDs fmtDs) throws UdrException {
        // fmtDs is accepted but not used; the record alone determines the customer.
        return new TCustomer(r);
    }

    /**
     * Karta z numeru odczytanego przez czytnik: pierwszy format, do którego numer pasuje, daje kod
     * klienta i datę ważności; bez pasującego formatu kodem klienta jest numer karty. Typ karty
     * podaje źródło danych klientów.
     */
    public static ICustomerCard createCustomerCard(String cardCode,
            ICustomerCardFormatListEditor.ICustomerCardFormatDs fmtDs, ICustomerListEditor.ICustomerDataSource custDs) {
        String customerCode = cardCode;
        IDateTime validUntil = null;
        // Formats are tried in order and the first one that does not throw ends the loop. For
        // example, with formats A and B where A rejects the number, B supplies the code and the
        // date.
        for (ICustomerCardFormat f : formats(fmtDs)) {
            try {
                // A format that gives no customer code keeps the whole card number as the code.
                customerCode = f.isCustomerCodeAvailable() ? f.getCustomerCode(cardCode) : cardCode;
                validUntil = f.isValidUntilDateAvailable() ? f.getValidUntilDate(cardCode) : null;
                break;
            } catch (CustomerInvalidParameterException e) {
                // Undoes a code that was set before getValidUntilDate threw. validUntil needs no
                // reset because it is assigned only when the call returns, and break follows right
                // after.
                customerCode = cardCode;
            }
        }
        // Without a customer data source the card type is 0.
        int type = custDs == null ? 0 : custDs.getCardType(cardCode);
        // A freshly read card has no id, no accounts and no start date, and is neither invalidated
        // nor disabled.
        return new TCustomerCard(null, cardCode, customerCode, null, null, type, null, validUntil, null, false);
    }

    /** Karta bez numeru; ważność (gdy format ją określa) z pierwszego formatu. */
    public static ICustomerCard createCustomerCard(ICustomerCardFormatListEditor.ICustomerCardFormatDs fmtDs) {
        IDateTime validUntil = null;
        // Only the first format is consulted, whether or not it yields a date, and it is asked
        // with an empty card number.
        for (ICustomerCardFormat f : formats(fmtDs)) {
            try {
                validUntil = f.isValidUntilDateAvailable() ? f.getValidUntilDate("") : null;
            } catch (CustomerInvalidParameterException e) {
                validUntil = null;
            }
            break;
        }
        return new TCustomerCard(null, "", "", null, null, 0, null, validUntil, null, false);
    }

    public static ICustomerCardInfo createCustomerCardInfo(String cardCode, String customerCode, IDateTime validUntil) {
        return new TCustomerCard(null, cardCode, customerCode, null, null, 0, null, validUntil, null, false);
    }

    /**
     * Bufor klientów bazy POS: wczytuje wszystkich klientów (w wykonawcy, a bez niego od razu),
     * klientów do wyszukiwania czyta z bazy.
     */
    public static ICustomerBuffer createCustomerBuffer(IEventJournal log, ExecutorService executor,
            ICustomerCardFormatListEditor.ICustomerCardFormatDs fmtDs, ISqlDatabase db) throws ECustomerException {
        TCustomerDbDataSource ds = new TCustomerDbDataSource(db, fmtDs);
        ICustomerBuffer buf = new TCustomerBuffer(log, executor, fmtDs, ds);
        // readAll queries the database here, on the calling thread, even when an executor is
        // given, so read errors come out of this method as ECustomerException.
        buf.updateWithResultSet(ds.readAll(), executor == null);
        return buf;
    }

    private static ICustomerCardFormat[] formats(ICustomerCardFormatListEditor.ICustomerCardFormatDs fmtDs) {
        try {
            // Any read error gives the same empty list as a null source, so every card then uses
            // its own number as the customer code.
            return fmtDs == null ? new ICustomerCardFormat[0] : fmtDs.readCardFormats();
        } catch (ECustomerException e) {
            return new ICustomerCardFormat[0];
        }
    }
}
