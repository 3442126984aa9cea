/*
 * Receives export progress as steps whose state is set afterwards, plus errors with their cause
 * and a final end notice.
 */
package pl.com.galnolix.labelscale;

/**
 * Odbiorca komunikatów o przebiegu eksportu.
 */
public interface ILabelScaleProgressListener {

    /** Stan kroku eksportu. */
    enum LPVState { LPV_None, LPV_Ok, LPV_Error }

    /** Nowy krok eksportu. */
    void addMessage(String text, LPVState state);

    /** Stan ostatniego kroku. */
    void setLastState(LPVState state);

    void notifyError(String text, Throwable ex);

    void notifyEnd();
}
