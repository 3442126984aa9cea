/*
 * Connects the blocking-listener cycle to a BlockingListenerUiAdapter. startOperation() shows the
 * progress UI, either at once or after an initial delay through a one-shot Swing Timer.
 * stopOperation() cancels any pending delayed show and posts the hide to the event dispatch
 * thread. Progress, descriptions and messages are also posted to that thread, and they reach the
 * adapter only while the progress is marked visible. The adapter's abort button is routed to
 * requestAbort().
 */
package pl.com.galnolix.progress;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Timer;

public final class TUiBlockingListener extends AbstractBlockingListener {
    
    /**
     * Used without null checks in the update methods and shouldBreak(), so it must not be null.
     */
    private BlockingListenerUiAdapter locUiImpl = null;
    private long locInitialDelay = 0L;
    /**
     * Read and written only through the synchronized accessors, because the timer, the dispatch
     * thread and the caller all touch it.
     */
    private boolean locIsVisible = false;
    /**
     * Created on the caller's thread and stopped by stopOperation(), which may run on the abort
     * thread.
     */
    private volatile Timer delayTimer = null;
    
    public TUiBlockingListener(BlockingListenerUiAdapter uiImpl, long initialDelay, boolean blockCurrentThread, int abortTimeout) {
        super(blockCurrentThread, abortTimeout);
        this.locUiImpl = uiImpl;
        this.locInitialDelay = initialDelay;
        this.locIsVisible = false;
        
        // The adapter is used directly here, so a null adapter throws in the constructor.
        uiImpl.setAbortListener(new BlockingListenerUiAdapter.AbortListener() {

            @Override
            public void abortPressed() {
                TUiBlockingListener.super.requestAbort();
            }
        });
        
    }
    
    @Override
    public void startOperation() {
        
        boolean canDelay=true;
        // When a blocking call runs on the dispatch thread, that thread sleeps in block() and
        // could never run the timer event. In that case the progress is shown at once.
        if (EventQueue.isDispatchThread() && locBlockCurrentThread) canDelay = false;
        
        if (locInitialDelay > 0 && canDelay) {
            // A one-shot timer fires on the dispatch thread once the delay has passed. For example,
            // a 500 ms delay shows the progress after about 500 ms. If release() comes first, nothing is shown.
            delayTimer = new Timer((int) Math.min(locInitialDelay, Integer.MAX_VALUE), new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    if (!isStopRequested()) {
                        setProgressVisible(true);
                        if (locUiImpl != null) {
                            locUiImpl.showProgress();
                        }
                    }
                }
            });
            delayTimer.setRepeats(false);
            delayTimer.start();
        } else {
            // A release that came before start leaves the UI hidden.
            if (isStopRequested()) {
                return;
            }
            setProgressVisible(true);
            if (locUiImpl != null) {
                locUiImpl.showProgress();
            }
        }
    }
    
    @Override
    public void stopOperation() {
        // A delayed show that has not run yet is dropped. Hiding is posted, so it runs after a show
        // already under way.
        if (delayTimer != null) {
            delayTimer.stop();
        }
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // The hide runs only if the progress was shown. Clearing the flag afterwards makes
                // later queued updates be dropped.
                if (isProgressVisible() && locUiImpl != null) {
                    locUiImpl.hideProgress();
                }
                setProgressVisible(false);
            }
        });
    }
    
    @Override
    public void setOperationProgress(final ProgressValueType valueType, final int value) {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // Visibility is checked when the posted task runs, not at call time. Updates made
                // before the delayed show, or after the hide, are therefore lost.
                if (isProgressVisible()) {
                    // The two-argument form passes an empty message.
                    locUiImpl.setProgressValue(valueType, value, "");
                }
            }
        });
    }
    
    @Override
    public void setOperationProgress(final ProgressValueType valueType, final int value, final String addtionalText) {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (isProgressVisible()) {
                    locUiImpl.setProgressValue(valueType, value, addtionalText);
                }
            }
        });
    }
    
    private synchronized void setProgressVisible(boolean visible) {
        this.locIsVisible = visible;
    }
    
    private synchronized boolean isProgressVisible() {
        return this.locIsVisible;
    }
    
    public synchronized boolean shouldBreak() {
        // Returns the adapter's own answer. Nothing in this class sets it.
        return locUiImpl.shouldBreak();
    }
    
    @Override
    public void setOperationMainDescription(String text) {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (isProgressVisible()) {
                    // The text parameter is captured as effectively final by the anonymous class.
                    locUiImpl.setProgressMainDescription(text);
                }
            }
        });
    }

    @Override
    public void setOperationStageDescription(String text) {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (isProgressVisible()) {
                    locUiImpl.setProgressStageDescription(text);
                }
            }
        });
    }
    
    @Override
    public void addMessage(final ProgressMessageLevel level, final String text) {
        
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (isProgressVisible()) {
                    locUiImpl.addMessage(level, text);
                }
            }
        });
    }

    
}
