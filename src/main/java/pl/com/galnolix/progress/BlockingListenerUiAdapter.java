package pl.com.galnolix.progress;

/**
 * UI interface
 */
public interface BlockingListenerUiAdapter {
    
    /**
     * Set abort listener
     * @param abortListener 
     */
    public void setAbortListener(AbortListener abortListener);
    
    /**
     * Show progress
     */
    public void showProgress();
    /**
     * Hide progress
     */
    public void hideProgress();
    /**
     * Set progress value
     * @param valueType
     * @param value 
     * @param message
     */
    public void setProgressValue(ProgressListener.ProgressValueType valueType, int value, String message);
    /**
     * Set main description
     * @param text 
     */
    public void setProgressMainDescription(String text);
    /**
     * Set stage description
     * @param text 
     */
    public void setProgressStageDescription(String text);
    /**
     * Add message
     * @param msgLevel
     * @param text 
     */
    public void addMessage(MessageListener.ProgressMessageLevel msgLevel, String text);
    
    /**
     * Tells if the operation should be stopped
     * @return 
     */
    public boolean shouldBreak();
    
    /**
     * Called by the UI when the user asks to abort. TUiBlockingListener routes it to
     * requestAbort().
     */
    public static interface AbortListener {
        public void abortPressed();
    }
    
}
