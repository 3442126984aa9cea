/*
 * Keeps an in-memory, index-addressed list of payment forms that is loaded or refreshed from a UDR
 * iterator on the supplied executor. Each incoming row either marks an existing entry as deleted,
 * replaces the entry with the same identifier in place, or is appended at the end. The indices of
 * replaced and appended entries are then passed to every registered listener. Public accessors and
 * the loader's list updates synchronize on the buffer instance, and get hands out duplicate(true)
 * results rather than the stored objects.
 */
package pl.com.galnolix.retail.paymentform;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.databuffer.ADataBuffer;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.TDataBufferFactory;
import pl.com.galnolix.retail.databuffer.TIndexRec;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 *
 * 	buffer formy płatności
 * 
 */
public class TPaymentFormBuffer extends ADataBuffer {


	/**
	 * 	lista form płatności
	 * 		{@link TPaymentRec}
	 */
	private ArrayList<TPaymentRec> PaymentTab = null;
	public synchronized void addChangeListener(IBufferDataChangeListener newListener) {
		super.addChangeListener(newListener);
	}
	
	/**
	 * 	zwracamy formę płatności
	 * @param i - indeks formy płatności
	 * @return - forma płatności
	 */
	public synchronized IPaymentForm get(int i) {
		// Returns duplicate(true) of the stored form, so the copy keeps the identifier.
		return PaymentTab.get(i).payf.duplicate(true); //klonujemy - zabezpieczenie
	}
	
	public synchronized boolean getIsDelete(int i) {
		return PaymentTab.get(i).isDelete;
	}

	/**
	 * The deletion mark lives in the record wrapper, separate from the form's own isDeleted, and
	 * it is what the loader sets for deleted rows.
	 */
	public synchronized void setIsDelete(int i, boolean b) {
		 PaymentTab.get(i).isDelete = b;
	}
	/**
	 * Removing an entry shifts every later entry down by one index.
	 */
	public synchronized void delete(int i) {
		PaymentTab.remove(i);
	}

	public synchronized void clear() {
		PaymentTab.clear();
	}

	/**
	 *	Sprawdzamy czy w tabeli jest forma płatności
	 */
	private int getById(IPaymentForm paym) {
		try {
			for (int i=0; i<PaymentTab.size(); i++) {
				TPaymentRec rec = PaymentTab.get(i);
				if (rec.payf.getId().compareUdr( paym.getId())==0) {
					return i;
				}
			}
		}
		catch (UdrException e) {
			locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodność typu DbId, podczas ładowania formy płatności", e);
		}
		return -1;
	}

	/**
	 *	Sprawdzamy czy w tabeli jest forma płatności
	 */
	private int getById(UdrIdentifier id) {
		try {
			for (int i=0; i<PaymentTab.size(); i++) {
				TPaymentRec rec = PaymentTab.get(i);
				if (rec.payf.getId().compareUdr( id)==0) 
					return i;
			}	
		}
		catch (UdrException e) {
			locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodność typu DbId, podczas ładowania formy płatności", e);
		}
		return -1;
	}
	
	
	/**
	 * 	zwraca liczbę form płatności
	 * @return -	liczba form płatności
	 */
	public synchronized int getCount() {
		return PaymentTab.size();
	}

	/**
	 *	
	 *  w tej metodzie musi się kończyc czytanie {@link UdrClosableIterator}.
	 */
	public void updateWithResultSet(UdrClosableIterator dataIterator) {
		// Reading happens on the executor, and the runnable closes the iterator in its finally
		// block. With no executor, nothing is submitted.
		if (locSingleThreadExecutor!=null) {
			//wykonywanie odczytu asynchronicznie
			locSingleThreadExecutor.submit(new TDocumentRunnable(dataIterator));				
		}
	}
	
	private class TDocumentRunnable implements Runnable {
		
