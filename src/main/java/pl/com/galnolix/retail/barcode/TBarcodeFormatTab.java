/*
 * Keeps an in-memory list of barcode formats that a background executor fills from result sets and
 * callers read by index. updateWithResultSet hands the iterator to a runnable, which matches each
 * row to a stored entry by id: it appends new formats, replaces changed ones and flags deleted
 * ones. It then tells each registered listener which indices it touched. The accessors and the
 * runnable's edits lock on this instance, so readers never see a half-applied row.
 */
package pl.com.galnolix.retail.barcode;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.databuffer.ADataBuffer;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

public class TBarcodeFormatTab extends ADataBuffer implements IBarcodeFormatDS {

	/**
	 * Entries stay in insertion order and are replaced in place, so an index stays tied to one id
	 * until delete(int) or clear() shifts or empties the list.
	 */
	private ArrayList<TBarcodeFormatRec> BarcodeFormatTab = null;
	private ExecutorService locSingleThreadExecutor;

	public TBarcodeFormatTab(IEventJournal log, ExecutorService singleThreadExecutor) {
		super(log);
		BarcodeFormatTab = new ArrayList<TBarcodeFormatRec>();
		locSingleThreadExecutor = singleThreadExecutor;
	
	}
	
	public synchronized void addChangeListener(IBufferDataChangeListener listener) {
		super.addChangeListener(listener);
	}	
	
	/**
	 * Returns duplicate(true) of the stored format, not the stored object itself; an index outside
	 * 0..getCount()-1 throws IndexOutOfBoundsException.
	 */
	public synchronized IBarcodeFormat get(int inx) {
		return BarcodeFormatTab.get(inx).barcodeFormat.duplicate(true);
	}
	
	public synchronized boolean getIsDelete(int inx) {
		return BarcodeFormatTab.get(inx).isDelete;
	}

	public synchronized void setIsDelete(int inx, boolean delete) {
		BarcodeFormatTab.get(inx).isDelete = delete;
	}

	public synchronized void delete(int inx) {
		BarcodeFormatTab.remove(inx);
	}	


	public synchronized void clear() {
		BarcodeFormatTab.clear();
	}
	
	/**
	 * Linear scan that compares ids with compareUdr and returns the first match or -1. It is not
	 * synchronized itself, so callers must already hold this instance's lock, as the runnable
	 * does. A UdrException is logged and treated as not found.
	 */
	private int getById(IBarcodeFormat barcodeFormat) {
		try {
			for (int i=0; i<BarcodeFormatTab.size(); i++) {
				if (BarcodeFormatTab.get(i).barcodeFormat.getId().compareUdr(barcodeFormat.getId()) == 0) 
					return i;
			}
			return -1;
		} catch (UdrException e) {
			super.locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodność typu DbId, podczas ładowania formatu kart dla klienta", e); 
			return -1;
		}
	}
	
	private int getById(UdrIdentifier barcodeFormatId) {
		try {
			for (int i=0; i<BarcodeFormatTab.size(); i++) {
				if (BarcodeFormatTab.get(i).barcodeFormat.getId().compareUdr(barcodeFormatId) == 0) 
					return i;
			}
			return -1;
		} catch (UdrException e) {
			super.locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodność typu DbId, podczas ładowania formatu kart dla klienta", e); 
			return -1;
		}
	}
	
	public synchronized int getCount() {
		return BarcodeFormatTab.size();
	}
	

	private class TInxRec {
		public int rowNo;
		public TInxRec(int rowNo) {
			this.rowNo = rowNo;
		}
	}
	
	private class TBarcodeFormatRec {
		public IBarcodeFormat barcodeFormat;
		private boolean isDelete = false;
		
		public TBarcodeFormatRec(IBarcodeFormat barcodeFormat) {
			this.barcodeFormat = barcodeFormat;
			// The flag starts from the format's own deleted state, so a freshly loaded row can
			// already be marked deleted.
			isDelete = barcodeFormat.isDeleted();
		}
	}

	/**
	 * Returns at once; the rows are read later on the executor thread, which also closes the
	 * iterator. With a null executor the call does nothing.
	 */
	public void updateWithResultSet(UdrClosableIterator data) {
		try {
			if (locSingleThreadExecutor != null) {
				locSingleThreadExecutor.submit(new TBarcodeFormatRunnable(data));
			}
		} catch (RuntimeException e1) {
		}
	}

	private class TBarcodeFormatRunnable implements Runnable {
		private final int SLEEPCOUNT = 100;
		private UdrClosableIterator data;
		
		public TBarcodeFormatRunnable(UdrClosableIterator data) {
			this.data = data;
		}
		
		@Override
		public void run() {
			int rowCount = 0;
			final ArrayList<TInxRec> changeListTab = new ArrayList<TInxRec>();

			try {
				while (data.next()) {
					// yield briefly every SLEEPCOUNT rows
					if (rowCount >= SLEEPCOUNT) { 
						// Example: rows 1 to 100 run straight through; before row 101 the counter
						// is 100, so it resets, sleeps 1 ms and counts that row as 1.
						rowCount = 0;
						Thread.sleep(1);
					}
					rowCount++;
					
					final UdrStruct record = data.getCurrentValue();
					// Deleted rows are only flagged, never removed, so other rows keep their
					// indices; an id not yet in the list is skipped.
					if (record.getFieldBooleanValue("IsDeleted")) {
						final UdrIdentifier id = record.getFieldIdentifierValue("BarcodeFOrmatId");
						synchronized (TBarcodeFormatTab.this) {
							int pos = getById(id);
							if (pos >= 0) {
								setIsDelete(pos, true);
								changeListTab.add(new TInxRec(pos));
							}
						}
						continue;
					}

					IBarcodeFormat barcodeFormat = TBarcodeFactory.createBarcodeFormat(record);
					synchronized (TBarcodeFormatTab.this) {
						final int pos = getById(barcodeFormat);
						if (pos == -1) {
							final int p = BarcodeFormatTab.size();
							BarcodeFormatTab.add(p, new TBarcodeFormatRec(barcodeFormat));
							changeListTab.add(new TInxRec(p));
							continue;
						} else {
							// Replacing the whole record also resets the delete flag from the new
							// format.
							BarcodeFormatTab.set(pos, new TBarcodeFormatRec(barcodeFormat));
							changeListTab.add(new TInxRec(pos));
						}
					}
				}
			} catch (EBarcodeException e) {
				locLog.logEvent(Level.INFO, "Nieudana próba utworzenia obiektu TBarcodeFormat", e);
			} catch (InterruptedException e) {
				locLog.logEvent(Level.INFO, "", e);
			} catch (UdrException e) {
				locLog.logEvent(Level.INFO, "Nieoczekiwany brak formatu kodu podczas przeglądania zbioru wynikowego", e);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				data.close();
			}

			// Runs after the iterator is closed and outside the lock. It also runs when an
			// exception ended the loop early, so listeners get only the indices gathered so far,
			// and an index repeats if its id came twice. Example: with ids A and B stored, rows B
			// (changed), C (new) and A (deleted) give B replaced at 1, C appended at 2 and A
			// flagged at 0, so listeners receive {1, 2, 0}.
			for (int i = 0; i < ListenerTab.size(); i++) {
				long rowTab[] = new long[changeListTab.size()];
				for (int j = 0; j < changeListTab.size(); j++) {			
					rowTab[j] = changeListTab.get(j).rowNo;
				}
				ListenerTab.get(i).notifyChange(rowTab);
			}
		}
	}
}
