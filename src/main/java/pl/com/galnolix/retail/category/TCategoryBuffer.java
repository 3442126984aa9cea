/*
 * Keeps an in-memory table of categories loaded from the database, guarded by the buffer's own
 * lock, plus an index of their values keyed by value number. Each new result set is handed to a
 * single-thread executor, where TCategoryRunnable merges the rows into the table while holding
 * that lock and afterwards tells every registered listener which rows it touched. Readers go
 * through synchronized methods, and get hands out a duplicate, so edits made by callers do not
 * touch the stored entry.
 */
package pl.com.galnolix.retail.category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.databuffer.ADataBuffer;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

class TCategoryBuffer extends ADataBuffer implements ICategoryBuffer {

	/**
	 * Row number of one table entry touched by an update, collected for the listener notification.
	 */
	private class TInxRec {
		public int rowNo;

		public TInxRec(int rowNo) {
			this.rowNo = rowNo;
		}
	}

	private class TCategoryRunnable implements Runnable {
		private TCategoryBuffer locBuf = null;
		private UdrClosableIterator data;
		private IEventJournal locLog = null;
		private final int SLEEPCOUNT = 100;

		public TCategoryRunnable(final UdrClosableIterator data, final TCategoryBuffer buf, final IEventJournal locLog) {
			locBuf = buf;
			this.data = data;
			this.locLog = locLog;
		}

		@Override
		public void run() {

			ArrayList<TInxRec> locTab = new ArrayList<TCategoryBuffer.TInxRec>();

			int i = -1;
			int counter = 0;
			boolean isDeleted = false;
			synchronized (locBuf) {
				try {

					UdrStruct nextValue;

			        while (data.next()) {
						// Every 100 rows the loader sleeps 1 ms; Thread.sleep keeps the buffer's
						// monitor, so other synchronized calls still wait until the whole result
						// set has been merged.
						if (counter >= SLEEPCOUNT) {
							counter = 0;
			                Thread.sleep(1l);
						}
						counter++;
			            nextValue = data.getCurrentValue();

			            // Same deleted rule as the TCategory constructor: without IsDeleted, an
			            // inactive row counts as deleted.
			            if (nextValue.hasNotNullField("IsDeleted")) {
			                isDeleted = nextValue.getFieldBooleanValue("IsDeleted");
			            } else {
			                isDeleted = !nextValue.getFieldBooleanValue("IsActive");
			            }

						// A deleted row only flags an entry that is already in the table; the
						// entry stays where it is, so the row numbers of the other entries do not
						// shift, and an id not found in the table is ignored.
						if (isDeleted) {
			                UdrIdentifier categoryId;
			                if (nextValue.getFieldType("CategoryId") == UdrStruct.FieldType.IDENTIFIER) {
			                    categoryId = nextValue.getFieldIdentifierValue("CategoryId");
			                } else {
			                    TUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();
			                    categoryId = idFactory.createFromInt(nextValue.getFieldBigDecimalValue("CategoryId").intValue());
			                }
							i = getById(categoryId);
							if (i >= 0) {
								locBuf.setIsDelete(i, true);
								locTab.add(new TInxRec(i));
							}
						} else {
							ICategory cat;
							try {
								cat = TCategoryFactory.createCategory(nextValue);
							} catch (CategoryPropertyNotFoundException e) {
								locLog.logEvent(Level.INFO, "Nieudana próba utworzenia obiektu TCategory", e);
								// A row that cannot be turned into a category is logged and
								// skipped, and the rest of the result set is still read.
								continue;
							}
							i = getById(cat);
							// An unknown id is appended at the end, while a known id replaces the
							// record in the same row, and the new TCategoryRec takes its deleted
							// flag from the new category. In both cases the category's values are
							// put into the index again.
							if (i == -1) {
								i = CategoryTab.size();
								CategoryTab.add(i, new TCategoryRec(cat));
								locTab.add(new TInxRec(i));
								addToIndex(cat);
							} else {
								CategoryTab.set(i, new TCategoryRec(cat));
								locTab.add(new TInxRec(i));
								addToIndex(cat);
							}
						}
					}
				} catch (InterruptedException e) {
					locLog.logEvent(Level.INFO, "Błąd podczas aktualizacji bufora kategorii", e);
				} catch (UdrException e) {
					locLog.logEvent(Level.INFO, "Nieoczekiwany brak kategorii podczas przeglądania zbioru wynikowego", e);
				} catch (Exception e) {
					locLog.logEvent(Level.INFO, "Błąd podczas aktualizacji bufora kategorii", e);
				} finally {
					// The iterator is closed whether the loop ends normally or through one of the
					// exceptions above.
					data.close();
				}
			}
			// Listeners are called after the lock has been released and get the row numbers in
			// processing order, so a row met twice in one result set appears twice.
			for (i = 0; i < ListenerTab.size(); i++) {
				long[] rows = new long[locTab.size()];
				for (int j = 0; j < locTab.size(); j++) {
					rows[j] = locTab.get(j).rowNo;
				}
				ListenerTab.get(i).notifyChange(rows);
			}
		}
	}

