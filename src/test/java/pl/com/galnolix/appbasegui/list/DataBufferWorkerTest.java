/*
 * Runs DataBufferWorker on its own thread against an in-memory document source and checks how it
 * fills a sorted buffer. TDs answers getData from its row strings, filtered by the shop that
 * setDataCoinstraint last set, and records whether each call was a full load (null lastUpdate) or
 * an incremental one. The worker and the checking thread share its lists, which is why they are
 * copy-on-write and the single values volatile. await polls because the worker refreshes on its
 * own schedule. The steps must run in order: first load, changed row, constraint switch, column
 * change, dispose.
 */
package pl.com.galnolix.appbasegui.list;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appbasegui.ISelectableDataModel;
import pl.com.galnolix.appbasegui.IVisualBlockingProgressProvider;
import pl.com.galnolix.appbasegui.TVEColumnsEditor;
import pl.com.galnolix.progress.BlockingListenerUiAdapter;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.MessageListener;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDatePeriod;
import pl.com.galnolix.utilities.datetime.IDateTime;

/** G4: a list buffer refreshed in the background by DataBufferWorker. */
class DataBufferWorkerTest {

   /**
    * Buffer entry keyed by its identifier; the name is what sorting compares.
    */
   static class TRec implements IBufferData {
      final UdrIdentifier id;
      final String name;
      TRec(UdrIdentifier id, String name) { this.id = id; this.name = name; }
      public UdrIdentifier getId() { return id; }
   }

   static class TBuf extends AbstractDataBuffer<TRec> {
      /**
       * Reads the Id and Name fields that TDs puts into every row.
       */
      protected TRec createData(UdrStruct row) throws pl.com.galnolix.udr.UdrException {
         return new TRec(row.getFieldIdentifierValue("Id"), row.getFieldStringValue("Name"));
      }
      /**
       * Orders by name whatever column is asked for, so with the Name sort alfa comes before beta.
       */
      protected int compare(TRec a, TRec b, String column) { return a.name.compareTo(b.name); }
      /**
       * Holds the buffer's monitor while it reads the count and the entries one after another.
       */
      synchronized String names() {
         StringBuilder s = new StringBuilder();
         for (int i = 0; i < getCount(); i++) s.append(get(i).name).append(' ');
         return s.toString().trim();
      }
   }

   /**
    * Constraint that names one shop under the key shop; ordering and duplicate both go by the shop
    * text.
    */
   static class TShop implements IDataCoinstraint {
      final String shop;
      TShop(String shop) { this.shop = shop; }
      public String getKey() { return "shop"; }
      public int compareTo(IDataCoinstraint o) { return shop.compareTo(((TShop) o).shop); }
      public IDataCoinstraint duplicate() { return new TShop(shop); }
   }

   /** Rows "shop:name:id"; returns those of the constrained shop. */
   static class TDs implements DataBufferWorker.IDbDocumentDataSource {
      /**
       * Rows written as shop:name:id; the checking thread edits them while the worker reads them,
       * hence copy-on-write.
       */
      final List<String> rows = new CopyOnWriteArrayList<>();
      /**
       * full or since for each getData call, in call order.
       */
      final List<String> calls = new CopyOnWriteArrayList<>();
      /**
       * Shop taken from the first constraint; rows of any other shop are skipped.
       */
      volatile String shop;
      /**
       * Copy of the last field list set; null until setFields is called.
       */
      volatile List<String> fields;
      public void setIncludedDocTypes(Integer... t) { }
      public void setIncludedCustomerCardCode(String... c) { }
      public void setIncludedPaymentForm(Integer... p) { }
      public void setIncludedCustomer(Integer... c) { }
      /**
       * Only the first constraint is read, and it must be a TShop.
       */
      public void setDataCoinstraint(IDataCoinstraint[] c) { shop = ((TShop) c[0]).shop; }
      public void setFields(List<String> f) { fields = new ArrayList<>(f); }
      /**
       * Returns every row of the current shop whatever lastUpdate is; lastUpdate only decides what
       * is recorded in calls.
       */
      public pl.com.galnolix.udr.UdrClosableIterator getData(IDateTime lastUpdate) {
         calls.add(lastUpdate == null ? "full" : "since");
         List<UdrStruct> out = new ArrayList<>();
         for (String r : rows) {
            // A:beta:1, for example, gives shop A, name beta and id 1.
            String[] p = r.split(":");
            if (!p[0].equals(shop)) continue;
            TBasicUdrStruct s = new TBasicUdrStruct();
            s.addIdentifierValue("Id", TUdrIdFactory.createIdFactory().createFromInt(Integer.parseInt(p[2])));
            s.addStringValue("Name", p[1]);
            out.add(s);
         }
         return UdrFactory.udrStructArrayList2ClosableIterator(out);
      }
   }

