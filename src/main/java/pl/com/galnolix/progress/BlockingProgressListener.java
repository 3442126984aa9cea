package pl.com.galnolix.progress;

/**
 * Progress listener that holds the calling thread until the operation is released.
 */
public interface BlockingProgressListener extends ProgressListener {

    /**
     * Waits until release() or releaseWithError() is called.
     * @throws EBlockingOperationAborted when the operation ended with an error or was aborted
     */
    public void block() throws EBlockingOperationAborted;

}
