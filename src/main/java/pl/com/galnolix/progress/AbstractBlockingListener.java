/*
 * Blocks a caller until a long operation finishes, is aborted, or fails. block() calls
 * startOperation() and, when blocking is on, polls the shared stop and abort flags every 10 ms.
 * release() and releaseWithError() end that wait by calling stopOperation() and then setting the
 * stop flag. requestAbort() records the abort time and starts a thread that calls stopOperation()
 * once the stop flag is set or the abort timeout has passed. The flags are read and written only
 * through synchronized accessors, because block(), release and the abort thread run on different
 * threads.
 */
package pl.com.galnolix.progress;

public abstract class AbstractBlockingListener implements BlockingProgressListener {
    
    /**
     * Set by releaseWithError(). When it is non-null after the wait, block() throws with this
     * message.
     */
    protected String locErrMsg = null;
    protected boolean locBlockCurrentThread = false;
    
    // indicates whether the operation has been completed
    // (or shall be aborted)
    private boolean toStop = false;
    /**
     * The timeout is compared with System.currentTimeMillis(), so it is in milliseconds. A value
     * of 0 turns off the timed abort in block() and makes the abort thread call stopOperation() at
     * once.
     */
    private long locAbortTimeout = 0L;
    private boolean abort = false;
    /**
     * A value of 0 means that no abort time has been recorded. Both requestAbort() and block()
     * fill it in.
     */
    long abortRequestTime = 0;
    
    protected AbstractBlockingListener(boolean locBlockCurrentThread, int abortTimeout) {
        this.locBlockCurrentThread = locBlockCurrentThread;
        this.locAbortTimeout = abortTimeout;
    }
    
    public abstract void startOperation();
    public abstract void stopOperation();
    
    @Override
    public void block() throws EBlockingOperationAborted {
        startOperation();

        // When blocking is off, block() returns right after startOperation(), unless an error
        // message is already set.
        if (locBlockCurrentThread) {
            // wait
            while (!isStopRequested()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    // An interrupt ends the wait early. The error check below still runs.
                    break;
                }
                // For example, with a timeout of 3000 and an abort at t=1000, the exception is
                // thrown on the first poll after t=4000.
                if (locAbortTimeout != 0 && isAbortRequested()) {
                    if (abortRequestTime==0) {
                        abortRequestTime = System.currentTimeMillis();
                    }
                    if (abortRequestTime + locAbortTimeout < System.currentTimeMillis()) {
                        throw new EBlockingOperationAborted();
                    }
                }
            }
            
        }
        // This check runs after the loop, so a releaseWithError() that ended the wait is reported
        // to the blocked caller.
        if (locErrMsg != null) {
            throw new EBlockingOperationAborted("", locErrMsg);
        }
    }
    
    @Override
    public void release() {
        // stopOperation() runs before the stop flag is set, so the UI is told to stop before the
        // blocked caller is woken.
        stopOperation();
        requestStop();
    }
    
    @Override
    public void releaseWithError(String errorMessage) {
        // The message is stored before the stop flag is set, so block() finds it once its loop
        // ends. A null message throws NullPointerException here.
        this.locErrMsg = new String(errorMessage);
        stopOperation();
        requestStop();
    }

    //////// thread protection
    
    private synchronized void requestStop() {
        // Nothing in this class resets the flag, so each instance serves only one block/release
        // cycle.
        this.toStop = true;
    }
    
    protected synchronized boolean isStopRequested() {
        return toStop;
    }
    
    protected synchronized long getAbortTimeout() {
        return locAbortTimeout;
    }
    
    protected synchronized void requestAbort() {
        
        // The abort time is set before the flag is raised, so block() sees a non-zero start time
        // and does not record a later one.
        abortRequestTime = System.currentTimeMillis();
        
        setAbortRequested(true);
        
        Thread abortRequestThread = new Thread(new Runnable() {

            @Override
            public void run() {
                
                // wait until the operation stops or the abort timeout elapses
                if (locAbortTimeout != 0) 
                do {
                    // After release(), the wait ends at once, but stopOperation() below still
                    // runs.
                    if (isStopRequested()) break;
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                        break;
                    }
                } while (!isAbortRequested() || 
                        abortRequestTime+locAbortTimeout>=System.currentTimeMillis());
                
                // This runs either after the timeout has passed (for example, about 2 s after the
                // abort when the timeout is 2000) or right away when the timeout is 0.
                stopOperation();
            }
        }, "RequestAbort");
        
        abortRequestThread.start();
        
    }
    
    private synchronized boolean isAbortRequested() {
        return this.abort;
    }
    
    private synchronized void setAbortRequested(boolean abort) {
        this.abort = abort;
    }
    
    /**
     * Empty progress handling
     * @param type
     * @param value
     * @param text 
     */
    @Override
    public void setOperationProgress(ProgressValueType type, int value, String text) {
    }
    
}
