/*
 * Checks the system clock. An invalid date passed to setTime leaves it on the current time, a
 * valid one moves it, and registered listeners get ticks while it runs. A second test stops and
 * starts it in quick succession and expects ticks to keep coming.
 */
package pl.com.galnolix.utilities.systemclock;

import static org.junit.jupiter.api.Assertions.*;

import java.util.GregorianCalendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TSystemClockFactoryTest {

	@Test
	void clockRunsFromTheSetTimeAndNotifiesListeners() throws Exception {
		ISystemClock clock = TSystemClockFactory.createSystemClock();
		clock.setTime(2030, 2, 30, 10, 0, 0); // invalid date: ignored
		assertTrue(Math.abs(clock.getTimeInMillis() - System.currentTimeMillis()) < 1000);

		// The month is 1-based here, unlike GregorianCalendar's 0-based month below, so both mean
		// January.
		clock.setTime(2030, 1, 2, 3, 4, 5);
		long target = new GregorianCalendar(2030, 0, 2, 3, 4, 5).getTimeInMillis();
		assertTrue(Math.abs(clock.getTimeInMillis() - target) < 1000);

		BlockingQueue<int[]> ticks = new ArrayBlockingQueue<>(100);
		clock.registerListener((y, mo, d, h, mi, s) -> ticks.offer(new int[] { y, mo, d, h, mi, s }));
		clock.start();
		try {
			int[] t = ticks.poll(3, TimeUnit.SECONDS);
			assertNotNull(t);
			// Only the first five fields are compared, since the seconds may have moved on by the
			// first tick.
			assertArrayEquals(new int[] { 2030, 1, 2, 3, 4 }, java.util.Arrays.copyOf(t, 5));
		} finally {
			clock.stop();
		}
	}

	@Test
	void clockKeepsTickingWhenStartedRightAfterAStop() throws Exception {
		ISystemClock clock = TSystemClockFactory.createSystemClock();
		BlockingQueue<int[]> ticks = new ArrayBlockingQueue<>(100);
		clock.registerListener((y, mo, d, h, mi, s) -> ticks.offer(new int[] { s }));
		clock.stop(); // no clock thread yet
		clock.start();
		clock.stop();
		clock.start();
		try {
			Thread.sleep(300);
			// Ticks queued during the wait are dropped, so the poll below passes only if the clock
			// still ticks after the last start.
			ticks.clear();
			// ticks still come in after both the early and the quick stop
			assertNotNull(ticks.poll(3, TimeUnit.SECONDS));
		} finally {
			clock.stop();
		}
	}
}
