package pl.com.galnolix.kk20db;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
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
 * D10: a KK20 header with lines written, changed, read back and soft-deleted through
 * JDbLibDocProduct over a TDbConnection to the [DatabaseKK20] database of conf/database.conf.
 */
class JDbLibDocProductTest {

    private static TDbConnection conn;
    private static final IUdrIdFactory ids = TUdrIdFactory.createIdFactory();

    @BeforeAll
    static void open() throws Exception {
        IConfigParamController cfg = AppConfigFactory.createConfigParamController("conf/database.conf");
        String url = cfg.readParamAsString("DatabaseKK20", "ConnectString");
        String user = cfg.readParamAsString("DatabaseKK20", "UserName");
        String pass = cfg.readParamAsString("DatabaseKK20", "Password");
        try (Connection c = DriverManager.getConnection(url, user, pass); Statement st = c.createStatement()) {
            st.execute("create table if not exists TestDoc (TestDocId serial primary key, Name varchar(60), IsActive int,"
                    + " Creation timestamp, LastUpdate timestamp)");
            st.execute("create table if not exists TestDocLine (TestDocLineId int not null, TestDocId int not null,"
                    + " Quantity decimal(19,4), Creation timestamp, LastUpdate timestamp, primary key (TestDocId, TestDocLineId))");
        } catch (Exception e) {
            Assumptions.abort("PostgreSQL not reachable: " + e.getMessage());
        }
        conn = JCentralDbControllerFactory.createDbConnection(() -> DriverManager.getConnection(url, user, pass), ids, 2,
                "KK20-TEST", 500);
    }

    @AfterAll
    static void close() {
        if (conn != null) conn.close();
    }

    private static TBasicUdrStruct line(int id, String qty, boolean isNew) {
        TBasicUdrStruct l = new TBasicUdrStruct();
        l.addIdentifierValue("TestDocLineId", ids.createFromInt(id));
        l.addBigDecimalValue("Quantity", new BigDecimal(qty));
        l.addBooleanValue("IsNew", isNew);
        l.addBooleanValue("IsChanged", !isNew);
        return l;
    }

    @Test
    void headerAndLinesAreWrittenUpdatedAndSoftDeleted() throws Exception {
        List<DbFactory.IFieldDefinition> head = new ArrayList<>();
        head.add(DbFactory.getFieldDefinition("Name", ParamType.STRING));
        head.add(DbFactory.getFieldDefinition("IsActive", ParamType.BOOLEAN));
        List<DbFactory.IFieldDefinition> lines = new ArrayList<>();
        lines.add(DbFactory.getFieldDefinition("Quantity", ParamType.NUMBER));
        JDbLibDocProduct lib = new JDbLibDocProduct(ids, "TestDoc", "TestDocLine", "TestDocLineId", head, lines);
        String name = "Doc " + System.nanoTime();

        TBasicUdrStruct doc = new TBasicUdrStruct();
        doc.addStringValue("Name", name);
        doc.addBooleanValue("IsActive", true);
        TBaseUdrTable t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        t.addElement(line(1, "2.5", true));
        t.addElement(line(2, "1", true));
        doc.addTableValue("TestDocLine", t);
        UdrStruct saved = lib.write(doc, conn.getResource(), "worker", ids, true);
        int id = ids.getIntFromId(saved.getFieldIdentifierValue("TestDocId"));
        assertTrue(id > 0, "the new header id comes from the database");
        assertEquals(name, saved.getFieldStringValue("Name"));
        assertEquals(2, lib.readProductsById(ids.createFromInt(id), conn.getResource(), ids, true).getCount());

        // Update: header name, a changed line and a new line, all under the header id.
        TBasicUdrStruct upd = new TBasicUdrStruct();
        upd.addIdentifierValue("TestDocId", ids.createFromInt(id));
        upd.addStringValue("Name", name + "*");
        upd.addBooleanValue("IsActive", true);
        TBaseUdrTable t2 = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        t2.addElement(line(1, "4", false));
        t2.addElement(line(3, "7", true));
        upd.addTableValue("TestDocLine", t2);
        assertEquals(name + "*", lib.write(upd, conn.getResource(), "worker", ids, true).getFieldStringValue("Name"));
        UdrTable read = lib.readProductsById(ids.createFromInt(id), conn.getResource(), ids, true);
        assertEquals(3, read.getCount());
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < read.getCount(); i++) {
            sum = sum.add(((UdrStruct) read.getValue(i)).getFieldBigDecimalValue("Quantity"));
        }
        assertEquals(0, new BigDecimal("12").compareTo(sum), "4 + 1 + 7");

        // Soft delete: the row stays but drops out of the active since-LastUpdate list.
        lib.deleteById(ids.createFromInt(id), conn.getResource(), ids, true);
        assertFalse(lib.readById(ids.createFromInt(id), conn.getResource(), ids, true).getFieldBooleanValue("IsActive"));
        UdrClosableIterator it = lib.readListForBufferSinceLastUpdate(conn.getResource(), true,
                TDateTimeFactory.createDateTime(new java.util.Date(0)), ids);
        while (it.next()) {
            assertNotEquals(id, ids.getIntFromId(it.getCurrentValue().getFieldIdentifierValue("TestDocId")));
        }
        lib.restoreById(ids.createFromInt(id), conn.getResource(), ids, true);
        assertTrue(lib.readById(ids.createFromInt(id), conn.getResource(), ids, true).getFieldBooleanValue("IsActive"));
    }
}
