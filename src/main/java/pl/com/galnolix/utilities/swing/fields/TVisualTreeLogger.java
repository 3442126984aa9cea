/*
 * Keeps a log of operations, each with its detail messages, in one list ordered newest first and
 * guarded by this object's lock. Callers start an operation, add messages to it and end it. After
 * each change a copy of the list is handed to the viewer, if one was created, on the Swing event
 * thread. Display settings are stored here for that viewer.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Dziennik operacji w postaci drzewa: operacja (zdarzenie główne) i jej komunikaty szczegółowe.
 * Lista zdarzeń jest od najnowszego: nowa operacja trafia na początek, a komunikat tuż za swoją
 * operację, więc JVETreeLogger pokazuje operacje i ich komunikaty chronologicznie.
 */
public class TVisualTreeLogger {

	/**
	 * DURING marks an operation still open; endOperation turns it into FINISH or BREAK.
	 */
	public enum MainEventState {
		DURING, BREAK, FINISH
	}

	/** Jedno zdarzenie: operacja albo komunikat szczegółowy. */
	public static class SingleEventWrapper {
		private final boolean mainEvent;
		private final String text;
		/**
		 * The time is taken when the wrapper is created, that is, when the operation starts or the
		 * message is added.
		 */
		private final IDateTime date = TDateTimeFactory.createDateTime();
		private boolean correct;
		private MainEventState mainEventState = MainEventState.DURING;
		/**
		 * Only a flag for the viewer's expand state; nothing in this logger reads it.
		 */
		private boolean showDetailLogs = false;

		private SingleEventWrapper(boolean mainEvent, String text, boolean correct) {
			this.mainEvent = mainEvent;
			this.text = text;
			this.correct = correct;
		}

		public boolean isMainEvent() {
			return mainEvent;
		}

		/** Czy komunikaty szczegółowe operacji są rozwinięte. */
		public boolean isShowDetailLogs() {
			return showDetailLogs;
		}

		public void setShowDetailLogs(boolean showDetailLogs) {
			this.showDetailLogs = showDetailLogs;
		}

		/** Dla operacji: false, gdy którykolwiek jej komunikat był błędem. */
		public boolean isCorrect() {
			return correct;
		}

		public MainEventState getMainEventState() {
			return mainEventState;
		}

		public IDateTime getDate() {
			return date;
		}

		public String getOperationTitle() {
			return text;
		}

		public String getMessage() {
			return text;
		}
	}

	/**
	 * Newest first: operations are inserted at index 0, and messages directly after their
	 * operation.
	 */
	private final List<SingleEventWrapper> events = new ArrayList<SingleEventWrapper>();
	/**
	 * The open operation; null means there is nothing to add messages to.
	 */
	private SingleEventWrapper currentMain = null;
	/**
	 * Set by createViewer. refresh does nothing while it is null.
	 */
	private JVETreeLogger viewer = null;
	/**
	 * Holds the number of days the viewer shows, 10 unless changed.
	 */
	private int timePeriod = 10;
	private boolean showErrorDetails = true;
	private boolean showOtherDetails = true;

	/**
	 * Tworzy podgląd dziennika; kolejne zmiany dziennika odświeżają ten podgląd.
	 */
	public synchronized JVETreeLogger createViewer(String title, ImageIcon plusIcon, ImageIcon minusIcon, Color backgroundColor,
			Color errorColor, Color successColor) {
		// Only the latest viewer is refreshed, and each call replaces the previous one.
		viewer = new JVETreeLogger(title, plusIcon, minusIcon, backgroundColor, errorColor, successColor, this);
		// The first refresh fills the new viewer with events logged before it existed.
		refresh();
		return viewer;
	}

	/** Rozpoczyna nową operację; kolejne komunikaty należą do niej. */
	public synchronized void startOperation(String title) {
		// Operations start as correct and DURING. Starting a new one without endOperation leaves
		// the old one as DURING.
		currentMain = new SingleEventWrapper(true, title, true);
		// Index 0 puts the newest operation at the front of the list.
		events.add(0, currentMain);
		refresh();
	}

	/**
	 * Dodaje komunikat do bieżącej operacji; komunikat błędu oznacza całą operację jako błędną.
	 * Bez rozpoczętej operacji komunikat jest pomijany.
	 */
	public synchronized void addMessage(String message, boolean correct) {
		if (currentMain == null) {
			return;
		}
		// Each message goes right after its operation, ahead of older messages. Start A, add m1,
		// add m2, start B gives [B, A, m2, m1].
		events.add(events.indexOf(currentMain) + 1, new SingleEventWrapper(false, message, correct));
		if (!correct) {
			// One failed message marks the operation as failed, and later successful messages do
			// not reset it.
			currentMain.correct = false;
		}
		refresh();
	}

	/**
	 * Kończy bieżącą operację.
	 *
	 * @param finished true - zakończona, false - przerwana
	 */
	public synchronized void endOperation(boolean finished) {
		if (currentMain == null) {
			return;
		}
		// A second call after the operation has ended does nothing, because currentMain is already
		// null.
		currentMain.mainEventState = finished ? MainEventState.FINISH : MainEventState.BREAK;
		// Clearing the operation makes later messages be ignored until startOperation is called
		// again.
		currentMain = null;
		refresh();
	}

	private void refresh() {
		// Callers already hold the lock, so the viewer and the list read here are consistent.
		final JVETreeLogger v = viewer;
		if (v == null) {
			return;
		}
		// The list is copied under the lock, so later inserts never change what the event thread
		// is iterating. The wrapper objects themselves are still shared.
		final List<SingleEventWrapper> snapshot = new ArrayList<SingleEventWrapper>(events);
		// refreshLog runs on the event thread, so logging can happen from any thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				v.refreshLog(snapshot);
			}
		});
	}

	/** Liczba ostatnich dni pokazywanych w podglądzie. */
	public synchronized int getTimePeriod() {
		return timePeriod;
	}

	public synchronized void setTimePeriod(int timePeriod) {
		this.timePeriod = timePeriod;
	}

	public synchronized boolean isShowErrorDetails() {
		return showErrorDetails;
	}

	public synchronized void setShowErrorDetails(boolean showErrorDetails) {
		this.showErrorDetails = showErrorDetails;
	}

	public synchronized boolean isShowOtherDetails() {
		return showOtherDetails;
	}

	public synchronized void setShowOtherDetails(boolean showOtherDetails) {
		this.showOtherDetails = showOtherDetails;
	}
}
