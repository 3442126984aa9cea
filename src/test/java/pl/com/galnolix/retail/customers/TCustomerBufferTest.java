/*
 * Integration test against a PostgreSQL POS database. open connects through conf/database.conf and
 * writes a fixed set of customers, cards and licence plates with ids from 9000. The tests look
 * them up through an ICustomerBuffer and a TCustomerDbDataSource, and close releases the database.
 * The card rows cover each validity case relative to now(), and the repeated plates and NIPs check
 * that lookups normalise the input and skip deleted customers. When the database cannot be opened,
 * every test is skipped, not failed.
 */
package pl.com.galnolix.retail.customers;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;

/** G5: customers of the POS database found by card (validity dates), licence plate and NIP. */
class TCustomerBufferTest {

    /**
     * One console journal shared by every buffer the tests create.
     */
    private static final IEventJournal LOG = EventJournalFactory.createEventJournalConsole();
    private static ISqlDatabase pos;

    @BeforeAll
    static void open() throws Exception {
        try {
            // Connection settings are read from the DatabasePos entry of conf/database.conf.
            pos = TSqlDbFactory.createDb(AppConfigFactory.createConfigParamController("conf/database.conf"), "DatabasePos", 2, null);
        } catch (ESqlDbException e) {
            // abort marks the tests as skipped, so a machine without the database reports no
            // failure.
            Assumptions.abort("PostgreSQL not reachable: " + e.getMessage());
        }
        ISqlDbResource r = pos.getSingleResource();
        try {
            // Deletes the child tables before Customer so rows left by an earlier run are gone
            // before the inserts. Every row uses ids from 9000 up, and the deletes touch only that
            // range.
            for (String sql : new String[] { "delete from CustomerLicensePlate where CustomerId >= 9000",
                    "delete from CustomerCard where CustomerId >= 9000", "delete from Customer where CustomerId >= 9000",
                    "insert into Customer (CustomerId, Name, Nip, Street, House, Apartment, ZIPCode, City, VatStatus, IsDeleted) values "
                            + "(9001, 'Jan Kowalski', '123-456-32-18', 'Polna', '5', '12', '00-950', 'Warszawa', 2, 0),"
                            + "(9002, 'Firma Beta', '5260001246', 'Leśna', '1', '', '30-001', 'Kraków', 1, 0),"
                            + "(9003, 'Usunięty', '5260001246', '', '', '', '', '', 0, 1)",
                    "insert into CustomerCard (CustomerCardId, CustomerId, CardCode, ValidFrom, ValidUntil, Invalidated) values "
                            + "(9101, 9001, 'K100', now() - interval '10 days', now(), null),"
                            + "(9102, 9001, 'K-OLD', null, now() - interval '2 days', null),"
                            + "(9103, 9002, 'K-NEW', now() + interval '3 days', null, null),"
                            + "(9104, 9002, 'K-GONE', null, null, now() - interval '1 day'),"
                            + "(9105, 9003, 'K-DEL', null, null, null)",
                    "insert into CustomerLicensePlate (CustomerId, LicensePlate, CustomerCardId) values "
                            + "(9001, 'WX 1234', 9101), (9002, 'KR 777', null), (9001, 'KR 777', null)" }) {
                // Each statement runs in its own PreparedStatement, closed by try-with-resources.
                try (PreparedStatement st = r.prepareStatement(sql)) {
                    st.execute();
                }
            }
        } finally {
            // The resource is released even when a statement fails.
            r.release();
        }
    }

    @AfterAll
    static void close() {
        // pos stays null when the connection failed, so there is nothing to close then.
        if (pos != null) pos.close();
    }

