/*
 * Checks the category buffer and the TCategoryTable view built on it. Categories built as UDR
 * structs are loaded into the buffer on a single-thread executor, and the executor is drained so
 * loading has finished. Then value lookups, read-only flags, and the view's hiding, sorting,
 * searching and id filtering are asserted one after another. Each assertion on the view depends on
 * the state left by the calls before it, so the order of the steps matters.
 */
package pl.com.galnolix.retail.category;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/** G5: categories loaded into the buffer and shown through the sorted, filtered view. */
class TCategoryTableTest {

   /**
    * One id factory is shared by the builder and the assertions, so ids made from the same int in
    * both places are expected to match.
    */
   private static final IUdrIdFactory ID = TUdrIdFactory.createIdFactory();

   /**
    * Only id 2 is marked read-only, on the category and on each of its values, and the read-only
    * assertions rely on that. Each value gets a two-part id made from id*100+i and the category
    * id, so the second value of category 1 is 101 paired with 1.
    */
   private static UdrStruct cat(int id, String name, boolean deleted, String... values) throws Exception {
      TBasicUdrStruct s = new TBasicUdrStruct();
      s.addIdentifierValue("CategoryId", ID.createFromInt(id));
      s.addStringValue("Name", name);
      s.addBooleanValue("IsDeleted", deleted);
      s.addBooleanValue("IsReadOnly", id == 2);
      TBaseUdrTable t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      for (int i = 0; i < values.length; i++) {
         TBasicUdrStruct v = new TBasicUdrStruct();
         // as TDbLibCategory.categoryReadListForBuffer reads it: (CategoryValueId, CategoryId)
         v.addIdentifierValue("CategoryValueId", ID.createFromTwoInt(id * 100 + i, id));
         v.addIdentifierValue("CategoryId", ID.createFromInt(id));
         v.addStringValue("Name", values[i]);
         v.addBooleanValue("IsReadOnly", id == 2);
         t.addElement(v);
      }
      s.addTableValue("CategoryValues", t);
      return s;
   }

   /**
    * Joins the row names in view order with single spaces, so the whole row order can be compared
    * as one string.
    */
   private static String names(ICategoryTable t) throws Exception {
      StringBuilder s = new StringBuilder();
      for (int i = 0; i < t.getCount(); i++) s.append(t.getNameAt(i)).append(' ');
      return s.toString().trim();
   }

   @Test
   void viewSortsSearchesAndHidesRows() throws Exception {
      ExecutorService ex = Executors.newSingleThreadExecutor();
      ICategoryBuffer buf = TCategoryFactory.createCategoryBuffer((IEventJournal) null, ex);
      buf.updateWithResultSet(UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[] {
            cat(1, "kolor", false, "czerwony", "zielony"), cat(2, "Marka", false, "A", "B", "C"),
            cat(3, "Stary", true, "x"), cat(4, "Dieta", false) }));
      // awaitTermination returning true means every task submitted to the executor has run, so the
      // buffer is read only after loading ends.
      ex.shutdown();
      assertTrue(ex.awaitTermination(5, TimeUnit.SECONDS));
      // a value is found by its CategoryValueId alone and by the id it was loaded with
      assertEquals("zielony", buf.getCategoryValueById(ID.createFromInt(101)).getName());
      // Index 1 of the buffer is Marka, id 2, as the read-only asserts below also expect; its
      // third value C has CategoryValueId 202.
      assertEquals("C", buf.getCategoryValueById(buf.get(1).getValue(2).getId()).getName());
      // The loaded value ids are 100, 101, 200, 201, 202 and 300, so 999 must make the lookup
      // throw.
      assertThrows(Exception.class, () -> buf.getCategoryValueById(ID.createFromInt(999)));
      // the copies the buffer hands out keep the read-only flag of the category and its values
      assertTrue(buf.get(1).isReadOnly());
      assertTrue(buf.get(1).getValue(0).isReadOnly());
      assertFalse(buf.get(0).isReadOnly());

      ICategoryTable t = new TCategoryTable(buf, true);
      // deleted categories are hidden; names compare ignoring case
      assertEquals("Dieta kolor Marka", names(t));
      // With false the expected order is descending by value count: Marka 3, kolor 2, Dieta 0.
      t.sortByColumn("ValueCount", false);
      assertEquals("Marka kolor Dieta", names(t));
      // With false, KOL matches kolor at row 1 regardless of case. With true, neither the partial
      // name kol nor the count 2 of kolor is a hit, so -1 comes back.
      assertEquals(1, t.searchInColumn("name", "KOL", false));
      assertEquals(-1, t.searchInColumn("name", "kol", true));
      assertEquals(-1, t.searchInColumn("ValueCount", "2", true));
      // The filter drops every row whose id hash code equals that of id 2, so Marka goes and Dieta
      // moves up to row 1.
      t.excludeIds(id -> id.getHashCode().equals(ID.createFromInt(2).getHashCode()));
      assertEquals("kolor Dieta", names(t));
      assertEquals(1, t.getIndexById(ID.createFromInt(4)));
      // An id removed by the filter can no longer be looked up in the view.
      assertThrows(CategoryPropertyNotFoundException.class, () -> t.getIndexById(ID.createFromInt(2)));
      // Clearing the id filter brings Marka back, which gives three rows.
      t.clearDbIdFilter();
      assertEquals(3, t.getCount());
      // the adapter handed to filters cannot dispose the shared view
      TCategoryFactory.createNonDisposableAdapter(t).dispose();
      // The view still works after the adapter's dispose: a filter that excludes nothing keeps all
      // three rows.
      t.excludeIds(id -> false);
      assertEquals(3, t.getCount());
      // The view itself is disposed last, by its owner.
      t.dispose();
   }
}
