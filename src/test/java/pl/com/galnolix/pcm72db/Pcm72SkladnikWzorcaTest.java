/*
 * Integration test of recipe components. It stores two components under a fresh recipe product id
 * and links two products to the first of them only. It then reads the components back twice: once
 * through readSkladnikiByTime, and once through SkladnikConverter fed by a separate TowarSkladnika
 * iterator. The database is opened inside the test, and the test is skipped when the connection
 * fails. The resource and the database are released and closed in finally.
 */
package pl.com.galnolix.pcm72db;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * D8: recipe components stored and read back since a time with their products as a multiset;
 * SkladnikConverter leaves out components without products.
 */
class Pcm72SkladnikWzorcaTest {

    @Test
    void componentsWithProductsSinceTime() throws Exception {
        ISqlDatabase pcm = null;
        try {
            pcm = TSqlDbFactory.createDb(AppConfigFactory.createConfigParamController("conf/database.conf"), "Database", 1, null);
        } catch (ESqlDbException e) {
            // Abort throws, so the code below never runs with pcm still null.
            Assumptions.abort("PostgreSQL not reachable: " + e.getMessage());
        }
        ISqlDbResource res = pcm.getSingleResource();
        try {
            Pcm72SkladnikWzorca.checkOptionalFields(res, false);
            // Recipe product id from 1 to 1000000, varying between runs so earlier rows do not mix
            // in.
            int wzorzec = (int) (System.nanoTime() % 1000000) + 1;
            int[] ids = new int[2];
            for (int i = 0; i < 2; i++) {
                Pcm72SkladnikWzorca s = new Pcm72SkladnikWzorca();
                s.setTowIdWzorca(wzorzec);
                s.setNazwa("Dodatek " + i);
                s.setKolejnosc(i + 1);
                s.setIlosc(TNumbersFactory.createNumber(1));
                s.setAktywny(1);
                // Storing assigns SkWzId, which is read right after and used to link products and
                // to find the rows again.
                s.store(true, res, false);
                ids[i] = s.getSkWzId();
            }
            // Both placeholders take ids[0], so the first component gets products 501 and 502 and
            // the second none.
            try (PreparedStatement st = res.prepareStatement("insert into TowarSkladnika (SkWzId, TowId) values (?, 501), (?, 502)")) {
                st.setInt(1, ids[0]);
                st.setInt(2, ids[0]);
                st.execute();
            }
            UdrClosableIterator it = Pcm72SkladnikWzorca.readSkladnikiByTime(res,
                    TDateTimeFactory.createDateTime(System.currentTimeMillis() - 3600_000L), 0, false);
            // Starting at -1 means that the assertions below also prove each component was
            // returned at all.
            int withProducts = -1, without = -1;
            while (it.next()) {
                int id = it.getCurrentValue().getFieldIntegerValue("SkWzId");
                int n = it.getCurrentValue().getFieldTableValue("TowarSkladnika").getCount();
                if (id == ids[0]) withProducts = n;
                if (id == ids[1]) without = n;
            }
            // The first component carries its two products as a table, and the second comes back
            // with an empty table rather than being dropped.
            assertEquals(2, withProducts);
            assertEquals(0, without);

            Pcm72SkladnikWzorca.SkladnikConverter conv = new Pcm72SkladnikWzorca.SkladnikConverter();
            // The converter joins rows on SkWzId; both queries below are ordered by SkWzId so the
            // two iterators run in the same key order.
            conv.setKeyFields(new String[] {"SkWzId"});
            conv.addExtIterator("TowarSkladnika", TSqlDbNamedFactory.readIteratorWithRowConv(res,
                    "select * from TowarSkladnika where SkWzId in (" + ids[0] + "," + ids[1] + ") order by SkWzId, TowId", null, null, false));
            UdrClosableIterator only = TSqlDbNamedFactory.readIteratorWithRowConv(res,
                    "select * from SkladnikWzorca where SkWzId in (" + ids[0] + "," + ids[1] + ") order by SkWzId", null, conv, false);
            // Only the component that has products comes out of the converter, and then the
            // iterator ends.
            assertTrue(only.next());
            assertEquals(ids[0], only.getCurrentValue().getFieldIntegerValue("SkWzId"));
            assertFalse(only.next(), "the component without products is left out");
        } finally {
            res.release();
            pcm.close();
        }
    }
}
