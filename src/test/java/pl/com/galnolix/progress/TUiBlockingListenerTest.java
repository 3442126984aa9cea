/*
 * Checks TUiBlockingListener with a BlockingListenerUiAdapter that only logs show and hide calls.
 * block must return at once and leave the AWT event queue serviced. showProgress must come only
 * after the delay the assertions measure, about 1500 ms, and release must lead to hideProgress.
 */
package pl.com.galnolix.progress;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Progress shown after an initial delay while the operation runs on another thread. */
class TUiBlockingListenerTest {

    @Test
    void delayedProgressLeavesTheDispatchThreadFree() throws Exception {
        // Synchronized because showProgress and hideProgress are called on a thread other than the
        // test's.
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        TUiBlockingListener l = new TUiBlockingListener(new BlockingListenerUiAdapter() {
            public void setAbortListener(AbortListener abortListener) { }
            public void showProgress() { calls.add("show"); }
            public void hideProgress() { calls.add("hide"); }
            public void setProgressValue(ProgressListener.ProgressValueType valueType, int value, String message) { }
            public void setProgressMainDescription(String text) { }
            public void setProgressStageDescription(String text) { }
            public void addMessage(MessageListener.ProgressMessageLevel msgLevel, String text) { }
            public boolean shouldBreak() { return false; }
        }, 1500, false, 0);
        // Starts the event dispatch thread before timing begins, so its start-up is not counted
        // against the 700 ms bound.
        EventQueue.invokeAndWait(() -> { });
        long start = System.currentTimeMillis();
        l.block();
        // other UI work is served during the delay
        EventQueue.invokeAndWait(() -> { });
        // block and one round trip through the event queue must take well under the delay, so
        // block must not wait for it.
        assertTrue(System.currentTimeMillis() - start < 700);
        assertEquals(List.of(), calls);
        // Polls for up to 100 x 50 ms = 5 s instead of sleeping a fixed time, and stops as soon as
        // show is logged.
        for (int i = 0; i < 100 && calls.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(List.of("show"), calls);
        assertTrue(System.currentTimeMillis() - start >= 1400);
        l.release();
        // Waits until all events queued before it have run, so the hide that release schedules is
        // visible to the next assertion.
        EventQueue.invokeAndWait(() -> { });
        assertEquals(List.of("show", "hide"), calls);
    }
}
