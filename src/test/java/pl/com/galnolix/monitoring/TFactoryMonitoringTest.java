/*
 * Checks that TMonitoring keeps at most MAX_EVENTS events and drops the oldest first. It also
 * checks that an operation from TFactoryMonitoring.createOperation reports its category and is
 * stored by reference with each event.
 */
package pl.com.galnolix.monitoring;

import static org.junit.jupiter.api.Assertions.*;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class TFactoryMonitoringTest {

	@Test
	void eventsAreKeptUpToTheLimitOldestDroppedFirst() {
		IMonTypeDef op = TFactoryMonitoring.createOperation(80001, "Dodanie formatu kodu", "Wykazy",
				"Dodanie formatu kodu", new TMonConstants.TMonCategories().LNG_LISTS, null);
		assertEquals("Wykazy", op.toLocalizedString(IMonTypeDef.ELocalizedStringType.OPERATION_CATEGORY));
		// Raising the level to WARNING stops TMonitoring's logger from publishing lower-level
		// records for each of the many events.
		Logger.getLogger(TMonitoring.class.getName()).setLevel(Level.WARNING);
		TMonitoring mon = new TMonitoring();
		for (int i = 0; i < TMonitoring.MAX_EVENTS + 5; i++) {
			mon.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger, op, "e" + i);
		}
		IMonEvent[] events = mon.getEvents();
		// After MAX_EVENTS + 5 events, MAX_EVENTS remain; e0 to e4 are gone, so the oldest event
		// left is e5.
		assertEquals(TMonitoring.MAX_EVENTS, events.length);
		assertEquals("e5", events[0].getDescription());
		assertSame(op, events[events.length - 1].getOperationType());
		assertSame(TMonConstants.TMonModuleTypes.FiscalEventLogger, events[0].getModuleType());
		assertNotNull(events[0].getOperationTime());
	}
}
