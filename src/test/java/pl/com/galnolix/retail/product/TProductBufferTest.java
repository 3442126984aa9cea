/*
 * Fills a product buffer from TRetailProductFactory with VAT rates, units, groups and products
 * through its update…ResultSet methods. It waits for the single-thread executor to drain, then
 * queries prices, quantities, group names, barcode lookups and the group tree. Lookups take the
 * code normalized by createBarcode with FORMATS: a live weighted-barcode prefix cuts the code down
 * to its product part. The second test shows that a product whose group is not loaded is still
 * listed with an empty group name, while a row missing product fields is skipped.
 */
package pl.com.galnolix.retail.product;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.retail.barcode.IBarcodeFormat;
import pl.com.galnolix.retail.barcode.IBarcodeFormatDS;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/** G7: products with VAT rates, units and the group tree in the buffer; lookup by (weighted) barcode. */
class TProductBufferTest {

    /**
     * Shared id factory, used both to build identifiers from ints and to turn returned identifiers
     * back into ints.
     */
    private static final IUdrIdFactory ID = TUdrIdFactory.createIdFactory();

    /** One weighted-barcode format with prefix 27, one deleted with prefix 29. */
    private static final IBarcodeFormatDS FORMATS = new IBarcodeFormatDS() {
        public int getCount() { return 2; }
        // Index 1 is marked deleted both here and in isDeleted, so only prefix 27 counts as
        // weighted.
        public boolean getIsDelete(int i) { return i == 1; }
        public IBarcodeFormat get(int i) {
            return new IBarcodeFormat() {
                public UdrIdentifier getId() { return ID.createFromInt(i); }
                public String getName() { return "ważony"; }
                public String getPrefix() { return i == 0 ? "27" : "29"; }
                public boolean isDeleted() { return i == 1; }
                // Returns the same instance instead of a copy, whatever withId is.
                public IBarcodeFormat duplicate(boolean withId) { return this; }
            };
        }
    };

    /**
     * Adds the id, name and IsDeleted fields that every row type here shares.
     */
    private static TBasicUdrStruct row(String idField, int id, String name) {
        TBasicUdrStruct s = new TBasicUdrStruct();
        s.addIdentifierValue(idField, ID.createFromInt(id));
        s.addStringValue("Name", name);
        s.addBooleanValue("IsDeleted", false);
        return s;
    }

