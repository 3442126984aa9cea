/*
 * Tests the virtual inventory collector, which asks a quantity provider for each scanned barcode,
 * stores the answer as a record and exports the records in order. Every barcode resolves to one
 * product named "P" plus the barcode. Each provider logs the quantity it was told the barcode
 * already holds, so running totals can be checked. Collection can still be running after
 * collectProduct returns, so each test waits with waitIdle before reading records. The first test
 * uses ungrouped mode, where each scan is its own record; the second uses grouped mode, where
 * scans of one barcode add into one record.
 */
package pl.com.galnolix.retail.virtualinventory;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/** G9: collecting an inventory through the factory used by test/TTestVirtualInventory. */
class TVirtualDataCollectorTest {

   /**
    * Answers any barcode with a single product that has a zero price and no VAT rate or unit.
    */
   private static final IInventoryDataSource DS = barcode -> new IInventoryDataSource.IInventoryProduct[] {
         new IInventoryDataSource.IInventoryProduct() {
            public String getName() { return "P" + barcode; }
            public INumber getPrice() { return TNumbersFactory.ZERO; }
            public IVatRate getVatRate() { return null; }
            public IUnitName getUnitName() { return null; }
            public boolean isUnknown() { return false; }
         } };

   /** Provider answering a fixed quantity; records the quantity already collected it was given. */
   private static class TFixed implements IVirtualDataCollector.IQuantityProvider {
      /**
       * A null value makes the provider throw instead of answering, to exercise the error path.
       */
      final String val;
      final List<String> seen;
      final List<String> errors = new ArrayList<>();

      TFixed(String val, List<String> seen) { this.val = val; this.seen = seen; }

      public INumber getQuantityForProduct(String b, IInventoryDataSource.IInventoryProduct p, INumber act)
            throws VirtualInventoryException {
         // The quantity is formatted with up to three decimals and no trailing zeros, so totals
         // compare as strings such as "0" or "10".
         seen.add(act.toStringFormattedNoTrailingZeros(3));
         if (val == null)
            throw new VirtualInventoryException("brak ilosci");
         return TNumbersFactory.createNumber(val);
      }

      /**
       * The collector reports the provider's failure message here.
       */
      public void notifyError(String m) { errors.add(m); }
   }

   /**
    * Polls at most 100 times at 20 ms, about two seconds, then fails the test if the collector is
    * still running.
    */
   private static void waitIdle(IVirtualDataCollector vi) throws InterruptedException {
      for (int i = 0; i < 100 && vi.isRunning(); i++)
         Thread.sleep(20);
      assertFalse(vi.isRunning());
   }

   /**
    * Turns each exported product into "barcode=quantity" and appends "end" when finish is called,
    * so the list also shows that finish comes last.
    */
   private static List<String> export(IVirtualDataCollector vi) throws VirtualInventoryException {
      List<String> out = new ArrayList<>();
      vi.exportData(new IInventoryDataExporter() {
         public void exportProduct(String b, String n, INumber q) { out.add(b + "=" + q.toStringFormattedNoTrailingZeros(3)); }
         public void finish() { out.add("end"); }
      }, null);
      return out;
   }

   @Test
   void collectEditDeleteAndExport() throws Exception {
      IVirtualDataCollector vi = TVirtualInventoryFactory.createVirtualDataCollector(DS, false);
      List<String> seen = new ArrayList<>();
      for (String q : new String[] { "4", "1", "5" })
         vi.collectProduct("123", new TFixed(q, seen));
      vi.collectProduct("9075", new TFixed("9.9", seen));
      vi.collectProduct("123", new TFixed("2.5", seen));
      waitIdle(vi);
      // every scan is its own record; the provider is told what the barcode already holds
      assertEquals(List.of("0", "4", "5", "0", "10"), seen);
      // Records 0, 1, 2 and 4 hold barcode 123; record 3 holds 9075.
      assertArrayEquals(new int[] { 0, 1, 2, 4 }, vi.readByBarcode("123"));
      vi.getRecord(1).setQuantity(TNumbersFactory.createNumber("7"));
      // After removing record 0, the old records 1 to 4 move down to 0 to 3. This puts 9075 at
      // index 2 and leaves the record edited to 7 first.
      vi.deleteRecord(0);
      // indices shift after a delete and the barcode map follows
      assertArrayEquals(new int[] { 0, 1, 3 }, vi.readByBarcode("123"));
      assertEquals("P9075", vi.getRecord(2).getName());
      assertEquals(List.of("123=7", "123=5", "9075=9.9", "123=2.5", "end"), export(vi));
      // Only four records, 0 to 3, remain.
      assertThrows(VirtualInventoryException.class, () -> vi.getRecord(4));
      // A null exporter is rejected.
      assertThrows(VirtualInventoryException.class, () -> vi.exportData(null, null));
      vi.close();
   }

   @Test
   void groupedScansAddUpAndProviderErrorsSkipTheScan() throws Exception {
      IVirtualDataCollector vi = TVirtualInventoryFactory.createVirtualDataCollector(DS, true);
      List<String> seen = new ArrayList<>();
      List<Integer> counts = new ArrayList<>();
      vi.addListener(new IVirtualDataCollector.ICollectedDataChange() {
         public void notifyCollectedProduct(String b, IInventoryDataSource.IInventoryProduct p, INumber q) { }
         public void notifyCountChange(int c) { counts.add(c); }
      });
      // This provider has no quantity, so it always throws.
      TFixed bad = new TFixed(null, seen);
      vi.collectProduct("123", new TFixed("2", seen));
      vi.collectProduct("123", bad);
      vi.collectProduct("123", new TFixed("3", seen));
      vi.collectProduct("77", new TFixed("1", seen));
      waitIdle(vi);
      assertEquals(List.of("brak ilosci"), bad.errors);
      // The failing scan sees 2 and adds nothing, so the next scan of 123 also sees 2. 77 starts
      // from 0.
      assertEquals(List.of("0", "2", "2", "0"), seen);
      assertEquals(2, vi.getRecordCount());
      // The count listener fires only when a record is created. The grouped second scan of 123
      // does not fire it.
      assertEquals(List.of(1, 2), counts);
      // The grouped record holds 2 + 3 = 5.
      assertEquals(List.of("123=5", "77=1", "end"), export(vi));
      vi.close();
   }
}
