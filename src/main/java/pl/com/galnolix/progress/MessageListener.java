/*
 * Callback that receives text messages, each tagged INFO, WARNING or ERROR, while an operation
 * runs.
 */
package pl.com.galnolix.progress;

/**
 * Receives messages reported while an operation runs.
 */
public interface MessageListener {

    /**
     * Level of a reported message
     */
    public enum ProgressMessageLevel {
        INFO,
        WARNING,
        ERROR
    };

    /**
     * Adds a message
     * @param msgLevel
     * @param text 
     */
    public void addMessage(ProgressMessageLevel msgLevel, String text);

}
