package pl.com.galnolix.retail.databuffer;

/**
 * Buffer change listener of the list views.
 */
public interface IBufferDataChangeListenerExtended extends IBufferDataChangeListener {
}
