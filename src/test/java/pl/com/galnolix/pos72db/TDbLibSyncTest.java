/*
 * Integration tests against the POS database read from the "DatabasePos" section. They cover
 * categories with values written in NORMAL mode and by external ids, payment forms, and stores
 * through TDbLibCategory, TDbLibPaymentForm and TDbLibStore. One shared ISqlDatabase is opened in
 * open() and closed in close(). A single id factory is registered with the category and
 * payment-form classes in open() and is also passed into every call. Row keys travel as
 * UdrIdentifier values, and the factory converts them to ints with getIntFromId.
 */
package pl.com.galnolix.pos72db;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * D9: categories, payment forms and stores written into the POS database ([DatabasePos]).
 */
class TDbLibSyncTest {

    private static ISqlDatabase pos;
    /**
     * Shared by all tests and registered in open(), so ids written and read in different tests are
     * turned into identifiers by one factory.
     */
    private static final IUdrIdFactory ids = TUdrIdFactory.createIdFactory();

    @BeforeAll
    static void open() {
        try {
            pos = TSqlDbFactory.createDb(AppConfigFactory.createConfigParamController("conf/database.conf"), "DatabasePos", 2, null);
        } catch (ESqlDbException e) {
            // Aborting skips the tests when the server is unreachable, before any id factory is
            // registered.
            Assumptions.abort("PostgreSQL not reachable: " + e.getMessage());
        }
        TDbLibCategory.setIdFactory(ids);
        TDbLibPaymentForm.setIdFactory(ids);
    }

    @AfterAll
    static void close() {
        if (pos != null) pos.close();
    }

    /**
     * One category value: its identifier, which is a null identifier for a new value, and its
     * name.
     */
    private static TBasicUdrStruct value(UdrIdentifier id, String name) {
        TBasicUdrStruct v = new TBasicUdrStruct();
        v.addIdentifierValue("CategoryValueId", id);
        v.addStringValue("Name", name);
        return v;
    }

    @Test
    void categoryWithValuesIsWrittenChangedAndDeleted() throws Exception {
        TBasicUdrStruct cat = new TBasicUdrStruct();
        // A null CategoryId makes categoryWrite insert, and the assertion below checks that the
        // new key is returned.
        cat.addIdentifierValue("CategoryId", UdrFactory.createNullIdentifier());
        cat.addStringValue("Name", "Kolor");
        cat.addBooleanValue("IsDeleted", false);
        TBaseUdrTable vals = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        vals.addElement(value(UdrFactory.createNullIdentifier(), "Czerwony"));
        vals.addElement(value(UdrFactory.createNullIdentifier(), "Zielony"));
        cat.addTableValue("CategoryValues", vals);
        UdrStruct saved = TDbLibCategory.categoryWrite(cat, pos.getSingleResource(), "pos72", TDbLib.WriteMode.NORMAL, false, ids, true);
        UdrIdentifier catId = saved.getFieldIdentifierValue("CategoryId");
        assertFalse(catId.isNull(), "the new CategoryId comes back from the insert");
        // The returned struct carries the stored values with their new ids, which the update below
        // reuses.
        UdrTable read = saved.getFieldTableValue("CategoryValues");
        assertEquals(2, read.getCount());

        // NORMAL mode: a value left out of the list is deleted, a value with its id is renamed.
        TBasicUdrStruct upd = new TBasicUdrStruct();
        upd.addIdentifierValue("CategoryId", catId);
        upd.addStringValue("Name", "Kolor");
        upd.addBooleanValue("IsDeleted", false);
        TBaseUdrTable vals2 = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        // Only the first value is sent back, under its id and renamed to "Bordowy", so "Zielony"
        // is expected to be deleted. One value is expected afterwards.
        vals2.addElement(value(((UdrStruct) read.getValue(0)).getFieldIdentifierValue("CategoryValueId"), "Bordowy"));
        upd.addTableValue("CategoryValues", vals2);
        UdrStruct again = TDbLibCategory.categoryWrite(upd, pos.getSingleResource(), "pos72", TDbLib.WriteMode.NORMAL, false, ids, true);
        assertEquals(1, again.getFieldTableValue("CategoryValues").getCount());
        assertEquals("Bordowy", ((UdrStruct) again.getFieldTableValue("CategoryValues").getValue(0)).getFieldStringValue("Name"));

        // Deleting keeps the category readable by id with IsDeleted set, rather than removing the
        // row.
        TDbLibCategory.categoryDeleteById(catId, pos.getSingleResource(), ids, true);
        assertTrue(TDbLibCategory.categoryReadById(catId, pos.getSingleResource(), ids, true).getFieldBooleanValue("IsDeleted"));
    }

