package pl.com.galnolix.appbasegui.list;

/**
 * Bufor danych listy (IList.getBuffer).
 */
public interface IBuffer {
}
