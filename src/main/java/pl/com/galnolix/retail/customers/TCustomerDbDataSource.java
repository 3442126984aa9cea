/*
 * Reads customers from the POS database with three queries per request: customers, their cards and
 * their licence plates. It merges them into one record per customer with nested Cards and
 * LicensePlates tables, which TCustomersFactory.createCustomer turns into ICustomer objects. The
 * same where condition and parameter list are reused in all three queries. readAll hands every
 * row, deleted ones included, to the buffer as an iterator, while the lookups return built
 * customers. SQL and UDR errors are rewrapped as ECustomerException carrying the original message.
 */
package pl.com.galnolix.retail.customers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/**
 * Klienci z bazy POS (tabele Customer, CustomerCard, CustomerLicensePlate): rekord klienta z
 * tabelami Cards i LicensePlates, jak je czyta TCustomersFactory.createCustomer.
 */
class TCustomerDbDataSource implements ICustomerListEditor.ICustomerBaseDataSource {

    /**
     * Each plate row also carries the CardCode of its linked card; because of the left join, a
     * plate with no card gets a null CardCode instead of being dropped.
     */
    private static final String PLATES = "select p.*, c.CardCode from CustomerLicensePlate p "
            + "left join CustomerCard c on c.CustomerCardId = p.CustomerCardId";

    private final ISqlDatabase db;
    private final ICustomerCardFormatListEditor.ICustomerCardFormatDs fmtDs;

    TCustomerDbDataSource(ISqlDatabase db, ICustomerCardFormatListEditor.ICustomerCardFormatDs fmtDs) {
        this.db = db;
        this.fmtDs = fmtDs;
    }

    private ArrayList<UdrStruct> read(String sql, List<ISqlDbStatementNamedParam> params)
            throws ESqlDbException, SqlDbOutOfResourcesException, UdrException {
        ArrayList<UdrStruct> res = new ArrayList<UdrStruct>();
        UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(db.getSingleResource(), sql, params, null, true);
        // Collects all rows into memory; finally closes the iterator even when next or
        // getCurrentValue throws.
        try {
            while (it.next()) {
                res.add(it.getCurrentValue());
            }
        } finally {
            it.close();
        }
        return res;
    }

    /** Klienci (where: warunek na Customer, karty i numery przez CustomerId) z kartami i numerami. */
    private ArrayList<UdrStruct> readFull(String where, List<ISqlDbStatementNamedParam> params) throws ECustomerException {
        try {
            // A null where runs all three queries unfiltered. Otherwise the same condition and the
            // same params are used in every query, so a named parameter such as :id must mean the
            // same thing in each one.
            String w = where == null ? "" : " where " + where;
            // Cards are filtered through a subquery on Customer because the condition is written
            // against Customer columns such as IsDeleted or Nip.
            String sub = where == null ? "" : " where CustomerId in (select CustomerId from Customer" + w + ")";
            ArrayList<UdrStruct> cust = read("select * from Customer" + w + " order by CustomerId", params);
            HashMap<Integer, TBaseUdrTable> cards = group(read("select * from CustomerCard" + sub + " order by CustomerCardId", params));
            // The subquery filters on p.CustomerId because the joined CustomerCard also has a
            // CustomerId column, which would make a bare name ambiguous.
            HashMap<Integer, TBaseUdrTable> plates = group(read(PLATES + (where == null ? "" : " where p.CustomerId in (select CustomerId from Customer" + w + ")")
                    + " order by p.LicensePlateId", params));
            ArrayList<UdrStruct> res = new ArrayList<UdrStruct>();
            for (UdrStruct c : cust) {
                TBasicUdrStruct s = UdrFactory.asBasicUdrStruct(c);
                // The integer key links the customer to its grouped cards and plates, and is
                // stored back under CustomerId as a UDR identifier.
                Integer id = c.getFieldIntegerValue("CustomerId");
                s.addIdentifierValue("CustomerId", TUdrIdFactory.createIdFactory().createFromInt(id));
                // A customer without cards or plates gets a fresh empty table, so both tables are
                // present in every record.
                s.addTableValue("Cards", cards.getOrDefault(id, new TBaseUdrTable(UdrStruct.FieldType.STRUCT)));
                s.addTableValue("LicensePlates", plates.getOrDefault(id, new TBaseUdrTable(UdrStruct.FieldType.STRUCT)));
                res.add(s);
            }
            return res;
        } catch (ESqlDbException | SqlDbOutOfResourcesException | UdrException e) {
            throw new ECustomerException("Błąd odczytu klientów: " + e.getMessage());
        }
    }

