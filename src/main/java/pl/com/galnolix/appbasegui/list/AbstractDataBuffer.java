/*
 * Keeps an in-memory list of records loaded from a UDR iterator, merged by identifier and sorted
 * by the last requested column. updateBuffer reads every row and replaces any record with an equal
 * id, or appends the row. It then stamps lastUpdate with the time the read began and re-sorts.
 * changeCursor and firstCleanSecondUpdateBuffer empty the list first. The list and sort state are
 * guarded by the buffer's own lock, but each row is merged under a separate lock, so readers can
 * see a partly loaded list. Subclasses supply record creation and the column comparison.
 */
package pl.com.galnolix.appbasegui.list;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Bufor rekordów listy odświeżany przez DataBufferWorker. Rekord o znanym identyfikatorze jest
 * zastępowany, nowy dopisywany. Każda operacja zamyka źródło i zwalnia przekazany listener (o ile
 * nie jest null).
 */
public abstract class AbstractDataBuffer<D extends IBufferData> implements IBuffer {

   private final List<D> data = new ArrayList<>();
   /**
    * Null until the first load finishes without error. It then holds the time the read began, not
    * the time it ended.
    */
   private IDateTime lastUpdate = null;
   private boolean closed = false;
   /**
    * Null means no sorting: records stay in load order until nofitySortChange names a column.
    */
   private String sortColumn = null;
   private boolean sortAsc = true;

   /** Tworzy rekord z wiersza źródła. */
   protected abstract D createData(UdrStruct row) throws UdrException;

   /** Porównuje rekordy wg kolumny. */
   protected abstract int compare(D d1, D d2, String column);

   public synchronized int getCount() {
      return data.size();
   }

   public synchronized D get(int i) {
      return data.get(i);
   }

   public synchronized IDateTime getLastUpdate() {
      return lastUpdate;
   }

   public synchronized boolean isClosed() {
      return closed;
   }

   /**
    * The clear and the reload take the lock separately, so a reader between them sees an empty
    * buffer.
    */
   public void firstCleanSecondUpdateBuffer(UdrClosableIterator source, ProgressListener listener) {
      synchronized (this) {
         data.clear();
      }
      updateBuffer(source, listener);
   }

   /** Nowe okno danych (przewinięcie w dół lub w górę) zastępuje zawartość bufora. */
   public void changeCursor(UdrClosableIterator source, boolean down, ProgressListener listener) {
      firstCleanSecondUpdateBuffer(source, listener);
   }

   public void updateBuffer(UdrClosableIterator source, ProgressListener listener) {
      // Taken before reading, so lastUpdate marks the start of the read.
      IDateTime start = TDateTimeFactory.createDateTime();
      try {
         while (source.next()) {
            D d = createData(source.getCurrentValue());
            synchronized (this) {
               // Linear search per row: loading n rows into a buffer of m records costs about n
               // times m id comparisons.
               int i = indexOf(d);
               if (i >= 0)
                  data.set(i, d);
               else
                  data.add(d);
            }
         }
         // lastUpdate and the sort change only after every row is read. An exception from any row
         // skips both, leaving the rows merged so far unsorted and the old timestamp in place.
         synchronized (this) {
            lastUpdate = start;
            sort();
         }
         if (listener != null)
            listener.release();
      } catch (UdrException ex) {
         // The listener gets the error message instead of a plain release. Rows merged before the
         // failure stay in the buffer.
         if (listener != null)
            listener.releaseWithError(ex.getMessage());
      } finally {
         source.close();
      }
   }

   /**
    * Called with the lock held. A compareUdr result of 0 means the same record. A UdrException
    * thrown here aborts the whole update.
    */
   private int indexOf(D d) throws UdrException {
      for (int i = 0; i < data.size(); i++)
         if (data.get(i).getId().compareUdr(d.getId()) == 0)
            return i;
      return -1;
   }

   private void sort() {
      // Descending order swaps the arguments instead of negating the result, so ties still compare
      // as 0.
      if (sortColumn != null)
         data.sort((a, b) -> sortAsc ? compare(a, b, sortColumn) : compare(b, a, sortColumn));
   }

   /**
    * Re-sorts the records already loaded at once; later loads reuse the same column and direction.
    */
   public synchronized void nofitySortChange(String column, boolean asc) {
      sortColumn = column;
      sortAsc = asc;
      sort();
   }

   /**
    * Drops all records and marks the buffer closed; the sort column and direction are kept.
    */
   public synchronized void closeBuffer() {
      closed = true;
      data.clear();
   }
}
