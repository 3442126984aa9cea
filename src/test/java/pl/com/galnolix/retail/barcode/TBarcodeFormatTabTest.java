/*
 * Loads barcode format rows into a TBarcodeFormatTab on a single-thread executor and records which
 * row indices each load reports to the change listener. Two loads are queued. The executor is shut
 * down and awaited so both loads have finished before the table is read. The test then checks the
 * merge by BarcodeFormatId, the deleted flag and that get hands out copies.
 */
package pl.com.galnolix.retail.barcode;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/** G5: barcode formats loaded asynchronously, listeners told the changed rows. */
class TBarcodeFormatTabTest {

   /**
    * Builds a row with the fields the table reads: the identifier, name, prefix and IsDeleted
    * flag.
    */
   private static UdrStruct row(int id, String name, String prefix, boolean deleted) {
      TBasicUdrStruct s = new TBasicUdrStruct();
      s.addIdentifierValue("BarcodeFormatId", TUdrIdFactory.createIdFactory().createFromInt(id));
      s.addStringValue("Name", name);
      s.addStringValue("Prefix", prefix);
      s.addBooleanValue("IsDeleted", deleted);
      return s;
   }

   @Test
   void loadsMergesByIdAndFlagsDeletedRows() throws Exception {
      ExecutorService ex = Executors.newSingleThreadExecutor();
      // The cast to IEventJournal selects the constructor overload for a null journal.
      TBarcodeFormatTab tab = new TBarcodeFormatTab((IEventJournal) null, ex);
      List<String> notified = new ArrayList<>();
      // Each notification becomes its row indices written one after another, so rows 0, 2 and 1
      // give 021.
      tab.addChangeListener(rows -> {
         StringBuilder s = new StringBuilder();
         for (long r : rows) s.append(r);
         notified.add(s.toString());
      });
      tab.updateWithResultSet(UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[] {
            row(1, "Waga", "21", false), row(2, "Cena", "22", false) }));
      // a deleted row flags a known id, an unknown deleted id is dropped, a known id is replaced
      tab.updateWithResultSet(UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[] {
            row(1, "Waga", "21", true), row(9, "X", "29", true), row(3, "Sztuki", "23", false), row(2, "Cena brutto", "24", false) }));
      ex.shutdown();
      assertTrue(ex.awaitTermination(5, TimeUnit.SECONDS));
      // The first load reports new rows 0 and 1. The second reports row 0 (id 1 now flagged
      // deleted), row 2 (the new id 3) and row 1 (id 2 replaced); id 9 adds no row.
      assertEquals(List.of("01", "021"), notified);
      // The count is 3: ids 1, 2 and 3 are kept, and the deleted but never-loaded id 9 is not.
      assertEquals(3, tab.getCount());
      assertTrue(tab.getIsDelete(0));
      assertFalse(tab.getIsDelete(1));
      assertEquals("Cena brutto", tab.get(1).getName());
      assertEquals("23", tab.get(2).getPrefix());
      // rows handed out are copies
      assertNotSame(tab.get(1), tab.get(1));
      // The copy still carries BarcodeFormatId 2, the id of the row it was made from.
      assertEquals(0, tab.get(1).getId().compareUdr(TUdrIdFactory.createIdFactory().createFromInt(2)));
   }
}