    /**
     * Every product uses VAT rate 1, unit 1, quantity 2.5 and net prices of 10.00. The barcodes
     * fill the Barcodes table, and the first one also becomes DefaultBarcode, so at least one
     * barcode must be passed.
     */
    private static UdrStruct product(int id, String name, int group, String... barcodes) throws Exception {
        TBasicUdrStruct s = row("ProductId", id, name);
        s.addIntegerValue("PriceModifyLevel", 0);
        s.addIntegerValue("Type", 0);
        s.addIdentifierValue("VatRateId", ID.createFromInt(1));
        s.addIdentifierValue("UnitNameId", ID.createFromInt(1));
        s.addIdentifierValue("ProductGroupId", ID.createFromInt(group));
        s.addIdentifierValue("CatGroupId", UdrFactory.createNullIdentifier());
        s.addIdentifierValue("PackageId", UdrFactory.createNullIdentifier());
        s.addIntegerValue("IsSeparateFiscalPrinter", 0);
        s.addBigDecimalValue("Quantity", new BigDecimal("2.5"));
        for (String p : new String[] { "Price1Netto", "Price2Netto", "Price3Netto", "Price4Netto" }) {
            s.addBigDecimalValue(p, new BigDecimal("10.00"));
        }
        TBaseUdrTable t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (String b : barcodes) {
            TBasicUdrStruct bs = new TBasicUdrStruct();
            bs.addStringValue("Barcode", b);
            t.addElement(bs);
        }
        s.addTableValue("Barcodes", t);
        s.addTableValue("Categories", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
        s.addStringValue("DefaultBarcode", barcodes[0]);
        return s;
    }

    /**
     * Lookups in the buffer use this normalized form, not the raw scanned string.
     */
    private static String normalized(String scanned) {
        return TRetailProductFactory.createBarcode(scanned, FORMATS).getNormalizedCode();
    }

    @Test
    void loadsProductsAndFindsThemByBarcode() throws Exception {
        ExecutorService ex = Executors.newSingleThreadExecutor();
        // No event journal is passed here; the second test passes a console journal.
        IProductBuffer buf = TRetailProductFactory.createProductBuffer(ex, FORMATS, null);
        TBasicUdrStruct vat = row("VatRateId", 1, "A");
        vat.addBigDecimalValue("Value", new BigDecimal("23"));
        vat.addBooleanValue("IsTaxFree", false);
        buf.updateVatRateWithResultSet(UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[] { vat }));
        TBasicUdrStruct unit = row("UnitNameId", 1, "szt");
        unit.addIntegerValue("Precision", 0);
        buf.updateUnitNameWithResultSet(UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[] { unit }));
        TBasicUdrStruct dairy = row("ProductGroupId", 1, "Nabiał");
        TBaseUdrTable children = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        TBasicUdrStruct child = new TBasicUdrStruct();
        child.addIdentifierValue("ChildGroupId", ID.createFromInt(2));
        children.addElement(child);
        dairy.addTableValue("ProductGroupTree", children);
        // Group 1 lists group 2 as its child through ProductGroupTree, so the tree has a single
        // root, "Nabiał", with "Sery" below it.
        buf.updateProductGroupWithResultSet(UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[] { dairy, row("ProductGroupId", 2, "Sery") }));
        // Mleko's second barcode has surrounding spaces, Ser carries prefix 27, and Szynka uses
        // the deleted prefix 29.
        buf.updateProductsWithStocksResultSet(UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[] {
                product(10, "Mleko", 1, "5900000000011", " 590000000002 "), product(11, "Ser na wagę", 2, "2712345000000"),
                product(12, "Szynka", 1, "2912345012340") }));
        ex.shutdown();
        assertTrue(ex.awaitTermination(5, TimeUnit.SECONDS));

        assertEquals(3, buf.getProductCount());
        int mleko = buf.getProductBufferIndexById(ID.createFromInt(10));
        // A net price of 10.00 with 23 % VAT gives 10.00 × 1.23 = 12.30 gross.
        assertEquals("12.30", buf.getProductPrice1AsNumber(mleko, true).round(2).toString());   // brutto from netto 10 + 23% VAT
        assertEquals("10.00", buf.getProductPrice1AsNumber(mleko, false).round(2).toString());
        // The quantity 2.5 is returned as the string "2.500".
        assertEquals("2.500", buf.getProductQuantity(mleko));
        assertEquals("Nabiał", buf.getProductPGName(mleko));
        // plain codes trimmed; a weighted code (prefix 27) found whatever weight it carries
        assertEquals(10, ID.getIntFromId(buf.getProductIdByBarcode(normalized("590000000002"))[0]));
        // Prefix 27 is a live weighted format, so "2712345012348" normalizes to its first seven
        // characters. The stored "2712345000000" gives the same key, whatever weight digits
        // follow.
        assertEquals("2712345", normalized("2712345012348"));
        assertEquals(11, ID.getIntFromId(buf.getProductIdByBarcode(normalized("2712345012348"))[0]));
        // the deleted format's prefix is not weighted: the full code must match
        assertThrows(ProductPropertyNotFoundException.class, () -> buf.getProductIdByBarcode(normalized("2912345099999")));
        assertEquals(12, ID.getIntFromId(buf.getProductIdByBarcode(normalized("2912345012340"))[0]));

        List<IProductGroup> tree = buf.getProductGroupTree();
        assertEquals(1, tree.size());
        assertEquals("Sery", tree.get(0).getChildProductGroupList().get(0).getName());
        // Group 2's parent is group 1, taken from the same ProductGroupTree entry that nests
        // "Sery" under "Nabiał".
        assertEquals(1, ID.getIntFromId(buf.getParentForProductGroupId(ID.createFromInt(2))));
    }

    @Test
    void productWithUnknownGroupIsShownAndIncompleteRowIsSkipped() throws Exception {
        ExecutorService ex = Executors.newSingleThreadExecutor();
        IProductBuffer buf = TRetailProductFactory.createProductBuffer(ex, FORMATS, EventJournalFactory.createEventJournalConsole());
        TBasicUdrStruct vat = row("VatRateId", 1, "A");
        vat.addBigDecimalValue("Value", new BigDecimal("23"));
        vat.addBooleanValue("IsTaxFree", false);
        buf.updateVatRateWithResultSet(UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[] { vat }));
        // Woda points at group 99 and no groups or units are loaded; "Bez ceny" has only an id, a
        // name and IsDeleted, with no prices or ids.
        buf.updateProductsWithStocksResultSet(UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[] {
                product(20, "Woda", 99, "5900000000028"), row("ProductId", 21, "Bez ceny") }));
        ex.shutdown();
        assertTrue(ex.awaitTermination(5, TimeUnit.SECONDS));

        // Only Woda is loaded; the incomplete row is skipped and does not stop the rest of the
        // load.
        assertEquals(1, buf.getProductCount());
        // An unknown group gives an empty name and compares equal to itself.
        assertEquals("", buf.getProductPGName(0));
        assertEquals(0, buf.compareProductPG(0, 0));
    }
}