    /**
     * Buckets rows by CustomerId and keeps the query order within each bucket. For example, card
     * rows for customers 5, 7, 5 give {5: [first, third], 7: [second]}.
     */
    private static HashMap<Integer, TBaseUdrTable> group(ArrayList<UdrStruct> rows) throws UdrException {
        HashMap<Integer, TBaseUdrTable> res = new HashMap<Integer, TBaseUdrTable>();
        for (UdrStruct r : rows) {
            res.computeIfAbsent(r.getFieldIntegerValue("CustomerId"), k -> new TBaseUdrTable(UdrStruct.FieldType.STRUCT)).addElement(r);
        }
        return res;
    }

    private ICustomer[] customers(ArrayList<UdrStruct> rows) throws ECustomerException {
        ICustomer[] res = new ICustomer[rows.size()];
        try {
            for (int i = 0; i < res.length; i++) {
                // Every row is converted with the same fmtDs; one failing row aborts the whole
                // call with an ECustomerException.
                res[i] = TCustomersFactory.createCustomer(rows.get(i), fmtDs);
            }
        } catch (UdrException e) {
            throw new ECustomerException(e.getMessage());
        }
        return res;
    }

    /** Wszyscy klienci (także usunięci) do wczytania do bufora. */
    UdrClosableIterator readAll() throws ECustomerException {
        // The whole table is read into memory first and only then wrapped as an iterator.
        return UdrFactory.udrStructArrayList2ClosableIterator(readFull(null, null));
    }

    @Override
    public ICustomer readCustomerById(UdrIdentifier dbId) throws ECustomerException {
        try {
            ICustomer[] res = customers(readFull("CustomerId = :id", TSqlDbNamedFactory.createOneIntIdParamList("id", dbId,
                    TUdrIdFactory.createIdFactory())));
            // A missing customer is reported by exception rather than by null; when several rows
            // match, only the first is returned.
            if (res.length == 0) {
                throw new ECustomerException("Brak klienta o identyfikatorze " + dbId.getHashCode());
            }
            return res[0];
        } catch (ESqlDbException e) {
            throw new ECustomerException(e.getMessage());
        }
    }

    /** Klienci z numerem rejestracyjnym (bez spacji na brzegach, bez względu na wielkość liter). */
    @Override
    public ICustomer[] readCustomerByCarLicensePlate(String licensePlate) throws ECustomerException {
        // Deleted customers are excluded. Both sides are trimmed and upper-cased, so ' ab 123 '
        // matches 'AB 123', but inner spaces still have to match.
        ICustomer[] res = customers(readFull("IsDeleted = 0 and CustomerId in (select CustomerId from CustomerLicensePlate "
                + "where upper(trim(LicensePlate)) = upper(trim(:plate)))", TSqlDbNamedFactory.createOneStringParamList("plate", licensePlate)));
        if (res.length == 0) {
            // Unlike readCustomerByNip, which returns an empty array, no match here throws with
            // the LICENSE_PLATE_NOT_FOUND type so that callers can tell it apart.
            throw new ECustomerException("Brak klienta z numerem rejestracyjnym " + licensePlate,
                    ECustomerException.CustomerExceptionType.LICENSE_PLATE_NOT_FOUND);
        }
        return res;
    }

    /** Klienci o numerze NIP (z kreskami lub bez). */
    @Override
    public ICustomer[] readCustomerByNip(String nip) throws ECustomerException {
        // Dashes are removed on both sides, so 123-456-78-90 matches 1234567890; spaces and other
        // separators are not removed.
        return customers(readFull("IsDeleted = 0 and replace(Nip, '-', '') = replace(:nip, '-', '')",
                TSqlDbNamedFactory.createOneStringParamList("nip", nip)));
    }
}
