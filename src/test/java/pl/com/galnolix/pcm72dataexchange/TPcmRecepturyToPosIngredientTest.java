/*
 * Checks that back-office recipes come out as POS ingredients scaled to one unit of the produced
 * item. The test refills Towar, SklepTowar, Wzorzec and PozWzorca in a PostgreSQL database. It
 * then reads the same recipes twice through TPcm72DbxDataSource.readIngredient, once with base
 * prices and once with the prices of shop 5.
 */
package pl.com.galnolix.pcm72dataexchange;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrStruct;

/**
 * D4: recipes of the back office turned into POS ingredients (per one unit of the product, shop prices),
 * handed out by the exchange data source TPcm72DbxDataSource.
 */
class TPcmRecepturyToPosIngredientTest {

    private static ISqlDatabase pcm;

    @BeforeAll
    static void open() {
        try {
            pcm = TSqlDbFactory.createDb(AppConfigFactory.createConfigParamController("conf/database.conf"), "Database", 2, null);
        } catch (ESqlDbException e) {
            // Aborting marks the test as skipped rather than failed when the configured database
            // cannot be opened, and it leaves pcm null.
            Assumptions.abort("PostgreSQL not reachable: " + e.getMessage());
        }
    }

    @AfterAll
    static void close() {
        if (pcm != null) pcm.close();
    }

    @Test
    void ingredientsPerUnitWithShopPrices() throws Exception {
        ISqlDbResource res = pcm.getSingleResource();
        // The deletes come first so every run starts from the same four recipes; in each PozWzorca
        // row one column holds an output quantity and the next holds an input quantity.
        try (PreparedStatement st = res.prepareStatement("delete from Wzorzec; delete from PozWzorca; delete from SklepTowar; delete from Towar;"
                + "insert into Towar (TowId, Nazwa, CenaDet) values (10, 'Pizza', 30), (11, 'Ser', 10), (12, 'Ciasto', 4), (13, 'Tost', 6);"
                + "insert into SklepTowar values (5, 11, 12);"
                // 4 pizzas from 2 of cheese and 6 of dough; 1 toast from 1 of cheese; a recipe with no output; a type-1 pattern
                + "insert into Wzorzec values (1, 'Pizza x4', 0, 1, 1), (2, 'Zero', 0, 0, 1), (3, 'Inny', 1, 0, 1), (4, 'Tost', 0, 0, 1);"
                + "insert into PozWzorca values (1, 1, 10, 4, null), (1, 2, 11, null, 2), (1, 3, 12, null, 6),"
                + " (2, 1, 12, 0, null), (2, 2, 11, null, 1), (3, 1, 11, 1, null), (4, 1, 13, 1, null), (4, 2, 11, null, 1)")) {
            st.execute();
        }
        // The setup resource is released before reading, because the data source takes a resource
        // of its own.
        res.release();
        // read the way the POS exchange gets them: through the data source, on its own resource
        TPcm72Db db = new TPcm72Db(pcm, false);
        UdrStruct[] r = TPcm72DbxDataSource.readIngredient(db, 1, false, null, null);
        assertEquals(2, r.length, "zero output and non-zero type skipped");
        // The order of the two ingredients is not fixed, so the pair is swapped until the pizza
        // recipe (PacketExtId 10) comes first.
        if (r[0].getFieldIntegerValue("PacketExtId") != 10) r = new UdrStruct[] {r[1], r[0]};
        assertEquals(13, r[1].getFieldIntegerValue("PacketExtId"));
        assertEquals("Pizza x4", r[0].getFieldStringValue("IngredientName"));
        UdrStruct cheese = (UdrStruct) r[0].getFieldTableValue("IngredientItems").getValue(0);
        // Recipe 1 yields 4 pizzas from 2 cheese, so cheese per pizza is 2 / 4 = 0.5, reported as
        // a negative quantity.
        assertEquals(0, new BigDecimal("-0.5").compareTo(cheese.getFieldBigDecimalValue("quantity")));
        // Value at the base price is 0.5 x CenaDet 10 = 5.00; compareTo ignores the difference in
        // scale.
        assertEquals(0, new BigDecimal("5.00").compareTo(cheese.getFieldBigDecimalValue("value")));
        UdrStruct dough = (UdrStruct) r[0].getFieldTableValue("IngredientItems").getValue(1);
        // Dough per pizza is 6 / 4 = 1.5.
        assertEquals(0, new BigDecimal("-1.5").compareTo(dough.getFieldBigDecimalValue("quantity")));

        // the shop's own price replaces the base price when asked for
        r = TPcm72DbxDataSource.readIngredient(db, 1, true, 5, null);
        if (r[0].getFieldIntegerValue("PacketExtId") != 10) r = new UdrStruct[] {r[1], r[0]};
        cheese = (UdrStruct) r[0].getFieldTableValue("IngredientItems").getValue(0);
        // With shop prices, the SklepTowar row (5, 11, 12) gives cheese the price 12, so 0.5 x 12
        // = 6.00.
        assertEquals(0, new BigDecimal("6.00").compareTo(cheese.getFieldBigDecimalValue("value")));
    }
}
