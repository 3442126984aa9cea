/*
 * Sends queued receipt records to the printer on a separate worker thread. The caller calls start,
 * then adds items with addRecItem, then calls join. join stops the worker only after the queue is
 * drained, waits for the thread to end and rethrows any error it hit. The queue and the error
 * field are the only state shared between the caller and the worker.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.concurrent.LinkedBlockingQueue;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

class TFSThread {

    private final static boolean LOGD = false; // do logowania

    /**
     * Loop body of the worker thread. It is stopped through a volatile flag, so the change is seen
     * across threads.
     */
    private class TFSRunnable implements Runnable {

        private volatile boolean stopped = false;

        private TFSRunnable() {
        }

        private void stop() {
            stopped = true;
        }

        @Override
        public void run() {
            TFSRecItem item = null;
            try {
                // Polls instead of blocking, sleeping 5 ms when the queue is empty, so the stop
                // flag is checked regularly.
                do {
                    // pobiera produkt z kolejki
                    item = queue.poll();
                    if (item != null) {
                        switch (item.type) {
                            case fs_RecItem:
                                printer.sendAndCheckENQ(item.rec);
                                break;
                            case fs_RecPackage:
                                printer.sendAndCheck(item.rec, 4000);
                                break;
                        }
                    } else {
                        TTools.sleep(5);
                    }
                    // czy kontynuowac
                } while (!queue.isEmpty() || !stopped);
            } catch (Throwable e) {
                // The first failure ends the loop, so later items stay unsent. The failing item's
                // product name goes into the error reported by join.
                String name = (item == null ? "" : item.productName);
                exceptionThrown = new EFiscalPrinterException("Błąd wydruku pozycji: \"" + name + "\"", e);
            }
        }

    }

    /**
     * Unbounded, so put does not wait for space.
     */
    protected LinkedBlockingQueue<TFSRecItem> queue
            = new LinkedBlockingQueue<TFSRecItem>();
    private final IEventJournal log = null;
    
    private final TFiscalPrinterNovitusK17 printer;
    private TFSRunnable fsRble = null;
    private Thread fsThread = null;

    private volatile EFiscalPrinterException exceptionThrown = null;

    TFSThread(TFiscalPrinterNovitusK17 printer) {
        this.printer = printer;
    }

    /**
     * Must be called before addRecItem or join. It resets the error and queue so that nothing from
     * an earlier run carries over.
     */
    void start() {
        exceptionThrown = null;
        // czyści kolejkę wiadomosci
        queue.clear();
        // tworzy obiekty dla wątku
        fsRble = new TFSRunnable();
        fsThread = new Thread(fsRble,"TFSThread");
        // uruchamia wątek
        fsThread.start();
    }

    void addRecItem(TFSRecItem item) {
        try {
            queue.put(item);
        } catch (InterruptedException e){
            queue.offer(item);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits for the thread to end even when interrupted, restores the interrupt flag afterwards,
     * then rethrows the worker's error.
     */
    void join() throws EFiscalPrinterException {
        fsRble.stop();
        boolean interrupted = false;
        while (true) {
            try {
                fsThread.join();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted)
            Thread.currentThread().interrupt();
        if (exceptionThrown != null)
            throw exceptionThrown;
    }

}
