/*
 * Stores Comment events reported through putEvent in a bounded in-memory deque and logs each one
 * at INFO level. putEvent and getEvents both synchronize on the deque, so events can be added from
 * several threads while another thread takes a snapshot.
 */
package pl.com.galnolix.monitoring;

import java.util.ArrayDeque;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Collects monitoring events: keeps the last MAX_EVENTS of them and logs each one to the
 * java.util.logging logger of this class.
 */
public class TMonitoring {
	/**
	 * Caps the kept events. At the cap the oldest event is dropped before the new one is added, so
	 * the 1001st event evicts the first.
	 */
	static final int MAX_EVENTS = 1000;
	private static final Logger LOGGER = Logger.getLogger(TMonitoring.class.getName());
	private final ArrayDeque<IMonEvent> events = new ArrayDeque<IMonEvent>();

	/**
	 * Records a Comment event of the module and operation, stamped with the current time.
	 */
	public void putEvent(IMonTypeDef moduleType, IMonTypeDef operationType, String description) {
		TMonEvent event = new TMonEvent(moduleType, operationType, description);
		synchronized (events) {
			if (events.size() >= MAX_EVENTS)
				events.removeFirst();
			events.addLast(event);
		}
		// Logged outside the lock. The line looks like "[1 FiscalEventLogger] 5 Name: text", and
		// the colon part is left out for an empty description.
		LOGGER.log(Level.INFO, "[" + nameOf(moduleType) + "] " + nameOf(operationType)
				+ (description.isEmpty() ? "" : ": " + description));
	}

	/**
	 * @return the kept events, oldest first
	 */
	public IMonEvent[] getEvents() {
		synchronized (events) {
			// Returns a copy, so callers can iterate it while new events keep arriving.
			return events.toArray(new IMonEvent[events.size()]);
		}
	}

	private static String nameOf(IMonTypeDef def) {
		// A null type prints as "?". Both module and operation use the operation-name text, which
		// TMonTypeDef answers with the localized name.
		return def == null ? "?" : def.getTypeId() + " " + def.toLocalizedString(IMonTypeDef.ELocalizedStringType.OPERATION_NAME);
	}

	private static class TMonEvent implements IMonEvent {
		private final IMonTypeDef moduleType;
		private final IMonTypeDef operationType;
		private final String description;
		/**
		 * Set when the event object is built, that is, during the putEvent call.
		 */
		private final IDateTime operationTime = TDateTimeFactory.createDateTime();

		TMonEvent(IMonTypeDef moduleType, IMonTypeDef operationType, String description) {
			this.moduleType = moduleType;
			this.operationType = operationType;
			this.description = description;
		}

		// Application, POS, operator and modified item are not known to putEvent.
		@Override
		public IMonTypeDef getAppType() {
			return null;
		}

		@Override
		public UdrIdentifier getPosId() {
			return null;
		}

		@Override
		public UdrIdentifier getOperatorId() {
			return null;
		}

		@Override
		public EEventType getEventType() {
			return EEventType.Comment;
		}

		@Override
		public IDateTime getOperationTime() {
			return operationTime;
		}

		@Override
		public String getDescription() {
			return description;
		}

		@Override
		public IMonTypeDef getModuleType() {
			return moduleType;
		}

		@Override
		public IMonTypeDef getOperationType() {
			return operationType;
		}

		@Override
		public TMonChangeSet getChangeSet() {
			return null;
		}

		@Override
		public UdrIdentifier getModifiedItemId() {
			return null;
		}

		@Override
		public IMonTypeDef getModifiedTableType() {
			return null;
		}
	}
}
