/*
 * Keeps an AbstractDataBuffer filled from an IDbDocumentDataSource on one background daemon
 * thread, and passes the IDataCoinstraintProvider calls on to a wrapped provider. Other threads
 * queue work for it: saveCoinstraint queues filters, setVisibleColumns queues column lists and
 * setRefreshTime changes the wait period. The thread waits in 50 ms steps until the period runs
 * out or something is queued. It then picks a full reload after a filter or column change, a
 * queued cursor request, or otherwise an incremental fetch since the buffer's last update. Pending
 * filters and columns are guarded by the thread object's monitor and drained in checkCoinstraint.
 * start must be called before anything loads, and dispose stops the loop and closes the buffer.
 */
package pl.com.galnolix.appbasegui.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.appbasegui.ISelectableDataModel;
import pl.com.galnolix.appbasegui.IVisualBlockingProgressProvider;
import pl.com.galnolix.appbasegui.TVEColumnsEditor;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDatePeriod;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class DataBufferWorker<D extends IBufferData> implements IDataCoinstraintProvider {

   /**
    * Ignores every filter, field and customer setting, and its getData returns an empty iterator,
    * so each fetch the worker makes through it yields no records.
    */
   public static class DummyDocumentDataSource implements IDbDocumentDataSource {

      @Override
      public void setDataCoinstraint(IDataCoinstraint[] cList) {
      }

      @Override
      public void setFields(List<String> fields) {
      }

      @Override
      public void setIncludedCustomer(Integer... idCustomerPrim) {
      }

      @Override
      public void setIncludedDocTypes(Integer... docTypPriv) {
      }

      @Override
      public void setIncludedPaymentForm(Integer... idPaymentForm) {
      }

      @Override
      public void setIncludedCustomerCardCode(String... cardCode) {
      }

      @Override
      public UdrClosableIterator getData(IDateTime lastUpdate)
            throws ESqlDbException {
         return UdrFactory.udrStructArrayList2ClosableIterator(new ArrayList<>());
      }
   }

   /**
    * A containment test, not an ordering: it returns 0 when each string of o2 equals some string
    * of o1, else 1, and an empty o2 gives 0. For example o1=[a,b,c] with o2=[a,b] gives 0, while
    * o2=[a,d] gives 1 at d; order and duplicates are ignored and it is not symmetric.
    */
   private class ColumnListComparator implements Comparator<List<String>> {

      @Override
      public int compare(List<String> o1, List<String> o2) {
         int result = 0;
         for (int i = 0; i < o2.size() && result == 0; i++) {
            boolean contains = false;
            for (int j = 0; j < o1.size() && !contains; j++) {
               contains = o2.get(i).compareTo(o1.get(j)) == 0;
            }
            result = contains ? 0 : 1;
         }
         return result;
      }
   }

   /**
    * One queued scroll request. The update thread checks reset, then down, then up, acts on the
    * first that returns true, and passes the request's own listener to the buffer.
    */
   private interface IDbCursorScroll {

      boolean up();

      boolean down();

      boolean reset();

      TUiBlockingListener getBlockingListener();

   }

   /**
    * Queried only by the update thread. setFields and setDataCoinstraint are pushed before the
    * loop and before each full reload; getData gets null for full and cursor fetches and the
    * buffer's last update time for incremental ones.
    */
   public interface IDbDocumentDataSource {

      void setIncludedDocTypes(Integer... typPriv);

      void setIncludedCustomerCardCode(String... cardNR);

      void setIncludedPaymentForm(Integer... idPaymentForm);

      void setIncludedCustomer(Integer... idCustomerPrim);

      void setDataCoinstraint(IDataCoinstraint[] iDataCoinstraint);

      void setFields(List<String> fields);

      UdrClosableIterator getData(IDateTime lastUpdate) throws ESqlDbException;
   }

   /**
    * Daemon thread that runs the refresh loop. The outer class's setters write its pending lists,
    * and run reads them; changes reach coinstraints and vcl only inside checkCoinstraint.
    */
   private class UpdateThread extends Thread {

      //Bufor z danymi:
      private AbstractDataBuffer<D> buffer = null;
      //Ogranicznik danych:
      private IDataCoinstraint[] coinstraints = null;
      //Do przewijania danych, a takze do komunikaju w jak zakresie chcemy pobrac dane do bufora:
      private List<IDbCursorScroll> cursorChange = Collections.synchronizedList(new ArrayList<IDbCursorScroll>());
      //Do zmiany ogranicznikow danmych, to moze sie zdarzyc przez poprawienie okresu, daty, ogranicznikow.
      private List<IDataCoinstraint> dataCoinstraint = new ArrayList<>();
      /**
       * Column lists queued by setVisibleColumns; each is compared with vcl in checkCoinstraint
       * and then discarded.
       */
      private List<List<String>> fieldSet = new ArrayList<>();
      //Jak dlugi powinnismy uspic.
      private int sleep = 60000;
      //Czy ma zakończyc dzialanie
      private volatile boolean stop = false;
      //Jakie pola wybralismy do filtra
      private List<String> vcl = new ArrayList<>();

      /**
       * Copies the column names into a separate vcl list and keeps duplicate() of each given
       * constraint. Being a daemon, the thread does not keep the JVM alive.
       */
      private UpdateThread(List<String> vColumns, IDataCoinstraint[] cList, AbstractDataBuffer<D> buffer) {
         this.setDaemon(true);
         this.buffer = buffer;
         this.setName("AbstractDataWorker.UpdateThread");
         for (String s : vColumns) {
            vcl.add(new String(s));
         }
         //To sa filtry aplikacji ( Tam czym biore to, co mam obsługiwac )
         coinstraints = new IDataCoinstraint[cList.length];
         for (int i = 0; i < cList.length; i++) {
            coinstraints[i] = cList[i].duplicate();
         }
      }

      /**
       * Przenosi oczekujące zmiany ograniczników i kolumn do bieżących ustawień.
       *
       * @return czy wykonac czyszczenie itp.
       */
      private synchronized boolean checkCoinstraint() {
         boolean result = false;
         for (IDataCoinstraint dc : dataCoinstraint) {
            for (int i = 0; i < coinstraints.length; i++) {
               // A pending constraint replaces only the current one with the same key, and only
               // when compareTo reports a difference; a pending constraint whose key matches none
               // is dropped by the clear below.
               if (coinstraints[i].getKey().compareTo(dc.getKey()) == 0 && coinstraints[i].compareTo(dc) != 0) {
                  coinstraints[i] = dc.duplicate();
                  result = true;
               }
            }
         }
         dataCoinstraint.clear();
         for (List<String> fs : fieldSet) {
            // compare(vcl, fs) is 0 when every name in fs is already in vcl, so a subset of the
            // current columns neither replaces them nor forces a reload; e.g. vcl=[a,b,c] with
            // fs=[b] keeps vcl, while fs=[b,x] replaces it with [b,x].
            if (new ColumnListComparator().compare(vcl, fs) != 0) {
               vcl.clear();
               for (String s : fs) {
                  vcl.add(new String(s));
               }
               result = true;
            }
         }
         fieldSet.clear();
         return result;
      }

      /**
       * Sets stop, which run checks between 50 ms waits and before each fetch, and closes the
       * buffer; it does not wait for the thread to end.
       */
      synchronized void disposeAsync() {
         stop = true;
         if (buffer != null) {
            buffer.closeBuffer();
         }
      }

      /**
       * Joins the thread after stopping it; the outer dispose calls only disposeAsync.
       */
      synchronized void dispose() {
         disposeAsync();
         TTools.join(this);
      }

      @Override
      public void run() {
         // Pushed once before the loop so the first, incremental fetch already uses the initial
         // columns and constraints.
         dbDs.setFields(vcl);
         dbDs.setDataCoinstraint(coinstraints);
         UdrClosableIterator source;
         boolean first = true;
         do {
            //Czekamy z pobraniem danych do momentu, aż nastąpi coś co powoduje odświeżenie bufora.
            //- Odświeżenie cykliczne, po tym czasie co ustawiony jest sleep. 
            //- Zmiana kursora
            //- Zmiana ograniczników
            long last = System.currentTimeMillis();
            // Polls every 50 ms for up to sleep milliseconds; with the default 60000 a refresh
            // runs about once a minute unless stop or a queued constraint, column list or cursor
            // request ends the wait early.
            while ((System.currentTimeMillis() - last) < sleep)
            {
               if (stop || dataCoinstraint.size() != 0 || cursorChange.size() != 0 || fieldSet.size() != 0) {
                  break;
               }
               TTools.sleep(50);
            }
            if (stop) {
               return;
            }
            try {
               // checkCoinstraint runs first, so pending lists are drained even when nothing
               // changed. A true result means filters or columns differ, so the buffer is cleared
               // and refilled from getData(null) under a cancelable progress dialog with maximum
               // 2.
               if (checkCoinstraint() && !stop) {
                  TUiBlockingListener listener = null;
                  listener = createProgressListener("", 2, true);
                  dbDs.setFields(vcl);
                  dbDs.setDataCoinstraint(coinstraints);
                  source = dbDs.getData(null);
                  buffer.firstCleanSecondUpdateBuffer(source, listener);
                  try {
                     // An aborted wait is logged and the loop moves on to the next cycle.
                     listener.block();
                  } catch (EBlockingOperationAborted ex) {
                     logger.logEvent(Level.SEVERE, "Odświeżanie danych w uniwersalnym buforze", ex);
                  }
               } else if (cursorChange.size() > 0 && !stop) {
                  // Only the oldest request is served per cycle. It is removed after its fetch, so
                  // if getData throws it stays queued and is retried next cycle.
                  IDbCursorScroll temp = cursorChange.get(0);
                  TUiBlockingListener listener = null;
                  listener = temp.getBlockingListener();
                  if (temp.reset()) {
                     source = dbDs.getData(null);
                     buffer.firstCleanSecondUpdateBuffer(source, listener);
                  } else if (temp.down()) {
                     source = dbDs.getData(null);
                     buffer.changeCursor(source, true, listener);
                  } else if (temp.up()) {
                     source = dbDs.getData(null);
                     buffer.changeCursor(source, false, listener);
                  } else {
                     // With no direction chosen, the request is failed through its listener and
                     // still removed below.
                     listener.releaseWithError("Zadna opcja nie zostala wybrana");
                  }
                  cursorChange.remove(temp);
               } else {
                  TUiBlockingListener listener = null;
                  // The first incremental pass after start shows no progress dialog; later passes,
                  // including those after an SQL error, create one.
                  if (!first) {
                     listener = createProgressListener("", 2, true);
                  }
                  first = false;
                  // Incremental fetch: the buffer's last update time goes to getData instead of
                  // null.
                  IDateTime lastUpdate = buffer.getLastUpdate();
                  source = dbDs.getData(lastUpdate);
                  buffer.updateBuffer(source, listener);
                  if (listener != null) {
                     try {
                        listener.block();
                     } catch (EBlockingOperationAborted ex) {
                        logger.logEvent(Level.SEVERE, "Odświeżanie danych w uniwersalnym buforze", ex);
                     }
                  }
               }
            } catch (ESqlDbException ex) {
               // An SQL failure is logged and the loop keeps running.
               first = false;
               logger.logEvent(Level.SEVERE, "Odświeżanie danych w uniwersalnym buforze", ex);
            }
         } while (!stop);
         // Cursor requests still queued when the loop ends are failed through their listeners.
         for (IDbCursorScroll temp : cursorChange) {
            temp.getBlockingListener().releaseWithError("Thread end!");
         }
      }

      /**
       * Only queues the constraint; the thread applies it in checkCoinstraint on its next cycle.
       */
      private synchronized void setCoinstraint(IDataCoinstraint c) {
         this.dataCoinstraint.add(c);
      }

      private synchronized void setNewFields(List<String> vColumns) {
         this.fieldSet.add(vColumns);
      }
   }
   /**
    * Every IDataCoinstraintProvider method here delegates to this provider; saveCoinstraint also
    * queues the change for the thread.
    */
   private IDataCoinstraintProvider cProvider = null;
   private IDbDocumentDataSource dbDs = null;
   IUdrIdFactory factory = TUdrIdFactory.createIdFactory();
   protected IEventJournal logger = null;
   private UpdateThread uThread = null;
   private IVisualBlockingProgressProvider vbProgressProvider = null;
   private List<String> vColumns = null;

   public void setVbProgressProvider(IVisualBlockingProgressProvider vbProgressProvider) {
      this.vbProgressProvider = vbProgressProvider;
   }

   /**
    * Reads the initial constraints from cProvider and keeps the vColumns list itself, which
    * setVisibleColumns later clears and refills. The thread is built here but runs only after
    * start.
    */
   public DataBufferWorker(IDataCoinstraintProvider cProvider, IDbDocumentDataSource dbDs, AbstractDataBuffer<D> buffer, List<String> vColumns, IVisualBlockingProgressProvider vbProgressProvider, IEventJournal logger) {
      this.logger = logger;
      this.dbDs = dbDs;
      this.cProvider = cProvider;
      this.vbProgressProvider = vbProgressProvider;
      this.vColumns = vColumns;

      uThread = new UpdateThread(this.vColumns, cProvider.getDataCoinstraint(), buffer);
   }

   @Override
   public Map<IDatePeriod.PeriodType, IDatePeriod> createPeriodMap(IDataCoinstraint type
   ) {
      return cProvider.createPeriodMap(type);
   }

   /**
    * Each call asks vbProgressProvider for a new dialog listener. The thread calls it on full
    * reloads and on every incremental pass after the first, so a provider must be set by then.
    */
   private TUiBlockingListener createProgressListener(String title, int progressMaxPos, boolean cancelable
   ) {
      return vbProgressProvider.createBlockingProgressAnimDialog(
            title, progressMaxPos, cancelable);
   }

   @Override
   public ISelectableDataModel createSelectableDataModel(IDataCoinstraint type
   ) {
      return cProvider.createSelectableDataModel(type);
   }

   /**
    * Non-blocking: stops the loop and closes the buffer without joining the thread.
    */
   public void dispose() {
      uThread.disposeAsync();
   }

   @Override
   public IDataCoinstraint[] getDataCoinstraint() {
      return cProvider.getDataCoinstraint();
   }

   public synchronized void nofityCursorDown() {
   }

   public synchronized void nofityCursorUp() {
   }

   /**
    * Goes straight to the buffer on the caller's thread, not through the update thread's queue.
    */
   public synchronized void nofitySortChange(String column, boolean asc) {
      this.uThread.buffer.nofitySortChange(column, asc);
   }

   @Override
   public void saveCoinstraint(IDataCoinstraint type
   ) {
      // Persists through the provider first, then queues the same object; the thread later stores
      // a duplicate if the key matches and the value differs.
      cProvider.saveCoinstraint(type);
      uThread.setCoinstraint(type);
   }

   @Override
   public void savePeriodMap(String key, Map<IDatePeriod.PeriodType, IDatePeriod> pMap
   ) {
      cProvider.savePeriodMap(key, pMap);
   }

   /**
    * The wait loop reads sleep on every 50 ms check, so a new period can end the current wait.
    */
   public synchronized void setRefreshTime(int miliseconds) {
      uThread.sleep = miliseconds;
   }

   public synchronized void setVisibleColumns(TVEColumnsEditor.IColumnList columnList) {
      // A snapshot of the list is queued each time; the thread copies its content when applying it.
      this.vColumns.clear();
      for (TVEColumnsEditor.Column c : columnList.getList()) {
         vColumns.add(new String(c.getName()));
      }
      uThread.setNewFields(new ArrayList<>(vColumns));
   }

   /**
    * Renames and starts the thread; Thread.start throws IllegalThreadStateException on a second
    * call, so this works once.
    */
   public void start(String name) {
      uThread.setName(name);
      uThread.start();
   }

}