    @Test
    void findsCustomersByCardPlateAndNip() throws Exception {
        ICustomerBuffer buf = TCustomersFactory.createCustomerBuffer(LOG, null, null, pos);

        // card valid until the end of today; the whole customer comes from the database
        ICustomer c = buf.getCustomerByCard("k100", false, true);
        // Card codes match regardless of case: k100 finds K100.
        assertEquals("Jan Kowalski", c.getName());
        // The address is built as Street House/Apartment, ZIPCode City.
        assertEquals("Polna 5/12, 00-950 Warszawa", c.getAdres());
        assertEquals("WX 1234", c.licensePlateGetAsString(0));
        // The plate WX 1234 is linked to card 9101, so its card code comes back as K100.
        assertEquals("K100", c.licensePlateGetCustomerCardCode(0));
        // Customer 9001 holds K100 and the expired K-OLD, and both are counted.
        assertEquals(2, c.getCardCount());
        // expired, not yet active (only when checked), invalidated, deleted customer
        ECustomerException e = assertThrows(ECustomerException.class, () -> buf.getCustomerByCard("K-OLD", false, true));
        assertTrue(e.getMessage().startsWith("Upłynął termin"), e.getMessage());
        // With the first flag set, an expired card is accepted: K-OLD returns its customer.
        assertEquals("Jan Kowalski", buf.getCustomerByCard("K-OLD", true, true).getName());
        e = assertThrows(ECustomerException.class, () -> buf.getCustomerByCard("K-NEW", false, true));
        assertTrue(e.getMessage().contains("jeszcze nieaktywna"), e.getMessage());
        // The third flag switches on the not-yet-active check: with it false, K-NEW, which starts
        // in 3 days, is accepted.
        assertEquals("Firma Beta", buf.getCustomerByCard("K-NEW", false, false).getName());
        // An invalidated card, and then a card of a deleted customer, are refused even with the
        // first flag set.
        assertThrows(ECustomerException.class, () -> buf.getCustomerByCard("K-GONE", true, false));
        assertThrows(ECustomerException.class, () -> buf.getCustomerByCard("K-DEL", true, false));

        // plate: trimmed, any case, each customer once; unknown plate says so
        assertEquals(2, buf.getCustomerByCarLicensePlate(" kr 777 ", false).length);
        // An unknown plate throws with type LICENSE_PLATE_NOT_FOUND instead of returning an empty
        // array.
        e = assertThrows(ECustomerException.class, () -> buf.getCustomerByCarLicensePlate("XX 1", false));
        assertEquals(ECustomerException.CustomerExceptionType.LICENSE_PLATE_NOT_FOUND, e.getType());

        // NIP with or without dashes; the deleted customer with the same NIP is skipped
        assertEquals("Jan Kowalski", buf.getCustomerByNip("1234563218")[0].getName());
        // 5260001246 belongs to 9002 and to the deleted 9003, and only 9002 is returned.
        ICustomer[] beta = buf.getCustomerByNip("5260001246");
        assertEquals(1, beta.length);
        assertEquals("Firma Beta", beta[0].getName());

        // the same lookups straight from the database source
        TCustomerDbDataSource ds = new TCustomerDbDataSource(pos, null);
        // The data source trims the plate and ignores case just as the buffer does, finding
        // customers 9001 and 9002 for KR 777.
        assertEquals(2, ds.readCustomerByCarLicensePlate(" kr 777 ").length);
        assertEquals("Jan Kowalski", ds.readCustomerByNip("1234563218")[0].getName());
        // Dashes are ignored in the query too: 526-000-12-46 finds the stored 5260001246.
        assertEquals(1, ds.readCustomerByNip("526-000-12-46").length);
        assertEquals(ECustomerException.CustomerExceptionType.LICENSE_PLATE_NOT_FOUND,
                assertThrows(ECustomerException.class, () -> ds.readCustomerByCarLicensePlate("XX 1")).getType());
    }

    @Test
    void vatStatusFlagsAndCustomerCopies() throws Exception {
        ICustomerBuffer buf = TCustomersFactory.createCustomerBuffer(LOG, null, null, pos);
        // Finds the buffer index of customer 9001 by name; jan stays -1 if that customer was not
        // loaded.
        int jan = -1;
        for (int i = 0; i < buf.getCount(); i++) {
            if ("Jan Kowalski".equals(buf.getCustomerName(i))) jan = i;
        }
        // VatStatus 2 of customer 9001 reads as zwolniony and not as czynny.
        assertTrue(buf.isVatPayerZwolniony(jan));
        assertFalse(buf.isVatPayerCzynny(jan));
        // The stored NIP 123-456-32-18 is returned as digits only.
        assertEquals("1234563218", buf.getCustomerNIPWithoudDash(jan));

        ICustomer c = buf.getCustomerByCard("K100", false, true);
        // duplicate(true) gives a copy to edit; the name change and the plate removal below apply
        // to that copy.
        ICustomer changed = c.duplicate(true);
        changed.setName("Nowa nazwa");
        changed.licensePlateRemove(0);
        // A further duplicate(true) carries the edits over: the new name, and one of the two
        // plates left.
        assertEquals("Nowa nazwa", changed.duplicate(true).getName());
        assertEquals(1, changed.duplicate(true).licensePlatesCount());
        // duplicate(false) gives back the name as loaded, not the edited one.
        assertEquals("Jan Kowalski", changed.duplicate(false).getName());
        // The removed plate is kept in the LicensePlatesToRemove table of the UDR form, one row
        // here.
        assertEquals(1, changed.asUdr().getFieldTableValue("LicensePlatesToRemove").getCount());
    }
}