    @Test
    void categoryWithoutExternalIdIsReadSinceLastUpdate() throws Exception {
        TBasicUdrStruct cat = new TBasicUdrStruct();
        cat.addIdentifierValue("CategoryId", UdrFactory.createNullIdentifier());
        cat.addStringValue("Name", "Rozmiar");
        cat.addBooleanValue("IsDeleted", false);
        int catId = ids.getIntFromId(TDbLibCategory.categoryWrite(cat, pos.getSingleResource(), "pos72", TDbLib.WriteMode.NORMAL, false, ids, true)
                .getFieldIdentifierValue("CategoryId"));
        // Time 0 reads every category updated since then, so the one just written must be among
        // them. Scanning to the end with |= keeps "found" true once it is seen.
        UdrClosableIterator it = TDbLibCategory.categoryReadListForBufferSinceLastUpdate(pos.getSingleResource(), true,
                TDateTimeFactory.createDateTime(0), ids);
        boolean found = false;
        while (it.next()) {
            found |= ids.getIntFromId(it.getCurrentValue().getFieldIdentifierValue("CategoryId")) == catId;
        }
        assertTrue(found);
    }

    /**
     * A category keyed only by CategoryExtId, with values keyed by CategoryValueExtId and named
     * after their ext ids; no CategoryId is given.
     */
    private static TBasicUdrStruct extCategory(String extId, String... valueExtIds) throws Exception {
        TBasicUdrStruct cat = new TBasicUdrStruct();
        cat.addStringValue("CategoryExtId", extId);
        cat.addStringValue("Name", "Marka");
        TBaseUdrTable vals = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (String v : valueExtIds) {
            TBasicUdrStruct val = new TBasicUdrStruct();
            val.addStringValue("CategoryValueExtId", v);
            val.addStringValue("Name", v);
            vals.addElement(val);
        }
        cat.addTableValue("CategoryValues", vals);
        return cat;
    }

    @Test
    void dataExchangeDeletesAValueReplacedByAnother() throws Exception {
        // A unique ext id per run, so the second write below updates exactly the category made by
        // the first.
        String ext = "K" + System.nanoTime();
        TDbLibCategory.dataExchangeCategoryWrite(extCategory(ext, ext + "a", ext + "b"), pos.getSingleResource(), "pos72", ids, true);
        // The second list keeps "a", drops "b" and adds "c", so "b" is deleted and 2 values remain
        // rather than 3.
        TDbLibCategory.dataExchangeCategoryWrite(extCategory(ext, ext + "a", ext + "c"), pos.getSingleResource(), "pos72", ids, true);
        UdrTable vals = TDbLibCategory.categoryReadByExtId(ext, pos.getSingleResource(), ids, true).getFieldTableValue("CategoryValues");
        assertEquals(2, vals.getCount(), "the value left out of the incoming list is deleted");
    }

    @Test
    void paymentFormWithoutAuthorizationFlagIsStoredAsNotAuthorizing() throws Exception {
        // IsAuthorization is not set at all; reading back shows it stored as false, and IsDeleted
        // as false.
        TBasicUdrStruct pf = new TBasicUdrStruct();
        pf.addIdentifierValue("PaymentFormId", UdrFactory.createNullIdentifier());
        pf.addStringValue("Name", "Karta");
        pf.addBooleanValue("IsChangeAllowed", false);
        pf.addIntegerValue("Type", 2);
        UdrStruct saved = TDbLibPaymentForm.paymentFormWrite(ids, pf, pos.getSingleResource(), "test", TDbLib.WriteMode.NORMAL, false, true);
        UdrIdentifier id = saved.getFieldIdentifierValue("PaymentFormId");
        UdrStruct read = TDbLibPaymentForm.paymentFormReadById(ids, id, pos.getSingleResource());
        assertEquals("Karta", read.getFieldStringValue("Name"));
        assertFalse(read.getFieldBooleanValue("IsAuthorization"));
        assertFalse(read.getFieldBooleanValue("IsDeleted"));
        assertEquals(2, read.getFieldIntegerValue("Type"));
    }

    @Test
    void storeNumberAndIdMapBothWays() throws Exception {
        // A store number from 1000 upward, varying between runs so that readStoreIdByNumber finds
        // this store.
        int number = (int) (System.nanoTime() % 1000000) + 1000;
        TBasicUdrStruct store = new TBasicUdrStruct();
        store.addStringValue("Name", "Magazyn " + number);
        store.addIntegerValue("Number", number);
        TDbLibStore.storeWrite(store, pos.getSingleResource(), ids, "", false, true);
        ISqlDbResource res = pos.getSingleResource();
        try {
            // Number and id are mapped both ways: number to id, then back to the same number.
            UdrIdentifier id = TDbLibStore.readStoreIdByNumber(res, number, ids, false);
            assertEquals(number, TDbLibStore.readStoreNumberById(res, id, ids, false));
            assertTrue(TDbLibStore.isStore(res, id, ids, false));
            // Update with the known id keeps the row and changes its number.
            TBasicUdrStruct upd = new TBasicUdrStruct();
            // Giving the known StoreId makes storeWrite update that row, which is why the same id
            // now reads number + 1.
            upd.addIdentifierValue("StoreId", id);
            upd.addStringValue("Name", "Magazyn");
            upd.addIntegerValue("Number", number + 1);
            TDbLibStore.storeWrite(upd, res, ids, "", true, false);
            assertEquals(number + 1, TDbLibStore.readStoreNumberById(res, id, ids, false));
        } finally {
            res.release();
        }
    }
}
