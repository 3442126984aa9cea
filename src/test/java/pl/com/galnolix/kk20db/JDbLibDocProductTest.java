/*
 * Integration test against a live database; the connection comes from conf/database.conf, and the
 * whole class is skipped when that connection cannot be opened. JDbLibDocProduct is given the
 * header table, the line table, the product key and the fields to write. A header with its product
 * lines is then written, updated with one changed and one new line, read back line by line,
 * soft-deleted and restored. Every later call uses the header id that the first write returned,
 * and every call takes a resource from the shared connection.
 */
package pl.com.galnolix.kk20db;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * D10: KK20 contracts with their products (kk20.sql) written, changed, read back and soft-deleted
 * through JDbLibDocProduct over a TDbConnection to the [DatabaseKK20] database of conf/database.conf.
 */
class JDbLibDocProductTest {

    private static TDbConnection conn;
    /**
     * One id factory is shared by the connection, the helpers and every JDbLibDocProduct call, so
     * an identifier built in one place can be turned back into an int with getIntFromId in
     * another.
     */
    private static final IUdrIdFactory ids = TUdrIdFactory.createIdFactory();

    @BeforeAll
    static void open() throws Exception {
        IConfigParamController cfg = AppConfigFactory.createConfigParamController("conf/database.conf");
        String url = cfg.readParamAsString("DatabaseKK20", "ConnectString");
        String user = cfg.readParamAsString("DatabaseKK20", "UserName");
        String pass = cfg.readParamAsString("DatabaseKK20", "Password");
        try {
            // Any exception from creating the connection is caught below; the supplier lambda lets
            // the connection open JDBC connections itself from the configured URL and account.
            conn = JCentralDbControllerFactory.createDbConnection(() -> DriverManager.getConnection(url, user, pass), ids, 2,
                    "KK20-TEST", 500);
        } catch (Exception e) {
            // Aborting here marks the tests of the class as skipped rather than failed, and conn
            // stays null, which close checks for.
            Assumptions.abort("PostgreSQL not reachable: " + e.getMessage());
        }
    }

    @AfterAll
    static void close() {
        // conn is null when open aborted.
        if (conn != null) conn.close();
    }

    /**
     * IsNew and IsChanged are always opposite, so a line is either inserted or an update of an
     * existing product line.
     */
    private static TBasicUdrStruct line(int id, String price, boolean isNew) {
        TBasicUdrStruct l = new TBasicUdrStruct();
        l.addIdentifierValue("ProductId", ids.createFromInt(id));
        l.addBigDecimalValue("Price", new BigDecimal(price));
        l.addBooleanValue("IsNew", isNew);
        l.addBooleanValue("IsChanged", !isNew);
        return l;
    }

    /**
     * Every contract gets the same header price of 100 and is active; only the name and the lines
     * differ between calls.
     */
    private static TBasicUdrStruct contract(String name, TBasicUdrStruct... lines) throws Exception {
        TBasicUdrStruct doc = new TBasicUdrStruct();
        doc.addStringValue("Name", name);
        doc.addBigDecimalValue("Price", new BigDecimal("100"));
        doc.addBooleanValue("IsActive", true);
        TBaseUdrTable t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (TBasicUdrStruct l : lines) t.addElement(l);
        doc.addTableValue("ContractProduct", t);
        return doc;
    }

    @Test
    void contractsWithProductsAreWrittenUpdatedAndSoftDeleted() throws Exception {
        List<DbFactory.IFieldDefinition> head = new ArrayList<>();
        head.add(DbFactory.getFieldDefinition("Name", ParamType.STRING));
        head.add(DbFactory.getFieldDefinition("Price", ParamType.NUMBER));
        head.add(DbFactory.getFieldDefinition("IsActive", ParamType.BOOLEAN));
        // Lines write only Price; ProductId is passed to the constructor separately, as the key
        // that links a line to a product.
        List<DbFactory.IFieldDefinition> lines = new ArrayList<>();
        lines.add(DbFactory.getFieldDefinition("Price", ParamType.NUMBER));
        JDbLibDocProduct lib = new JDbLibDocProduct(ids, "Contract", "ContractProduct", "ProductId", head, lines);
        // nanoTime makes the name differ between runs on the same database, where rows from
        // earlier runs are never removed.
        String name = "Contract " + System.nanoTime();

        // The input has no ContractId, so this write is an insert, and the returned struct carries
        // the id the database assigned.
        UdrStruct saved = lib.write(contract(name, line(1, "2.5", true), line(2, "1", true)), conn.getResource(), "worker", ids, true);
        int id = ids.getIntFromId(saved.getFieldIdentifierValue("ContractId"));
        assertEquals(name, saved.getFieldStringValue("Name"));
        UdrStruct other = lib.write(contract(name + " B", line(1, "9", true)), conn.getResource(), "worker", ids, true);
        int otherId = ids.getIntFromId(other.getFieldIdentifierValue("ContractId"));
        // Ids come from the database, so the second insert must get a larger id than the first.
        assertTrue(id > 0 && otherId > id, "new header ids come from the database");
        // Two lines were written with the first contract; the other contract's single line must
        // not be counted under this id.
        assertEquals(2, lib.readProductsById(ids.createFromInt(id), conn.getResource(), ids, true).getCount());

        // Update: header name, a changed line and a new line, all under the header id.
        TBasicUdrStruct upd = contract(name + "*", line(1, "4", false), line(3, "7", true));
        // Setting ContractId turns the next write into an update of the first contract.
        upd.addIdentifierValue("ContractId", ids.createFromInt(id));
        assertEquals(name + "*", lib.write(upd, conn.getResource(), "worker", ids, true).getFieldStringValue("Name"));
        UdrTable read = lib.readProductsById(ids.createFromInt(id), conn.getResource(), ids, true);
        assertEquals(3, read.getCount());
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < read.getCount(); i++) {
            sum = sum.add(((UdrStruct) read.getValue(i)).getFieldBigDecimalValue("Price"));
        }
        // If the changed line had been inserted instead of updated, there would be four rows and
        // the old price of 2.5 would bring the sum to 14.5, so the count of 3 and the sum of 12
        // together show an update in place.
        assertEquals(0, new BigDecimal("12").compareTo(sum), "4 + 1 + 7; the other contract's line stays its own");

        // Soft delete: the row stays but drops out of the active since-LastUpdate list; the other stays in it.
        lib.deleteById(ids.createFromInt(id), conn.getResource(), ids, true);
        // readById still finds the row after deleteById; only IsActive has turned false.
        assertFalse(lib.readById(ids.createFromInt(id), conn.getResource(), ids, true).getFieldBooleanValue("IsActive"));
        // Date(0) is the epoch, so the list covers every contract changed since then, including
        // ones from earlier runs; the checks therefore look only at the two ids written here.
        UdrClosableIterator it = lib.readListForBufferSinceLastUpdate(conn.getResource(), true,
                TDateTimeFactory.createDateTime(new java.util.Date(0)), ids);
        boolean otherListed = false;
        while (it.next()) {
            int listed = ids.getIntFromId(it.getCurrentValue().getFieldIdentifierValue("ContractId"));
            assertNotEquals(id, listed);
            // The other contract must still appear, which shows the listing is not simply empty.
            otherListed |= listed == otherId;
        }
        assertTrue(otherListed);
        // restoreById reverses deleteById, making the same row active again.
        lib.restoreById(ids.createFromInt(id), conn.getResource(), ids, true);
        assertTrue(lib.readById(ids.createFromInt(id), conn.getResource(), ids, true).getFieldBooleanValue("IsActive"));
    }
}