	/**
	 * Table entry: the category plus a deleted flag that setIsDelete can change without touching
	 * the category itself.
	 */
	private class TCategoryRec {
		public ICategory cat = null;
		private boolean isDelete = false;

		public TCategoryRec(ICategory cat) {
			this.cat = cat;
			this.isDelete = cat.isDeleted();
		}
	}

	private ArrayList<TCategoryRec> CategoryTab = null;
	private HashMap<String, ICategoryValue> locCatValInx = null;
	private ExecutorService locSingleThreadExecutor;

	TCategoryBuffer(final IEventJournal locLog, final ExecutorService locSingleThreadExecutor) {
		super(locLog);
		CategoryTab = new ArrayList<TCategoryRec>();
		locCatValInx = new HashMap<String, ICategoryValue>();
		this.locSingleThreadExecutor = locSingleThreadExecutor;
	}

	@Override
	public synchronized void addChangeListener(final IBufferDataChangeListener listener) {
		super.addChangeListener(listener);
	}

	@Override
	public synchronized ICategory get(final int i) {
		// Returns a duplicate that keeps its id, so changes made by the caller do not reach the
		// buffer until an update replaces the entry.
		return CategoryTab.get(i).cat.duplicate(true);
	}

	@Override
	public synchronized boolean getIsDelete(final int i) {
		return CategoryTab.get(i).isDelete;
	}

	@Override
	public synchronized void setIsDelete(final int i, final boolean isDelete) {
		CategoryTab.get(i).isDelete = isDelete;
	}

	public synchronized void delete(final int i) {
		CategoryTab.remove(i);
	}

	public synchronized void clear() {
		CategoryTab.clear();
	}

	private int getById(final ICategory cat) {
		try {
			// Linear search by id; a UdrException during the comparison is logged and reported as
			// not found, which makes the loader append that category as a new row.
			for (int i = 0; i < CategoryTab.size(); i++) {
				if (CategoryTab.get(i).cat.getId().compareUdr(cat.getId()) == 0)
					return i;
			}
		} catch (UdrException e) {
			locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodność typu DbId, podczas ładowania kategorii", e);
		}
		return -1;
	}

	private int getById(final UdrIdentifier DbId) {
		try {
			for (int i = 0; i < CategoryTab.size(); i++) {
				if (CategoryTab.get(i).cat.getId().compareUdr(DbId) == 0)
					return i;
			}
		} catch (UdrException e) {
			locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodność typu DbId, podczas ładowania kategorii", e);
		}
		return -1;
	}

	private void addToIndex(final ICategory cat) throws UdrException {
		for (int j = 0; j < cat.getValuesCount(); j++) {
			ICategoryValue tva = cat.getValue(j);
			// Keyed by the value number; a later value with the same key replaces the earlier one.
			locCatValInx.put(valueKey(tva.getId()), tva);
		}
	}

	/**
	 * A loaded value id is (CategoryValueId, CategoryId), as TDbLibCategory reads it, while a
	 * value is also referred to by its CategoryValueId alone. That number is unique, so it is the
	 * index key and both forms find the value.
	 */
	private static String valueKey(final UdrIdentifier id) throws UdrException {
		return Integer.toString(TUdrIdFactory.createIdFactory().getIntFromId(id));
	}

	@Override
	public synchronized int getCount() {
		return CategoryTab.size();
	}

	/**
	 * Metoda uaktualnia bufor z tabeli źródłowej.
	 */
	@Override
	public void updateWithResultSet(final UdrClosableIterator data) {
			// Returns at once, since the merge runs on the executor. With no executor nothing is
			// submitted, and a RuntimeException from submit, such as a rejection by an executor
			// that has been shut down, is dropped.
			try {
				if (locSingleThreadExecutor != null)
					locSingleThreadExecutor.submit(new TCategoryRunnable(data, this, locLog));
			} catch (RuntimeException e) {
			}
	}

	/**
	 * Metoda zwraca wartość kategorii o przekazanym id
	 *
	 * @param id
	 * @return wartość kategorii
	 * @throws Exception jeśli nie znalazł wartości
	 */
	@Override
	public synchronized ICategoryValue getCategoryValueById(final UdrIdentifier id) throws Exception {
		ICategoryValue locCatVal;
		// The lookup uses only the value number, so any id form that valueKey accepts finds the
		// same entry; the indexed object itself is returned, not a copy.
		locCatVal = locCatValInx.get(valueKey(id));
		if(locCatVal != null) {
			return locCatVal;
		}

		throw new Exception("Wartość kategorii o podanym identyfikatorze nie została znaleziona");
	}
}