		private UdrClosableIterator  resultSet;
		/**
		 * After every 100 rows the loader sleeps 1 ms; for 250 rows it sleeps before rows 101 and
		 * 201.
		 */
		private final int SLEEPCOUNT = 100;
		
		public TDocumentRunnable(UdrClosableIterator resultSet) {
			this.resultSet = resultSet;
		}
		
		@Override
		public void run() {
			int changeIndex = 0;
			ArrayList<TIndexRec> changeTab = new ArrayList<TIndexRec>();
			int count = 0;
			Boolean.valueOf(false);
			try {
				while ((resultSet.next())) {
					if (count>=SLEEPCOUNT) {
						count = 0;
						Thread.sleep(1);
					}
					count+=1;
					UdrStruct s = resultSet.getCurrentValue();
					// A deleted row only flags an entry already in the list. It is never added,
					// and its index is not reported to listeners.
					if (s.getFieldBooleanValue("IsDeleted")) {
						//Znacznik usunięcia: Jeśli rekord został usunięty w formie płatności to ustawiamy znacznik usunięcia
						UdrIdentifier id = s.getFieldIdentifierValue("PaymentFormId");
						synchronized (TPaymentFormBuffer.this) {
						changeIndex = getById(id);
						if (changeIndex>=0) {
							setIsDelete(changeIndex, true);
						}
						}
						//usuniętego nie dodajemy do listy zmian
						continue;
					}
					IPaymentForm p = TRetailPaymentFormFactory.createPaymentForm(s);
					synchronized (TPaymentFormBuffer.this) {
					changeIndex = getById(p);
				
					// A new form is appended, so its index equals the old size; for example, with
					// 3 entries it becomes index 3. A row repeated within one batch reports the
					// same index twice.
					if (changeIndex==-1) {
						changeIndex = PaymentTab.size();
						PaymentTab.add(changeIndex, new TPaymentRec(p));
						changeTab.add(TDataBufferFactory.createIndexRec(changeIndex));
					}
					else {
						PaymentTab.set(changeIndex, new TPaymentRec(p));
						changeTab.add(TDataBufferFactory.createIndexRec(changeIndex));
					}	
					}
				}
			}
			catch (InterruptedException e) {
				// Any failure, including an interrupt during the sleep, ends reading early; rows
				// applied so far stay in the list and are still reported below.
				locLog.logEvent(Level.INFO, "Nieudana próba utworzenia obiektu TPaymentForm", e);
			}
			catch (UdrException e) {
				locLog.logEvent(Level.INFO, "Nieudana próba utworzenia obiektu TPaymentForm", e);
			}
			catch (Throwable e) {
				locLog.logEvent(Level.INFO, "Błąd podczas odczytu form płatności", e);
			}
			finally {
				resultSet.close();		
			}
				
			// Notification runs after the iterator is closed and outside the lock, and each
			// listener receives the same row numbers in change order.
			for (int linstIndex=0; linstIndex<ListenerTab.size(); linstIndex++) {
				IBufferDataChangeListener linst = ListenerTab.get(linstIndex);
				long changeNo[] = new long[changeTab.size()];
				for (int i=0; i<changeTab.size(); i++) {
					TIndexRec rec = changeTab.get(i);
					changeNo[i] = rec.getRowNo();
				}
				linst.notifyChange(changeNo);
			}
		}
	}
	
	
	/**
	 * Pairs a form with a deletion mark that starts as the form's own isDeleted value.
	 */
	private class TPaymentRec {
		private boolean isDelete = false;
		public IPaymentForm payf = null;
		public TPaymentRec(IPaymentForm p) {
			payf = p;
			isDelete = payf.isDeleted();
		}
	}

	public TPaymentFormBuffer(IEventJournal log, ExecutorService executor) {
		super(log);
		PaymentTab = new ArrayList<TPaymentRec>();
		this.locSingleThreadExecutor = executor;
	}
	
	private ExecutorService locSingleThreadExecutor = null;


}