   /**
    * Adapter whose progress methods do nothing and whose shouldBreak is always false, so progress
    * never stops a load.
    */
   static final BlockingListenerUiAdapter NO_UI = new BlockingListenerUiAdapter() {
      public void setAbortListener(AbortListener l) { }
      public void showProgress() { }
      public void hideProgress() { }
      public void setProgressValue(ProgressListener.ProgressValueType t, int v, String m) { }
      public void setProgressMainDescription(String t) { }
      public void setProgressStageDescription(String t) { }
      public void addMessage(MessageListener.ProgressMessageLevel l, String t) { }
      public boolean shouldBreak() { return false; }
   };

   /**
    * Polls every 10 ms for up to 200 tries, about two seconds, then asserts once more so that a
    * timeout fails with the condition false.
    */
   static void await(BooleanSupplier cond) throws InterruptedException {
      for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) Thread.sleep(10);
      assertTrue(cond.getAsBoolean());
   }

   @Test
   void refreshesIncrementallyAndReloadsOnConstraintOrColumnChange() throws Exception {
      TDs ds = new TDs();
      ds.rows.add("A:beta:1");
      ds.rows.add("A:alfa:2");
      ds.rows.add("B:gamma:3");
      // Constraints the worker asks the provider to persist.
      List<IDataCoinstraint> saved = new ArrayList<>();
      IDataCoinstraintProvider provider = new IDataCoinstraintProvider() {
         // Starts on shop A, so the first load sees beta and alfa but not gamma.
         public IDataCoinstraint[] getDataCoinstraint() { return new IDataCoinstraint[] { new TShop("A") }; }
         public void saveCoinstraint(IDataCoinstraint c) { saved.add(c); }
         public Map<IDatePeriod.PeriodType, IDatePeriod> createPeriodMap(IDataCoinstraint c) { return null; }
         public void savePeriodMap(String k, Map<IDatePeriod.PeriodType, IDatePeriod> m) { }
         public ISelectableDataModel createSelectableDataModel(IDataCoinstraint c) { return null; }
      };
      IVisualBlockingProgressProvider progress = new IVisualBlockingProgressProvider() {
         public BlockingProgressListener createBlockingProgressDialog(String t, int m, boolean a, boolean b, boolean c, boolean d) { return null; }
         // Only the animated variant gives a listener, built over NO_UI; the blocking dialog
         // variant returns null.
         public TUiBlockingListener createBlockingProgressAnimDialog(String t, int m, boolean c) { return new TUiBlockingListener(NO_UI, 0, true, 0); }
      };
      TBuf buf = new TBuf();
      // The Name sort is set before the worker starts, so the first fill is already ordered.
      buf.nofitySortChange("Name", true);
      DataBufferWorker<TRec> w = new DataBufferWorker<>(provider, ds, buf, new ArrayList<>(List.of("Name")), progress, null);
      w.setRefreshTime(30);
      w.start("test");
      // Both rows of shop A arrive; TDs filters out gamma, which belongs to shop B.
      await(() -> buf.getCount() == 2);
      assertEquals("alfa beta", buf.names());
      assertEquals("full", ds.calls.get(0));
      // later passes ask only for changes since the last load; a known id is replaced in place
      ds.rows.set(0, "A:delta:1");
      await(() -> buf.names().equals("alfa delta"));
      assertEquals("since", ds.calls.get(ds.calls.size() - 1));
      // another shop: saved, then the buffer is emptied and filled from scratch
      w.saveCoinstraint(new TShop("B"));
      await(() -> buf.names().equals("gamma"));
      assertEquals(1, saved.size());
      // a column not yet shown also forces a reload with the new fields
      TVEColumnsEditor.IColumnList cols = () -> new ArrayList<>(List.of(new TVEColumnsEditor.Column("Name", 10),
            new TVEColumnsEditor.Column("Shop", 5)));
      // The column list adds Shop to the Name column the worker started with.
      w.setVisibleColumns(cols);
      // The worker passes the wider field list, which includes Shop, to setFields for its reload.
      await(() -> ds.fields != null && ds.fields.contains("Shop"));
      // dispose closes the buffer and leaves it empty.
      w.dispose();
      assertTrue(buf.isClosed());
      assertEquals(0, buf.getCount());
   }
}
