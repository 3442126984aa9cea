/*
 * No-op ProgressListener: every callback ignores its arguments. Code that needs a listener can use
 * it to run with no progress display, and its release calls neither block nor throw.
 */
package pl.com.galnolix.progress;

public class TEmptyProgressListener implements ProgressListener {

    @Override
    public void addMessage(ProgressMessageLevel msgLevel, String text) {
    }
    
    @Override
    public void setOperationStageDescription(String text) {
    }
    @Override
    public void setOperationProgress(ProgressValueType valueType, int value) {
    }
    @Override
    public void setOperationProgress(ProgressValueType valueType, int value, String text) {
    }
    @Override
    public void setOperationMainDescription(String text) {
    }
    @Override
    public void releaseWithError(String errorMessage) {
    }
    @Override
    public void release() {
    }
    
}
