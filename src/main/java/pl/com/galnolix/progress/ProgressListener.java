package pl.com.galnolix.progress;

/**
 * ProgressListener represents methods used for backward progress notifications
 * reporting.
 *
 */
public interface ProgressListener extends MessageListener {
    
    
    /**
     * Describes progress value type
     */
    public enum ProgressValueType {
        /**
         * Number of processed items 
         */
        COUNT,
        /**
         * Percent of total progress job done
         */
        PERCENT
    };
    
    /**
     * Releases lock on ui. Should be called after block()
     */
    public void release();
    /**
     * Releases lock on ui and notifies an error
     */
    public void releaseWithError(String errorMessage);
    
    /**
     * Sets progress value. Call when there is no additional text to be added
     * @param valueType
     * @param value 
     */
    public void setOperationProgress(ProgressValueType valueType, int value);
    /**
     * Sets progress value with additional message.
     * @param valueType
     * @param value
     * @param addtionalText 
     */
    public void setOperationProgress(ProgressValueType valueType, int value, String addtionalText);
    /**
     * Sets main description
     * @param text 
     */
    public void setOperationMainDescription(String text);
    /**
     * Sets stage description
     * @param text 
     */
    public void setOperationStageDescription(String text);
    

}
